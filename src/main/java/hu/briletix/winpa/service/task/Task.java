package hu.briletix.winpa.service.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * State of one long-running job, as the client polls it.
 */
@Data
public class Task {
	public static final String STATE_RUNNING = "RUNNING";
	/** Asked to stop; the job sets STATE_CANCELLED when it has stopped. */
	public static final String STATE_CANCEL = "CANCEL";
	public static final String STATE_CANCELLED = "CANCELLED";
	public static final String STATE_FINISHED = "FINISHED";

	private String id;
	/**
	 * New tasks start RUNNING, so a job can be cancelled as soon as createTask returns.
	 */
	private String state = STATE_RUNNING;
	/**
	 * 0 to 100; setState with FINISHED forces it to 100.
	 */
	private int progress;
	private int countData;
	private String lastMessage;
	private List<String> messages = new ArrayList<>();
	private List<String> errors = new ArrayList<>();
	private Object data;
	/**
	 * Both stamps are set at construction; updated moves on with every change made through
	 * LongRunningTaskService.
	 */
	private LocalDateTime started = LocalDateTime.now();
	private LocalDateTime updated = LocalDateTime.now();

	public Task(String id) {
		this.id = id;
	}
}
