/*
 * Common response plus a list of strings; equality and hash code also cover the inherited response
 * fields.
 */
package hu.briletix.winpa.service.list;

import hu.briletix.winpa.messages.Response;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetListResp extends Response {
	private List<String> list;
}
