/*
 * Runs a fixed, ordered list of database and file update steps once the application is ready, on a
 * background executor and while holding the lock obtained from LockService. Each step is a public
 * no-argument method named "update" plus its numeric id, looked up by reflection and run inside a
 * Spring transaction; runUpdate skips ids already stored through DaoUpdatesService and stores each
 * id after it succeeds, while runEveryTimeUpdate runs its step on every start. All progress,
 * messages and the last failure go into the one UpdaterResp that getStatus hands out, and a
 * TimerTask can animate its percentage for steps that cannot measure progress. The fields
 * transactionStatus, record and records are shared between runUpdate, the batch migration and the
 * getField helpers, so the steps must run one at a time, as runUpdates does.
 */
package hu.briletix.winpa.service.updater;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.messages.dao.OrszagokSearchReq;
import hu.briletix.winpa.messages.dao.UserSearchReq;
import hu.briletix.winpa.model.EkiMapper;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.IrszamMapper;
import hu.briletix.winpa.model.IrszamModel;
import hu.briletix.winpa.model.OrszagokModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.model.UpdaterMapper;
import hu.briletix.winpa.model.UpdatesModel;
import hu.briletix.winpa.model.UserMapper;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjException;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoIrszamService;
import hu.briletix.winpa.service.dao.DaoOrszagokService;
import hu.briletix.winpa.service.dao.DaoPartnerService;
import hu.briletix.winpa.service.dao.DaoSettingsService;
import hu.briletix.winpa.service.dao.DaoUpdatesService;
import hu.briletix.winpa.service.dao.DaoUserService;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.ibatis.cursor.Cursor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@Service
public class UpdaterService {
  private static final Logger log = LoggerFactory.getLogger(UpdaterService.class);

  /**
   * Rows fetched per transaction in update20250204; a loop there repeats while a fetch returns
   * exactly this many, so a last batch of exactly 100 is followed by one more fetch that returns
   * fewer.
   */
  private static final Integer BATCH_SIZE = 100;
  /**
   * Suffix appended to progress messages of long steps, shown to the user while the step keeps
   * running.
   */
  private static final String PLEASE_WAIT = " A folyamat többször újraindulhat. Várjon türelemmel!";
  /**
   * The only pattern getDateField uses; a value whose text does not fit it makes
   * DateUtils.parseDate throw ParseException, which fails the whole step.
   */
  private static final String[] DATETIME_FORMATS = new String[] {"yyyy-MM-dd HH:mm:ss.SS"};
  @Autowired
  private DaoUpdatesService daoUpdatesService;

  /**
   * Holds the updates row found for the current id, or the new row written after a step succeeds.
   */
  UpdatesModel updatesModel;
  @Autowired
  private EkiMapper ekiMapper;
  @Autowired
  private UserMapper userMapper;
  @Autowired
  private PlatformTransactionManager transactionManager;
  @Autowired
  private UpdaterMapper updaterMapper;
  @Autowired
  private DaoPartnerService daoPartnerService;
  @Autowired
  private DaoOrszagokService daoOrszagokService;
  @Autowired
  private DaoFrankingService daoFrankingService;
  @Autowired
  private DaoUserService daoUserService;
  @Autowired
  private SecurityService securityService;
  @Autowired
  private DaoSettingsService daoSettingsService;
  @Autowired
  private DaoIrszamService daoIrszamService;
  @Autowired
  private IrszamMapper irszamMapper;
  @Autowired
  private LockService lockService;

  /**
   * Milliseconds to pause after each row in update2107070001; the default 0 disables the pause.
   */
  @Value("${app.updater.sleep:0}")
  private long sleep;

  /**
   * When true, runUpdates returns at once and no step runs.
   */
  @Value("${spring.liquibase.enabled:false}")
  Boolean liquibaseEnabled;

  /**
   * When true, the migration steps also run and the application exits after the run.
   */
  @Value("${app.migrate.winpa:false}")
  Boolean migrate;

  /**
   * Fallback directory for update20250910 when the WebClient.Config setting gives no efjSavePath.
   */
  @Value("${app.efjService.defaultEfjXmlPath:efj-xml}")
  private File defaultEfjXmlPath;

  /**
   * The single status object returned by getStatus; it is written by the steps, by runUpdates and
   * by the timer thread.
   */
  private final UpdaterResp response = new UpdaterResp();
  /**
   * Created in runUpdates; Timer.schedule rejects a task that was already scheduled, so this task
   * instance can be started by startDummyProgressCounter only once.
   */
  private TimerTask taskDummyProgressCounter;
  private Timer timerProgress;

  /**
   * Current row read by getField and its typed wrappers; update20250204 sets it before calling
   * them.
   */
  private Map<String, Object> record;
  private DefaultTransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
  /**
   * Transaction opened by runUpdate; update20250204 commits it and replaces it with its own
   * per-batch transactions, which is why runUpdate checks isCompleted before committing or rolling
   * back.
   */
  private TransactionStatus transactionStatus;

  /**
   * Current batch in update20250204; its size decides whether another batch is fetched.
   */
  private List<Map<String, Object>> records;

  /**
   * Reused for each outgoing row in update20250204; the incoming and internal loops use a local
   * variable of the same name instead.
   */
  private FrankingModel frankingModel;

  /**
   * Once a step has failed, this throws the stored exception instead of returning the status;
   * nothing in this class resets it, so every later call throws too.
   */
  public UpdaterResp getStatus() throws Exception {
    if (response.getLastException() != null) {
      throw response.getLastException();
    }
    return response;
  }

  /**
   * Field initializers run before this body, so transactionDefinition already exists here.
   */
  public UpdaterService() {
    transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
  }

  private void updateMessage(String message) {
    response.setMessage(message);
  }

