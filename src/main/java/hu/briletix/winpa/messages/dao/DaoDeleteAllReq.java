/*
 * Ids of the rows to delete together; the list starts empty.
 */
package hu.briletix.winpa.messages.dao;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DaoDeleteAllReq<T> {
	private List<Integer> idList = new ArrayList<>();
}
