/*
 * Keeps API sessions in an in-memory map keyed by random UUID strings, and closes the Spring
 * application context once the last session ends, unless app.session.shutdownOnLast is set to
 * false. It also builds a version string from a portfolio's due date and the build properties.
 * After injection, it logs the database URL once.
 */
package hu.briletix.winpa.service.api;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.dao.DaoEkiService;
import hu.briletix.winpa.service.dao.DaoUserService;

import jakarta.annotation.PostConstruct;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class ApiService {
    private final static Logger log = LoggerFactory.getLogger(ApiService.class);
    private static final String TECHICAL_USER_ACCOUNT_1 = "tua-1";

    @PostConstruct
    public void init() throws SQLException {
        // Runs after all fields are injected, so dataSource is set; the URL comes from the JDBC
        // connection metadata.
        log.info("Database connection: {}", dataSource.getConnection().getMetaData().getURL());
    }

    /**
     * Values are placeholder objects and only key presence matters; the concurrent map lets
     * several request threads start and end sessions at once.
     */
    ConcurrentHashMap<String, Object> sessions = new ConcurrentHashMap<>();

    @Value("${app.session.shutdownOnLast:true}")
    Boolean shutdownOnLast;
    @Autowired
    Environment env;
    @Autowired
    ModelMapper modelMapper;
    @Autowired
    DaoUserService daoUserService;
    @Autowired
    DaoEkiService daoEkiService;
    @Autowired
    PtmService ptmService;
    @Autowired
    DataSource dataSource;


    public String startSession() {
        String sessionId = UUID.randomUUID().toString();
        log.info("Starting new API Session: {}", sessionId);
        sessions.put(sessionId, new Object());
        return sessionId;
    }

    /**
     * A null or unknown id removes nothing but still reaches the emptiness check, so with no open
     * sessions any call here leads to shutdown when shutdownOnLast is true.
     */
    public void endSession(final String sessionId) {
        log.info("Ending API Session: {}", sessionId);
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
        if (sessions.isEmpty()) {
            log.info("Last API Session is closed.");
            // Unboxed here; the property default of true means shutdown happens unless configured
            // otherwise.
            if (shutdownOnLast) {
                shutDown();
            }
        }
    }

    public void shutDown() {
        log.info("Application shutdown.");
        // The cast is needed because close() is declared on ConfigurableApplicationContext;
        // closing destroys all beans, including this service.
        ApplicationContext context = SpringContext.getApplicationContext();
        ((ConfigurableApplicationContext) context).close();

    }

    public String getVersion(Integer idPortfolio) throws Exception {
        // With no loaded portfolio the result reads "Díjszabás:not loaded - " followed by
        // app.version, "@" and app.build-date; a missing property is formatted as "null".
        return String.format("Díjszabás:%s - %s@%s",
                ptmService.getPortfolio(idPortfolio) == null ? "not loaded" : ptmService.getPortfolio(idPortfolio).getDueDate(),
                env.getProperty("app.version"),
                env.getProperty("app.build-date"));
    }


}
