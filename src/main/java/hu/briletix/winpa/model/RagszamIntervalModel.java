/*
 * Lombok data holder for a run of numbers, given by a first number and a quantity, scoped by
 * tenant, vevokod and megallapodas.
 */
package hu.briletix.winpa.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RagszamIntervalModel extends Model
{
	Integer idTenant;
	String vevokod;
	String megallapodas;
	String type;
	String discriminator;
	Integer firstNumber;
	Integer quantity;
}
