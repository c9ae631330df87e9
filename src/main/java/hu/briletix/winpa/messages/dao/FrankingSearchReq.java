/*
 * Holds the search criteria for franking records as a Lombok data bean, adding single values,
 * Start/End range pairs and id lists to the criteria inherited from PeriodSearchReq.
 */
package hu.briletix.winpa.messages.dao;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates getters and setters for every field, including the ones declared without a
 * modifier; callSuper makes equals and hashCode also compare the inherited PeriodSearchReq fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FrankingSearchReq extends PeriodSearchReq {

	Integer id;
	List<Integer> idList;
    String idegenAzonosito;
    /**
     * Each Start/End pair bounds one criterion, so either end can be set alone.
     */
    String ragszamStart;
    String ragszamEnd;
    String iktatoszamStart;
    String iktatoszamEnd;
    Integer idDepartment;
    Integer idDivision;
    String cimzettNev;
    String cimzettTelepules;
    String kuldemenyTipus;
    String kuldemenyHely;
    String kuldemenySzolg;
    Integer idUser;
    String tvSajatJelzes;
    String tvHivIratSzama;
    String tvHivIratFajta;
    String tvKezbesitve;
    String tvVisszakuldesOka;
    Date tvVisszaerkezesDatumStart;
    Date tvVisszaerkezesDatumEnd;
    Date tvAtvetelDatumStart;
    Date tvAtvetelDatumEnd;
    String tvMegjegyzes;
    String tvAtvevoNeve;
    String dokumentumTipusa;
    String partnerKod;
    String ugyfelazonosito;
    Date kikuldveRegebbenMint;
    String filterName;
    Integer idFeladojegyzek;
    Integer makIdFile;
    List<Integer> source;
    List<String> importAllapot;
    List<Integer> iktIrany;
    
    private String feladoIktatoszama;
    private String targy;
    private String megjegyzes;
    private Integer iktIdFeladoDepartment;
    private Integer iktIdFeladoEmployee;
    private Integer iktIdCimzettEmployee;
    private Integer iktIdType;

    /**
     * Equality and hashing compare this nested filter through its own equals and hashCode.
     */
    private FrankingSearchAclFilter aclFilter;
}
