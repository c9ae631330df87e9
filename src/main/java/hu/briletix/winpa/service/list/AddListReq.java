/*
 * Request body holding a list of strings; Lombok generates accessors, equality and both
 * constructors.
 */
package hu.briletix.winpa.service.list;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AddListReq {
	private List<String> list;
}
