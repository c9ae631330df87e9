/*
 * Mutable holder of two Date fields and eleven String fields, with accessors and value equality
 * generated by Lombok @Data.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import java.util.Date;

import lombok.Data;

@Data
public class TertivevenyDto {
    /**
     * Generated getters return the stored Date itself, so mutating it changes this object.
     */
    private Date datumVissza;
    private Date datumAtvet;
    private String megjegyzes;
    private String kezbesitve;
    private String visszakuldesOka;
    private String atvevoNev;
    private String ertesitesIdopontok;
    private String mod;
    private String sajatJelzes;
    private String vonalkod;
    private String hivIratSzam;
    private String hivIratFajta;
    private String hivIratErtesito;
}
