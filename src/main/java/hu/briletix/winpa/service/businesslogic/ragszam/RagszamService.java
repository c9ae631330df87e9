/*
 * Spring service that classifies, builds, numbers and renders ragszam values. A fixed table of
 * RagszamType entries, built in init, is matched against input strings by regex, or a type is
 * chosen from tipus, hely and szolgaltatasok through PostalUtils predicates. Each sorszam counter
 * lives in a settings row whose key getKeyName builds from the type code, the fixed telephelyId
 * and, in USER mode, the current user id; getRagszam reads the counter, incRagszam advances it and
 * setLastUsedRagszam overwrites it. The generation mode reaches getKeyName through a ThreadLocal
 * context that the request-based methods set at the start and remove before returning.
 * generateBarcode renders a ragszam as a base64 PNG image together with its formatted text.
 */
package hu.briletix.winpa.service.businesslogic.ragszam;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.SettingsSearchReq;
import hu.briletix.winpa.model.FrankingMapper;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoSettingsService;

import jakarta.annotation.PostConstruct;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import lombok.Data;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.ConfigurationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Node;

@SuppressWarnings("SpringJavaConstructorInjectionInspection")
@Service
public class RagszamService {
  private static final Logger log = LoggerFactory.getLogger(RagszamService.class);

  /**
   * Filled by init in a fixed order. Lookups by code and by pattern both take the first match, so
   * this order decides ties. The field is null until init has run.
   */
  private List<RagszamType> ragszamTypeList;
  private final PostalUtils pu;
  private final DaoSettingsService daoSettingsService;
  private final SecurityService securityService;
  private final FrankingMapper frankingMapper;

  /**
   * Fixed site id 1, so every key name built by getKeyName carries the same site segment.
   */
  private final Integer telephelyId = 1;

  /**
   * When true, which is also the default if the property is unset, generateBarcode deletes its
   * temporary PNG after encoding it; when false the files stay in the temp directory.
   */
  @Value("${app.service.ragszam.image.delete:true}")
  private boolean deleteBarcodeImage;

  /**
   * Per-thread holder for the generation mode read by getKeyName; removing it after each request
   * keeps a pooled thread from carrying one caller's mode into the next call.
   */
  private final ThreadLocal<ThreadContext> threadLocal = new ThreadLocal<>();

  /**
   * Returns the thread's context.
   *
   * @return
   */
  private ThreadContext getContext() {
    // Creates the context lazily, so getContext never returns null, even right after
    // threadLocal.remove().
    if (threadLocal.get() == null) {
      threadLocal.set(new ThreadContext());
    }
    return threadLocal.get();
  }

