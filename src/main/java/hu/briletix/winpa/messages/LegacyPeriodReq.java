/*
 * Request body holding the start and end timestamps of a period.
 */
package hu.briletix.winpa.messages;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class LegacyPeriodReq {
	private LocalDateTime periodStart;
	private LocalDateTime periodEnd;
}
