/*
 * Imports delivery documents, each a PDF carrying an XML attachment, and exports the stored copies
 * again. processRootDir is the asynchronous entry point. It takes a global lock and sets a
 * per-thread ThreadContext holding the request, response, task id and work dir. It then walks one
 * of three directory layouts, chosen by the root folder's name, down to processPdf. processPdf
 * skips files already stamped as processed, extracts the attachment and hands it to processXml,
 * which links the XML to a franking record by ragszám, inserts or updates its tertik row and saves
 * the EkiModel. Every private processing method reads the ThreadContext, so it may only run inside
 * processRootDir after the context is set. export copies stored files into a destination tree
 * shaped by request flags and an optional ${field} name pattern.
 */
package hu.briletix.winpa.service.businesslogic.importer.eki;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.EkiModel;
import hu.briletix.winpa.model.EkiModel.AtvetelJogcime;
import hu.briletix.winpa.model.EkiModel.VisszakuldesOka;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.model.TertikModel;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.service.businesslogic.importer.pdf.PdfBoxComponent;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoEkiService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoTertikService;
import hu.briletix.winpa.service.dao.DaoUserService;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class EkiService {

	/**
	 * Joins the base name and a random UUID in stored file names. getOriginalFileName splits on it
	 * to get the base name back, so a base name that itself contains "__" is cut at its first
	 * occurrence.
	 */
	private static final String UUID_SEPARATOR = "__";
	/**
	 * Used with String.matches, so the whole folder name must be four digits, dash, two digits,
	 * dash, two digits.
	 */
	public static String REG_EXP_DATUM_FOLDER = "\\d{4}-\\d{2}-\\d{2}";
	/**
	 * A megallapodas folder name must consist of exactly eight digits, with nothing else in the
	 * name.
	 */
	public static String REG_EXP_MEGALLAPODAS_FOLDER = "\\d{8}";
	/**
	 * Character class of path-unsafe characters (backslash, slash, colon, asterisk, question mark,
	 * quote, angle brackets, pipe) that export replaces with "_" in folder and file names.
	 */
	public static String NOT_ALLOWED_FILE_NAME_CHARS = "[\\\\/:*?\"<>|]";

	/**
	 * Groups 1 to 3 capture the four-, two- and two-digit runs after "naplo_". export joins them
	 * as "YYYY-MM-DD" when a naplo record's path does not follow the megallapodas/datum layout.
	 */
	private static Pattern patternNaploFile = Pattern
			.compile(".*?naplo_(\\d{4})(\\d{2})(\\d{2}).*?\\.xml");

	@Autowired
	private PdfBoxComponent pdfBoxComponent;

	@Autowired
	private XmlMapper xmlMapper;

	@Autowired
	private DaoEkiService daoEkiService;

	@Autowired
	private DaoDepartService daoDepartService;

	@Autowired
	private DaoTertikService daoTertikService;

	@Autowired
	private DaoFrankingService daoFrankingService;

	@Autowired
	private ModelMapper modelMapper;

	@Autowired
	private DaoUserService daoUserService;

	@Autowired
	LongRunningTaskService taskService;

	@Autowired
	LockService lockService;

	@Autowired
	PrivilegesService privilegesService;

	/**
	 * Maps the atvetelJogcim code name to the integer stored in the tertik kezbesitve column. A
	 * code missing from the map yields null through Map.get, and Map.of makes the table immutable.
	 */
	private static final Map<String, Integer> kezbesitveConverter = Map.of(AtvetelJogcime.C.name(), 0,
			AtvetelJogcime.K.name(), 1, AtvetelJogcime.M.name(), 2, AtvetelJogcime.H.name(), 3);

	/**
	 * Maps each of the seven visszakuldesOka code names to 0..6 for the tertik row. As with
	 * kezbesitve, an unmapped code gives null.
	 */
	private static final Map<String, Integer> visszakuldesOkaConverter = Map.of(VisszakuldesOka.C.name(), 0,
			VisszakuldesOka.I.name(), 1, VisszakuldesOka.N.name(), 2, VisszakuldesOka.M.name(), 3, VisszakuldesOka.E.name(), 4,
			VisszakuldesOka.A.name(), 5, VisszakuldesOka.B.name(), 6);

	/**
	 * Defaults to true. When false, processSftpDir skips the megallapodas/datum scan and treats
	 * the root dir itself as one folder of PDF and naplo files.
	 */
	@Value("${app.eki.checkDirName:true}")
	private boolean checkDirName;

	/**
	 * Per-run state shared by all processing methods. Each instance creates its own temp
	 * directory, named by a random UUID under java.io.tmpdir, which processRootDir deletes in its
	 * finally block.
	 */
	@Data
	private class ThreadContext {
		private EkiProcessResp response;
		private EkiProcessReq request;
		private String originalEkiSourceFileName;
		private File workDir;
		private String taskId;

		ThreadContext(){
			response = new EkiProcessResp();
			workDir = new File(System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID());
			workDir.mkdirs();
		}
	}

	/**
	 * The service is a single bean whose processRootDir runs on executor threads, so the run state
	 * lives per thread. Each run sets it at its start and removes it at its end.
	 */
	private final ThreadLocal<ThreadContext> threadContext = new ThreadLocal<>();

	/**
	 * Returns null on any thread where processRootDir has not set a context, and every helper
	 * dereferences the result without a check.
	 */
	private ThreadContext getContext() {
		return threadContext.get();
	}

	/**
	 * Takes the extracted XML attachment and the PDF it came from, and fills the passed EkiModel,
	 * or a new one when null. Anything thrown inside the try is recorded on the model as
	 * processedOk "N" with a message, and the model is saved in every case. Only a parse failure
	 * escapes to the caller.
	 */
	private void processXml(File xmlFile, File pdfFile, EkiModel ekiModel)
			throws JsonParseException, JsonMappingException, FileNotFoundException, IOException, DaoException {
		log.debug("XML file: \"{}\"", xmlFile.getPath());
		// Parsing happens before the try block, so a malformed XML propagates out of processPdf
		// without this method saving the model.
		EkiXmlModel ekiXmlModel = xmlMapper.readValue(new FileInputStream(xmlFile), EkiXmlModel.class);

		if (ekiModel == null) {
			ekiModel = new EkiModel();
		}
		modelMapper.map(ekiXmlModel, ekiModel);
		// The model joins the response list before its outcome is known, so failed items are
		// listed too. The list size later becomes the task's count data.
		getContext().getResponse().getEkiList().add(ekiModel);

		try {
			// Check the signature of the PDF if requested
			if (getContext().getRequest().getCheckSignature()
					&& pdfBoxComponent.checkSignature(pdfFile).containsValue(Boolean.FALSE)) {
				throw new EkiException(String.format("A PDF aláírása érvénytelen: %s", pdfFile.getName()));
			}

			// When several franking rows share the ragszám within the year, only the first is
			// linked.
			List<FrankingModel> frankingList = daoFrankingService
					.selectByRagszamWithinAYear(ekiModel.getKuldemenyAzonosito());
			// With no matching franking item, the document fails only if onlyMatchingFrankingItem
			// is set. Otherwise it is still marked "Y", without any tertik row.
			if (frankingList.isEmpty()) {
				if (getContext().getRequest().getOnlyMatchingFrankingItem()) {
					throw new EkiException(String.format("Nem található a ragszámhoz küldemény: %s",
							ekiModel.getKuldemenyAzonosito()));
				}
			} else {
				FrankingModel frankingModel = frankingList.get(0);
				ekiModel.setIdFranking(frankingModel.getId());

				List<TertikModel> tertikList = daoTertikService.findByIdFranking(frankingModel.getId());
				if (tertikList.isEmpty()) {
					// Insert a new tertik item
					TertikModel tertikModel = new TertikModel();
					// A new tertik row gets dead "F" and now as both stamp and return date. Its
					// receipt time comes from the XML, and the two codes go through the
					// converters, so an atvetelJogcim of "K" is stored as 1.
					tertikModel.setDead("F");
					tertikModel.setStamp(new Date());
					tertikModel.setDatumVissza(new Date());
					tertikModel.setDatumAtvet(ekiModel.getAtvetelIdopontAsDate());
					tertikModel.setIdFranking(frankingModel.getId());
					tertikModel.setMegjegyzes(ekiModel.getKuldemenySajatAzonosito());
					tertikModel.setKezbesitve(ekiModel.getAtvetelAtvetelJogcim() != null ? kezbesitveConverter.get(ekiModel.getAtvetelAtvetelJogcim()) : null);
					tertikModel.setVisszakuldesOka(ekiModel.getAtvetelVisszakuldesOka() != null ? visszakuldesOkaConverter.get(
							ekiModel.getAtvetelVisszakuldesOka()) : null);
					tertikModel.setAtvevoNev(ekiModel.getAtvetelAtvevoNev());
					tertikModel.setErtesitesIdopontok(ekiModel.getErtesitesIdopontok());
					daoTertikService.insert(tertikModel);
				} else {
					// Update the existing tertik item
					TertikModel tertikModel = tertikList.get(0);
					// An existing tertik row is overwritten only when the request allows it.
					// Otherwise the item just logs a warning and is still marked "Y".
					if (getContext().getRequest().getOverwrite()) {
						log.warn(
								"A kézbesítési információk korábban már betöltésre kerültek a \"{}\" ragszámú tételhez! A korábbi adatok: \"{}\"",
								frankingModel.getRagszam(), tertikModel);
						tertikModel.setDatumVissza(new Date());
						tertikModel.setDatumAtvet(ekiModel.getAtvetelIdopontAsDate());
						tertikModel.setMegjegyzes(ekiModel.getKuldemenySajatAzonosito());
						tertikModel.setKezbesitve(ekiModel.getAtvetelAtvetelJogcim() != null ? kezbesitveConverter.get(ekiModel.getAtvetelAtvetelJogcim()) : null);
						tertikModel.setVisszakuldesOka(ekiModel.getAtvetelVisszakuldesOka() != null ? visszakuldesOkaConverter
								.get(ekiModel.getAtvetelVisszakuldesOka()) : null);
						tertikModel.setAtvevoNev(ekiModel.getAtvetelAtvevoNev());
						tertikModel.setErtesitesIdopontok(ekiModel.getErtesitesIdopontok());
						daoTertikService.update(tertikModel);
					} else {
						log.warn("A kézbesítési információk korábban már betöltésre kerültek a \"{}\" ragszámú tételhez! A felülírásuk nem engedélyezett!", frankingModel.getRagszam());
					}
				}
			} 

			// Reached only when no step above threw.
			ekiModel.setProcessedOk("Y");

		} catch (Exception ex) {
			// EkiException marks an expected rejection, so it is logged without a stack trace,
			// while any other exception keeps its trace.
			if(ex instanceof EkiException) {
				log.error(ex.getMessage());
			} else {
				log.error(ex.getMessage(), ex);
			}
			ekiModel.setProcessedOk("N");
			// StringUtils.left keeps at most 200 characters and returns null for a null message.
			ekiModel.setProcessedMessage(StringUtils.left(ex.getMessage(), 200));
		} finally {
			// Saving in finally means both the success and the failure outcome are persisted.
			daoEkiService.save(ekiModel);
		}
	}

	/**
	 * Validates the PDF, then looks for an existing record by base name and then by content hash.
	 * Unless that record already has a processed stamp, it extracts the attachments, runs
	 * processXml on the first one, copies the PDF to the EKI store and stamps the record.
	 */
	private void processPdf(File pdfFile)
			throws EkiException, IOException, DaoException, InterruptedException {
		// addMessage returns the formatted text, which is reused both for the log line and for
		// exception messages.
		String message = taskService.addMessage(getContext().getTaskId(), "EKI PDF feldolgozása: \"{}\"",
				pdfFile.getPath());
		log.info(message);

		// A missing or empty PDF throws EkiException. processFolder and processNaploFile collect
		// it and go on, while the email and HK walks let it end the whole run.
		if (!pdfFile.exists()) {
			message = taskService.addMessage(getContext().getTaskId(), "A PDF fájl hiányzik: %s", pdfFile.getPath());
			throw new EkiException(message);
		}
		if (pdfFile.length() == 0) {
			message = taskService.addMessage(getContext().getTaskId(), "The PDF file size is 0 byte : %s",
					pdfFile.getPath());
			throw new EkiException(message);
		}

		getContext().setOriginalEkiSourceFileName(pdfFile.getAbsolutePath());

		// Matches on base name first, taking the newest record. The hash fallback catches the same
		// content stored under a different name.
		EkiModel ekiModel = getEkiByLocalName(getContext().getOriginalEkiSourceFileName());
		if (ekiModel == null) {
			// It might be the file is processed with a different name
			ekiModel = getEkiByHash(Utils.getFileHash(getContext().getOriginalEkiSourceFileName()));
		}

		// A record counts as done only once it has a processed stamp. A record found without a
		// stamp is reused and processed again.
		if (ekiModel != null && ekiModel.getProcessedStamp() != null) {
			log.warn("Az EKI fájl kihagyásra került, korábban már felgolgoztuk: \"{}\"",
					getContext().getOriginalEkiSourceFileName());
		} else {
			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			// Index 0 of getFileNameParts is stored as the path and index 1 as the base name.
			if (ekiModel == null) {
				ekiModel = new EkiModel();
				ekiModel.setFileName(getContext().getOriginalEkiSourceFileName());
				ekiModel.setHash(Utils.getFileHash(getContext().getOriginalEkiSourceFileName()));
				String[] parts = Utils.getFileNameParts(getContext().getOriginalEkiSourceFileName());
				ekiModel.setFilePath(parts[0]);
				ekiModel.setFileBaseName(parts[1]);
			}

			// Attachments are extracted into the system temp dir, and only the first extracted
			// file is treated as the XML.
			List<File> files = pdfBoxComponent.extractAllFile(pdfFile, tempDir);
			// The failure is saved with a processed stamp before throwing, so later runs skip this
			// file through the check above.
			if (files.isEmpty()) {
				ekiModel.setProcessedOk("N");
				ekiModel.setProcessedStamp(new Date());
				ekiModel.setProcessedMessage("XML attachment extraction failed!");
				daoEkiService.save(ekiModel);
				throw new EkiException(ekiModel.getProcessedMessage());
			} else {
				File xmlFile = files.get(0);
				// processXml already sets processedOk to "Y" or "N" in its try/catch, so the null
				// check below keeps that outcome.
				processXml(xmlFile, pdfFile, ekiModel);

				// The UUID suffix keeps PDFs with the same name from overwriting each other in the
				// store.
				ekiModel.setUniqueFileName(generateUniqueEkiFileName(pdfFile.getPath()));
				String ekiStore = getContext().getRequest().getEkiStore().getPath();
				File dest = new File(ekiStore + File.separator + ekiModel.getUniqueFileName());
				Files.copy(pdfFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
				log.info("Copied to EKI STORE: \"{}\".", dest);
				if (ekiModel.getProcessedOk() == null) {
					ekiModel.setProcessedOk("Y");
				}
				ekiModel.setProcessedStamp(new Date());
				// Second save, adding the unique name and the processed stamp. The stamp is what
				// makes later runs skip this file.
				daoEkiService.save(ekiModel);

				// Add to the list of the processed EKI files
				getContext().getResponse().getProcessedEkiFilesList().add(pdfFile);
			}
		}
	}

	/**
	 * Returns with the first matching item of EkiModel or null if it is not found
	 */
	public EkiModel getEkiByHash(String hash) {
		// Delegates the lookup to DaoEkiService.
		return daoEkiService.getEkiByHash(hash);
	}

	/**
	 * Returns with the first matching item of EkiModel or null if it is not found
	 */
	public EkiModel getEkiByLocalName(String fileName) throws EkiException {
		// Only the base name is searched, so files with the same name in different folders resolve
		// to the same record.
		EkiSearchReq ekiSearchReq = new EkiSearchReq();
		// Index 1 of getFileNameParts is the base name.
		ekiSearchReq.setFileBaseName(Utils.getFileNameParts(fileName)[1]);
		// Choose always the latest item if there are more items with the same name
		ekiSearchReq.getParams().setAscending("DESC");
		ekiSearchReq.getParams().setOrderBy("id");

		List<EkiModel> ekiList = daoEkiService.search(ekiSearchReq);

		EkiModel ekiModel = null;
		if (!ekiList.isEmpty()) {
			// Duplicates only produce a warning, and the newest id is still returned.
			if (ekiList.size() > 1) {
				log.warn(String.format("More files in the EKI table with name: \"%s\"", ekiSearchReq.getFileBaseName()));
			}
			ekiModel = ekiList.get(0);
		}
		return ekiModel;
	}

	/**
	 * Runs on the longRunningTaskExecutor inside one transaction. If the EKI lock is already held,
	 * the task is marked cancelled with an error and the exception is rethrown before any context
	 * is set.
	 */
	@Async("longRunningTaskExecutor")
	@Transactional
	public void processRootDir(EkiProcessReq request) throws Exception {

		SettingsModel lock;
		try {
			// The returned settings row is what unlock needs at the end of the run.
			lock = lockService.lock(LockKey.EKI_PROCESSING_LOCK_KEY);
		} catch (ConcurrentModificationException e) {
			String msg = "A művelet már folyamatban van (" + LockKey.EKI_PROCESSING_LOCK_KEY + ")";
			taskService.addError(request.getTaskId(), msg);
			taskService.setState(request.getTaskId(), Task.STATE_CANCELLED);
			throw new ConcurrentModificationException(msg);
		}

		String message = "Az EKI-k feldolgozása elindult...";
		log.info(message);

		// Must come before any helper call, since they all read the context.
		threadContext.set(new ThreadContext());
		getContext().setRequest(request);

		getContext().setTaskId(request.getTaskId());
		taskService.addMessage(getContext().getTaskId(), message);
		try {
			String ekiStore = request.getEkiStore().getPath();
			// Creates the store directory up front, because processPdf and processNaploFile copy
			// into it.
			new File(ekiStore).mkdirs();

			File rootDir = new File(request.getRootDir());

			// A missing root dir throws EkiException. The catch below turns it into an error
			// status rather than letting it reach the caller.
			if (!rootDir.exists()) {
				message = taskService.addMessage(getContext().getTaskId(), "A megadott Eki mappa nem létezik: {}",
						rootDir.getPath());
				throw new EkiException(message);
			}
			getContext().getResponse().setRootDir(rootDir);

			message = taskService.addMessage(getContext().getTaskId(), "EKI mappa feldolgozása: \"{}\"",
					rootDir.getAbsolutePath());
			log.info(message);

			// Chooses the layout by the root folder's own name: "eki-email" walks PDFs
			// recursively, "eki-hkp" unpacks ZIP/KRX archives, and any other name uses the
			// megallapodas/datum layout.
			if ("eki-email".equals(rootDir.getName())) {
				message = taskService.addMessage(getContext().getTaskId(), "E-mail mappa feldolgozásának megkezdése");
				log.info(message);
				processEmailDir(rootDir);
			} else if ("eki-hkp".equals(rootDir.getName())) {
				message = taskService.addMessage(getContext().getTaskId(), "HK mappa feldolgozásának megkezdése");
				log.info(message);
				processHkDir(rootDir);
			} else {
				message = taskService.addMessage(getContext().getTaskId(), "EKI mappa feldolgozásának megkezdése");
				log.info(message);
				processSftpDir(rootDir);
			}

			// Move or delete the processed EKI files if it is requested
			if (request.getMoveProcessedEki()) {
				File processedEkiFolder = request.getProcessedEkiFolder().getAbsoluteFile();

				FileUtils.copyDirectory(rootDir, processedEkiFolder);
				FileUtils.cleanDirectory(rootDir);
				message = taskService.addMessage(getContext().getTaskId(),
						"Feldolgozott EKI fájlok átmozgatása: \"{}\" to \"{}\".", rootDir, processedEkiFolder);
				log.info(message);

			} else if (request.getDeleteProcessedEki()) {
				FileUtils.cleanDirectory(rootDir);
				message = taskService.addMessage(getContext().getTaskId(), "Feldolgozott EKI fájlok törlése: \"{}\".",
						rootDir);
				log.info(message);
			}

		} catch (Exception ex) {
			// Errors are logged and recorded on the task, not rethrown, so the method continues to
			// the cleanup below.
			getContext().getResponse().setStatus(Response.STATUS_ERROR);
			log.error(ex.getMessage(), ex);
			taskService.addError(getContext().getTaskId(), ex.getMessage());

			message = taskService.setMessageAndProgress(getContext().getTaskId(), "Az EKI-k feldolgozása megszakadt.",
					100);
			log.error(message);

		} finally {
			// The per-run work dir is removed whether the run succeeded or not.
			FileUtils.deleteDirectory(getContext().getWorkDir());

			if (!Response.STATUS_ERROR.equals(getContext().getResponse().getStatus())) {
				message = taskService.setMessageAndProgress(getContext().getTaskId(),
						"Az EKI-k feldolgozása sikeresen véget ért.", 100);
				log.info(message);
			}

			// Task errors are copied into the response, which becomes the task's data. The count
			// equals the number of XML attachments parsed.
			getContext().getResponse().getErrors().addAll(taskService.getErrors(getContext().getTaskId()));
			taskService.setData(getContext().getTaskId(), getContext().getResponse());
			taskService.setCountData(getContext().getTaskId(), getContext().getResponse().getEkiList().size());
		}

		// A cancelled task keeps its cancelled state and is not overwritten with finished.
		if (!Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
			taskService.setState(getContext().getTaskId(), Task.STATE_FINISHED);
		}

		// Executor threads are reused, so the context must be cleared or the next task on this
		// thread would see a stale one.
		threadContext.remove();

		lockService.unlock(lock);
	}

	/**
	 * Two phases. First every ZIP under the root is unpacked beside itself, filling progress 0-50.
	 * Then each KRX archive is unpacked and the PDFs under its folder are processed, filling
	 * progress 50-100.
	 */
	private void processHkDir(File rootDir) throws Exception {
		log.info("Processing KRX dir: \"{}\"", rootDir);

		AtomicLong counter = new AtomicLong(0);
		// The listing is recursive and matches both extension cases.
		Collection<File> zipFiles = FileUtils.listFiles(rootDir, new String[] { "zip", "ZIP" }, true);
		long zipCount = zipFiles.size();

		zipFiles.forEach(zipFile -> {

			// Turns a user's cancel request into the cancelled state. Inside forEach the return
			// skips only this ZIP, so the remaining ones are visited but return at once.
			if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
				taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
			}

			if (Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
				return;
			}

			List<String> errors = new ArrayList<>();

			// A ZipException from extraction becomes a task error and the loop goes on.
			ZipFile _zipFile = new ZipFile(zipFile);
			try {
				taskService.addMessage(getContext().getTaskId(), _zipFile.getFile().getName());
				_zipFile.extractAll(zipFile.getParentFile().getAbsolutePath());
			} catch (ZipException ex) {
				log.error(ex.getMessage(), ex);
				errors.add(ex.getMessage());
			}

			if (!errors.isEmpty()) {
				taskService.addErrors(getContext().getTaskId(), errors);
			}
			// For example, with 3 ZIPs, after the second one the progress is round(2/3*50) =
			// round(33.3) = 33.
			taskService.setProgress(getContext().getTaskId(),
					Math.round((float) (counter.incrementAndGet()) / zipCount * 50));

		});

		// ------------ Process KRX files ---------------------
		Collection<File> krxFiles = FileUtils.listFiles(rootDir, new String[] { "krx", "KRX" }, true);
		int krxCount = krxFiles.size();
		counter.set(0); // Reset progress counter

		for (File krxFile : krxFiles) {
			if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
				taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
			}

			if (Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
				return;
			}

			// KRX files are opened as ZIP archives. A ZipException here is not caught, so it ends
			// the run through processRootDir's catch.
			ZipFile krxZipFile = new ZipFile(krxFile);
			krxZipFile.extractAll(krxFile.getParentFile().getAbsolutePath());

			log.info("Processing KRX file: \"{}\"", krxFile.getAbsolutePath());
			// Lists every PDF under the KRX's folder recursively, so KRX files sharing a folder
			// revisit the same PDFs. processPdf skips those already stamped.
			for (File pdfFile : FileUtils.listFiles(krxFile.getParentFile(), new String[] { "pdf", "PDF" }, true)) {
				if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
					taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
				}
				if (Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
					return;
				}

				taskService.addMessage(getContext().getTaskId(), pdfFile.getName());
				processPdf(pdfFile);
			}

			// For example, with 4 KRX files, after the first one the progress is 50 + round(12.5)
			// = 63.
			taskService.setProgress(getContext().getTaskId(),
					50 + Math.round((float) (counter.incrementAndGet()) / krxCount * 50));

		}
	}

	/**
	 * The greedy pattern removes everything up to the last "Kez", so "/in/a/Kez_1.pdf" becomes
	 * "Kez_1__<uuid>.pdf". A name without "Kez" is left as is, and getBaseName still drops its
	 * directories, so "naplo_x.xml" becomes "naplo_x__<uuid>.xml".
	 */
	private String generateUniqueEkiFileName(String fileName) {

		// Drop everything before "Kez" (e.g. the directory path)
		fileName = fileName.replaceAll("(.*)Kez", "Kez");

		// Base name, separator, random UUID and the original extension
		return FilenameUtils.getBaseName(fileName) + UUID_SEPARATOR + UUID.randomUUID().toString() + "."
				+ FilenameUtils.getExtension(fileName);
	}

	/**
	 * Reverses generateUniqueEkiFileName: "Kez_1__<uuid>.pdf" gives "Kez_1.pdf". With no separator
	 * present, the whole base name is kept.
	 */
	public String getOriginalFileName(String uniqueFileName) {
		return FilenameUtils.getBaseName(uniqueFileName).split(UUID_SEPARATOR)[0] + "."
				+ FilenameUtils.getExtension(uniqueFileName);
	}

	/**
	 * Process every PDF in the given dir
	 */
	private void processEmailDir(File rootDir) throws Exception {

		// Gather the PDF files
		Collection<File> pdfList = FileUtils.listFiles(rootDir, new String[] { "pdf" }, true);

		// Progress spans 0-100 over all PDFs. Cancelling breaks the loop, and any exception from
		// processPdf ends the run.
		int counter = 0;

		taskService.setProgress(getContext().getTaskId(), 0);
		for (File pdfFile : pdfList) {
			if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
				taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
				break;
			}

			getContext().setOriginalEkiSourceFileName(pdfFile.getAbsolutePath());
			processPdf(pdfFile);

			// For example, with 8 PDFs, after the third one the progress is round(37.5) = 38.
			taskService.setProgress(getContext().getTaskId(),
					Math.round((float) ++counter / pdfList.size() * 100));
		}
	}

	private boolean isMegallapodasFolder(File file) {
		// A folder qualifies only if its name matches and it is a directory.
		return file.getName().matches(REG_EXP_MEGALLAPODAS_FOLDER) && file.isDirectory();
	}

	private boolean isDatumFolder(File file) {
		return file.getName().matches(REG_EXP_DATUM_FOLDER) && file.isDirectory();
	}

	/**
	 * Process the SFTP dir: megallapodas folders and date folders
	 */
	private void processSftpDir(File rootDir) throws Exception {

		// Checks each direct child of the root, testing for cancellation before each one.
		if (checkDirName) { // Process only if the folder names has the correct format
			for (File file : rootDir.listFiles()) {

				if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
					taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
				}
				if (Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
					return;
				}

				String megallapodasok = getContext().getRequest().getMegallapodasok();

				// Megallapodas folder: the name has 8 digits
				if (isMegallapodasFolder(file)) {
					// megallapodasok is a plain string tested with contains. A blank value admits
					// every folder, and a value such as "12345678,87654321" admits folder
					// 12345678.
					if (StringUtils.isBlank(megallapodasok) || megallapodasok.contains(file.getName())) {
						processMegallapodasDir(file);
					} else {
						log.warn("Skipping megallapodas folder (not in megallapodasok list): \"{}\"", file.getName());
					}
				} else if (isDatumFolder(file)) { // For alternative processing
					// A datum folder placed directly under the root is processed without a
					// megallapodas parent.
					processFolder(file);
				} else {
					// Any other entry, plain files included, is logged and skipped.
					log.error("Not a megallapodas/datum folder: {}", file.getName());
				}
			}
		} else { // Try to process only the given dir
			processFolder(rootDir);
		}
	}

	/**
	 * The given folder contains PDF and XML files
	 */
	private void processFolder(File dir) throws Exception {

		log.debug("-FOLDER- : \"{}\"", dir.getAbsolutePath());
		taskService.addMessage(getContext().getTaskId(), "Mappa feldolgozása: {}", dir.getAbsolutePath());
		// Progress restarts at 0 for each folder processed.
		taskService.setProgress(getContext().getTaskId(), 0);

		File[] files = dir.listFiles();
		assert files != null;

		// Extract only naplo XML files
		List<File> naploFiles = Arrays.stream(files).filter(f -> f.getName().matches("naplo_.*?\\.xml")).toList();

		List<Exception> exceptions = new ArrayList<>();

		// In naplo-only mode the folder is processed only when it holds exactly one naplo file.
		// With zero or several, nothing in it is processed.
		if (getContext().getRequest().getProcessOnlyNaploFile()) { // Process only the naplo.xml
			if (naploFiles.size() == 1) {
				exceptions.addAll(processNaploFile(naploFiles.get(0)));
			}
		} else {
			// Extract only PDF files
			List<File> pdfFilesList = Arrays.stream(files).filter(f -> f.getName().toUpperCase().endsWith(".PDF"))
					.toList();

			long count = pdfFilesList.size();
			AtomicLong counter = new AtomicLong(0);

			// WARNING: do not use parallel streams
			pdfFilesList.forEach(pdfFile -> {

				if (Task.STATE_CANCEL.equals(taskService.getState(getContext().getTaskId()))) {
					taskService.setState(getContext().getTaskId(), Task.STATE_CANCELLED);
				}

				// This return skips only the current PDF, so the remaining ones are visited but
				// return at once.
				if (Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId()))) {
					return;
				}

				try {
					processPdf(pdfFile);

					taskService.setProgress(getContext().getTaskId(),
							Math.round((float) (counter.incrementAndGet()) / count * 100));

				} catch (EkiException | IOException | DaoException | InterruptedException ex) {
					log.error(ex.getMessage(), ex);
					exceptions.add(ex);
				}

			});
		}

		// The collected messages are added to the task errors once, after the whole folder.
		if (!exceptions.isEmpty()) {
			taskService.addErrors(getContext().getTaskId(),
					exceptions.stream().map(Throwable::getMessage).toList());
		}
	}

	/**
	 * Processes {@code naplo.xml} file
	 * 
	 * @return the exceptions raised during processing
	 */
	private List<Exception> processNaploFile(File naploFile) throws Exception {

		String ekiStore = getContext().getRequest().getEkiStore().getPath();
		List<Exception> exceptions = new ArrayList<>();
		// Naplo files are matched only by base name, without the hash fallback that PDFs get.
		EkiModel ekiNaplo = getEkiByLocalName(naploFile.getAbsolutePath());

		try {

			if (ekiNaplo != null && ekiNaplo.getProcessedStamp() != null) {
				log.warn("A NAPLO fájl korábban már feldolgozásra került, ezért kihagyjuk: \"{}\"", naploFile.getPath());
			} else {

				log.debug("NAPLO fájl beolvasása: \"{}\"", naploFile.getAbsolutePath());
				FileInputStream is = new FileInputStream(naploFile);
				EkiNaploDto ekiNaploDto = null;
				try {
					ekiNaploDto = xmlMapper.readValue(is, EkiNaploDto.class);
				} catch (Exception e) {
					// Rethrows with the file path added. The outer catch then collects it,
					// skipping the whole naplo.
					throw new Exception(
							String.format("Error parsing \"%s\". Error: %s", naploFile.getAbsolutePath(), e.getMessage()),
							e);
				}

				if (ekiNaploDto.getList() != null) {
					int listCount = ekiNaploDto.getList().size();
					for (int i = 0; i < listCount; i++) {
						KezbesitesiIgazolasExportXml igazolas = ekiNaploDto.getList().get(i);

						// FilenameUtils.getName drops any directory from the listed path, so each
						// PDF is looked for beside the naplo file.
						File pdfFile = new File(naploFile.getParentFile().getAbsolutePath() + File.separator
								+ FilenameUtils.getName(igazolas.getFilePath()));
						getContext().setOriginalEkiSourceFileName(pdfFile.getAbsolutePath());
						try {
							processPdf(pdfFile);
							// Progress uses the index before the increment: with 4 entries the
							// last one reports 75.
							taskService.setProgress(getContext().getTaskId(), Math.round(i * 100f / listCount));
						} catch (Exception ex) {
							log.error(ex.getMessage(), ex);
							exceptions.add(ex);
						}
					}
				} else {
					log.error("Eki list is null in naplo.xml: {}", naploFile.getAbsolutePath());
				}

				// Update the processed status
				if (ekiNaplo == null) {
					ekiNaplo = new EkiModel();
				}
				String[] parts = Utils.getFileNameParts(naploFile.getAbsolutePath());
				ekiNaplo.setFilePath(parts[0]);
				ekiNaplo.setFileBaseName(parts[1]);
				ekiNaplo.setFileName(naploFile.getAbsolutePath());
				ekiNaplo.setUniqueFileName(generateUniqueEkiFileName(naploFile.getPath()));
				ekiNaplo.setProcessedOk("Y");
				ekiNaplo.setProcessedStamp(new Date());
				// An existing record keeps its hash, and a new record gets the hash computed from
				// the file.
				if (ekiNaplo.getHash() == null) {
					ekiNaplo.setHash(Utils.getFileHash(naploFile));
				}
				// The record is saved before the copy, so a failed copy leaves a stamped record
				// and a collected exception.
				daoEkiService.save(ekiNaplo);

				// Copy the naplo.xml to the ekistore into a new unique name
				Files.copy(naploFile.toPath(),
						Paths.get(ekiStore + File.separator + ekiNaplo.getUniqueFileName()),
						StandardCopyOption.REPLACE_EXISTING);
			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			exceptions.add(ex);
		}

		return exceptions;
	}

	/**
	 * Only subdirectories are processed, each as a datum folder, and files at this level are
	 * ignored.
	 */
	private void processMegallapodasDir(File dir) throws Exception {

		log.debug("Megállapodás mappa feldolgozása: \"{}\"", dir.getAbsolutePath());
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) { // Expect date folder
				processFolder(file);
			}
		}
	}

	/**
	 * EKI fájlok exportálása az {@link EkiExportReq} alapján
	 * 
	 * @return the exported files
	 */
	public List<File> export(EkiExportReq request) throws Exception {
		List<EkiModel> ekiList = daoEkiService.selectEkiForExport(request);

		List<File> fileList = new ArrayList<>();
		File destDir = new File(request.getDestDir());

		File ekiStore = new File(request.getEkiStore());

		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		// Extract field names
		List<String> fieldNames = new ArrayList<>();
		if (StringUtils.isNotBlank(request.getFileNamePattern())) {
			// Collects the names inside ${...} placeholders, matched non-greedily, so "${a}_${b}"
			// gives [a, b].
			Matcher matcher = Pattern.compile("\\$\\{(.+?)\\}").matcher(request.getFileNamePattern());
			while (matcher.find()) {
				fieldNames.add(matcher.group(1));
			}
		}

		for (EkiModel ekiModel : ekiList) {
			// Skips records without a stored file, and naplo records unless copyNaploFajl is set.
			if (ekiModel.getUniqueFileName() == null || (ekiModel.getUniqueFileName().startsWith("naplo") && !request
					.getCopyNaploFajl())) {
				continue;
			}

			// Department info - optional processing
			FrankingModel frankingModel = daoFrankingService.findById(ekiModel.getIdFranking());
			DepartModel departModel = null;
			if (frankingModel != null) {
				// A department folder is possible only when both the franking row and its
				// department are found.
				departModel = daoDepartService.findById(frankingModel.getDepartment());
			}

			File destFileDir;
			if (departModel != null && request.getCreateDepartmentFolders()) {
				// The folder is named "kod-nev", with the characters that paths cannot hold in nev
				// replaced by "_".
				destFileDir = new File(destDir.getPath() + File.separator + departModel.getKod() + "-" + departModel
						.getNev().replaceAll(NOT_ALLOWED_FILE_NAME_CHARS, "_"));
			} else {
				destFileDir = new File(destDir.getPath());
			}

			if (!destFileDir.exists()) {
				destFileDir.mkdirs();
			}

			// Expected structure: <megallapodas>/<yyyy-MM-dd>/<file>
			File originalEkiSourceFile = new File(ekiModel.getFileName());

			String datumFolder;
			String megallapodasFolder;
			try {
				datumFolder = originalEkiSourceFile.getParentFile().getName();
				megallapodasFolder = originalEkiSourceFile.getParentFile().getParentFile().getName();

				if (!datumFolder.matches(REG_EXP_DATUM_FOLDER) || !megallapodasFolder
						.matches(REG_EXP_MEGALLAPODAS_FOLDER)) {
					// Thrown on purpose to reach the fallback in the catch. A missing parent also
					// lands there through a NullPointerException.
					throw new Exception(String.format(
							"Wrong EKI folder structure. datum=%s, megallapodas=%s, ekiModel=%s", datumFolder,
							megallapodasFolder, ekiModel.toString()));
				}
			} catch (Exception ex) {
				log.warn(ex.getMessage());
				// Calculate folder names:
				if (ekiModel.getFileName().contains("naplo")) {
					Matcher m = patternNaploFile.matcher(ekiModel.getFileName());
					m.find();

					datumFolder = m.group(1) + "-" + m.group(2) + "-" + m.group(3);
					megallapodasFolder = "naplo";
				} else {
					datumFolder = "20" + ekiModel.getKuldemenyFelvetelDatum().substring(0, 2) + "-"
							+ ekiModel.getKuldemenyFelvetelDatum().substring(2, 4) + "-" + ekiModel
							.getKuldemenyFelvetelDatum().substring(4, 6);
					megallapodasFolder = ekiModel.getFeladoMegallapodas();
				}
				log.warn(String.format("Using calculated folder names. datum=%s, megallapodas=%s", datumFolder,
						megallapodasFolder));
			}

			// By default the export keeps the original name recovered from the unique name.
			String exportedName = getOriginalFileName(ekiModel.getUniqueFileName());

			// Do we have a new file name pattern?
			if (!ekiModel.getUniqueFileName().startsWith("naplo") && !fieldNames.isEmpty()) {
				exportedName = request.getFileNamePattern();
				log.debug("Applying file name pattern: \"{}\"", exportedName);
				for (String fieldName : fieldNames) {
					try {
						String value = BeanUtils.getProperty(ekiModel, fieldName);
						exportedName = exportedName.replace("${" + fieldName + "}",
										value != null ? value : "NULL")
								.replaceAll(NOT_ALLOWED_FILE_NAME_CHARS, "_");
					} catch (Exception ex) {
						throw new Exception(String.format("A megadott adatmező nem létezik: %s", fieldName));
					}
				}
				exportedName = exportedName + ".pdf";
			}

			File sourceFile = new File(ekiStore.getPath() + File.separator + ekiModel.getUniqueFileName());

			// The datum folder is prefixed first, then the megallapodas, then the user, giving
			// user/megallapodas/datum/name.
			if (request.getCreateDatumFolders()) {
				exportedName = datumFolder + File.separator + exportedName;
			}
			if (request.getCreateMegallapodasFolders()) {
				exportedName = megallapodasFolder + File.separator + exportedName;
			}

			// Optional processing
			if (frankingModel != null && request.getCreateUserFolders()) {
				// The folder name is the franking user's name1, with disallowed characters
				// replaced.
				String userName = daoUserService.findById(frankingModel.getIdUser()).getName1();
				exportedName = userName.replaceAll(NOT_ALLOWED_FILE_NAME_CHARS, "_") + File.separator + exportedName; 
			}

			File destFile = new File(destFileDir.getPath() + File.separator + exportedName);
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}

			log.debug("Exporting EKI file: \"{}\" to \"{}\"", sourceFile, destFile);
			// REPLACE_EXISTING means two records that produce the same exported path overwrite
			// each other, and the last one wins.
			Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

			// Each record is stamped right after its own copy.
			daoEkiService.setEkiExportedStamp(ekiModel.getId());
			fileList.add(destFile);
		}
		return fileList;
	}

	/**
	 * Deletes all EKI records and reprocesses the root dir if there is anything to refactor
	 */
	@Deprecated(forRemoval = true)
	public EkiProcessResp refactoring(EkiProcessReq request) throws Exception {
		// All EKI records are deleted and the root dir processed again only when
		// selectForRefactoring returns something. Otherwise nothing is touched.
		List<EkiModel> ekiList = daoEkiService.selectForRefactoring();

		if (!ekiList.isEmpty()) {
			log.info("Refactoring EKI store...");

			daoEkiService.deleteAll();
			processRootDir(request);
		}

		return getContext().getResponse();
	}

	public List<EkiModel> search(EkiSearchReq ekiSearchReq) {
		// Marks the request for ACL filtering through PrivilegesService before handing it to the
		// DAO search.
		privilegesService.setAclFilterOn(ekiSearchReq);
		return daoEkiService.search(ekiSearchReq);
	}

	public File ekiDownload(EkiDownloadReq request) throws FileNotFoundException, DaoException {

		// An unknown id throws DaoException with the id. Otherwise the method returns the path in
		// the request's store under the record's unique name, without checking that the file
		// exists.
		EkiModel ekiModel = daoEkiService.findById(request.getId());

		if (ekiModel == null) {
			throw new DaoException(String.format("EkiModel nem található a megadott id-vel (%d).", request.getId()));
		}

		return new File(request.getEkiStore(), ekiModel.getUniqueFileName());
	}
}
