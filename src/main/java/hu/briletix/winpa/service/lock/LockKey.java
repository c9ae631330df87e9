/*
 * Names the application-wide locks. LockService builds each settings key from a constant's text,
 * not from its constant name, and toString returns that same text.
 */
package hu.briletix.winpa.service.lock;

public enum LockKey {
    TEST_LOCK_KEY("Test.Of.Locking"),
    EKI_PROCESSING_LOCK_KEY("EKI letöltés/feldolgozás"),
    UPDATER_PROCESSING_LOCK_KEY("Frissítési folyamat"),
    GDPR_PROCESSING_LOCK_KEY("GDPR folyamat"),
    BULK_UPDATE("FRANKING BULK UPDATE")
    ;

    private final String value;

    @Override
    public String toString() {
        return this.value;
    }

    public String getValue() {
        return this.value;
    }

    private LockKey(final String value) {
        this.value = value;
    }
}
