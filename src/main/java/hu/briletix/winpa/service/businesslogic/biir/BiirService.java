/*
 * Exports BIIR data. Files named by the database rows are copied from the EKI download directory
 * into the export directory, and a CSV line is written for each copied record, which is then
 * stamped as exported. Journal XML files are copied afterwards. All of this runs in one manually
 * managed transaction, so the stamps roll back if anything throws. As a CommandLineRunner, it runs
 * the export at startup only when app.biir.export.run is true, building the request from the
 * configured dates and flags, and then exits the JVM.
 */
package hu.briletix.winpa.service.businesslogic.biir;

import hu.briletix.winpa.config.WinPAConfig;
import hu.briletix.winpa.service.dao.DaoEkiService;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.cursor.Cursor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class BiirService implements CommandLineRunner {
	private final static Logger log = LoggerFactory.getLogger(BiirService.class);

	/**
	 * The transaction is handled by hand so it stays open across both cursor iterations and every
	 * stamp update.
	 */
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	BiirExportMapper biirExportMapper;
	@Autowired
	DaoEkiService daoEkiService;
	/**
	 * A relative value resolves against the process working directory.
	 */
	@Value("${app.biir.export.path:biir-export}")
	String exportPath;
	/**
	 * These are parsed from yyyy-MM-dd strings and only copied into the request; whether they
	 * filter rows depends on useDateFilter in the query.
	 */
	@Value("${app.biir.export.endDate:2021-09-30}")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date endDate;
	@Value("${app.biir.export.startDate:2021-08-25}")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date startDate;
	@Value("${app.biir.export.useDateFilter:false}")
	private Boolean useDateFilter;
	@Value("${app.biir.export.onlyNotExported:true}")
	private Boolean onlyNotExported;
	@Value("${app.biir.export.run:false}")
	private boolean runBiirExport;
	@Autowired
	WinPAConfig winPAConfig;
	@Autowired
	ApplicationContext appContext;

	public void export(BiirExportReq request) throws Exception {
		log.info("BIIR Export started: {}", request);

		DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
		definition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);

		// The transaction begins before any cursor opens, because MyBatis cursors need the
		// transaction to remain open while they are read.
		TransactionStatus status = transactionManager.getTransaction(definition);

		// given path
		File path = new File(exportPath);
		path.mkdirs();
		// The name carries only a yyMMdd prefix, and FileWriter truncates by default, so a second
		// run on the same day overwrites that day's CSV.
		File csvFile = new File(path, LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "_winpa-biir-export.csv");
		FileWriter fw = new FileWriter(csvFile);

		// Missing source files are recorded here and logged, but they do not stop the export.
		List<String> errors = new ArrayList<>();
		Integer exportedPdfCount = 0;
		Integer exportedNaploCount = 0;
		// The path is read from the ini section "eki", key "ftpDownloadDir"; a relative path is
		// resolved against the ini file's directory, not the working directory.
		File ekiPath = new File(winPAConfig.getWinPAIni().get("eki", "ftpDownloadDir"));
		if (!ekiPath.isAbsolute()) {
			ekiPath = new File(winPAConfig.getWinPAIniFile().getParent(), ekiPath.getPath());
		}

		try {
			// export csv data &copy files
			Cursor<Map<String, Object>> cursor = biirExportMapper.selectForExport(request);
			for (Map<String, Object> record : cursor) {
				File sourceEkiFile = new File(ekiPath, (String) record.get("file_base_name"));
				// copy file
				if (sourceEkiFile.exists()) {
					File destEkiFile = new File(path, (String) record.get("file_base_name"));
					// file_base_name may include subdirectories, so the destination's parent
					// folders are created before copying.
					destEkiFile.getParentFile().mkdirs();
					FileUtils.copyFile(sourceEkiFile, destEkiFile);
					log.debug("Source EKI {} copied to {}", sourceEkiFile, destEkiFile);
					// write csv
					String line = String.format("\"%s\",\"%s\",\"%s\",\"%s\"\r\n", record.get("vonalkod"), record.get("hatarozatszam"), record.get("azonosito"), (String) record.get("file_base_name"));
					fw.append(line);
					// update biir_import.exported_stamp
					biirExportMapper.updateExportedStamp((Integer) record.get("id"));
					exportedPdfCount++;
				} else {
					String error = String.format("Source EKI does not exists: %s", sourceEkiFile);
					log.error(error);
					errors.add(error);
				}
				}
			// export napló xmls
			// copy files
			cursor = biirExportMapper.selectNaploFiles(request);
			for (Map<String, Object> record : cursor) {
				File sourceEkiFile = new File(ekiPath, (String) record.get("file_base_name"));
				// copy file
				if (sourceEkiFile.exists()) {
					File destEkiFile = new File(path, (String) record.get("file_base_name"));
					destEkiFile.getParentFile().mkdirs();
					FileUtils.copyFile(sourceEkiFile, destEkiFile);
					log.debug("Source NAPLO XML file {} copied to {}", sourceEkiFile, destEkiFile);
					// Journal XML files are only copied; they get no CSV line and no stamp.
					exportedNaploCount++;
					} else {
					String error = String.format("Source NAPLO XML does not exists: %s", sourceEkiFile);
					log.error(error);
					errors.add(error);
				}
			}

			transactionManager.commit(status);
		} catch (Exception e) {
			// Rollback undoes the exported stamps, but copied files and the partial CSV stay on
			// disk.
			transactionManager.rollback(status);
			log.error(e.getMessage(), e);
			errors.add(e.getMessage());
			throw e;
		} finally {
			// Runs on both paths, so the CSV keeps every line written before any failure, and the
			// counts logged reflect progress up to that point.
			fw.close();
			log.info("Exported: {} PDF, {} XML", exportedPdfCount, exportedNaploCount);
			log.info("BIIR Export finished.");
		}

	}

	public void runExport() throws Exception {
		if (runBiirExport) {
			BiirExportReq request = new BiirExportReq();
			request.setStartDate(startDate);
			request.setEndDate(endDate);
			request.setUseDateFilter(useDateFilter);
			request.setOnlyNotExported(onlyNotExported);

			export(request);

			// This is reached only after a successful export; if export throws, the exception
			// propagates out of run and aborts Spring Boot startup instead.
			System.exit(0);
		}
	}

	@Override
	public void run(String... args) throws Exception {
		runExport();
	}

}
