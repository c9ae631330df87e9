/*
 * Provides CRUD for VamaruDokumentum records through the generic service, plus listing and
 * deleting the documents tied to one franking id.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.VamaruDokumentumSearchReq;
import hu.briletix.winpa.model.VamaruDokumentumMapper;
import hu.briletix.winpa.model.VamaruDokumentumModel;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoVamaruDokumentumService extends CrudService<VamaruDokumentumModel, VamaruDokumentumSearchReq> {

    VamaruDokumentumMapper mapper;

    public DaoVamaruDokumentumService(VamaruDokumentumMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    /**
     * Searches with idFranking as the only criterion and returns all matching documents, possibly
     * none.
     */
    public List<VamaruDokumentumModel> findByIdFranking(Integer idFranking) {
        return mapper.search(VamaruDokumentumSearchReq.builder().idFranking(idFranking).build());
    }

    /**
     * Deletes straight through the mapper by franking id.
     */
    public void deleteByIdFranking(Integer idFranking) { mapper.deleteByIdFranking(idFranking); }

}
