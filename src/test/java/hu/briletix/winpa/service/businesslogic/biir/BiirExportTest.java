/*
 * Builds a temporary download tree and ini file and seeds eki and biir_import rows. It then points
 * the config's ini path and the service's export path at the temp directory by reflection and runs
 * the export twice. The first run must write one CSV line for each biir_import row whose barcode
 * has an eki file, copy the files and stamp the rows. The second run, with onlyNotExported, must
 * find nothing. Both fields are put back in finally, because the Spring context and its beans are
 * shared with other test classes.
 */
package hu.briletix.winpa.service.businesslogic.biir;

import static org.assertj.core.api.Assertions.assertThat;

import hu.briletix.winpa.config.WinPAConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The BIIR export run (below runExport, which ends the process).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class BiirExportTest {

	@Autowired
	BiirService biirService;
	@Autowired
	WinPAConfig winPAConfig;
	@Autowired
	JdbcTemplate jdbc;

	@Test
	void matchedRowsAreExportedOnceWithTheirFiles(@TempDir Path dir) throws Exception {
		// The CSV paths are taken relative to the download directory, so a.pdf under this folder
		// is listed as 13572468/2025-03-15/a.pdf.
		Path folder = Files.createDirectories(dir.resolve("dl/13572468/2025-03-15"));
		for (String name : new String[] { "a.pdf", "b.pdf", "naplo_20250315.xml" }) {
			Files.writeString(folder.resolve(name), name);
		}
		// The ini names the download directory as dl, the same subfolder the files were written to
		// above.
		Files.writeString(dir.resolve("winpa.ini"), "[eki]\nftpDownloadDir = dl\n");
		// Rows from earlier runs are removed by the test's barcode prefix and folder suffix, so
		// the exact CSV content and stamp checks hold.
		jdbc.update("DELETE FROM biir_import WHERE vonalkod LIKE 'BIIRTEST%'");
		jdbc.update("DELETE FROM eki WHERE file_path LIKE '%/13572468/2025-03-15'");
		// the rows as the EKI download registers its files: the folder and the bare name
		String path = folder.toString();
		// The journal xml row has a NULL barcode and no biir_import row, yet it is expected among
		// the copied files.
		jdbc.update("INSERT INTO eki (kuldemeny_tv_vonalkod, file_name, file_path, file_base_name, dead) VALUES"
				+ " ('BIIRTEST1', ?, ?, 'a.pdf', 'F'), ('BIIRTEST2', ?, ?, 'b.pdf', 'F'), (NULL, ?, ?, 'naplo_20250315.xml', 'F')",
				path + "/a.pdf", path, path + "/b.pdf", path, path + "/naplo_20250315.xml", path);
		// BIIRTEST9 has no eki row, so it must not appear in the CSV.
		jdbc.update("INSERT INTO biir_import (vonalkod, hatarozatszam, azonosito) VALUES ('BIIRTEST1', 'H-1', 'A-1'), ('BIIRTEST2', 'H-2', 'A-2'), ('BIIRTEST9', 'H-9', 'A-9')");

		// The current values are kept so that finally can restore them.
		Object iniPath = ReflectionTestUtils.getField(winPAConfig, "winPAIniPath");
		Object exportPath = ReflectionTestUtils.getField(biirService, "exportPath");
		Path out = dir.resolve("out");
		BiirExportReq request = new BiirExportReq();
		request.setUseDateFilter(false);
		request.setOnlyNotExported(true);
		try {
			ReflectionTestUtils.setField(winPAConfig, "winPAIniPath", dir.resolve("winpa.ini").toString());
			ReflectionTestUtils.setField(biirService, "exportPath", out.toString());
			biirService.export(request);
			// The CSV name is the run day's date as six digits (yyMMdd) followed by
			// _winpa-biir-export.csv, so the second run writes to the same file.
			File csv = out.resolve(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "_winpa-biir-export.csv").toFile();
			assertThat(Files.readAllLines(csv.toPath())).containsExactly(
					"\"BIIRTEST1\",\"H-1\",\"A-1\",\"13572468/2025-03-15/a.pdf\"",
					"\"BIIRTEST2\",\"H-2\",\"A-2\",\"13572468/2025-03-15/b.pdf\"");
			assertThat(out.resolve("13572468/2025-03-15")).isDirectoryContaining("glob:**naplo_20250315.xml").isDirectoryContaining("glob:**b.pdf");
			// Only the two matched rows get exported_stamp; BIIRTEST9 stays unstamped.
			assertThat(jdbc.queryForList("SELECT vonalkod FROM biir_import WHERE vonalkod LIKE 'BIIRTEST%' AND exported_stamp IS NOT NULL", String.class))
				.containsExactlyInAnyOrder("BIIRTEST1", "BIIRTEST2");

			// a second run finds nothing new
			Files.delete(out.resolve("13572468/2025-03-15/naplo_20250315.xml"));
			// The journal xml was deleted first, so its absence after this run shows that the run
			// copied nothing.
			biirService.export(request);
			// The same day's CSV is rewritten with no lines because both matched rows already
			// carry a stamp.
			assertThat(Files.readAllLines(csv.toPath())).isEmpty();
			assertThat(out.resolve("13572468/2025-03-15/naplo_20250315.xml")).doesNotExist();
		} finally {
			// Restored even when an assertion fails, so later tests read the real ini and export
			// paths.
			ReflectionTestUtils.setField(winPAConfig, "winPAIniPath", iniPath);
			ReflectionTestUtils.setField(biirService, "exportPath", exportPath);
		}
	}
}