  /**
   * Resets the percentage to 0 and then ticks every 1000 ms starting at once; with the task's wrap
   * rule the value climbs 1 to 100 and the tick after 100 gives 101, which becomes 1.
   */
  private void startDummyProgressCounter() {
    timerProgress = new Timer();
    response.setPercentDone(0);
    timerProgress.schedule(taskDummyProgressCounter, 0, 1000);
  }

  /**
   * Nulling the timer makes repeated calls harmless, which runUpdate and runUpdates rely on.
   */
  private void stopDummyProgressCounter() {
    if (timerProgress != null) {
      timerProgress.cancel();
      timerProgress = null;
    }
  }

  /**
   * Applies one step at most once: a row for the id in the updates table means it already ran and
   * nothing happens. getMethod finds the public method "update" + id and throws
   * NoSuchMethodException before any transaction starts if there is none. Exceptions thrown by the
   * step arrive wrapped in InvocationTargetException. The step's description is stored with the id
   * only after its transaction has ended, so until that insert succeeds the id counts as not yet
   * applied.
   */
  private void runUpdate(Integer id) throws Exception {
    // Stops any counter left by an earlier step so it no longer overwrites the percentage.
    stopDummyProgressCounter();
    updatesModel = daoUpdatesService.findById(id);
    if (updatesModel == null) {
      log.info("Running update id: {}", id);
      updateMessage(String.format("Running update id: %d", id));
      Method method = this.getClass().getMethod("update" + id.toString());
      String comment = null;
      try {
        transactionStatus = transactionManager.getTransaction(transactionDefinition);
        comment = (String) method.invoke(this);
        // A step may commit this status itself, as update20250204 does; committing a completed
        // transaction again would throw.
        if (!transactionStatus.isCompleted()) {
          transactionManager.commit(transactionStatus);
        }
      } catch (Exception e) {
        // Same check on failure: only a transaction still open can be rolled back, and the
        // original exception is rethrown either way.
        if (!transactionStatus.isCompleted()) {
          transactionManager.rollback(transactionStatus);
        }
        throw e;
      }
      updatesModel = new UpdatesModel();
      updatesModel.setId(id);
      updatesModel.setDescription(comment);
      daoUpdatesService.insert(updatesModel);
      updateMessage(comment);
      updateMessage("Running update successful.");
    }
  }

  /**
   * Runs its step on every start: there is no lookup or insert in the updates table, so the step
   * must decide itself whether work is needed. It uses its own definition and status instead of
   * the shared fields and commits unconditionally, so the step must not complete the transaction
   * itself.
   */
  private void runEveryTimeUpdate(Integer id) throws Exception {
    stopDummyProgressCounter();
    updateMessage(String.format("Running update id: %d", id));
    Method method = this.getClass().getMethod("update" + id.toString());
    String comment = null;
    DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
    definition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
    TransactionStatus status = transactionManager.getTransaction(definition);
    try {
      comment = (String) method.invoke(this);
      transactionManager.commit(status);
    } catch (Exception e) {
      transactionManager.rollback(status);
      throw e;
    }
    updateMessage(comment);
    updateMessage("Running update successful.");
  }

  /**
   * Starts after ApplicationReadyEvent on the "longRunningTaskExecutor" executor, so startup is
   * not held up. The first failing step stops the ones after it; the failure is logged and stored
   * for getStatus. The lock is released after the run whether or not a step failed.
   */
  @EventListener(ApplicationReadyEvent.class)
  @Async("longRunningTaskExecutor")
  public void runUpdates() throws Exception {
    if (liquibaseEnabled) {
      return;
    }
    SettingsModel lock = null;

    // Authenticates the technical user before the lock is taken and before any step runs.
    securityService.authenticateTechnicalUser();
    // Increments the percentage by one per tick and wraps 101 back to 1, so the value never
    // reaches 101.
    taskDummyProgressCounter = new TimerTask() {
      @Override
      public void run() {
        response.setPercentDone(response.getPercentDone() + 1);
        if (response.getPercentDone() == 101) {
          response.setPercentDone(1);
        }
      }
    };

    response.setIsRunning(true);
    response.setMessage("Várakozás a folyamatban lévő frissítésekre ...");

    // lockService.lock signals a held lock with ConcurrentModificationException; the loop then
    // waits one second and retries until it gets a non-null SettingsModel. A null return without
    // an exception retries without the pause.
    do {
      try {
        lock = lockService.lock(LockKey.UPDATER_PROCESSING_LOCK_KEY);
      } catch (ConcurrentModificationException e) {
        log.warn("A művelet már folyamatban van ({})", LockKey.UPDATER_PROCESSING_LOCK_KEY);
        Thread.sleep(1000);
      }
    } while (lock == null);

    response.setMessage("Frissítés folyamatban ...");
    // Steps run in the order written, not in numeric order of their ids; each runUpdate skips an
    // id already applied.
    try {
      runUpdate(2104211540);
      runUpdate(2107070001);
      runUpdate(2107090001);
      runUpdate(22033101);
      runUpdate(23032301);
      runUpdate(20240920);
      runUpdate(20250123);
      // Migration-only steps: 202509121 moves ragszám values aside before the iktató migration in
      // 20250204, and 202509122 puts them back after 20250518 and 20250529 have adjusted the
      // migrated rows.
      if (migrate) {
        runUpdate(202509121);
        runUpdate(20250204);
        runUpdate(20250518);
        runUpdate(20250529);
        runUpdate(202509122);
      }
      runUpdate(20250210);
      runUpdate(20250910);
      // Runs on every start, after all one-time steps.
      runEveryTimeUpdate(20241018);
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      response.setLastException(ex);
    } finally {
      response.setIsRunning(false);
      stopDummyProgressCounter();
    }
    // Reached after both success and a caught failure, since the catch above does not rethrow.
    lockService.unlock(lock);
    if (migrate) {
      SpringContext.ExitApplication();
    }
  }