  /**
   * Initialising RagszamTypes.
   */
  @PostConstruct
  public void init() {
    // Each entry gives description, code, a count, an anchored regex, a display mask and an
    // example, which is null for EL, PA, PK and PB. The count equals the length of the regex's
    // main digit group: 9 for RL, TRL, EL and KA, 8 for the HU-suffixed types and 7 for the P
    // types. In each mask, ? lines up with letters, # with digits and A with the alphanumeric
    // group of the example.
    ragszamTypeList = new ArrayList<>();
    // Worked example: RL1112 000 001 027 4 with its spaces removed splits under this regex into
    // RL, 1112, 000001027 and 4.
    ragszamTypeList.add(new RagszamType(
      "Belföldi ajánlott.", "RL", 9,
      Pattern.compile("^(RL)(\\d{4})(\\d{9})(\\d{1})$"),
      "??#### ### ### ### #", "RL1112 000 001 027 4"));
    ragszamTypeList.add(new RagszamType(
      "Belföldi e-tértivevényes.", "TRL", 9,
      Pattern.compile("^(TRL)(\\d{4})(\\d{9})(\\d{1})$"),
      "???#### ### ### ### #", "TRL1112 000 001 027 4"));
    ragszamTypeList.add(new RagszamType(
      "Belföldi értéklevél", "EL", 9,
      Pattern.compile("^(EL)(\\d{4})(\\d{9})(\\d{1})$"),
      "??#### ### ### ### #", null));
    ragszamTypeList.add(new RagszamType(
      "Belföldi közönséges azonosított.", "KA", 9,
      Pattern.compile("^(KA)(\\d{4})(\\d{9})(\\d{1})$"),
      "??#### ### ### ### #", "KA1002 000 000 001 3"));
    // These types need the literal HU suffix after 8 digits and one more digit; for example,
    // RR123456785HU matches.
    ragszamTypeList.add(new RagszamType(
      "Külföldi ajánlott.", "RR", 8,
      Pattern.compile("^(RR)(\\d{8})(\\d{1})HU$"),
      "?? ######## # ??", "RR 12345678 5 HU"));
    ragszamTypeList.add(new RagszamType(
      "Külföldi értéklevél.", "VV", 8,
      Pattern.compile("^(VV)(\\d{8})(\\d{1})HU$"),
      "?? ######## # ??", "VV 12345678 5 HU"));
    // The example PC 000 00010678 001 5400 055000 splits into PC, 000, 0001067, 8, 001, 5400 and
    // 055000, so the mask's eight # cover the 7-digit group plus the single digit after it.
    ragszamTypeList.add(new RagszamType(
      "MPL Postacsomag", "PC", 7,
      Pattern.compile("^(PC)([A-Za-z0-9]{3})(\\d{7})(\\d{1})(\\d{3})(\\d{4})(\\d{6})$"),
      "?? AAA ######## ### #### ######", "PC 000 00010678 001 5400 055000"));
    ragszamTypeList.add(new RagszamType(
      "Postacsomag kézi kísérővel", "PA", 7,
      Pattern.compile("^(PA)([A-Za-z0-9]{3})(\\d{7})(\\d{1})(\\d{3})(\\d{4})(\\d{6})$"),
      "?? AAA ######## ### #### ######", null));
    ragszamTypeList.add(new RagszamType(
      "Üzleti csomag készpénz fizetéssel.", "PK", 7,
      Pattern.compile("^(PK)([A-Za-z0-9]{3})(\\d{7})(\\d{1})(\\d{3})(\\d{4})(\\d{6})$"),
      "?? AAA ######## ### #### ######", null));
    ragszamTypeList.add(new RagszamType(
      "Üzleti csomag banki átutalással.", "PB", 7,
      Pattern.compile("^(PB)([A-Za-z0-9]{3})(\\d{7})(\\d{1})(\\d{3})(\\d{4})(\\d{6})$"),
      "?? AAA ######## ### #### ######", null));
    // PN has an empty description; getRagszamType picks it for MPL_UCSG parcels that have neither
    // the KP nor the BANK service.
    ragszamTypeList.add(new RagszamType(
      "", "PN", 7,
      Pattern.compile("^(PN)([A-Za-z0-9]{3})(\\d{7})(\\d{1})(\\d{3})(\\d{4})(\\d{6})$"),
      "?? AAA ######## ### #### ######", "PN 123 12345670 001 1234 000000"));
    ragszamTypeList.add(new RagszamType(
      "Nemzetközi azonosított levél", "UA", 8,
      Pattern.compile("^(UA)(\\d{8})(\\d{1})HU$"),
      "?? ######## # ??", "UA 12345678 5 HU"));
    // CC uses the same 8+1 digit regex as the other HU types, but its mask groups the nine digits
    // in threes.
    ragszamTypeList.add(new RagszamType(
      "Nemzetközi csomag", "CC", 8,
      Pattern.compile("^(CC)(\\d{8})(\\d{1})HU$"),
      "?? ### ### ### ??", "CC 801 872 690 HU"));
    ragszamTypeList.add(new RagszamType(
      "Európa+ csomag", "CP", 8,
      Pattern.compile("^(CP)(\\d{8})(\\d{1})HU$"),
      "?? #### #### # ??", "CP 0105 2006 2 HU"));
  }

  /**
   * @return A Magyar Posta által elérhető összes ragszámtípusok listája.
   */
  public List<RagszamType> getRagszamTypeList() {
    return ragszamTypeList;
  }

  /**
   * Visszaadja a megadott kód alapján a ragszám típust.
   *
   * @param typeCode
   * @return
   */
  public RagszamType getRagszamTypeByCode(String typeCode) {
    // Optional.get throws NoSuchElementException when no entry has this code. A null code also
    // fails, because equals(null) is false for every entry.
    return ragszamTypeList.stream()
      .filter(rt -> rt.getCode().equals(typeCode))
      .findFirst().get();
  }

