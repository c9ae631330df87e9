/*
 * MyBatis mapper for the postinfo table, which Spring creates after the commonMapper bean. It adds
 * a soft delete of all rows, a lookup by xmlId and a list of live rows to the CrudMapper
 * operations.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.postal.PostInfoSearchReq;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface PostInfoMapper extends CrudMapper<PostInfoModel, PostInfoSearchReq> {

    /**
     * Sets every row dead, so selectAll returns nothing until live rows are added again.
     */
    @Update("UPDATE postinfo SET dead = 'T'")
    void deleteAll();

    PostInfoModel findByXmlId(Integer xmlId);

    @Select("SELECT * FROM postinfo WHERE dead = 'F'")
    List<PostInfoModel> selectAll();
}
