/*
 * Row model that adds no fields to Model; equality includes the inherited fields.
 */
package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CodeCatModel extends Model {
}
