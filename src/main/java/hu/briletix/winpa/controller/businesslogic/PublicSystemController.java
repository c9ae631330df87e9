/*
 * Serves two POST endpoints under api/public/system: one reports a fixed set of configuration
 * values from the Spring Environment, and the other returns the result of
 * SecurityService.encryptPassword for posted text.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.security.SecurityService;

import java.util.Arrays;
import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping(path = "api/public/system")
public class PublicSystemController {

    @Autowired
    Environment env;

    @Autowired
    SecurityService securityService;

    @PostMapping(path = "properties")
    public HashMap<String, Object> serverProperties() {
        HashMap<String, Object> response = new HashMap<>();
        // Only these five keys are returned. A key absent from the Environment is still put in the
        // map, with a null value.
        Arrays.asList(
                "app.mfa.required",
                "app.mfa.type",
                "app.auth.mode",
                "app.auth.ad.type",
                "app.database.version"
        ).forEach(p -> response.put(p, env.getProperty(p)));
        return response;
    }

    /**
     * The raw request body string is passed unchanged, and the service's result is returned as the
     * plain response body.
     */
    @PostMapping(path = "encode")
    public String encode(@RequestBody String text) {
        return securityService.encryptPassword(text);
    }
}
