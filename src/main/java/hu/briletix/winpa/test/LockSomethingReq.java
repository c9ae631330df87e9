/*
 * Lock key name and hold duration in milliseconds for a lock test.
 */
package hu.briletix.winpa.test;

import lombok.Data;

@Data
public class LockSomethingReq {

    private String lockKeyName;

    private long millis;

}
