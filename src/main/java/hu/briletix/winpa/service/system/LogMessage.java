package hu.briletix.winpa.service.system;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A logged error: the id drawn from the settings counter and the text.
 */
@Data
@AllArgsConstructor
public class LogMessage {
	private Integer id;
	private String message;

	@Override
	public String toString() {
		// A null id prints as "null": id 7 and "x" give "[7] x", a null id gives "[null] x".
		return String.format("[%d] %s", id, message);
	}
}
