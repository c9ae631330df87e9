/*
 * Request body carrying only a task id string, with Lombok-generated accessors.
 */
package hu.briletix.winpa.service.task;

import lombok.Data;

@Data
public class TaskReq {
	private String taskId;
}
