/*
 * Plain data holder with no logic or validation; Lombok's @Data generates its getters, setters,
 * equals, hashCode and toString, and any field may be null.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import java.util.Date;

import lombok.Data;

@Data
public class IktatasDto {

    private String iktatoszam;
    private Date datum;
    private String feladoIktszam;
    private String targy;

    private String megjegyzes;
    /**
     * Boxed Integer fields stay null when unset rather than defaulting to zero.
     */
    private Integer darab;
    private Integer irany;
    private String dokumentumTipusNev;
    private Integer idType;
    private Date hatarido;
    private Date iratdatum;
    /**
     * The underscores carry into the generated accessor names, such as getUdf_1 and setUdf_1.
     */
    private String udf_1;
    private String udf_2;
    private String udf_3;
    private String udf_4;
    private String udf_5;

    private Integer ev;
    private Integer alszam;
    private Integer sorszam;

    private String cimzettEmployeeName;
    private String feladoEmployeeName;
    private String cimzettDepartmentName;
    private String feladoDepartmentName;
    private Integer idCimzettEmployee;

    private Integer idFeladoEmployee;
    private Integer idFeladoDepartment;

    private String ugyfelazonosito;

}
