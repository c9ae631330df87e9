/*
 * Plain mutable holder for seventeen text fields describing one partner, with getters, setters,
 * equals, hashCode and toString generated by Lombok.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import lombok.Data;

/**
 * Generated equals and hashCode compare every field, so separately built instances with identical
 * values are equal.
 */
@Data
public class PartnerDto {
    private String nev;
    private String telepules;
    private String kozelebbiCim;
    private String irsz;
    private String kozteruletJelleg;
    private String hazszam;
    private String epulet;
    private String lepcsohaz;
    private String emelet;
    private String ajto;
    private String postafiok;
    private String partnerkod;
    private String email;
    private String adoazonosito;
    private String orszagIsoKod;
    private String ugyfelazonosito;
    private String teljesCim;
}
