/*
 * Data access for CodeCatModel rows, using the generic CrudService operations.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.CodeCatSearchReq;
import hu.briletix.winpa.model.CodeCatMapper;
import hu.briletix.winpa.model.CodeCatModel;

import org.springframework.stereotype.Service;

@Service
public class DaoCodeCatService extends CrudService<CodeCatModel, CodeCatSearchReq> {

    /**
     * Typed reference to the same mapper the base class holds.
     */
    CodeCatMapper mapper;

    public DaoCodeCatService(CodeCatMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }
}
