package hu.briletix.winpa.messages.dao;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * params starts as an empty map, so an absent switch is read without a null check.
 */
@Data
public class DaoInsertUpdateReq<T> {
	private T model;
	/**
	 * Optional switches of the call, e.g. "automatikusIktatoszamGeneralas".
	 */
	private Map<String, Object> params = new HashMap<>();
}