  /**
   * Ellenőrzi, hogy a megadott string Ragszam formátuma megfelel-e a Magyar Posta szabványainak.
   *
   * @param strRagszam Ragszám formátumú {@link String}.
   * @return Igaz, ha a megadott stringből létrehozható valós ragszám.
   */
  public boolean isValid(String strRagszam) throws RagszamException, DaoException {
    // Parses the whole string: it matches the type, then runs createRagszam with its key name and
    // sorszam check. Only RagszamException and DaoException become false; any other exception
    // still propagates. Through getKeyName this needs a current user and stores CENTRAL in the
    // context when no mode is set.
    try {
      getRagszamTypeByRagszamStr(strRagszam);
      createRagszam(strRagszam);

      return true;
    } catch (RagszamException | DaoException e) {
      return false;
    }
  }

  /**
   * Visszaadja a megadott ragszám stringhez tartozó ragszám típust.
   * @param ragszam
   * @return
   * @throws RagszamException
   */
  public RagszamType getRagszamTypeByRagszamStr(String ragszam) throws RagszamException {
    if (ragszam == null) {
      throw new RagszamException(RagszamException.ErrorCode.FORMAT,
        "A ragszám nem lehet üres!");
    }
    // Spaces are stripped only for pattern matching, so the masked form RR 12345678 5 HU and the
    // compact form RR123456785HU both resolve to RR.
    String r = ragszam.replace(" ", "");
    // Used only for the error text: the first type whose code prefixes the raw input supplies its
    // example. An input with an unknown prefix gets the fixed text instead.
    RagszamType example = ragszamTypeList.stream()
      .filter(rt -> ragszam.startsWith(rt.getCode()))
      .findFirst()
      .orElse(null);
    // Every regex is anchored, so only a whole-string match selects a type; the first match in
    // list order wins.
    RagszamType ragszamType = ragszamTypeList.stream()
      .filter(rt -> rt.getPattern().matcher(r).matches())
      .findFirst()
      .orElseThrow(() ->
        new RagszamException(RagszamException.ErrorCode.FORMAT,
          String.format("Hibás ragszám: '%s'. Példa: '%s'. ",
            ragszam, example != null ? example.getExample() : "Nem létező típus!")));

    log.debug("{} -> {}", ragszam, ragszamType);
    return ragszamType;
  }

  /**
   * getRagszamType
   *
   * @param request GetRagszamTypeReq
   * @return RagszamType
   */
  public RagszamType getRagszamType(GetRagszamTypeReq request) throws RagszamException {
    return getRagszamType(request.getKuldemeny().getTipus(), request.getKuldemeny().getHely(), request.getKuldemeny().getSzolgaltatasokAsString());
  }

