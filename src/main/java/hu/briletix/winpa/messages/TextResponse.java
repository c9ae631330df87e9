/*
 * A Response that also carries one text; equality includes the inherited Response fields.
 */
package hu.briletix.winpa.messages;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TextResponse extends Response {
	private String text;

	public TextResponse(String text) {
		this.text = text;
	}
}
