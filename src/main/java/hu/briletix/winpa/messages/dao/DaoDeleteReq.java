/*
 * Carries a numeric id and a text key identifying the row to delete.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;

@Data
public class DaoDeleteReq {
	private Integer id;
	private String key;
}
