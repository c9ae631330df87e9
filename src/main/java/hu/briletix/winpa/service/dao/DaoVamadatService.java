/*
 * Provides CRUD for VamaruVamadat records through the generic service, plus listing and deleting
 * the records tied to one franking id.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.VamaruVamadatSearchReq;
import hu.briletix.winpa.model.VamaruVamadatMapper;
import hu.briletix.winpa.model.VamaruVamadatModel;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoVamadatService extends CrudService<VamaruVamadatModel, VamaruVamadatSearchReq> {

    VamaruVamadatMapper mapper;

    public DaoVamadatService(VamaruVamadatMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    /**
     * Searches with a request whose only criterion is idFranking and returns every match, which
     * may be an empty list.
     */
    public List<VamaruVamadatModel> findByIdFranking(Integer idFranking) {
        return mapper.search(VamaruVamadatSearchReq.builder().idFranking(idFranking).build());
    }

    /**
     * Deletes straight through the mapper, with no search or checks first.
     */
    public void deleteByIdFranking(Integer idFranking) { mapper.deleteByIdFranking(idFranking); }
}
