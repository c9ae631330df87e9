/*
 * MyBatis mapper over named integer counter rows: lockRow reads a row's last value, which the
 * service treats as missing when null, createRow inserts a row and updateRow stores a new value.
 */
package hu.briletix.winpa.service.iktatoszam;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface RowLockMapper {
    Integer lockRow(String name);

    Integer updateRow(@Param("name") String name, @Param("lastValue") Integer lastValue);

    void createRow(@Param("name") String name, @Param("lastValue") Integer lastValue);
}
