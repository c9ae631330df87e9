/*
 * Search criteria for PostalService.search: servicePointType is required, and the three string
 * filters are optional and applied together.
 */
package hu.briletix.winpa.postal;

import hu.briletix.winpa.messages.Request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SearchPostReq extends Request {
	/**
	 * Kiszolgálás relációja
	 * {@link hu.briletix.winpa.postal.PostInfoDto.ServicePointType}
	 */
	private PostInfoDto.ServicePointType servicePointType;

	/**
	 * The regex must match the whole post name.
	 */
	private String nameRegEx;
	private String nameContains;
	private String addressContains;
}
