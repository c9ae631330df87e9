package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DivisionSearchReq;
import hu.briletix.winpa.model.DivisionMapper;
import hu.briletix.winpa.model.DivisionModel;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DaoDivisionService extends CrudService<DivisionModel, DivisionSearchReq> {

    private final PrivilegesService privilegesService;
    private final DaoDepartService daoDepartService;
    private final DaoEmployeeService daoEmployeeService;

    public DaoDivisionService(DivisionMapper mapper,
                              PrivilegesService privilegesService,
                              DaoDepartService daoDepartService,
                              DaoEmployeeService daoEmployeeService) {
        super(mapper);
        this.privilegesService = privilegesService;
        this.daoDepartService = daoDepartService;
        this.daoEmployeeService = daoEmployeeService;
    }

    @Override
    public Integer searchCount(DivisionSearchReq request) {
        privilegesService.setAclFilterOn(request);
        return super.searchCount(request);
    }

    @Override
    public List<DivisionModel> search(DivisionSearchReq request) {
        privilegesService.setAclFilterOn(request);
        return super.search(request);
    }

    /**
     * Törli az Osztályt és az összes hozzá tartozó Költséghelyet.
     *
     * @param id a törlendő Osztály Id-ja
     * @throws DaoException ha nincs a megadott Id-val Osztály a DB-ben
     */
    @Override
    public void deleteById(Integer id) throws DaoException {
        // The division row is deleted first, so a missing id throws before any depart or employee
        // is touched.
        super.deleteById(id);
        // This cascades to the division's departs and, through DaoDepartService, to their
        // employees.
        daoDepartService.deleteByDivisionId(id);
    }

    /**
     * Törli a kiválasztott Osztályokat és mindegyikhez tartozó Költséghelyet.
     *
     * @param request az Id-kat tartalmazó lista
     * @return a törlendő Id-k száma
     */
    @Override
    public Integer deleteAll(DaoDeleteAllReq<DivisionModel> request) {
        // Departs and employees are cleared per division first. The returned count is the request
        // size.
        request.getIdList().forEach(daoDepartService::deleteByDivisionId);
        return super.deleteAll(request);
    }

}