  /**
   * Tries the lowercase key, then the uppercase one, so the lookup works whichever of the two
   * cases the row map uses; mixed-case keys are not found, and a missing key and a null value both
   * give null.
   */
  private Object getFieldValueFromResultMap(String fieldName, Map<String, Object> resultMap) {
    Object value = resultMap.get(fieldName.toLowerCase());
    if (value == null) {
      value = resultMap.get(fieldName.toUpperCase());
    }
    return value;
  }

  /**
   * For every username held by more than one user, renames every one of those users with a running
   * suffix, e.g. two "admin" rows become "admin-1" and "admin-2". The unique constraint is then
   * added; an exception whose message contains UK_USERS_USERNAME is swallowed and any other is
   * rethrown, failing the step.
   */
  public String update2107090001() throws DaoException {
    String msg = "Ismétlődő felhasználónevek megszüntetése.";
    List<Map<String, Object>> dupList = userMapper.selectNotUniqueUsernames();
    for (Map<String, Object> user : dupList) {
      int idx = 1;
      String username = (String) getFieldValueFromResultMap("username", user);
      List<UserModel> userList = userMapper.selectNotUniqueUsers(username);
      for (UserModel userModel : userList) {
        userModel.setUsername(userModel.getUsername() + "-" + idx);
        idx++;
        userMapper.update(userModel);
      }
    }

    try {
      userMapper.addUkUsername();
    } catch (Exception e) {
      if (!e.getMessage().toUpperCase().contains("UK_USERS_USERNAME")) {
        throw e;
      }
    }
    return msg;
  }

  /**
   * Does nothing but return its description, which runUpdate stores with the id.
   */
  public String update2104211540() {
    return "Hello from update service!";
  }

  /**
   * Throws on every call, so running it through runUpdate would roll back and stop the later
   * steps.
   */
  public String update2107150001() throws Exception {
    throw new Exception("Test exception.");
  }

  /**
   * Counts the EKI rows, then streams them through a MyBatis cursor and, for each, splits
   * FILE_NAME with Utils.getFileNameParts and writes the two parts back for that row id. Progress
   * is row-based: with 250 rows, the 25th gives 25 * 100 / 250 = 10 percent. With no rows the loop
   * body never runs, so the division by the count is never reached.
   */
  public String update2107070001() throws Exception {
    Integer totalCount = ekiMapper.getAllFileNameCount();
    Cursor<Map<String, Object>> cursor = ekiMapper.getAllFileName();
    int finished = 0;
    for (Map<String, Object> record : cursor) {
      // A closed cursor ends the loop early instead of iterating further.
      if (!cursor.isOpen()) {
        break;
      }
      log.debug(record.toString());
      String[] parts = Utils.getFileNameParts((String) getFieldValueFromResultMap("FILE_NAME", record));
      log.debug("{} | {}", parts[0], parts[1]);
      Integer id = (Integer) getFieldValueFromResultMap("ID", record);
      long startTime = System.currentTimeMillis();
      ekiMapper.updateFileData(parts[1], parts[0], id);
      long endTime = System.currentTimeMillis();
      long duration = (endTime - startTime);
      log.debug("Duration: {} ms", duration);
      response.setPercentDone(++finished * 100 / totalCount);
      if (sleep > 0) {
        Thread.sleep(sleep);
      }
    }
    return "EKI Table base file name upate.";
  }

  /**
   * Moves partners off the dead HUN country rows onto the live one. First every partner whose
   * country id is one of the dead ids, joined as e.g. "3,7", is repointed to the live id in one
   * mapper call. Then each partner the mapper still reports with a dead country is passed to
   * deleteById; if its ORSZAG_KOD has two characters it is loaded by the same id and inserted as a
   * new row whose country is the one with exactly that code, or null if none matches. Progress is
   * only animated by the dummy counter.
   */
  public String update22033101() throws Exception {
    OrszagokSearchReq request = new OrszagokSearchReq();
    List<OrszagokModel> orszagokList = daoOrszagokService.search(request);
    OrszagokModel hunLive = updaterMapper.getHunLive();
    List<OrszagokModel> hunDead = updaterMapper.getHunDead();
    String oldIds = hunDead.stream().map(o -> o.getId().toString()).collect(Collectors.joining(","));
    Integer newId = hunLive.getId();

    startDummyProgressCounter();
    // A blank id list means there are no dead HUN rows, so the bulk repointing is skipped.
    if (StringUtils.isNotBlank(oldIds)) {
      updateMessage(String.format("Magyarország (HUN->HU) beállítása a régi címzetteken.%s", PLEASE_WAIT));
      Integer count = updaterMapper.updateHunPartner(oldIds, newId);
      updateMessage(String.format("Magyarország (HUN->HU) beállítása: %d db. régi címzetteken.", count));
    }
    Cursor<Map<String, Object>> partnerCursor = updaterMapper.getPartnerekWhereOrszagIsDead();
    updateMessage(String.format("Országok frissítése a címzetteken. %s", PLEASE_WAIT));
    for (Map<String, Object> partner : partnerCursor) {
      Integer idPartner = (Integer) getFieldValueFromResultMap("PARTNER_ID", partner);
      daoPartnerService.deleteById(idPartner);
      String orszagKod = (String) getFieldValueFromResultMap("ORSZAG_KOD", partner);
      // Codes of any other length are only deleted and not re-inserted.
      if (orszagKod.length() == 2) {
        log.debug("Loading partner id={}", idPartner);
        try {
          PartnerModel partnerModel = daoPartnerService.findById(idPartner);
          OrszagokModel newOrszagokModel = orszagokList.stream().filter(orszag -> orszag.getCode().equals(orszagKod)).findFirst().orElse(null);
          // Clearing the id makes the insert create a new row instead of reusing the old key.
          partnerModel.setId(null);
          partnerModel.setOrszagkod(newOrszagokModel != null ? newOrszagokModel.getId() : null);
          daoPartnerService.insert(partnerModel);
          updateMessage(
                  String.format(
                          "%s (partner.id=%s, orszag.code=%s, old orszag.id=%s, new orszag.id=%s)",
                          PLEASE_WAIT,
                          getFieldValueFromResultMap("PARTNER_ID", partner).toString(),
                          getFieldValueFromResultMap("ORSZAG_KOD", partner).toString(),
                          getFieldValueFromResultMap("ORSZAG_ID", partner).toString(),
                          newOrszagokModel == null ? "null" : newOrszagokModel.getId().toString()
                  )
          );
        } catch (Exception e) {
          // A failure for one partner is logged and the loop goes on with the next one.
          log.error(e.toString());
        }
      }
    }
    response.setPercentDone(100);
    stopDummyProgressCounter();
    return ("Partnerek orszagkod mező módosítása az aktuális élő ország id-re.");
  }

