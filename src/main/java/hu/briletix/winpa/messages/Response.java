package hu.briletix.winpa.messages;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Common answer of every endpoint: status "OK" or "ERROR", the error and warning texts, the
 * payload and, for long-running jobs, the task id.
 */
@Data
public class Response {
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";

	/**
	 * Starts as OK. ResponseHelper.setupErrorResponse switches it to ERROR.
	 */
	private String status = STATUS_OK;
	/**
	 * Both lists start empty and non-null, so callers add to them without a null check.
	 */
	private List<String> errors = new ArrayList<>();
	private List<String> warnings = new ArrayList<>();
	private Object object;
	private String taskId;

	public void addError(String error) {
		errors.add(error);
	}
}
