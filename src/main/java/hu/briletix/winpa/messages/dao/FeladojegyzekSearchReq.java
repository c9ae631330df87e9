/*
 * Adds search fields to those of PeriodSearchReq; Lombok generates accessors, and equals and
 * hashCode include the parent's fields.
 */
package hu.briletix.winpa.messages.dao;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class FeladojegyzekSearchReq extends PeriodSearchReq {

	Integer id;

	String jegyzekNev;
	String feladoNev;
	String ugyfelazonosito;
	String megallapodasszam;
	Boolean isLezart;
	String xmlFileName;
}