  /**
   * Copies every row of the batch table into the franking table, deleting each source row after
   * its insert, then deletes whatever is left, runs the mapper's darabszam update and resets the
   * "dbgListFr" grid columns. The CaseInsensitiveMap lets the lowercase lookups below find columns
   * in any case; it is cleared and refilled for each row. Percent is row-based, e.g. 40 rows give
   * 25 percent after the 10th.
   */
  public String update23032301() throws Exception {
    Integer totalCount = updaterMapper.recordCount();
    log.info("Batch tábla rekordszám: {}", totalCount);
    Cursor<Map<String, Object>> cursor = updaterMapper.getRecord();
    int finishedCount = 0;
    List<Integer> orszagokIds = updaterMapper.selectOrszagokIds();
    CaseInsensitiveMap map = new CaseInsensitiveMap();

    for (Map<String, Object> row : cursor) {
      if (!cursor.isOpen()) {
        break;
      }

      map.clear();
      map.putAll(row);
      log.debug(map.toString());

      FrankingModel model = new FrankingModel();

      model.setFrankingdate((Date) map.get("frankingdate"));
      model.setFrankingtime((Date) map.get("frankingtime"));
      model.setIdUser((Integer) map.get("userid"));
      model.setDepartment((Integer) map.get("department"));
      model.setSuly((Integer) map.get("suly"));
      model.setSulyhatar((Integer) map.get("sulyhatar"));
      model.setSulydij((Integer) map.get("sulydij"));
      model.setEgyebdij((Integer) map.get("egyebdij"));
      model.setDarabszam((Integer) map.get("items"));
      model.setSenttote((Integer) map.get("senttote"));
      model.setCalcedtote((Integer) map.get("calcedtote"));
      model.setIdOrszag((Integer) map.get("id_orszag"));
      model.setTomegesFeladHely((Integer) map.get("tomeges_felad_hely"));
      model.setTomegesFeldolgSzint((Integer) map.get("tomeges_feldolg_szint"));
      model.setTomegesDarab((Integer) map.get("tomeges_darab"));
      model.setTipus((String) map.get("s_tipus"));
      model.setHely((String) map.get("s_hely"));
      model.setSzolg((String) map.get("s_szolg"));
      model.setIdFeladojegyzek((Integer) map.get("id_feladojegyzek"));
      model.setIktato("MFB");

      // A country id not among the known ids, including a null one, is dropped and replaced by an
      // error text in ugyfelazonosito, e.g. "ERROR: wrong id_orszag->null", so the row is still
      // inserted.
      if (!orszagokIds.contains((Integer) map.get("id_orszag"))) {
        model.setIdOrszag(null);
        String errorMessage = "ERROR: wrong id_orszag->" + String.valueOf(map.get("id_orszag"));
        model.setUgyfelazonosito(errorMessage);
        log.error(errorMessage);
      }

      daoFrankingService.insert(model);

      updaterMapper.deleteBatchRecord((Integer) map.get("id"));
      response.setPercentDone(++finishedCount * 100 / totalCount);
    }
    updaterMapper.deleteAllBatchRecords();
    updaterMapper.updateFrankingDarabszamTo1();
    updaterMapper.resetGridColumns("dbgListFr");
    response.setPercentDone(100);
    return "Batch tábla adatainak átmozgatása a franking táblába.";
  }

  /**
   * Reads one page of at most 1000 users and passes each user with a non-null password to
   * daoUserService.update; what happens to the password is decided there. Users beyond that page
   * are not processed.
   */
  public String update20240920() throws DaoException {
    UserSearchReq searchReq = new UserSearchReq();
    searchReq.getParams().setMaxPerPage(1000);
    List<UserModel> userList = daoUserService.search(searchReq);
    for (UserModel user : userList) {
      if (user.getPassword() != null) {
        daoUserService.update(user);
      }
    }
    return "Felhasználók jelszavainak titkosítása.";
  }

