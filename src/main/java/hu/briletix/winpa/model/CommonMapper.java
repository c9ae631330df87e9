package hu.briletix.winpa.model;

import org.apache.ibatis.annotations.Mapper;

/**
 * Statements shared by the other mappers.
 */
@Mapper
public interface CommonMapper {

	/**
	 * Draws the next value of the table's id sequence.
	 */
	Integer getNextId(String tableName);
}
