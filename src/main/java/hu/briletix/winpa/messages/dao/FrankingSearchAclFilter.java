/*
 * Bundles department ids and a user id; Lombok generates accessors, equals, hashCode and toString.
 */
package hu.briletix.winpa.messages.dao;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class FrankingSearchAclFilter {

	List<Integer> departIdList;
	Integer idUser;

}
