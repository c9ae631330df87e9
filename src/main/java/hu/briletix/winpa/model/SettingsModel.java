/*
 * A setting stored as a key name and its string value.
 */
package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SettingsModel extends Model {
	private String keyName;
	private String keyValue;
}
