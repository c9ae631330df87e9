package hu.briletix.winpa.service.businesslogic.importer.level;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.messages.dao.ImportLevelSearchReq;
import hu.briletix.winpa.model.CommonMapper;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.ImportLevelFileModel;
import hu.briletix.winpa.model.ImportLevelModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.ptm.PtmException;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.validator.ValidatorService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoImportLevelFileService;
import hu.briletix.winpa.service.dao.DaoImportLevelService;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Imports letters (küldemények) from a CSV file, either into the import_level table (the rows the
 * client picks up and franks later) or straight into franking as imported items. Also serves the
 * non-legacy import_level HTTP API, which stores items in franking.
 *
 * CSV: the first record is the header; its names are ImportLevelDto field names in any letter
 * case (e.g. nev;irsz;telepules;cim;kuldemenyTipus;...), or aliases of them given in
 * ImportLevelReq.headerAliasBase64Content. Separator ';', '"' quotes, UTF-8 or windows-1250
 * text. Each row is normalised by ImportLevelDto.transform() and bean-validated; a file with any
 * bad row is not imported.
 */
@Service
public class ImportLevelService {
	private static final Logger log = LoggerFactory.getLogger(ImportLevelService.class);

	static final String TABLE_IMPORT_LEVEL = "import_level";
	/**
	 * Fallback charset for CSV and alias files whose bytes are not valid UTF-8.
	 */
	static final Charset CHARSET_WINDOWS_1250 = Charset.forName("windows-1250");

	/**
	 * Properties a CSV column may not set: ids and bookkeeping are given by the import.
	 */
	static final Set<String> NOT_IMPORTED_PROPERTIES = Set.of("id", "error", "stamp", "dead", "idUser", "class");

	/**
	 * Writable String/Integer/Float properties of ImportLevelDto, by upper-case name.
	 */
	static final Map<String, PropertyDescriptor> IMPORTABLE_PROPERTIES = importableProperties();

	@Autowired
	DaoImportLevelService daoImportLevelService;
	@Autowired
	DaoImportLevelFileService daoImportLevelFileService;
	@Autowired
	DaoFrankingService daoFrankingService;
	@Autowired
	ValidatorService validatorService;
	@Autowired
	LongRunningTaskService taskService;
	@Autowired
	CommonMapper commonMapper;
	@Autowired
	PtmService ptmService;
	@Autowired
	SecurityService securityService;
	@Autowired
	PlatformTransactionManager transactionManager;

	/**
	 * Result of reading a CSV: the transformed, valid rows (with their record numbers) and the
	 * problems found.
	 */
	static class ParsedCsv {
		String fileName;
		final List<ImportLevelDto> items = new ArrayList<>();
		/**
		 * Parallel to items: rowNumbers.get(i) is the CSV record number of items.get(i), used in
		 * error messages.
		 */
		final List<Integer> rowNumbers = new ArrayList<>();
		final List<String> errors = new ArrayList<>();
		final List<String> warnings = new ArrayList<>();
	}

