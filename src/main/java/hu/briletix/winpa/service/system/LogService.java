/*
 * Builds numbered log messages. Each call takes the next ID from a counter kept by the settings
 * DAO under a fixed key, then joins a headline with the remaining error lines, one per line. The
 * varargs form picks the headline itself before delegating.
 */
package hu.briletix.winpa.service.system;

import hu.briletix.winpa.service.dao.DaoSettingsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogService {

    private static final String LOG_ERROR_ID = "_LOG_ERROR_ID";

    @Autowired
    DaoSettingsService daoSettingsService;

    public LogMessage createLogMessage(String... messages) {

        // Copied into an ArrayList because Stream.toList() returns an unmodifiable list, and
        // removeIf and remove below change it.
        List<String> errorMessages = new ArrayList<>(Arrays.stream(messages).toList());
        errorMessages.removeIf(StringUtils::isBlank);

        // Example: ("", "a", " ", "b") gives headline "a" and errors ["b"], so the text is "a\nb";
        // all-blank input gives an empty message.
        return createLogMessage(!errorMessages.isEmpty() ? errorMessages.remove(0) : "", errorMessages);
    }

    public LogMessage createLogMessage(String message, List<String> errorMessages) {

        int logID;
        try {
            logID = daoSettingsService.incrementAndGetInt(LOG_ERROR_ID, 1);
        } catch (Exception e) {
            // If the counter cannot be read or updated, Integer.MAX_VALUE is used as the ID and a
            // message is still produced.
            logID = Integer.MAX_VALUE;
        }
        var msg = !StringUtils.isBlank(message) ? message : "";
        msg = msg.concat(errorMessages != null && !errorMessages.isEmpty() ? "\n".concat(String.join("\n", errorMessages)) : "");

        return new LogMessage(logID, msg);
    }
}
