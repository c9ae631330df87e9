/*
 * Provides CRUD for VamaruCn23 records through the generic service, plus fetching the single
 * record of a franking id and deleting by that id.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.VamaruCn23SearchReq;
import hu.briletix.winpa.model.VamaruCn23Mapper;
import hu.briletix.winpa.model.VamaruCn23Model;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoVamaruCn23Service extends CrudService<VamaruCn23Model, VamaruCn23SearchReq> {

    VamaruCn23Mapper mapper;

    public DaoVamaruCn23Service(VamaruCn23Mapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    /**
     * Searches by idFranking alone and returns the first match, or null when there is none;
     * further matches are ignored in the mapper's result order.
     */
    public VamaruCn23Model findByIdFranking(Integer idFranking) {
        List<VamaruCn23Model> list = mapper.search(VamaruCn23SearchReq.builder().idFranking(idFranking).build());
        return list.isEmpty() ? null : list.get(0);
    }
    /**
     * Deletes straight through the mapper by franking id.
     */
    public void deleteByIdFranking(Integer idFranking) { mapper.deleteByIdFranking(idFranking); }

}