  /**
   * Reloads the zip-code table from ZipCodes.xml in the working directory, but only when the
   * file's hash differs from the one stored under ZipCodes.xml_hash in settings. Because
   * runUpdates calls it on every start, the hash check is what keeps an unchanged file from being
   * imported again. Existing records with parent 2 are deleted and one row is inserted per code
   * and city, all with parent 2.
   */
  public String update20241018() throws IOException, DaoException {
    final String ZIP_CODES_FILE_HASH = "ZipCodes.xml_hash";
    final String MSG_NO_NEW_DB = "Új irányítószám adatbázis nem található";
    final String MSG_FINISHED = "Irányítószám adatbázis frissítése kész.";

    File zipCodesFile = new File("ZipCodes.xml");
    if (!zipCodesFile.exists()) {
      log.info(MSG_NO_NEW_DB);
      return MSG_NO_NEW_DB;
    }

    String hash = Utils.getFileHash(zipCodesFile);

    SettingsModel setting = daoSettingsService.findByKey(ZIP_CODES_FILE_HASH);
    if (setting == null) {
      setting = new SettingsModel();
      setting.setKeyName(ZIP_CODES_FILE_HASH);
    }
    // Same hash as last time means the file was already imported, so the step ends without
    // changes.
    if (hash.equals(setting.getKeyValue())) {
      log.info(MSG_NO_NEW_DB);
      return MSG_NO_NEW_DB;
    }

    securityService.authenticateTechnicalUser();

    Document zipCodesXml = Utils.xml2Dom(Files.readString(zipCodesFile.toPath(), StandardCharsets.UTF_8));
    irszamMapper.deleteAllRecords(2);

    NodeList nodeList = Utils.selectNodes(zipCodesXml.getDocumentElement(), "//zipCode");
    assert nodeList != null;
    int length = nodeList.getLength();
    for (int i = 0; i < length; i++) {
      String irszam = (String) Utils.xpathValue(nodeList.item(i), "Code", XPathConstants.STRING);
      String cities = (String) Utils.xpathValue(nodeList.item(i), "city", XPathConstants.STRING);
      // The city text holds several names separated by "|"; code "1234" with cities "A|B" gives
      // two rows.
      for (String telepules : cities.split("\\|")) {
        IrszamModel model = new IrszamModel();
        model.setIrszam(irszam);
        model.setTelepules(telepules);
        model.setIdParent(2);
        daoIrszamService.insert(model);
      }
    }

    // A setting without a stored value goes through insert, one that has a value through update;
    // the new hash is stored in both cases.
    if (setting.getKeyValue() == null) {
      setting.setKeyValue(hash);
      daoSettingsService.insert(setting);
    } else {
      setting.setKeyValue(hash);
      daoSettingsService.update(setting);
    }
    log.info(MSG_FINISHED);
    return MSG_FINISHED;
  }

  /**
   * Reads the default tvMod from the franking service and has the mapper apply it to imported
   * franking items.
   */
  public String update20250123() {
    String tvMod = daoFrankingService.getDefaultTvMod();
    updaterMapper.updateFrankingImportTvMod(tvMod);
    return "Importált tételek tvMod állapotának frissítése.";
  }

  /**
   * Looks the name up in the shared record as given, then in uppercase, e.g. "i_datum" or
   * "I_DATUM"; unlike getFieldValueFromResultMap, a missing key throws, so a misspelled column
   * fails the step while a present null column returns null.
   */
  private Object getField(String name) throws Exception {
    if (!record.containsKey(name) && !record.containsKey(name.toUpperCase())) {
      throw new Exception("Wrong field name: " + name);
    }
    return record.containsKey(name) ? record.get(name) : record.get(name.toUpperCase());
  }

  /**
   * One mapper statement copies the franking userid column into id_user.
   */
  public String update20250210() {
    updaterMapper.updateUserIds();
    return "Franking tábla userid másolása az id_user mezőbe.";
  }

