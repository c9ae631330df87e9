/*
 * Answers health probes at the root path and at healthz liveness, readiness and startup, each with
 * an empty 200 response.
 */
package hu.briletix.winpa.controller.businesslogic;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GkeController {

    @GetMapping
    public ResponseEntity<Object> healthCheck() {
        // No state is checked. A 200 only shows that the application is serving requests.
        return ResponseEntity.ok().build();
    }

    @GetMapping("healthz/liveness")
    public ResponseEntity<Object> liveness() {
        return ResponseEntity.ok().build();
    }

    @GetMapping("healthz/readiness")
    public ResponseEntity<Object> readiness() {
        return ResponseEntity.ok().build();
    }

    @GetMapping("healthz/startup")
    public ResponseEntity<Object> startup() {
        return ResponseEntity.ok().build();
    }
}
