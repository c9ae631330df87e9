/*
 * Holds the flat fields of one CN23 declaration as plain values, with Lombok generating accessors,
 * equality and toString; the class has no logic of its own.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import lombok.Data;

/**
 * CN23 customs declaration data of a shipment; the fields mirror VamaruCn23Model.
 */
@Data
public class VamaruCn23ModelDto {
    private String aruTartalom;
    private String exportEng;
    private String feladoVamhivatkozasiSzama;
    private String feladoCeg;
    private String feladoNev;
    private String feladoUtca;
    private String feladoIranyitoszam;
    private String feladoVaros;
    private String feladoOrszag;
    private String cimzettNev;
    private String cimzettCeg;
    private String cimzettUtca;
    private String cimzettIranyitoszam;
    private String cimzettVaros;
    private String cimzettOrszag;
    private String importorHivszam;
    private String importorTelEmail;
    /**
     * Gross weight and total value are kept as text, so no number format or unit is checked here.
     */
    private String teljesBruttoSuly;
    private String osszertek;
    /**
     * The kuldF flags are boxed Booleans, so null (not given) stays distinct from false.
     */
    private Boolean kuldFAjandek;
    private Boolean kuldFDokumentum;
    private Boolean kuldFAruminta;
    private Boolean kuldFVisszakuldottAru;
    private Boolean kuldFEgyeb;
    private Boolean kuldFEladottAru;
    private String magyarazat;
    private String megjegyzesek;
}