  /**
   * Migrates iktató rows into the franking table in three passes: incoming, internal and outgoing.
   * After counting, it commits the transaction runUpdate opened and then gives each batch of up to
   * 100 rows its own transaction, so finished batches stay committed if a later one fails, and
   * runUpdate then finds its status completed. No offset is passed to the fetches; each pass
   * relies on setMigrationState(1, i_id) keeping processed rows out of the next fetch. Percent
   * restarts at 0 for each pass, e.g. 100 * 100 / 250 = 40 after the first batch of 250.
   */
  public String update20250204() throws Exception {
    String name = "Iktató tábla adatainak migrálása franking táblába.";
    log.info(name);

    // BEJÖVŐ TÉTELEK
    log.info("Bejövő tételek:");
    int finishedCount = 0;
    int totalCount = updaterMapper.getIktatoRecordCount(FrankingModel.IKT_DIRECTION_BEJOVO.toString());
    transactionManager.commit(transactionStatus);
    log.info("Record count={}", totalCount);
    response.percentDone = 0;
    do {
      transactionStatus = transactionManager.getTransaction(transactionDefinition);
      records = updaterMapper.getIktatoBejovoRecords(BATCH_SIZE);
      for (int i = 0; i < records.size(); i++) {
        record = records.get(i);
        FrankingModel frankingModel = new FrankingModel();
        frankingModel.setImportAllapot(FrankingModel.IMPORT_ALLAPOT_IKTATOBOL_MIGRALT);
        frankingModel.setIdUser(getIntField("i_id_user"));
        frankingModel.setDead(getStringField("i_dead"));
        frankingModel.setIdegenAzonosito(null);
        frankingModel.setDarabszam(1);
        frankingModel.setFrankingdate(getDateField("i_datum"));
        frankingModel.setFrankingtime(frankingModel.getFrankingdate());
        frankingModel.setPartner(getIntField("i_felado_id"));
        frankingModel.setDepartment(getIntField("e_department"));
        // The iktató number is built as year/sub-number/sequence, e.g. 2024, 3 and 15 give
        // "2024/3/15".
        frankingModel.setIktato(getIntField("i_ikt_ev").toString() + "/" + getIntField("i_ikt_alszam").toString() + "/" + getIntField("i_ikt_sorszam").toString());
        frankingModel.setFelvetel(frankingModel.getFrankingdate());
        frankingModel.setDoctype(getIntField("i_type_id"));
        frankingModel.setIdOrszag(null);
        frankingModel.setOrszagKod(null);
        frankingModel.setIktIdFeladoDepartment(null);
        frankingModel.setIktIdFeladoEmployee(null);
        frankingModel.setIktIdCimzettEmployee(getIntField("i_cimzett_id"));
        frankingModel.setIktDatum(getDateField("i_datum"));
        frankingModel.setIktFeladoIktszam(getStringField("i_felado_iktszam"));
        frankingModel.setIktTitle(getStringField("i_title"));
        frankingModel.setIktNote(getStringField("i_note"));
        frankingModel.setIktDarab(getIntField("i_darab"));
        frankingModel.setIktIdType(frankingModel.getDoctype());
        // The direction column is read as a string and parsed to an Integer, so a non-numeric
        // value throws NumberFormatException.
        frankingModel.setIktDirection(Integer.parseInt(getStringField("i_direction")));
        frankingModel.setIktSavedate(getDateField("i_savedate"));
        frankingModel.setIktHatarido(getDateField("i_hatarido"));
        frankingModel.setIktIratdatum(getDateField("i_iratdatum"));
        frankingModel.setIktUdf_1(getStringField("i_udf_1"));
        frankingModel.setIktUdf_2(getStringField("i_udf_2"));
        frankingModel.setIktUdf_3(getStringField("i_udf_3"));
        frankingModel.setIktUdf_4(getStringField("i_udf_4"));
        frankingModel.setIktUdf_5(getStringField("i_udf_5"));
        frankingModel.setIktEv(getIntField("i_ikt_ev"));
        frankingModel.setIktAlszam(getIntField("i_ikt_alszam"));
        frankingModel.setIktSorszam(getIntField("i_ikt_sorszam"));
        frankingModel.setIktVisszakuldesOka(getIntField("i_visszakuldes_oka"));

        daoFrankingService.insert(frankingModel);

        updaterMapper.setMigrationState(1, getIntField("i_id"));
        response.setPercentDone(++finishedCount * 100 / totalCount);
      }
      transactionManager.commit(transactionStatus);
      log.info("Progress: {}% ({}/{})", response.getPercentDone(), finishedCount, totalCount);
    } while (records.size() == BATCH_SIZE);

    // BELSŐ TÉTELEK
    log.info("Belső tételek:");
    finishedCount = 0;
    // A short transaction just for the count, committed before the batch loop opens its own.
    transactionStatus = transactionManager.getTransaction(transactionDefinition);
    totalCount = updaterMapper.getIktatoRecordCount(FrankingModel.IKT_DIRECTION_BELSO.toString());
    transactionManager.commit(transactionStatus);
    log.info("Record count={}", totalCount);
    response.percentDone = 0;
    do {
      transactionStatus = transactionManager.getTransaction(transactionDefinition);
      records = updaterMapper.getIktatoBelsoRecords(BATCH_SIZE);
      for (int i = 0; i < records.size(); i++) {
        record = records.get(i);
        FrankingModel frankingModel = new FrankingModel();
        frankingModel.setImportAllapot(FrankingModel.IMPORT_ALLAPOT_IKTATOBOL_MIGRALT);
        frankingModel.setIdUser(getIntField("i_id_user"));
        frankingModel.setDead(getStringField("i_dead"));
        frankingModel.setIdegenAzonosito(null);
        frankingModel.setDarabszam(1);
        frankingModel.setFrankingdate(getDateField("i_datum"));
        frankingModel.setFrankingtime(frankingModel.getFrankingdate());
        // Internal items have no partner; sender department and employee come from the ef_ and
        // i_felado_ columns instead.
        frankingModel.setPartner(null);
        frankingModel.setDepartment(getIntField("ec_department"));
        frankingModel.setIktato(getIntField("i_ikt_ev").toString() + "/" + getIntField("i_ikt_alszam").toString() + "/" + getIntField("i_ikt_sorszam").toString());
        frankingModel.setFelvetel(frankingModel.getFrankingdate());
        frankingModel.setDoctype(getIntField("i_type_id"));
        frankingModel.setIdOrszag(null);
        frankingModel.setOrszagKod(null);
        frankingModel.setIktIdFeladoDepartment(getIntField("ef_department"));
        frankingModel.setIktIdFeladoEmployee(getIntField("i_felado_id"));
        frankingModel.setIktIdCimzettEmployee(getIntField("i_cimzett_id"));
        frankingModel.setIktDatum(getDateField("i_datum"));
        frankingModel.setIktFeladoIktszam(getStringField("i_felado_iktszam"));
        frankingModel.setIktTitle(getStringField("i_title"));
        frankingModel.setIktNote(getStringField("i_note"));
        frankingModel.setIktDarab(getIntField("i_darab"));
        frankingModel.setIktIdType(frankingModel.getDoctype());
        frankingModel.setIktDirection(Integer.parseInt(getStringField("i_direction")));
        frankingModel.setIktSavedate(getDateField("i_savedate"));
        frankingModel.setIktHatarido(getDateField("i_hatarido"));
        frankingModel.setIktIratdatum(getDateField("i_iratdatum"));
        frankingModel.setIktUdf_1(getStringField("i_udf_1"));
        frankingModel.setIktUdf_2(getStringField("i_udf_2"));
        frankingModel.setIktUdf_3(getStringField("i_udf_3"));
        frankingModel.setIktUdf_4(getStringField("i_udf_4"));
        frankingModel.setIktUdf_5(getStringField("i_udf_5"));
        frankingModel.setIktEv(getIntField("i_ikt_ev"));
        frankingModel.setIktAlszam(getIntField("i_ikt_alszam"));
        frankingModel.setIktSorszam(getIntField("i_ikt_sorszam"));
        frankingModel.setIktVisszakuldesOka(getIntField("i_visszakuldes_oka"));

        daoFrankingService.insert(frankingModel);

        updaterMapper.setMigrationState(1, getIntField("i_id"));
        response.setPercentDone(++finishedCount * 100 / totalCount);
      }
      transactionManager.commit(transactionStatus);
      log.info("Progress: {}% ({}/{})", response.getPercentDone(), finishedCount, totalCount);
    } while (records.size() == BATCH_SIZE);

    // KIMENŐ TÉTELEK
    log.info("Kimenő tételek:");
    finishedCount = 0;
    // Same counting pattern as the internal pass, for the outgoing direction.
    transactionStatus = transactionManager.getTransaction(transactionDefinition);
    totalCount = updaterMapper.getIktatoRecordCount(FrankingModel.IKT_DIRECTION_KIMENO.toString());
    transactionManager.commit(transactionStatus);
    log.info("Record count={}", totalCount);
    response.percentDone = 0;
    do {
      transactionStatus = transactionManager.getTransaction(transactionDefinition);
      records = updaterMapper.getIktatoKimenoRecords(BATCH_SIZE);
      for (int i = 0; i < records.size(); i++) {
        record = records.get(i);
        // An outgoing item linked to a franking row through i_fr_id updates that row; with no
        // link, or a link to a missing row, a new row is built.
        Integer frId = getIntField("i_fr_id");
        if (frId == null) {
          frankingModel = new FrankingModel();
        } else {
          frankingModel = daoFrankingService.findById(frId);
          if (frankingModel == null) {
            frankingModel = new FrankingModel();
          }
        }
        frankingModel.setImportAllapot(FrankingModel.IMPORT_ALLAPOT_IKTATOBOL_MIGRALT);
        frankingModel.setIdUser(getIntField("i_id_user"));
        frankingModel.setDead(getStringField("i_dead"));
        // Only a new row takes its date, time, partner and department from the iktató data; an
        // existing franking row keeps its own values.
        if (frankingModel.getId() == null) {
          frankingModel.setFrankingdate(getDateField("i_datum"));
          frankingModel.setFrankingtime(frankingModel.getFrankingdate());
          frankingModel.setPartner(getIntField("i_cimzett_id"));
          frankingModel.setDepartment(getIntField("e_department"));
        }
        frankingModel.setIktato(getIntField("i_ikt_ev").toString() + "/" + getIntField("i_ikt_alszam").toString() + "/" + getIntField("i_ikt_sorszam").toString());
        // For an existing row this copies that row's own frankingdate, not the iktató date.
        frankingModel.setFelvetel(frankingModel.getFrankingdate());
        frankingModel.setDoctype(getIntField("i_type_id"));
        frankingModel.setIktIdFeladoDepartment(getIntField("e_department"));
        frankingModel.setIktIdFeladoEmployee(getIntField("i_felado_id"));
        frankingModel.setIktIdCimzettEmployee(null);
        frankingModel.setIktDatum(getDateField("i_datum"));
        frankingModel.setIktFeladoIktszam(getStringField("i_felado_iktszam"));
        frankingModel.setIktTitle(getStringField("i_title"));
        frankingModel.setIktNote(getStringField("i_note"));
        frankingModel.setIktDarab(getIntField("i_darab"));
        frankingModel.setIktIdType(frankingModel.getDoctype());
        frankingModel.setIktDirection(Integer.parseInt(getStringField("i_direction")));
        frankingModel.setIktSavedate(getDateField("i_savedate"));
        frankingModel.setIktHatarido(getDateField("i_hatarido"));
        frankingModel.setIktIratdatum(getDateField("i_iratdatum"));
        frankingModel.setIktUdf_1(getStringField("i_udf_1"));
        frankingModel.setIktUdf_2(getStringField("i_udf_2"));
        frankingModel.setIktUdf_3(getStringField("i_udf_3"));
        frankingModel.setIktUdf_4(getStringField("i_udf_4"));
        frankingModel.setIktUdf_5(getStringField("i_udf_5"));
        frankingModel.setIktEv(getIntField("i_ikt_ev"));
        frankingModel.setIktAlszam(getIntField("i_ikt_alszam"));
        frankingModel.setIktSorszam(getIntField("i_ikt_sorszam"));
        frankingModel.setIktVisszakuldesOka(getIntField("i_visszakuldes_oka"));

        // save is used instead of insert because the model here may be an existing row or a new
        // one.
        daoFrankingService.save(frankingModel);

        updaterMapper.setMigrationState(1, getIntField("i_id"));
        response.setPercentDone(++finishedCount * 100 / totalCount);
      }
      transactionManager.commit(transactionStatus);
      log.info("Progress: {}% ({}/{})", response.getPercentDone(), finishedCount, totalCount);
    } while (records.size() == BATCH_SIZE);

    return name;
  }

