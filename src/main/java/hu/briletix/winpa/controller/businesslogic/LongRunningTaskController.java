/*
 * Gives REST access to LongRunningTaskService: start a test task, fetch one task or all tasks, and
 * cancel a task, each keyed by the task id in a TaskReq. None of these endpoints catches
 * exceptions, unlike the other controllers here. A LongRunningTaskException from the service
 * therefore leaves the method and is handled by Spring.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.TextResponse;
import hu.briletix.winpa.service.task.LongRunningTaskException;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;
import hu.briletix.winpa.service.task.TaskReq;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Long running task rest calls
 * 
 */

@RestController
@RequestMapping(path = "/api/private/tasks")
public class LongRunningTaskController {
    @Autowired
    LongRunningTaskService longRunningTaskService;

    @PostMapping(value = "createTest")
    public TextResponse createTest(@RequestBody TaskReq request) throws InterruptedException, LongRunningTaskException {
        // The caller supplies the task id. The reply echoes that id after testTask returns.
        longRunningTaskService.testTask(request.getTaskId());
        return new TextResponse(String.format("Process started. TaskId: %s", request.getTaskId()));
    }

    @PostMapping(value = "get")
    public Response get(@RequestBody TaskReq request) throws LongRunningTaskException {
        Response response = new Response();
        // The service's Task is placed as-is in the response object.
        Task task = longRunningTaskService.getTask(request.getTaskId());
        response.setObject(task);
        return response;
    }

    @PostMapping(value = "getTasks")
    public Response getTasks() throws LongRunningTaskException {
        Response response = new Response();
        Collection<Task> tasks = longRunningTaskService.getTasks();
        response.setObject(tasks);
        return response;
    }

    @PostMapping(value = "cancel")
    public Response cancel(@RequestBody TaskReq request) throws LongRunningTaskException {
        Response response = new Response();
        // The task returned by cancelTask is sent back, so the caller sees the state the service
        // reports after cancelling.
        Task task = longRunningTaskService.cancelTask(request.getTaskId());
        response.setObject(task);
        return response;
    }
}
