/*
 * Declares a MyBatis mapper that inherits CrudMapper's operations for BookModel, with
 * BookSearchReq as the search type; Spring initializes the commonMapper bean before it.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.BookSearchReq;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.context.annotation.DependsOn;

@Mapper
@DependsOn("commonMapper")
public interface BookMapper extends CrudMapper<BookModel, BookSearchReq> {
}