  /**
   * @param tipus
   * @param hely
   * @param szolgaltatasok
   */
  public RagszamType getRagszamType(String tipus, String hely, String szolgaltatasok) throws RagszamException {
    if (StringUtils.isBlank(tipus)) {
      throw new RagszamException(RagszamException.ErrorCode.OTHER,
        "Ragszám megadásakor a tipus nem lehet üres!");
    }
    if (StringUtils.isBlank(hely)) {
      throw new RagszamException(RagszamException.ErrorCode.OTHER,
        "Ragszám megadásakor a hely nem lehet üres!");
    }

    // A null service list becomes empty, so the contains checks below cannot throw.
    if (szolgaltatasok == null)
      szolgaltatasok = "";

    // For non-csomag letters where isBelfoldi fails, the rule is: VV if isErteknyilvanitott holds;
    // otherwise, when isVamkotelesLevel holds, RR if isAjanlott and UA if not; and RR for every
    // other case. This branch always returns a type.
    if (!pu.isCsomag(tipus)) {
      if (!pu.isBelfoldi(hely)) {
        // Külföldi levél:
        if (pu.isErteknyilvanitott(szolgaltatasok))
          return getRagszamTypeByCode("VV"); // értéklevél;
        if (pu.isVamkotelesLevel(tipus)) {
          // vámköteles tartalom;
          if (pu.isAjanlott(szolgaltatasok))
            return getRagszamTypeByCode("RR"); // ajánlott;
          else
            return getRagszamTypeByCode("UA");
        } else
          return getRagszamTypeByCode("RR");
      } else {
        // Belföldi levél:
        if (pu.isErteknyilvanitott(szolgaltatasok))
          return getRagszamTypeByCode("EL"); // értéklevél;
        // For belföldi letters the checks run in the order EL, KA, RL. A letter matching none of
        // them leaves the if chain and reaches the exception at the end.
        if (pu.isKozonsegesAzonositott(tipus))
          return getRagszamTypeByCode("KA"); // azonosított;
        if (pu.isNyilvantartott(tipus, szolgaltatasok))
          return getRagszamTypeByCode("RL"); // ajánlott;
      }
    } else {

      // A_177_MPC is compared for equality, while the other csomag types are compared by
      // substring, so any tipus containing MPL_UCSG or one of the constants matches. Both
      // A_121_CSG and A_122_ECS give CC.
      if (PostalUtils.Tipusok.A_177_MPC.equals(tipus)) {
        return getRagszamTypeByCode("PC"); // MPL Postacsomag;
      } else if (tipus.contains("MPL_UCSG")) {
        // The KP service is checked before the BANK one, so a list containing both yields PK.
        if (szolgaltatasok.contains("MPL_UZLETI_CS_UVT_KP"))
          return getRagszamTypeByCode("PK");
        else if (szolgaltatasok.contains("MPL_UZLETI_CS_UVT_BANK"))
          return getRagszamTypeByCode("PB");
        else
          return getRagszamTypeByCode("PN");
      } else if (tipus.contains(PostalUtils.Tipusok.A_121_CSG)) {
        return getRagszamTypeByCode("CC");
      } else if (tipus.contains(PostalUtils.Tipusok.A_122_ECS)) {
        return getRagszamTypeByCode("CC");
      } else if (tipus.contains(PostalUtils.Tipusok.A_123_EUP)) {
        return getRagszamTypeByCode("CP");
      }
    }

    // Reached by belföldi letters that none of the three checks accepts, and by csomag types that
    // match no branch.
    throw new RagszamException(RagszamException.ErrorCode.FORMAT,
      String.format("A szükséges ragszám típusa nem állapítható meg! tipus: %s, hely: %s, szolgaltatasok: %s", tipus, hely, szolgaltatasok));
  }



  /**
   * getLastUsedSorszam
   *
   * @param ragszam Ragszam
   * @return Integer
   */
  public Integer getLastUsedSorszam(Ragszam ragszam) {
    // Returns the stored counter for the ragszam's key, or the ragszam's own sorszam when no row
    // exists. The ragszam must already have its key name set, and a non-numeric stored value makes
    // parseInt throw NumberFormatException.
    SettingsSearchReq request = new SettingsSearchReq();
    request.setKeyName(ragszam.getKeyName());
    SettingsModel settingsModel = daoSettingsService.search(request).stream()
      .findFirst().orElse(null);
    return settingsModel != null
      ? Integer.parseInt(settingsModel.getKeyValue())
      : ragszam.getSorszam();
  }

  /**
   * A megadott ragszámból kiolvassa a típust és a sorszámot, majd ezekkel felülírja az utolsóként használt ragszámot jelölő rekordot.
   *
   * @param ragszam A megadott ragszám, amelyet felhasználtak.
   * @throws DaoException      .
   * @throws RagszamException
   */
  public Ragszam setLastUsedRagszam(Ragszam ragszam) throws DaoException, RagszamException {
    // Refuses a ragszam that is already recorded when reuse checking is on. With checking off,
    // isRagszamUsed returns false and any value can be stored.
    if (isRagszamUsed(ragszam.getAsString(), null)) {
      throw new RagszamException(RagszamException.ErrorCode.SORSZAM_RECURSIVE,
        String.format("A(z) %s ragszám a mai napon már felhasználásra került.", ragszam.getAsString()));
    }

    SettingsSearchReq request = new SettingsSearchReq();
    request.setKeyName(ragszam.getKeyName());
    SettingsModel settingsModel = daoSettingsService.search(request).stream()
      .findFirst().orElse(null);

    // Acts as an upsert: the first store for a key inserts a row and later ones overwrite its
    // value. Because nothing compares old and new values, the stored counter can move backwards as
    // well as forwards.
    if (settingsModel == null) {
      settingsModel = new SettingsModel();
      settingsModel.setKeyName(ragszam.getKeyName());
      settingsModel.setKeyValue(ragszam.getSorszam().toString());
      daoSettingsService.insert(settingsModel);
    } else {
      settingsModel.setKeyValue(ragszam.getSorszam().toString());
      daoSettingsService.update(settingsModel);
    }
    return ragszam;
  }

