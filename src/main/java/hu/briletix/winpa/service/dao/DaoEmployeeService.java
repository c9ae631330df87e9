package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.EmployeeSearchReq;
import hu.briletix.winpa.model.EmployeeMapper;
import hu.briletix.winpa.model.EmployeeModel;

import org.springframework.stereotype.Service;

@Service
public class DaoEmployeeService extends CrudService<EmployeeModel, EmployeeSearchReq> {

    public DaoEmployeeService(EmployeeMapper mapper) {
        super(mapper);
    }

    /**
     * Törli az adott Költséghelyhez tartozó Alkalmazottakat.
     *
     * @param idDepart a törlendő Költséghely Id-ja
     */
    public void deleteByDepartId(Integer idDepart) {
      ((EmployeeMapper)mapper).deleteByDepartId(idDepart);
    }

    /**
     * Törli az adott Osztályhoz tartozó Alkalmazottakat.
     *
     * @param idDivision a törlendő Osztály Id-ja
     */
    public void deleteByDivisionId(Integer idDivision) {
      ((EmployeeMapper)mapper).deleteByDivisionId(idDivision);
    }

}
