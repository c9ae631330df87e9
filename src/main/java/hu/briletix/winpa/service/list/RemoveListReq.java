/*
 * Request carrying only the uuid string of a list, with both constructors generated.
 */
package hu.briletix.winpa.service.list;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RemoveListReq {
	private String uuid;
}
