/*
 * Implements named mutual-exclusion locks stored as settings rows. The key is LOCK. plus the
 * LockKey text, and the value is either FREE or LOCKED. plus an ISO local timestamp. lock claims a
 * row in its own new transaction. It creates the row, or takes it over when it is free or its
 * timestamp is older than app.lock.timeout.seconds, and otherwise throws
 * ConcurrentModificationException. Callers keep the returned model and pass it to unlock. unlock
 * frees the row only if its stored value still matches, so a holder whose lock timed out and was
 * taken over does not release the new holder.
 */
package hu.briletix.winpa.service.lock;

import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoSettingsService;

import java.io.InvalidClassException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class LockService {

    private static final Logger log = LoggerFactory.getLogger(LockService.class);

    private static final String LOCK_PREFIX = "LOCK.";
    private static final String LOCKED = "LOCKED.";
    private static final String FREE = "FREE";

    @Autowired
    private DaoSettingsService daoSettingsService;

    @Value("${app.lock.timeout.seconds}")
    private long lockTimeOutSeconds;

    /**
     * Rejects duplicate LockKey texts at construction, because two keys with the same text would
     * share one settings row.
     */
    public LockService() throws InvalidClassException {
        long distinctKeyCount = Arrays.stream(LockKey.values()).map(LockKey::getValue).distinct().count();

        if (distinctKeyCount != LockKey.values().length) {
            throw new InvalidClassException("Több azonos zárolási kulcs (LockKeys)");
        }

    }


    /**
     * REQUIRES_NEW commits the lock row separately from any caller transaction, so other callers
     * see it while the caller's work continues.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public SettingsModel lock(LockKey key) {
        SettingsModel model = daoSettingsService.findByKey(LOCK_PREFIX.concat(key.getValue()), true);

        LocalDateTime now = LocalDateTime.now();
        // No row yet: insert one that is already locked. An integrity violation is treated as
        // another caller having inserted it first.
        if (model == null) {
            model = new SettingsModel();
            model.setKeyName(LOCK_PREFIX.concat(key.getValue()));
            model.setKeyValue(LOCKED.concat(now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)));
            try {
                daoSettingsService.insert(model);
            } catch (DataIntegrityViolationException e) {
                throw new ConcurrentModificationException("A kulcs (" + key + ") már zárolva van");
            } catch (DaoException e) {
                log.error("A kulcsot ({}) nem sikerült zárolni", key, e);
                throw new ConcurrentModificationException("A kulcsot (" + key + ") nem sikerült zárolni");
            }
            // Re-read so that the returned model matches the stored row.
            model = daoSettingsService.findByKey(model.getKeyName(), true);
        } else if (!FREE.equals(model.getKeyValue()) &&
                !(model.getKeyValue().startsWith(LOCKED) &&
                        LocalDateTime.parse(model.getKeyValue().replace(LOCKED, ""), DateTimeFormatter.ISO_LOCAL_DATE_TIME).isBefore(now.minusSeconds(lockTimeOutSeconds)))) {
            // not free, and either not a lock value or a lock that has not timed out yet
            throw new ConcurrentModificationException("A kulcs (" + key + ") már zárolva van");
        } else {
            // Reached when the value is FREE or an expired LOCKED. stamp. With a 60-second
            // timeout, a stamp 90 seconds old lands here, while one 30 seconds old threw above.
            // The warning is logged only for such takeovers.
            if(model.getKeyValue().startsWith(LOCKED)) {
                log.warn("Lock timed out with {}s ({})", lockTimeOutSeconds, key);
            }
            // update lock timestamp
            model.setKeyValue(LOCKED.concat(now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)));
            try {
                daoSettingsService.update(model);
            } catch (DaoException e) {
                log.error("A kulcsot ({}) nem sikerült zárolni", key, e);
                throw new ConcurrentModificationException("A kulcsot (" + key + ") nem sikerült zárolni");
            }
        }

        // The returned model carries the exact value that unlock later compares against the stored
        // row.
        return model;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void unlock(SettingsModel model) {
        SettingsModel storedModel = daoSettingsService.findByKey(model.getKeyName(), true);

        // if the stored model still has the same keyvalue, no other transaction managed to pick up the entry
        if (model.getKeyValue().equals(storedModel.getKeyValue())) {
            // Setting FREE lets the next lock call succeed without a timeout check. When the
            // values differ, the method returns with no change and no error.
            model.setKeyValue(FREE);
            try {
                daoSettingsService.update(model);
            } catch (DaoException e) {
                log.error("A kulcsot ({}) nem sikerült feloldani", model.getKeyName(), e);
                throw new ConcurrentModificationException("A kulcsot ("+model.getKeyName()+") nem sikerült feloldani");
            }
        }
    }
}
