/*
 * Response extended with the id of the row the call inserted or updated.
 */
package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DaoInsertUpdateResp extends Response {
	private Integer id;
}
