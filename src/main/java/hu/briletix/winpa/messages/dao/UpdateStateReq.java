/*
 * Row id and new state text for CrudMapper.updateState; the all-args constructor takes id first,
 * then state.
 */
package hu.briletix.winpa.messages.dao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdateStateReq {
	private Integer id;
	private String state;
}
