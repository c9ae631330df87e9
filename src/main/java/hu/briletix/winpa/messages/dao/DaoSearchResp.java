/*
 * Response carrying the found rows in objectList, which starts empty rather than null, together
 * with a count.
 */
package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.messages.Response;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DaoSearchResp<T> extends Response {
	private Integer count;
	private List<T> objectList = new ArrayList<>();
}
