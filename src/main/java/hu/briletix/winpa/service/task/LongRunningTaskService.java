package hu.briletix.winpa.service.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Keeps the state of the long-running jobs in memory; the jobs report into it and the client reads
 * it by task id.
 */
@Service
public class LongRunningTaskService {
	private static final Logger log = LoggerFactory.getLogger(LongRunningTaskService.class);

	/**
	 * Nothing in this class removes a task, so entries stay as long as the service lives.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<>();

	@Autowired
	@Qualifier("longRunningTaskExecutor")
	TaskExecutor longRunningTaskExecutor;

	public Task createTask(String id) {
		Task task = new Task(id);
		// A null id gives a detached task that no lookup finds; ConcurrentHashMap would also
		// reject a null key.
		if (id != null) {
			tasks.put(id, task);
		}
		return task;
	}

	public Task getTask(String id) throws LongRunningTaskException {
		Task task = find(id);
		if (task == null) {
			throw new LongRunningTaskException(String.format("Nincs ilyen feladat: %s", id), null);
		}
		return task;
	}

	public Collection<Task> getTasks() throws LongRunningTaskException {
		// A copy of the collection, so callers can iterate while jobs add tasks; the Task objects
		// themselves are shared.
		return new ArrayList<>(tasks.values());
	}

	/**
	 * Asks a running job to stop; the job itself answers with STATE_CANCELLED.
	 */
	public Task cancelTask(String id) throws LongRunningTaskException {
		Task task = getTask(id);
		// Locks the task so that the check and the change cannot interleave with setState from the
		// job.
		synchronized (task) {
			// Only a running task is switched; a finished or cancelled one comes back unchanged.
			if (Task.STATE_RUNNING.equals(task.getState())) {
				task.setState(Task.STATE_CANCEL);
				touch(task);
			}
		}
		return task;
	}

	/**
	 * Starts a job that counts its progress up to 100 in ten steps, stopping when cancelled.
	 */
	public void testTask(String id) throws LongRunningTaskException, InterruptedException {
		createTask(id);
		// Checks for a cancel before each one-second step, so a cancel is seen within about a
		// second; uncancelled, the job takes about 10 s, with progress 10, 20 … 100.
		longRunningTaskExecutor.execute(() -> {
			try {
				for (int i = 1; i <= 10; i++) {
					if (Task.STATE_CANCEL.equals(getState(id))) {
						setState(id, Task.STATE_CANCELLED);
						addMessage(id, "Feladat megszakítva.");
						return;
					}
					Thread.sleep(1000);
					setMessageAndProgress(id, String.format("%d. lépés kész.", i), i * 10);
				}
				setState(id, Task.STATE_FINISHED);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that the catch cleared.
				Thread.currentThread().interrupt();
				addError(id, e.getMessage());
			}
		});
	}

	/**
	 * Adds a message to the task's list; "{}" placeholders are filled as in the log, otherwise as
	 * in String.format. Returns the text, so callers can log it.
	 */
	public String addMessage(String id, String format, Object... args) {
		String message = format(format, args);
		Task task = find(id);
		if (task != null) {
			synchronized (task) {
				task.getMessages().add(message);
				task.setLastMessage(message);
				touch(task);
			}
		}
		return message;
	}

	/**
	 * Replaces the last message without adding it to the list.
	 */
	public String setLastMessage(String id, String format, Object... args) {
		String message = format(format, args);
		Task task = find(id);
		if (task != null) {
			synchronized (task) {
				task.setLastMessage(message);
				touch(task);
			}
		}
		return message;
	}

	public String setMessageAndProgress(String id, String message, int progress) {
		setProgress(id, progress);
		return addMessage(id, message);
	}

	public void addError(String id, String error) {
		Task task = find(id);
		if (task != null) {
			synchronized (task) {
				task.getErrors().add(error);
				touch(task);
			}
		}
	}

	public void addErrors(String id, List<String> errors) {
		// Each error goes in under its own lock; a null list throws NullPointerException.
		errors.forEach(error -> addError(id, error));
	}

	public List<String> getErrors(String id) {
		Task task = find(id);
		// Returns the task's own list, not a copy; an unknown id gets a new empty list.
		return task != null ? task.getErrors() : new ArrayList<>();
	}

	public String getState(String id) {
		Task task = find(id);
		return task != null ? task.getState() : null;
	}

	public void setState(String id, String state) {
		Task task = find(id);
		if (task != null) {
			synchronized (task) {
				task.setState(state);
				// Finishing forces progress to 100, whatever the job last reported.
				if (Task.STATE_FINISHED.equals(state)) {
					task.setProgress(100);
				}
				touch(task);
			}
		}
		log.debug("Task {} state: {}", id, state);
	}

	public void setProgress(String id, int progress) {
		Task task = find(id);
		if (task != null) {
			task.setProgress(progress);
			touch(task);
		}
	}

	public void setCountData(String id, int count) {
		Task task = find(id);
		if (task != null) {
			task.setCountData(count);
			touch(task);
		}
	}

	public void setData(String id, Object data) {
		Task task = find(id);
		if (task != null) {
			task.setData(data);
			touch(task);
		}
	}

	/**
	 * The task of the id; jobs started without a task id (null) report into no task.
	 */
	private Task find(String id) {
		return id != null ? tasks.get(id) : null;
	}

	private void touch(Task task) {
		task.setUpdated(LocalDateTime.now());
	}

	private String format(String format, Object... args) {
		// Without args the text is used as is, so a lone "%" or "{}" in it is kept.
		if (args == null || args.length == 0) {
			return format;
		}
		// ("{} of {}", 3, 10) gives "3 of 10"; with no "{}", ("%d%%", 30) gives "30%".
		if (format.contains("{}")) {
			return MessageFormatter.arrayFormat(format, args).getMessage();
		}
		return String.format(format, args);
	}
}