  /**
   * Visszaadja a tárolt sorszámból képzett ragszámot, az adott generációs mód alapján.
   *
   * @return
   */
  public Ragszam getRagszam(GetRagszamReq request) throws DaoException, RagszamException {

    // The mode must be in place before getKeyName runs inside the try block; the finally clause
    // removes it on every exit.
    getContext().setGenerationMode(request.getGenerationMode());

    Ragszam ragszam = null;
    try {
      SettingsSearchReq searchReq = new SettingsSearchReq();
      String keyName = getKeyName(request.getTypeCode());
      searchReq.setKeyName(keyName);
      SettingsModel settingsModel = daoSettingsService.search(searchReq).stream()
        .findFirst().orElse(null);

      if (settingsModel == null) {
        throw new RagszamException(RagszamException.ErrorCode.SORSZAM,
          "Nincs tárolt sorszám. Kezdő ragszám/sorszám megadása szükséges.");
      }

      // The stored value goes to createRagszam without being incremented here. For example, a
      // stored 42 gives sorszam 42, while 0 or -3 is raised to 1 by the next check.
      int sorszam = Integer.parseInt(settingsModel.getKeyValue());

      if (sorszam < 1) {
        sorszam = 1;
      }

      //-----------------------------------
      // Ragszám létrehozása
      //-----------------------------------
      ragszam = createRagszam(sorszam, getRagszamTypeByCode(request.getTypeCode()), request.getPostaIrsz(),
        request.getCsomagUgyfelkod(), request.getCimzettIrsz(), request.getSzallitmanyAzonosito(), request.getArufizetesOsszege());

      ragszam.getAsString();

    } finally {
      threadLocal.remove();
    }

    return ragszam;
  }

  /**
   * Létrehozza a ragszámot a kérésben megadott sorszámból, az adott generációs mód alapján.
   *
   * @return
   */
  public Ragszam getRagszamFromSorszam(GetRagszamReq request) throws DaoException, RagszamException {

    // Unlike getRagszam, no stored counter is read: the request's own sorszam goes straight to
    // createRagszam, which still builds the key name and validates the value.
    getContext().setGenerationMode(request.getGenerationMode());

    Ragszam ragszam = null;
    try {
      RagszamType ragszamType = getRagszamTypeByCode(request.getTypeCode());

      //-----------------------------------
      // Ragszám létrehozása
      //-----------------------------------

      ragszam = createRagszam(request.getSorszam(), ragszamType, request.getPostaIrsz(),
        request.getCsomagUgyfelkod(), request.getCimzettIrsz(), request.getSzallitmanyAzonosito(),
        request.getArufizetesOsszege());

    } finally {
      threadLocal.remove();
    }

    return ragszam;
  }


  /**
   * Beállítja az utolsó felhasznált ragszámot, az adott generációs mód alapján.
   *
   * @param request
   * @return
   */
  public Ragszam setLastUsedRagszam(SetLastUsedRagszamReq request) throws RagszamException, DaoException {
    // The mode is set first so that createRagszam builds the key for the requested scope. The
    // context is removed on success and on RagszamException.
    getContext().setGenerationMode(request.getGenerationMode());

    try {
      isValid(request.getRagszam());
      Ragszam ragszam = createRagszam(request.getRagszam());
      setLastUsedRagszam(ragszam);
      threadLocal.remove();
      return ragszam;
    } catch (RagszamException e) {
      threadLocal.remove();
      throw e;
    }
  }

