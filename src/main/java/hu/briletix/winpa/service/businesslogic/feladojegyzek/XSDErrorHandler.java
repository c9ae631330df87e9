package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Collects the problems reported by a schema validator instead of stopping at the first one, so
 * the caller can log every finding and decide afterwards. Warnings are only logged: they do not
 * make the document invalid.
 */
public class XSDErrorHandler implements ErrorHandler {

    /**
     * Warnings go only to the log and are never added to the collected list.
     */
    private static final Logger log = LoggerFactory.getLogger(XSDErrorHandler.class);

    private final List<SAXParseException> exceptions = new ArrayList<>();

    @Override
    public void warning(SAXParseException exception) {
        log.warn("XSDValidationWarning: {}:{} {}", exception.getLineNumber(), exception.getColumnNumber(),
                exception.getMessage());
    }

    @Override
    public void error(SAXParseException exception) {
        // Stored rather than thrown, so the validator can go on and report further problems.
        exceptions.add(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) {
        // Collected like an ordinary error; the caller finds both kinds in getExceptions().
        exceptions.add(exception);
    }

    /**
     * Returns the live list, not a copy. Empty means nothing worse than a warning was reported.
     */
    public List<SAXParseException> getExceptions() {
        return exceptions;
    }
}
