/*
 * MyBatis mapper for employees that also deletes every employee linked to one depart or division
 * id.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.EmployeeSearchReq;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EmployeeMapper extends CrudMapper<EmployeeModel, EmployeeSearchReq> {
    void deleteByDepartId(Integer departId);

    void deleteByDivisionId(Integer divisionId);
}
