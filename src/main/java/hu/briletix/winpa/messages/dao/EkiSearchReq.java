/*
 * Carries search criteria as a Lombok bean: getters, setters, equals, hashCode and toString are
 * generated, and equality also compares the fields inherited from SearchRequest.
 */
package hu.briletix.winpa.messages.dao;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class EkiSearchReq extends SearchRequest {

	Integer id;
	Integer idFranking;
	Date processedStartDate;
	Date processedEndDate;

	String feladoMegallapodas;
	String feladoNev;
	String kuldemenyCimzettNev;
	String kuldemenyAzonosito;
	String kuldemenySajatAzonosito;
	String kuldemenyTvSajatJelzes;
	String kuldemenyHivIratszam;
	String atvetelAtvevoNev;

	String uniqueFileName;
	String fileName;
	String remoteFileName;

	String hash;

	Integer idDepartment;

	String fileBaseName;
	
	/**
	 * Unlike the other fields this one is private, yet Lombok still generates its getter and
	 * setter.
	 */
	private FrankingSearchAclFilter aclFilter;
}
