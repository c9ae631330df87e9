/*
 * Checks the database updater against a real schema. One test waits for the updates run at
 * start-up, checks which ids were recorded, then runs the updater again and expects the updates
 * table and the loaded postcodes to stay the same. The other test resets update 20250204 and
 * inserts three unmigrated iktato rows from 1999. It then runs that single update and checks that
 * each row was copied into franking once and marked.
 */
package hu.briletix.winpa.service.updater;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class UpdaterServiceTest {

	@Autowired
	UpdaterService updaterService;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void startUpdatesAreRecordedAndNotRunAgain() throws Exception {
		// Start-up updates run on their own, so the test polls up to 60 s for the run to end with
		// the success message.
		await().atMost(Duration.ofSeconds(60)).until(() -> !updaterService.getStatus().getIsRunning()
				&& "Running update successful.".equals(updaterService.getStatus().getMessage()));
		// Row 20250204 is left out because the migration test deletes and re-records it, so its
		// presence and stamp depend on test order.
		List<Map<String, Object>> recorded = jdbc.queryForList("SELECT id, stamp FROM updates WHERE id <> 20250204 ORDER BY id");
		// Ids sort numerically, so for example 2104211540 comes after 23032301.
		assertThat(recorded).extracting(row -> row.get("id"))
			.containsExactly(20240920, 20250123, 20250210, 20250910, 22033101, 23032301, 2104211540, 2107070001, 2107090001);
		List<Map<String, Object>> zipCodes = jdbc.queryForList("SELECT id FROM irszam WHERE id_parent = 2 ORDER BY id");

		// a second run (as at the next start) runs none of them and keeps the loaded postcodes
		UpdaterService target = AopTestUtils.getTargetObject(updaterService);
		target.runUpdates();
		assertThat(updaterService.getStatus().getIsRunning()).isFalse();
		// Comparing whole rows, stamps included, shows that no update was recorded again.
		assertThat(jdbc.queryForList("SELECT id, stamp FROM updates WHERE id <> 20250204 ORDER BY id")).isEqualTo(recorded);
		assertThat(jdbc.queryForList("SELECT id FROM irszam WHERE id_parent = 2 ORDER BY id")).isEqualTo(zipCodes).isNotEmpty();
	}

	@Test
	void migrationMovesEachIktatoRowOnceAndMarksIt() {
		jdbc.update("DELETE FROM updates WHERE id = 20250204");
		jdbc.update("DELETE FROM franking WHERE iktato LIKE '1999/%'");
		// Marking every existing row leaves only the three inserted 1999 rows with a null
		// migration_state, so they are the only ones to migrate.
		jdbc.update("UPDATE iktato SET migration_state = 1 WHERE migration_state IS NULL");
		jdbc.update("INSERT INTO iktato (direction, datum, ikt_ev, ikt_alszam, ikt_sorszam, title, id_user, dead) VALUES"
				+ " ('1', '1999-03-05 12:30:00', 1999, 1, 7, 'Bejövő', 1, 'F'), ('0', '1999-03-06 09:15:00', 1999, 1, 8, 'Belső', 1, 'F'),"
				+ " ('2', '1999-03-07 16:45:00', 1999, 1, 9, 'Kimenő', 1, 'F')");

		// runUpdate is private, so it is called by reflection with the single update id.
		ReflectionTestUtils.invokeMethod(updaterService, "runUpdate", 20250204);

		assertThat(jdbc.queryForObject("SELECT count(*) FROM iktato WHERE migration_state IS NULL", Integer.class)).isZero();
		List<Map<String, Object>> migrated = jdbc.queryForList(
				"SELECT iktato, ikt_direction, ikt_title, to_char(frankingdate, 'YYYY-MM-DD HH24:MI') AS datum FROM franking WHERE iktato LIKE '1999/%' ORDER BY iktato");
		// The franking key joins year, alszam and sorszam, so (1999, 1, 7) becomes "1999/1/7". The
		// direction and title carry over, and the date matches to the minute.
		assertThat(migrated).extracting(row -> row.get("iktato") + " " + row.get("ikt_direction") + " " + row.get("ikt_title") + " " + row.get("datum"))
			.containsExactly("1999/1/7 1 Bejövő 1999-03-05 12:30", "1999/1/8 0 Belső 1999-03-06 09:15", "1999/1/9 2 Kimenő 1999-03-07 16:45");
		assertThat(jdbc.queryForObject("SELECT description FROM updates WHERE id = 20250204", String.class))
			.isEqualTo("Iktató tábla adatainak migrálása franking táblába.");
	}
}