  /**
   * Has the mapper set ikt_direction on migrated outgoing items where it was NULL, after
   * update20250204.
   */
  public String update20250518() {
    updaterMapper.updateIktIranyAfterMigration();
    return "Migráció: Franking tábla ikt_direction beállítása migrált kimenő tételeknél, ha NULL volt.";
  }

  /**
   * Has the mapper set frankingdate from frankingtime on migrated items and logs how many rows
   * changed.
   */
  public String update20250529() {
    Integer count = updaterMapper.updateFrankingdateAfterMigration();
    log.info("{} franking rekordnál a frankingdate beállítása megtörtént.", count);
    return "Migráció: Franking tábla frankingdate beállítása a frankingtime-al migrált tételeknél.";
  }

  /**
   * Runs before update20250204: copies ragszám values into another column and then has the mapper
   * update the original column, so the migration can work on it.
   */
  public String update202509121() {
    log.info("Franking tábla: Ragszám értékek ideiglenes áthelyezése nem használt mezőbe");
    updaterMapper.copyFrankingRagszamBeforeMigration();
    updaterMapper.updateFrankingRagszamBeforeMigration();
    log.info("Franking tábla: ragszám értékek áthelyezése megtörtént.");
    return "Migráció: Franking tábla - ragszám értékek áthelyezése megtörtént.";
  }

