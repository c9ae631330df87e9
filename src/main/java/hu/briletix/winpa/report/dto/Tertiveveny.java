/*
 * A Lombok data bean that holds one row of a delivery receipt report for CSV reading or writing
 * with opencsv. Thirteen fields are bound to CSV columns both by Hungarian header text and by
 * position. The three date columns use a pattern that ends with a dot. The remaining fields carry
 * no CSV binding.
 */
package hu.briletix.winpa.report.dto;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class Tertiveveny {

    /**
     * Every bound field has both a header name and a position, so name-based and position-based
     * mapping strategies can both use this class; positions run from 0 to 12 without gaps.
     */
    @CsvBindByName(column = "Sorszám")
    @CsvBindByPosition(position = 0)
    private Integer id;

    @CsvBindByName(column = "Költséghely")
    @CsvBindByPosition(position = 1)
    private String depName;

    @CsvBindByName(column = "Ragszám")
    @CsvBindByPosition(position = 2)
    private String ragszam;

    @CsvBindByName(column = "Cím")
    @CsvBindByPosition(position = 3)
    private String cim;

    @CsvBindByName(column = "Kiküldés dátum")
    @CsvBindByPosition(position = 4)
    @CsvDate("yyyy.MM.dd.")
    @DateTimeFormat(pattern = "yyyy.MM.dd.")
    private Date kikuldesDatuma;

    @CsvBindByName(column = "Tértivevény visszaérk. dátum")
    @CsvBindByPosition(position = 5)
    @CsvDate("yyyy.MM.dd.")
    @DateTimeFormat(pattern = "yyyy.MM.dd.")
    private Date tvDatumVissza;

    @CsvBindByName(column = "Kézbesítés / visszaküldés dátum")
    @CsvBindByPosition(position = 6)
    @CsvDate("yyyy.MM.dd.")
    @DateTimeFormat(pattern = "yyyy.MM.dd.")
    private Date tvDatumAtvet;

    @CsvBindByName(column = "Átvevő jogcíme / visszaküldés oka")
    @CsvBindByPosition(position = 7)
    private String tvAllapot;

    @CsvBindByName(column = "Megjegyzés")
    @CsvBindByPosition(position = 8)
    private String tvMegjegyzes;

    @CsvBindByName(column = "Átvevő neve")
    @CsvBindByPosition(position = 9)
    private String tvAtvevoNev;

    @CsvBindByName(column = "Hiv.irat fajta")
    @CsvBindByPosition(position = 10)
    private String hivIratFajta;

    @CsvBindByName(column = "Hiv.irat száma")
    @CsvBindByPosition(position = 11)
    private String hivIratszam;

    @CsvBindByName(column = "Hiv.irat értesítő")
    @CsvBindByPosition(position = 12)
    private String hivErtesito;

    /**
     * These fields have no CSV annotation, so a CSV read leaves them null unless they are set
     * through their setters.
     */
    private String visszairta;
    private String sTipus;
    private String sHely;
    private String sSzolg;
    private String depId;
    /**
     * These are boxed Integer fields, so they can hold null where a primitive int would default to
     * zero.
     */
    private Integer kezbesitve;
    private Integer visszakuldesOka;
    private String tvKezbesitve;
    private String tvVisszakuldesOka;
    private String tvMod;
    private String tvSajatJelzes;
    private String tvVonalkod;
    private String tvVonalkodTipus;
    private String tvHivData;

}
