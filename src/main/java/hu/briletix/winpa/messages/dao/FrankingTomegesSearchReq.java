/*
 * Search criteria holder whose getters, setters, equals and hashCode Lombok generates.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;

@Data
public class FrankingTomegesSearchReq {
    private Integer idFeladojegyzek;
    private LegacyPeriodSearchReq legacy;
    private Integer sulyhatar;
    private String konyvelt;
}