  /**
   * Runs after the migration steps: copies the ragszám values back, then runs the mapper updates
   * for the e-post sender address, for the remote clients' outgoing letters and for the partners'
   * orszag_iso_kod.
   */
  public String update202509122() {
    log.info("Franking tábla: Ragszám értékek visszahelyezése");
    updaterMapper.copyFrankingRagszamAfterMigration();
    updaterMapper.updateFrankingEpostFeladoErtcimAfterMigration();
    log.info("Franking tábla: ragszám értékek visszahelyezése megtörtént.");
    updaterMapper.updateTavoliKliensekKimenoLevelei();
    log.info("Franking tábla: import_allapot és source beállítása a távoli kliensek leveleinél megtörtént.");
    updaterMapper.updatePartnerOrszagIsoKodAfterMigration();
    log.info("Partner tábla: orszag_iso_kod frissítése megtörtént.");
    return "Migráció: Franking tábla - ragszám értékek visszahelyezése, távoli kliensek levelei / Partner tábla - orszag_iso_kod";
  }

  /**
   * Adds a <varhato_feladas_datum> element to each EFJ XML file in the configured or default
   * directory, taking its value from the file's <efj_zaras> digits. Files are read and written as
   * windows-1250. An IOException on one file is logged and the other files are still processed. If
   * the directory does not exist, no file is touched and the step still succeeds.
   */
  public String update20250910() throws IOException, EfjException {
    log.info("EFJ xml fájlok frissítése a varhato_feladas_datum adattal ...");
    SettingsModel webClientConfigSettingsModel = daoSettingsService.findByKey("WebClient.Config");
    String efjSavePath = null;
    if (webClientConfigSettingsModel != null) {
      String webClientConfigJson = webClientConfigSettingsModel.getKeyValue();
      // Pulls efjSavePath out of the JSON text with a regex; if the key is absent the path stays
      // null.
      efjSavePath = webClientConfigJson.matches("(?sm).*?\"efjSavePath\": *\"(.*?)\".*")
              ? webClientConfigJson.replaceAll("(?sm).*?\"efjSavePath\": *\"(.*?)\".*", "$1") : null;
    }
    // A blank or missing configured path falls back to defaultEfjXmlPath.
    File efjPath = StringUtils.isBlank(efjSavePath) ? defaultEfjXmlPath : new File(efjSavePath);
    if (efjPath.exists() && efjPath.isDirectory()) {
      // The name filter compares in uppercase, so "a.xml" and "B.XML" both qualify; directories
      // with such names are dropped by the isFile filter.
      Arrays.stream(Objects.requireNonNull(efjPath.listFiles((dir, name) -> name.toUpperCase().endsWith(".XML"))))
            .filter(File::isFile)
            .forEach(efjFile -> {
              try {
                String efjAsString = FileUtils.readFileToString(efjFile, Charset.forName("windows-1250"));
                long startTime = System.currentTimeMillis();
                // Files that already have the element are left alone, so a rerun does not add it
                // twice; files without a six-digit <efj_zaras> are left alone as well.
                if (!efjAsString.contains("<varhato_feladas_datum>")
                        && efjAsString.matches("(?sm).*?<efj_zaras>(\\d{6}).*")) {
                  // Takes the six digits after <efj_zaras>, which the condition above ensures are
                  // present.
                  String zaras = efjAsString.replaceAll("(?sm).*?<efj_zaras>(\\d{6}).*", "$1");
                  // Inserts the new element after an element line `<tag>…</tag>` that is followed
                  // by a line break and the `</ugyfel_adatok>` line, reusing that element's
                  // indentation and line ending, e.g. "  <x>1</x>\n  </ugyfel_adatok>" gains "
                  // <varhato_feladas_datum>123456</varhato_feladas_datum>\n" before the closing
                  // line. If nothing matches, the text is unchanged but is still written back and
                  // logged as updated.
                  efjAsString = efjAsString.replaceFirst("(?sm)( *?)(<([^<]+?)>.*?</\\3>)(\r?\n)( *?</ugyfel_adatok>)", "$1$2$4$1<varhato_feladas_datum>" + zaras + "</varhato_feladas_datum>$4$5");
                  FileUtils.writeStringToFile(efjFile, efjAsString, Charset.forName("windows-1250"));
                  log.info("{} : frissítve ({} ms)", efjFile.getName(), System.currentTimeMillis() - startTime);
                } else {
                  log.info("{} : nem kell frissíteni", efjFile.getName());
                }
              } catch (IOException e) {
                log.error("EFJ fájlművelet sikertelen: {}", efjFile.getName());
              }
            });
    }
    log.info("EFJ xml fájlok frissítése KÉSZ.");
    return "EFJ xml fájlok frissítése a <varhato_feladas_datum> adattal.";
  }

  /**
   * The column must map to a String or be null, otherwise the cast throws ClassCastException.
   */
  private String getStringField(String field) throws Exception {
    return (String) getField(field);
  }

  /**
   * The column must map to an Integer or be null; a Long or BigDecimal value would fail the cast.
   */
  private Integer getIntField(String field) throws Exception {
    return (Integer) getField(field);
  }

  /**
   * Null stays null; any other value is parsed from its toString with DATETIME_FORMATS.
   */
  private Date getDateField(String field) throws Exception {
    Object value = getField(field);
    return value == null ? null : DateUtils.parseDate(value.toString(), DATETIME_FORMATS);
  }

}
