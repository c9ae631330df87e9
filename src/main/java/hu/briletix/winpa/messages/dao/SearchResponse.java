package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of a search that reports the number of rows it found.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchResponse extends Response {
	/**
	 * The number of rows found, added to the common Response fields.
	 */
	private Integer count;
}