	// ------------------------------------------------------------------------------------------
	// CSV -> import_level
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads the CSV and stores its rows in import_level for request.idUser (default: the logged-in
	 * user), all or nothing: the user's earlier rows are deleted first (unless
	 * deleteItemsByUserIdBeforeImport is false; rows already franked, obj_id set, are kept when
	 * keepWhereObjIdIsNotNull), an import_level_file
	 * record is created and every row gets its id from the import_level sequence and the file's
	 * id as makIdFile. If any row is bad or fails to insert, nothing is changed and the response
	 * lists the errors.
	 */
	public ImportLevelResp importKuldemenyFromCsvToImportLevel(ImportLevelReq request) throws Exception {
		ImportLevelResp response = new ImportLevelResp();
		// Resolved before the file is read, so a missing user fails with an exception rather than
		// a response error.
		Integer idUser = requireUser(request.getIdUser());

		ParsedCsv csv = parseCsv(request);
		response.getWarnings().addAll(csv.warnings);
		// Checked before emptiness, so a file in which every row is bad reports those rows, not an
		// empty file.
		if (!csv.errors.isEmpty()) {
			response.getErrors().addAll(csv.errors);
			response.setStatus(Response.STATUS_ERROR);
			return response;
		}
		if (csv.items.isEmpty()) {
			response.getErrors().add("A CSV fájl nem tartalmaz importálható tételt.");
			response.setStatus(Response.STATUS_ERROR);
			return response;
		}

		// Only an explicit false turns these off; null counts as true.
		boolean deleteBefore = !Boolean.FALSE.equals(request.getDeleteItemsByUserIdBeforeImport());
		boolean keepWhereObjIdIsNotNull = !Boolean.FALSE.equals(request.getKeepWhereObjIdIsNotNull());

		List<String> insertErrors = new ArrayList<>();
		// The callback cannot throw checked exceptions, so they are caught inside, the transaction
		// is marked for rollback, and they are rethrown after it.
		AtomicReference<Exception> failure = new AtomicReference<>();
		TransactionTemplate transaction = new TransactionTemplate(transactionManager);
		ImportLevelFileModel fileModel = transaction.execute(status -> {
			try {
				if (deleteBefore) {
					log.debug("Deleting import_level rows of user {} (keepWhereObjIdIsNotNull: {})", idUser,
							keepWhereObjIdIsNotNull);
					// Runs inside the transaction, so any later failure restores the deleted rows
					// too.
					daoImportLevelService.deleteByUser(idUser, keepWhereObjIdIsNotNull);
				}
				ImportLevelFileModel file = createImportLevelFile(idUser, csv);
				for (ImportLevelDto dto : csv.items) {
					// Every row gets its own sequence id before the batch insert.
					dto.setId(commonMapper.getNextId(TABLE_IMPORT_LEVEL));
				}
				insertErrors.addAll(daoImportLevelService.importLevelInsertAll(idUser, csv.items, file.getId()));
				if (!insertErrors.isEmpty()) {
					// Also rolls back the delete and the import_level_file record. Insert errors
					// are returned, not thrown.
					status.setRollbackOnly();
					return null;
				}
				finishImportLevelFile(file);
				return file;
			} catch (Exception ex) {
				status.setRollbackOnly();
				failure.set(ex);
				return null;
			}
		});

		// Rethrown only after the rollback has completed.
		if (failure.get() != null) {
			throw failure.get();
		}
		if (!insertErrors.isEmpty()) {
			response.getErrors().addAll(insertErrors);
			response.getErrors().add("Az importálás visszavonva, egy tétel sem került mentésre.");
			response.setStatus(Response.STATUS_ERROR);
			return response;
		}

		log.info("CSV import \"{}\": {} tétel az import_level táblába (user: {}, file id: {})", csv.fileName,
				csv.items.size(), idUser, fileModel == null ? null : fileModel.getId());
		response.setObject(fileModel);
		return response;
	}

	// ------------------------------------------------------------------------------------------
	// CSV -> franking (long-running task)
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads the CSV and stores its rows as imported franking items of request.idUser, reporting
	 * through the task request.taskId (messages, errors, progress, count of items stored). Nothing
	 * is stored if any row is bad; otherwise each row is stored on its own, so a row rejected by
	 * the franking rules (ragszám, batch, ...) is reported and the rest go on. The task can be
	 * cancelled between rows.
	 */
	@Async("longRunningTaskExecutor")
	public void importKuldemenyFromCsvToFranking(ImportLevelReq request) {
		String taskId = request.getTaskId();
		// Declared outside the try so that the finally block reports the count even when the
		// import stops midway.
		int imported = 0;
		try {
			Integer idUser = requireUser(request.getIdUser());

			ParsedCsv csv = parseCsv(request);
			csv.warnings.forEach(warning -> taskService.addMessage(taskId, warning));
			// Nothing has been stored yet: no import_level_file record is created for a bad or
			// empty file.
			if (!csv.errors.isEmpty()) {
				taskService.addErrors(taskId, csv.errors);
				taskService.addMessage(taskId, "A CSV fájl hibás, egy tétel sem került mentésre.");
				return;
			}
			if (csv.items.isEmpty()) {
				taskService.addError(taskId, "A CSV fájl nem tartalmaz importálható tételt.");
				return;
			}

			// This method has no transaction of its own, so the record remains even if every row
			// fails later.
			ImportLevelFileModel file = createImportLevelFile(idUser, csv);
			int total = csv.items.size();
			taskService.addMessage(taskId, "{} tétel importálása ...", total);
			taskService.setProgress(taskId, 0);

			for (int i = 0; i < total; i++) {
				// Cancellation is noticed only between rows; the row being stored is finished
				// first.
				if (Task.STATE_CANCEL.equals(taskService.getState(taskId))) {
					taskService.setState(taskId, Task.STATE_CANCELLED);
					taskService.addMessage(taskId, "Importálás megszakítva.");
					break;
				}
				ImportLevelDto dto = csv.items.get(i);
				try {
					// One row per call, so a rejected row is reported and skipped while the rest
					// are still stored.
					daoFrankingService.importFrankingInsertAll(idUser, List.of(dto), file.getId());
					imported++;
				} catch (Exception ex) {
					log.warn("CSV franking import, row {}: {}", csv.rowNumbers.get(i), ex.getMessage());
					taskService.addError(taskId, String.format("%d. sor (%s): %s", csv.rowNumbers.get(i),
							describe(dto), ex.getMessage()));
				}
				// Multiplied before dividing so the value stays in integers: with 3 rows, progress
				// goes 33, 66, 100.
				taskService.setProgress(taskId, (i + 1) * 100 / total);
			}

			// Also reached after cancellation, so the file record is marked finished with fewer
			// items stored than totalRecordCount.
			finishImportLevelFile(file);
			taskService.addMessage(taskId, "Importálás befejeződött: {} / {} tétel mentve.", imported, total);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			taskService.addError(taskId, ex.getMessage());
			taskService.addMessage(taskId, "Az importálás megszakadt.");
		} finally {
			// Set in every outcome, including failure and cancellation.
			taskService.setCountData(taskId, imported);
			// A cancelled task keeps its CANCELLED state; every other outcome, errors included,
			// ends as FINISHED.
			if (!Task.STATE_CANCELLED.equals(taskService.getState(taskId))) {
				taskService.setState(taskId, Task.STATE_FINISHED);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// import_level HTTP API (non-legacy: franking)
	// ------------------------------------------------------------------------------------------

	/**
	 * Checks type, destination and services of an item against the postal portfolio (the item's
	 * own, or the latest). Each unknown value gives one ExceptionTipus, ExceptionHely or
	 * ExceptionSzolgaltatas (the latter naming the service code), so the caller can clear just
	 * that value. The PtmService lookups throw these for an unknown id (they never return null).
	 */
	public ArrayList<Exception> check(ImportLevelModel model) throws PtmException {
		ArrayList<Exception> exceptions = new ArrayList<>();
		// Items without a portfolio are checked against the latest one.
		Integer idPortfolio = model.getIdPortfolio() != null ? model.getIdPortfolio()
				: ptmService.getLatestPortfolio().getId();

		String tipus = model.getKuldemenyTipus();
		if (StringUtils.isNotBlank(tipus)) {
			try {
				ptmService.getTipusById(tipus, idPortfolio);
			} catch (ExceptionTipus ex) {
				exceptions.add(new ExceptionTipus(String.format("Ismeretlen küldeménytípus: %s", tipus)));
			}
		}

		String hely = model.getRendeltetesiHely();
		if (StringUtils.isNotBlank(hely)) {
			try {
				ptmService.getHelyById(hely, idPortfolio);
			} catch (ExceptionHely ex) {
				exceptions.add(new ExceptionHely(String.format("Ismeretlen rendeltetési hely: %s", hely)));
			}
		}

		if (StringUtils.isNotBlank(model.getSzolgaltatasok())) {
			// Comma-separated codes with blanks skipped: "A, ,B" checks A and B and reports each
			// unknown one separately.
			for (String szolg : model.getSzolgaltatasok().split(",")) {
				String szolgId = szolg.trim();
				if (szolgId.isEmpty()) {
					continue;
				}
				try {
					ptmService.getSzolgaltatasById(szolgId, idPortfolio);
				} catch (ExceptionSzolgaltatas ex) {
					exceptions.add(new ExceptionSzolgaltatas(String.format("Ismeretlen szolgáltatás: %s", szolgId)));
				}
			}
		}
		return exceptions;
	}

	/**
	 * Stores one item as an imported franking item (source: import API). Its foreign identifier
	 * (idegenAzonosito, or the id the client gave) must be new; it is kept on the franking row,
	 * which searchFranking finds it by. The owner is the item's idUser or the current user.
	 */
	@Transactional(rollbackFor = Exception.class)
	public FrankingModel insertIntoFranking(ImportLevelModel model) throws Exception {
		// The client's id serves as the foreign identifier only when none was given.
		if (model.getIdegenAzonosito() == null && model.getId() != null) {
			model.setIdegenAzonosito(model.getId().toString());
		}
		String idegenAzonosito = model.getIdegenAzonosito();
		// Blank identifiers are not checked for duplicates.
		if (StringUtils.isNotBlank(idegenAzonosito) && isIdegenAzonositoUsedInFranking(idegenAzonosito)) {
			throw new DaoException(
					String.format("Már létezik tétel a megadott idegen azonosítóval: \"%s\"", idegenAzonosito));
		}

		// Validation runs after the duplicate check, so a reused identifier is reported even for
		// an otherwise invalid item.
		validatorService.validateImportLevelDto(model);

		Integer idUser = requireUser(model.getIdUser());

		// The returned value is taken as the id of the new franking row and reloaded below.
		Integer idFranking = daoFrankingService.importFrankingInsertAll(idUser, List.of(model), model.getMakIdFile());
		FrankingModel frankingModel = daoFrankingService.findById(idFranking);
		if (frankingModel == null) {
			throw new DaoException(String.format("A mentett küldemény nem található (id: %d).", idFranking));
		}

		// These fields are set by a second write. rollbackFor = Exception undoes the insert as
		// well if that write fails.
		frankingModel.setSource(FrankingModel.SOURCE_IMPORT_API);
		frankingModel.setIdegenAzonosito(idegenAzonosito);
		// Every stored item gets a uuid, generated when the client sent none, so that
		// searchFranking can filter by it.
		frankingModel.setUuidImportLevel(model.getUuid() != null ? model.getUuid() : UUID.randomUUID().toString());
		frankingModel.setIdUser(idUser);
		daoFrankingService.update(frankingModel);

		log.debug("Import level item stored in franking: {}", frankingModel.getId());
		return frankingModel;
	}

	/**
	 * Searches the imported franking items (source import API or import file) with the
	 * import_level filters and returns them in import_level form: id is the numeric foreign
	 * identifier, objId the franking id.
	 */
	public DaoSearchResp<ImportLevelModel> searchFranking(ImportLevelSearchReq request) {
		FrankingSearchReq frankingSearchReq = toFrankingSearchReq(request);

		List<FrankingModel> frankingModels = daoFrankingService.search(frankingSearchReq);

		DaoSearchResp<ImportLevelModel> response = new DaoSearchResp<>();
		for (FrankingModel frankingModel : frankingModels) {
			// The uuid filter runs on the page already fetched, so matches on other pages are not
			// returned.
			if (request.getUuid() != null && !request.getUuid().equals(frankingModel.getUuidImportLevel())) {
				continue;
			}
			response.getObjectList().add(toImportLevelModel(frankingModel));
		}
		// franking has no uuid filter, so with a uuid the count is that of the filtered page
		response.setCount(request.getUuid() != null ? response.getObjectList().size()
				: daoFrankingService.searchCount(frankingSearchReq));
		return response;
	}

	// ------------------------------------------------------------------------------------------
	// helpers
	// ------------------------------------------------------------------------------------------

	/**
	 * The owner of the imported rows: the given idUser, or the logged-in user when it is not given.
	 */
	private Integer requireUser(Integer givenIdUser) throws DaoException {
		// An explicit idUser takes precedence over the logged-in user.
		Integer idUser = givenIdUser != null ? givenIdUser : securityService.getCurrentUserId();
		if (idUser == null) {
			throw new DaoException("Hiányzó adat: felhasználó azonosító (idUser).");
		}
		return idUser;
	}

	private boolean isIdegenAzonositoUsedInFranking(String idegenAzonosito) {
		FrankingSearchReq frankingSearchReq = new FrankingSearchReq();
		frankingSearchReq.setIdegenAzonosito(idegenAzonosito);
		Integer count = daoFrankingService.searchCount(frankingSearchReq);
		// A null count is treated as no match.
		return count != null && count > 0;
	}

	private ImportLevelFileModel createImportLevelFile(Integer idUser, ParsedCsv csv) throws DaoException {
		ImportLevelFileModel file = new ImportLevelFileModel();
		file.setIdUser(idUser);
		file.setUploadedStamp(new Date());
		file.setStatus(ImportLevelFileModel.STATUS_STARTED);
		// Cut to at most 254 characters; a null name stays null.
		file.setFileName(StringUtils.left(csv.fileName, 254));
		file.setTotalRecordCount(csv.items.size());
		daoImportLevelFileService.insert(file);
		return file;
	}

	private void finishImportLevelFile(ImportLevelFileModel file) throws DaoException {
		// Nothing to update when the insert gave the record no id.
		if (file.getId() == null) {
			return;
		}
		file.setStatus(ImportLevelFileModel.STATUS_FINISHED);
		daoImportLevelFileService.update(file);
	}

	private static String describe(ImportLevelDto dto) {
		if (StringUtils.isNotBlank(dto.getRagszam())) {
			return dto.getRagszam();
		}
		// With neither a ragszám nor a name, the message shows empty parentheses, e.g. "5. sor ():
		// ...".
		return StringUtils.defaultString(dto.getNev());
	}

	private FrankingSearchReq toFrankingSearchReq(ImportLevelSearchReq request) {
		FrankingSearchReq frankingSearchReq = new FrankingSearchReq();
		if (request.getParams() != null) {
			frankingSearchReq.getParams().setPage(request.getParams().getPage());
			frankingSearchReq.getParams().setMaxPerPage(request.getParams().getMaxPerPage());
			frankingSearchReq.getParams().setAscending(request.getParams().getAscending());
		}
		frankingSearchReq.setSource(List.of(FrankingModel.SOURCE_IMPORT_API, FrankingModel.SOURCE_IMPORT_FILE));
		frankingSearchReq.setIdegenAzonosito(request.getIdegenAzonosito());
		if (request.getObjId() != null) {
			// Any fraction of objId is dropped: 12.0 selects franking id 12.
			frankingSearchReq.setId(request.getObjId().intValue());
		}
		if (StringUtils.isNotBlank(request.getRagszam())) {
			// The same value is used as both start and end of the range.
			frankingSearchReq.setRagszamStart(request.getRagszam());
			frankingSearchReq.setRagszamEnd(request.getRagszam());
		}
		if (StringUtils.isNotBlank(request.getIktatoszam())) {
			frankingSearchReq.setIktatoszamStart(request.getIktatoszam());
			frankingSearchReq.setIktatoszamEnd(request.getIktatoszam());
		}
		frankingSearchReq.setMakIdFile(request.getMakIdFile());
		if (StringUtils.isNotBlank(request.getAllapot())) {
			frankingSearchReq.setImportAllapot(List.of(request.getAllapot()));
		}
		return frankingSearchReq;
	}

	private ImportLevelModel toImportLevelModel(FrankingModel f) {
		ImportLevelModel m = new ImportLevelModel();
		// A foreign identifier that is blank or not a whole number gives a null id.
		m.setId(parseInteger(f.getIdegenAzonosito()));
		m.setObjId(f.getId() == null ? null : f.getId().floatValue());
		m.setIdegenAzonosito(f.getIdegenAzonosito());
		m.setUuid(f.getUuidImportLevel());
		m.setAllapot(f.getImportAllapot());
		m.setMakIdFile(f.getMakIdFile());
		m.setProcessed(f.getFelvetel());
		m.setIdUser(f.getIdUser());
		m.setStamp(f.getStamp());
		m.setDead(f.getDead());

		PartnerModel partner = f.getPartnerModel();
		if (partner != null) {
			m.setNev(partner.getNev());
			m.setTelepules(partner.getTelepules());
			m.setIrsz(partner.getIrsz());
			m.setCim(partner.getKozelebbiCim());
			m.setKozteruletJelleg(partner.getKozteruletJelleg());
			m.setHazszam(partner.getHazszam());
			m.setEpulet(partner.getEpulet());
			m.setLepcsohaz(partner.getLepcsohaz());
			m.setEmelet(partner.getEmelet());
			m.setAjto(partner.getAjto());
			m.setPostafiok(partner.getPostafiok());
			m.setCimId(partner.getCimId());
			m.setAdoazon(partner.getAdoazonosito());
			m.setPKod_1(partner.getPartnerkod());
		}

		m.setOrszagKod(f.getOrszagKod());
		m.setIktatoszam(f.getIktato());
		m.setRagszam(f.getRagszam());
		m.setSzolgaltatasok(f.getSzolg());
		m.setKoltseghelyKod(f.getDepartment() == null ? null : f.getDepartment().toString());
		m.setRendeltetesiHely(f.getHely());
		m.setKuldemenyTipus(f.getTipus());
		m.setSuly(f.getSuly());
		m.setUgyfelazonosito(f.getUgyfelazonosito());
		m.setTvMod(parseInteger(f.getTvMod()));
		m.setTvSajatJelzes(f.getTvSajatJelzes());
		m.setTvVonalkod(f.getTvVonalkod());
		m.setTvVonalkodTipusa(parseInteger(f.getTvVonalkodTipus()));
		m.setTvHivIratSzama(f.getTvHivIratszam());
		m.setTvHivIratFajta(f.getTvHivIratFajta());
		m.setTvHivErtesito(f.getTvHivIratErtesito());
		// Missing amounts come back as 0 rather than null.
		m.setErtekny(f.getErteknyilvanitas() == null ? 0f : f.getErteknyilvanitas().floatValue());
		m.setUvErtek(f.getUtanvetertek() == null ? 0f : f.getUtanvetertek().floatValue());
		m.setKoltseg(f.getCalcedtote() == null ? 0f : f.getCalcedtote().floatValue());
		m.setTargy(f.getIktTitle());
		m.setMegjegyzes(f.getIktNote());
		m.setFeladoIktszam(f.getIktFeladoIktszam());
		m.setIdPortfolio(f.getIdPortfolio());
		m.setFeladojegyzek(f.getIdFeladojegyzek() == null ? null : f.getIdFeladojegyzek().toString());
		return m;
	}

	private static Integer parseInteger(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// CSV reading
	// ------------------------------------------------------------------------------------------

	/**
	 * Reads, binds, transforms and validates every row. Row problems are collected in errors (with
	 * the record number, the header being record 1); columns not matching any field are ignored
	 * with a warning. Request defaults fill empty cells: idDepart -> koltseghelyKod, idPortfolio,
	 * idFeladojegyzek -> feladojegyzek.
	 */
	ParsedCsv parseCsv(ImportLevelReq request) throws Exception {
		ParsedCsv csv = new ParsedCsv();
		// The upload's name wins. Otherwise the last path part of csvFile is used: "/in/level.csv"
		// gives "level.csv".
		csv.fileName = StringUtils.isNotBlank(request.getUploadFileName()) ? request.getUploadFileName()
				: FilenameUtils.getName(request.getCsvFile());

		String text = decodeText(readCsvContent(request));
		List<String[]> records = readRecords(text);
		// No records at all, e.g. a file of zero bytes or only a BOM.
		if (records.isEmpty()) {
			csv.errors.add("A CSV fájl üres.");
			return csv;
		}

		Map<String, String> aliases = readHeaderAliases(request.getHeaderAliasBase64Content());

		String[] header = records.get(0);
		// A null entry marks a skipped column, meaning its header is empty or unknown.
		PropertyDescriptor[] columns = new PropertyDescriptor[header.length];
		int mappedColumns = 0;
		for (int i = 0; i < header.length; i++) {
			// A stray U+FEFF left in a name would keep it from matching any property.
			String name = StringUtils.strip(StringUtils.defaultString(header[i]).replace("\uFEFF", ""));
			if (name.isEmpty()) {
				continue;
			}
			// Aliases are keyed by upper-case header. A name without an alias is used as it
			// stands, and both then match properties in any letter case.
			String property = aliases.getOrDefault(name.toUpperCase(Locale.ROOT), name);
			columns[i] = IMPORTABLE_PROPERTIES.get(property.toUpperCase(Locale.ROOT));
			if (columns[i] == null) {
				csv.warnings.add(String.format("Ismeretlen oszlop, kihagyva: \"%s\"", name));
			} else {
				mappedColumns++;
			}
		}
		// Gives one file-level error instead of a failure on every row.
		if (mappedColumns == 0) {
			csv.errors.add("A CSV fejléce nem tartalmaz ismert oszlopnevet.");
			return csv;
		}

		for (int r = 1; r < records.size(); r++) {
			String[] cells = records.get(r);
			// Record number, counting the header as 1; skipped blank records still count. A quoted
			// cell may span lines, so this need not be the line number.
			int rowNumber = r + 1;
			if (isBlankRecord(cells)) {
				continue;
			}
			ImportLevelDto dto = new ImportLevelDto();
			String rowError = bindRow(dto, header, columns, cells, rowNumber);
			if (rowError == null) {
				// Defaults are applied before transform and validation, so they are checked like
				// CSV values.
				applyRequestDefaults(dto, request);
				try {
					dto.transform();
					validatorService.validateImportLevelDto(dto);
				} catch (Exception ex) {
					rowError = String.format("%d. sor: %s", rowNumber, ex.getMessage());
				}
			}
			if (rowError != null) {
				csv.errors.add(rowError);
			} else {
				csv.items.add(dto);
				csv.rowNumbers.add(rowNumber);
			}
		}
		log.debug("CSV \"{}\": {} valid rows, {} errors", csv.fileName, csv.items.size(), csv.errors.size());
		return csv;
	}

	private String bindRow(ImportLevelDto dto, String[] header, PropertyDescriptor[] columns, String[] cells,
			int rowNumber) {
		// Short rows leave the trailing properties unset; cells beyond the header are ignored.
		for (int i = 0; i < columns.length && i < cells.length; i++) {
			PropertyDescriptor column = columns[i];
			String value = StringUtils.strip(cells[i]);
			// An empty cell leaves the property at its initial value, for applyRequestDefaults to
			// fill.
			if (column == null || StringUtils.isEmpty(value)) {
				continue;
			}
			Object converted;
			try {
				Class<?> type = column.getPropertyType();
				if (type == Integer.class) {
					converted = Integer.valueOf(value);
				} else if (type == Float.class) {
					// Decimal comma accepted: "12,5" becomes 12.5. Integer cells accept no
					// separator at all.
					converted = Float.valueOf(value.replace(',', '.'));
				} else {
					converted = value;
				}
			} catch (NumberFormatException ex) {
				// Binding stops at the first bad cell, so each row reports at most one binding
				// error.
				return String.format("%d. sor, \"%s\" oszlop: hibás szám: \"%s\"", rowNumber, header[i].trim(), value);
			}
			try {
				column.getWriteMethod().invoke(dto, converted);
			} catch (ReflectiveOperationException ex) {
				return String.format("%d. sor, \"%s\" oszlop: %s", rowNumber, header[i].trim(), ex.getMessage());
			}
		}
		return null;
	}

	private static void applyRequestDefaults(ImportLevelDto dto, ImportLevelReq request) {
		// Request values fill only empty cells; a value from the CSV wins.
		if (StringUtils.isBlank(dto.getKoltseghelyKod()) && request.getIdDepart() != null) {
			dto.setKoltseghelyKod(request.getIdDepart().toString());
		}
		if (dto.getIdPortfolio() == null) {
			dto.setIdPortfolio(request.getIdPortfolio());
		}
		if (StringUtils.isBlank(dto.getFeladojegyzek()) && request.getIdFeladojegyzek() != null) {
			dto.setFeladojegyzek(request.getIdFeladojegyzek().toString());
		}
	}

	private static boolean isBlankRecord(String[] cells) {
		for (String cell : cells) {
			if (StringUtils.isNotBlank(cell)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The uploaded content (Base64) or, without it, the server-side file named by csvFile.
	 */
	static byte[] readCsvContent(ImportLevelReq request) throws IOException, DaoException {
		// Uploaded content takes precedence over csvFile.
		if (StringUtils.isNotBlank(request.getUploadFileBase64Content())) {
			// The MIME decoder tolerates line breaks inside the Base64 text.
			return Base64.getMimeDecoder().decode(request.getUploadFileBase64Content());
		}
		if (StringUtils.isNotBlank(request.getCsvFile())) {
			File file = new File(request.getCsvFile());
			if (!file.isFile()) {
				throw new FileNotFoundException(String.format("A CSV fájl nem található: %s", file.getPath()));
			}
			return Files.readAllBytes(file.toPath());
		}
		throw new DaoException("Hiányzó adat: a CSV fájl tartalma (uploadFileBase64Content) vagy útvonala (csvFile).");
	}

	/**
	 * UTF-8 (with or without BOM) when the bytes are valid UTF-8, windows-1250 otherwise.
	 */
	static String decodeText(byte[] bytes) {
		// A leading UTF-8 BOM (EF BB BF) is skipped in both decodings.
		int offset = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF
				? 3 : 0;
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset))
					.toString();
		} catch (CharacterCodingException ex) {
			// Any malformed UTF-8 sequence sends the whole text here. The String constructor
			// replaces unmappable bytes instead of failing.
			return new String(bytes, offset, bytes.length - offset, CHARSET_WINDOWS_1250);
		}
	}

	static List<String[]> readRecords(String text) throws IOException, CsvException {
		CSVParser parser = new CSVParserBuilder()
				.withSeparator(';')
				.withQuoteChar('"')
				.build();
		// Every record is read into memory at once.
		try (CSVReader reader = new CSVReaderBuilder(new StringReader(text)).withCSVParser(parser).build()) {
			return reader.readAll();
		}
	}

	/**
	 * Header aliases, one "CSV header=field" pair a line. Returns upper-case CSV header -> field
	 * name.
	 */
	static Map<String, String> readHeaderAliases(String base64Content) {
		if (StringUtils.isBlank(base64Content)) {
			return Collections.emptyMap();
		}
		Map<String, String> aliases = new HashMap<>();
		String text = decodeText(Base64.getMimeDecoder().decode(base64Content));
		// Accepts any line-break style. Lines without '=', or starting with it, are ignored, and a
		// repeated header keeps its last mapping.
		for (String line : text.split("\\R")) {
			int separator = line.indexOf('=');
			if (separator > 0) {
				aliases.put(line.substring(0, separator).trim().toUpperCase(Locale.ROOT), line.substring(separator + 1).trim());
			}
		}
		return aliases;
	}

	/**
	 * Runs during class initialisation, so NOT_IMPORTED_PROPERTIES must stay declared above
	 * IMPORTABLE_PROPERTIES, or it would still be null here.
	 */
	private static Map<String, PropertyDescriptor> importableProperties() {
		try {
			Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(ImportLevelDto.class).getPropertyDescriptors()) {
				Class<?> type = descriptor.getPropertyType();
				// Read-only properties, primitive int and float, and all other types are left out.
				if (descriptor.getWriteMethod() == null
						|| NOT_IMPORTED_PROPERTIES.contains(descriptor.getName())
						|| !(type == String.class || type == Integer.class || type == Float.class)) {
					continue;
				}
				properties.put(descriptor.getName().toUpperCase(Locale.ROOT), descriptor);
			}
			return Collections.unmodifiableMap(properties);
		} catch (IntrospectionException ex) {
			throw new IllegalStateException("ImportLevelDto properties cannot be read.", ex);
		}
	}
}
