/*
 * Row counters for the GDPR tables, each starting at 0 rather than null. Lombok's equals, hashCode
 * and toString also cover the fields inherited from Model.
 */
package hu.briletix.winpa.model;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class GdprStatModel extends Model implements Serializable {

    private Integer countFranking = 0;

    private Integer countTertik = 0;

    private Integer countEki = 0;

    private Integer countIktato = 0;

    private Integer countPartner = 0;
}
