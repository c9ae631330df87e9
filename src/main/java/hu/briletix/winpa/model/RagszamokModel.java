/*
 * Lombok data class with three string fields, whose equals, hashCode and toString also cover
 * Model's fields.
 */
package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
public class RagszamokModel extends Model
{
	String tipus;
	String aktiv;
	String generatorName;
}
