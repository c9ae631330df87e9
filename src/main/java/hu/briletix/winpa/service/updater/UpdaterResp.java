/*
 * Holds a percentage, a running flag, a message and the last exception; JSON output leaves the
 * exception out.
 */
package hu.briletix.winpa.service.updater;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

/**
 * Progress of the start-up updates.
 */
@Data
public class UpdaterResp {
	int percentDone;
	private Boolean isRunning = false;
	private String message;
	@JsonIgnore
	private Exception lastException;
}
