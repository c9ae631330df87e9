/*
 * Takes a named lock through LockService, holds it for the requested number of milliseconds, then
 * releases it, logging the thread name at start, on lock and at end.
 */
package hu.briletix.winpa.test;

import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;

import java.util.ConcurrentModificationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TestService {
    private static final Logger log = LoggerFactory.getLogger(TestService.class);

    @Autowired
    LockService lockService;

    /**
     * Runs in a transaction on the longRunningTaskExecutor pool; because the steps run as lock,
     * sleep, unlock, the key stays held for the whole sleep.
     */
    @Transactional
    @Async(value = "longRunningTaskExecutor")
    public void lockSomething(LockSomethingReq request) {

        log.debug(Thread.currentThread().getName().concat(" START"));

        SettingsModel locked;

        // Any failure to resolve the key or take the lock is rethrown as
        // ConcurrentModificationException with the key name in its message.
        try {
            locked = lockService.lock(LockKey.valueOf(request.getLockKeyName()));
            log.debug(Thread.currentThread().getName().concat(" LOCK"));
        } catch (Exception e) {
            throw new ConcurrentModificationException(request.getLockKeyName().concat(" már fut egy ilyen folyamat"));
        }
            
        try {
            Thread.sleep(request.getMillis());
        } catch (InterruptedException e) {
          
        }
       
        lockService.unlock(locked);

        log.debug(Thread.currentThread().getName().concat(" END"));

    }

}
