/*
 * Generic MyBatis contract in which T is the row model and K its search request; search and
 * searchCount take the same request, so counts match the searched rows.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.messages.dao.SearchRequest;
import hu.briletix.winpa.messages.dao.UpdateStateReq;

import java.util.List;

/**
 * The seven statements every table's mapper XML holds.
 */
public interface CrudMapper<T extends Model, K extends SearchRequest> {

	Integer insert(T model);

	Integer update(T model);

	Integer deleteById(Integer id);

	T findById(Integer id);

	List<T> search(K request);

	Integer searchCount(K request);

	Integer updateState(UpdateStateReq request);
}