  /**
   * Ellenőrzi a tárolt sorszámot, majd eggyel növeli és a növelt sorszámot állítja be a ragszámon.
   *
   * @param ragszam
   * @return
   */
  @Transactional
  public Ragszam incRagszam(Ragszam ragszam) throws Exception {
    // Reads the current counter for the key, using 1 when no row exists, and validates that value.
    // incInt then adds 1 in the settings table, and the result becomes the sorszam; for example, a
    // stored 41 is checked and 42 is returned. @Transactional keeps the read and the increment in
    // one transaction.
    SettingsModel storedValueModel = daoSettingsService.findByKey(ragszam.getKeyName(), true);
    if (storedValueModel != null) {
      ragszam.setSorszam(Integer.parseInt(storedValueModel.getKeyValue()));
    } else {
      ragszam.setSorszam(1);
    }

    // Validation
    ragszam.validateSorszam();

    SettingsModel settingsModel = daoSettingsService.incInt(ragszam.getKeyName(), 1);
    ragszam.setSorszam(Integer.valueOf(settingsModel.getKeyValue()));

    return ragszam;
  }

  /**
   * getKeyName
   *
   * @param typeCode
   * @return
   */
  private String getKeyName(String typeCode) throws DaoException {
    String appName = "WinPA";
    String telephelyId = this.telephelyId.toString();
    // The user id is fetched in every mode, so even CENTRAL keys need a current user.
    String userId = securityService.getCurrentUserId().toString();
    String keyName = "";
    String keyPattern;

    // With no mode in the context, CENTRAL is stored there and used, so later calls on this thread
    // see CENTRAL until the context is removed.
    if (getContext().getGenerationMode() == null) {
      getContext().setGenerationMode(GenerationMode.CENTRAL);
    }

    // Example: CENTRAL with code RL gives WinPA.ragszam.RL.1, and USER with user id 7 gives
    // WinPA.ragszam.RL.1.7.
    switch (getContext().getGenerationMode()) {
      case CENTRAL: // Középpontos generálás telephelynként
        keyPattern = "%s.ragszam.%s.%s"; // WinPA.ragszam.CC.1
        keyName = String.format(keyPattern, appName, typeCode, telephelyId);
        break;
      case COMPUTER: // Számítógép alapú generálás
        // TODO - Számítógép azonosító szükséges, pl.: hardverből képzett egyedi kód
        throw new InvalidParameterException("Not implemented yet!");
      case USER: // Felhasználó alapú generálás
        keyPattern = "%s.ragszam.%s.%s.%s"; // WinPA.ragszam.CC.1.1
        keyName = String.format(keyPattern, appName, typeCode, telephelyId, userId);
        break;
    }

    return keyName;
  }

