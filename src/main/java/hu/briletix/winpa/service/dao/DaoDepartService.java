/*
 * Data access for költséghely (DepartModel) rows, with two additions to CrudService. search and
 * searchCount first switch on the privileges ACL filter on the request. Every delete path removes
 * the employees of the affected departs before it removes the depart rows.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.model.DepartMapper;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DaoDepartService extends CrudService<DepartModel, DepartSearchReq> {

    private final PrivilegesService privilegesService;

    private final DaoEmployeeService daoEmployeeService;

    public DaoDepartService(DepartMapper mapper, PrivilegesService privilegesService, DaoEmployeeService daoEmployeeService) {
        super(mapper);
        this.privilegesService = privilegesService;
        this.daoEmployeeService = daoEmployeeService;
    }

    @Transactional
    public void transactionTest(DepartModel model) throws DaoException {
        update(model);
    }

    /**
     * A null code returns null without querying; otherwise the result is the first ACL-filtered
     * match, or null.
     */
    public DepartModel findByCode(String code) {
        if (code == null) {
            return null;
        } else {
            DepartSearchReq request = new DepartSearchReq();
            request.setKod(code);
            List<DepartModel> list = search(request);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    @Override
    public Integer searchCount(DepartSearchReq request) {
        // Mutates the request before delegating, so the caller's request object keeps the filter
        // switched on.
        privilegesService.setAclFilterOn(request);
        return super.searchCount(request);
    }

    @Override
    public List<DepartModel> search(DepartSearchReq request) {
        privilegesService.setAclFilterOn(request);
        return super.search(request);
    }

    @Override
    public void deleteById(Integer id) throws DaoException {
        // Employees are removed first; if the depart id then turns out to be missing,
        // super.deleteById throws DaoException.
        daoEmployeeService.deleteByDepartId(id);
        super.deleteById(id);
    }

    /**
     * Törli az összes Osztályhoz tartozó Költséghelyet.
     *
     * @param idDivision a törlendő Osztály Id-ja
     */
    public Integer deleteByDivisionId(Integer idDivision) {
        daoEmployeeService.deleteByDivisionId(idDivision);
        // The cast holds because the constructor accepts only a DepartMapper. Returns the mapper's
        // count of deleted departs.
        return ((DepartMapper)mapper).deleteByDivisionId(idDivision);
    }

    @Override
    public Integer deleteAll(DaoDeleteAllReq<DepartModel> request) {
        // Clears the employees for each id, then the base loop deletes the departs and returns the
        // list size.
        request.getIdList().forEach(daoEmployeeService::deleteByDepartId);
        return super.deleteAll(request);
    }
}
