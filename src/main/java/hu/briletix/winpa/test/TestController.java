/*
 * Exposes a dev-profile-only admin endpoint that passes a lock request to TestService and reports
 * any thrown exception back as an error response.
 */
package hu.briletix.winpa.test;

import hu.briletix.winpa.messages.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/test")
@Profile("dev")
public class TestController {
    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Autowired
    TestService testService;

    /**
     * Only callers with the ADMIN role reach this method; the response starts as a default
     * Response and switches to error status with the exception message only if the service call
     * throws.
     */
    @PreAuthorize("hasRole('ADMIN')")
    @PostMapping("lock")
    public Response lockSomething(@RequestBody LockSomethingReq request) {
        Response res = new Response();
        try {            
            testService.lockSomething(request);
        } catch (Exception e) {
            res.setStatus(Response.STATUS_ERROR);
            res.addError(e.getMessage());
        }
        return res;
    }

}
