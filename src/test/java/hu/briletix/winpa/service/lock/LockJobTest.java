/*
 * Exercises the lock service in two ways, with the dev profile active so that the test lock
 * endpoint exists. One test starts a timed lock job over HTTP as admin and polls whether the lock
 * can be taken. The other test calls lock and unlock directly and reads the settings row behind
 * BULK_UPDATE. Together they cover refusal while held, release to "FREE", takeover of a lock whose
 * stamp is older than the timeout, and a stale holder's unlock having no effect.
 */
package hu.briletix.winpa.service.lock;

import static hu.briletix.winpa.AdminUser.admin;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.dao.DaoSettingsService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ConcurrentModificationException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The dev-profile lock job and the lock rules on the settings table.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles({ "test", "dev" })
class LockJobTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	LockService lockService;
	@Autowired
	DaoSettingsService daoSettingsService;

	// Takes and at once releases the key. A ConcurrentModificationException means another holder
	// has it, so the probe never keeps the lock itself.
	private boolean lockable(LockKey key) {
		try {
			lockService.unlock(lockService.lock(key));
			return true;
		} catch (ConcurrentModificationException e) {
			return false;
		}
	}

	@Test
	void lockJobHoldsTheLockForTheGivenTime() throws Exception {
		mvc.perform(post("/api/private/test/lock").with(admin()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"lockKeyName\":\"TEST_LOCK_KEY\",\"millis\":1500}"))
			.andExpect(jsonPath("$.status").value("OK"));
		// The job holds the lock for 1500 ms, so it must show as taken within 2 s of the request.
		await().atMost(Duration.ofSeconds(2)).until(() -> !lockable(LockKey.TEST_LOCK_KEY));
		// After the 1500 ms hold the job must release the lock on its own, well within 5 s.
		await().atMost(Duration.ofSeconds(5)).until(() -> lockable(LockKey.TEST_LOCK_KEY));
	}

	@Test
	void lockIsTakenRefusedReleasedAndTakenOverAfterTimeout() throws Exception {
		SettingsModel held = lockService.lock(LockKey.BULK_UPDATE);
		assertThat(held.getKeyValue()).startsWith("LOCKED.");
		assertThatThrownBy(() -> lockService.lock(LockKey.BULK_UPDATE)).isInstanceOf(ConcurrentModificationException.class);
		lockService.unlock(held);
		// BULK_UPDATE is stored under this settings key, and unlocking writes "FREE" back into it.
		assertThat(daoSettingsService.findByKey("LOCK.FRANKING BULK UPDATE").getKeyValue()).isEqualTo("FREE");

		// The stamp is backdated 400 s, past the 300 s timeout, and stored so that the next lock
		// call sees a stale holder.
		held = lockService.lock(LockKey.BULK_UPDATE);
		// a holder that died long ago (app.lock.timeout.seconds=300)
		held.setKeyValue("LOCKED." + LocalDateTime.now().minusSeconds(400).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		daoSettingsService.update(held);
		// The row still starts with "LOCKED.", yet this call succeeds only because its stamp is
		// older than the timeout.
		SettingsModel takenOver = lockService.lock(LockKey.BULK_UPDATE);
		// the old holder's unlock no longer frees it
		lockService.unlock(held);
		assertThatThrownBy(() -> lockService.lock(LockKey.BULK_UPDATE)).isInstanceOf(ConcurrentModificationException.class);
		// The lock is released so that later tests using BULK_UPDATE find it free.
		lockService.unlock(takenOver);
	}
}
