/*
 * Common response plus a uuid string; equality also compares the inherited fields.
 */
package hu.briletix.winpa.service.list;

import hu.briletix.winpa.messages.Response;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AddListResp extends Response {
	private String uuid;
}