  private void savePngImage(File output, BufferedImage gridImage) throws IOException {
    // Deletes any existing file first, then writes with the first PNG writer whose default
    // metadata is writable and supports the standard format. If no writer qualifies, nothing is
    // written and the file stays absent.
    output.delete();

    final String formatName = "png";

    for (Iterator<ImageWriter> iw = ImageIO.getImageWritersByFormatName(formatName); iw.hasNext(); ) {
      ImageWriter writer = iw.next();
      ImageWriteParam writeParam = writer.getDefaultWriteParam();
      // The metadata template is based on TYPE_INT_RGB, not on gridImage's own type.
      ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB);
      IIOMetadata metadata = writer.getDefaultImageMetadata(typeSpecifier, writeParam);
      if (metadata.isReadOnly() || !metadata.isStandardMetadataFormatSupported()) {
        continue;
      }

      setDPI(metadata);

      final ImageOutputStream stream = ImageIO.createImageOutputStream(output);
      try {
        writer.setOutput(stream);
        writer.write(metadata, new IIOImage(gridImage, null, metadata), writeParam);
      } finally {
        stream.close();
      }
      // Stops after the first successful write.
      break;
    }
  }

  private void setDPI(IIOMetadata metadata) throws IIOInvalidTreeException {

    // dots per inch
    Integer DPI = 600;
    // 600 is divided by 25.4 in float arithmetic and widened to double, giving roughly 23.622; the
    // same value goes into both pixel-size nodes.
    double dotsPerMilli = DPI / 25.4F;

    IIOMetadataNode horiz = new IIOMetadataNode("HorizontalPixelSize");
    horiz.setAttribute("value", Double.toString(dotsPerMilli));

    IIOMetadataNode vert = new IIOMetadataNode("VerticalPixelSize");
    vert.setAttribute("value", Double.toString(dotsPerMilli));

    IIOMetadataNode dim = new IIOMetadataNode("Dimension");
    dim.appendChild(horiz);
    dim.appendChild(vert);

    IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
    root.appendChild(dim);

    // Merges into the standard javax_imageio_1.0 tree; mergeTree throws IIOInvalidTreeException if
    // the tree is rejected.
    metadata.mergeTree("javax_imageio_1.0", root);
  }

  /**
   * Code128 Ragszám Vonalkód Generálása
   *
   * @param request GenerateRagszamBarcodeReq
   * @return GenerateRagszamBarcodeResp
   */
  public GenerateRagszamBarcodeResp generateBarcode(GenerateRagszamBarcodeReq request) throws Exception {

    GenerateRagszamBarcodeResp response = new GenerateRagszamBarcodeResp();

    ConfigBarcode4J configBarcode4J = new ConfigBarcode4J();
    // The barcode4j configuration is loaded from the classpath on every call, and the entry named
    // ragszám vonalkód is taken from it.
    configBarcode4J.load(this.getClass().getResourceAsStream("/hu/briletix/winpa/ragszam/barcode4j.config.xml"));

    Node barcodeConfigNode = configBarcode4J.getBarcodeConfigNode("ragszám vonalkód");

    // Turns off the text under the bars when the config has this node; the readable form is
    // returned separately as ragszamHumanReadable.
    Node placementNode = configBarcode4J.getNodeByPath(barcodeConfigNode, "code128/human-readable/placement");
    if (placementNode != null) {
      placementNode.setTextContent("none");
    }

    Configuration cfg = ConfigurationUtil.buildConfiguration(barcodeConfigNode);

    BarcodeGenerator gen = BarcodeUtil.getInstance().createBarcodeGenerator(cfg);

    // Set up the canvas provider for grayscale bitmap output
    BitmapCanvasProvider provider = new BitmapCanvasProvider(
      600, 10, true, 0);

    // Generate the barcode
    gen.generateBarcode(provider, request.getRagszam());
    // Signal end of generation
    provider.finish();

    // The canvas above rendered at 600 dpi with image type 10, which is
    // BufferedImage.TYPE_BYTE_GRAY, with antialiasing on and orientation 0. savePngImage also tags
    // the PNG with 600 dpi.
    BufferedImage barcodeImage = provider.getBufferedImage();
    // The image passes through a temp file because savePngImage writes to a File; its bytes are
    // then read back and base64-encoded.
    File outputfile = File.createTempFile("barcode-", ".png");
    savePngImage(outputfile, barcodeImage);

    String imageBase64 = Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(outputfile));
    response.setFormat(Format.PNG);
    response.setImageBase64(imageBase64);

    // Parsing the string again validates it against the type table and supplies the formatted
    // string.
    Ragszam ragszam = createRagszam(request.getRagszam());
    response.setRagszamHumanReadable(ragszam.getFormattedString());

    if (deleteBarcodeImage) {
      outputfile.delete();
    }

    return response;
  }


  /**
   * Resolves the type by regex, lets Ragszam parse the string, attaches the key name for the
   * current mode and validates the sorszam. It needs a current user because getKeyName reads the
   * user id.
   */
  public Ragszam createRagszam(String ragszamStr) throws RagszamException, DaoException {
    Ragszam ragszam = new Ragszam();
    RagszamType ragszamType = getRagszamTypeByRagszamStr(ragszamStr);
    ragszam.setType(ragszamType);
    ragszam.setFromString(ragszamStr);
    ragszam.setKeyName(getKeyName(ragszamType.getCode()));
    ragszam.validateSorszam();
    return ragszam;
  }

  public Ragszam createRagszam(Integer sorszam, RagszamType type,
                               String postaIrsz, String csomagUgyfelkod, String cimzettIrsz,
                               String szallitmanyazonosito, Float arufizetesOsszege
  ) throws DaoException, RagszamException {
    // Builds from parts instead of a string. Validation runs last, after every field has been set.
    Ragszam ragszam = new Ragszam(sorszam, type, postaIrsz);
    ragszam.setKeyName(getKeyName(type.getCode()));
    ragszam.setUgyfelkod(csomagUgyfelkod);
    ragszam.setCimzettIrsz(cimzettIrsz);
    ragszam.setSzallitmanyAzonosito(szallitmanyazonosito);
    ragszam.setArufizetesOsszege(arufizetesOsszege);

    ragszam.validateSorszam();
    return ragszam;
  }

  /**
   * Üres ragszám objektum létrehozása.
   * @return
   */
  public Ragszam createRagszam() {
    return new Ragszam();
  }

  /**
   * Get next ragszámok for every ragszámType
   * @param request
   * @return
   * @throws DaoException
   * @throws RagszamException
   */
  public Response getRagszamok(GetRagszamReq request) throws DaoException, RagszamException {
    // Produces one entry per type, in table order. A RagszamException for a type, such as a
    // missing stored counter, is replaced by a placeholder with sorszam 0 and zero-filled codes,
    // and its message becomes a warning. The call therefore fails only on DaoException or other
    // exceptions.
    getContext().setGenerationMode(request.getGenerationMode());
    List<Ragszam> ragszamok = new ArrayList<>();
    Response response = new Response();
    // The list is attached before it is filled; entries added later are visible through the same
    // reference.
    response.setObject(ragszamok);

    try {
      for (RagszamType ragszamType: ragszamTypeList) {
        // The caller's request is modified: after the loop its typeCode is CP, the last type in
        // the table.
        request.setTypeCode(ragszamType.getCode());
        try {
          ragszamok.add(getRagszam(request));
        } catch (RagszamException e) {
          ragszamok.add(
           new Ragszam()
             .setType(getRagszamTypeByCode(ragszamType.getCode()))
             .setSorszam(0)
             .setPostaIrsz("0000")
             .setUgyfelkod("000")
             .setCimzettIrsz("0000")
          );
          response.getWarnings().add(e.getMessage());
        }
      }
    } finally {
      threadLocal.remove();
    }

    return response;
  }

  /**
   * Megvizsgálja, hogy a ragszám felhasználásra került-e már.
   *
   * @param ragszam
   * @param id
   * @return
   */
  public boolean isRagszamUsed(String ragszam, Integer id) {
    // id is passed through to the mapper unchanged; a count above zero means the ragszam is used.
    if (getRagszamReuseChecking()) {
      return frankingMapper.checkRagszamUsage(ragszam, id) > 0;
    }
    return false;
  }

  public boolean getRagszamReuseChecking() {
    // Reuse checking defaults to true when the WebClient.Config setting is missing.
    SettingsModel setting = daoSettingsService.findByKey("WebClient.Config");
    if (setting == null) {
      return true;
    }

    String jsonStr = setting.getKeyValue();
    // The value is read with a regex rather than a JSON parser, and because . excludes line breaks
    // the text must be on one line. For example, {"ragszam":{"reuseChecking":false}} matches, and
    // the replaceAll below leaves just false; text that does not match yields true.
    if (!jsonStr.matches(".*?ragszam\":.*?\\{.*?\"reuseChecking\":\\W*(true|false).*")) {
      return true;
    }

    return Boolean.parseBoolean(
      jsonStr.replaceAll(".*?ragszam\":.*?\\{.*?\"reuseChecking\":\\W*(true|false).*", "$1"));
  }

  /**
   * Sets the mode for the current thread only. It stays until threadLocal.remove() runs in one of
   * the request-based methods.
   */
  public void setGenerationMode(GenerationMode generationMode) {
    getContext().setGenerationMode(generationMode);
  }

  /**
   * Thread context, stores threadLocal variables
   */
  @Data
  private class ThreadContext {
    /**
     * Null until set; getKeyName treats null as CENTRAL.
     */
    GenerationMode generationMode;
  }

  /**
   * Optional Spring auto constructor
   *
   * @param pu
   * @param daoSettingsService
   * @param securityService
   * @param frankingMapper
   */
  public RagszamService(final PostalUtils pu, final DaoSettingsService daoSettingsService,
                        final SecurityService securityService, final FrankingMapper frankingMapper) {
    // Spring injects through this only constructor; init runs after construction, once the
    // dependencies are set.
    this.pu = pu;
    this.daoSettingsService = daoSettingsService;
    this.securityService = securityService;
    this.frankingMapper = frankingMapper;
  }
}
