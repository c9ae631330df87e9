/*
 * Stores and checks franking records (single postal items or batches) on top of the generic
 * CrudService, adding import, validation and customs and partner rewrites. A file import runs
 * through importFrankingInsertAll: each row resolves or creates a partner, is mapped to a
 * FrankingModel, and goes through insert(FrankingModel). Both insert paths and update end in
 * applyBusinessLogic before the base class writes the row, so every saved item gets the same
 * return-mode default, filing date and ragszam type and uniqueness checks. The request-based
 * insert also validates the ragszam format, can assign the next filing number and defaults the
 * country code. The query methods delegate straight to FrankingMapper.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.BulkUpdateFrankingReq;
import hu.briletix.winpa.messages.dao.BulkUpdateFrankingResp;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.messages.dao.FrankingTomegesSearchReq;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingMapper;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjSearchReq;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelDto;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionKivetel;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamType;
import hu.briletix.winpa.service.iktatoszam.Iktatoszam;
import hu.briletix.winpa.service.iktatoszam.IktatoszamService;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoFrankingService extends CrudService<FrankingModel, FrankingSearchReq> {

  private static final Logger log = LoggerFactory.getLogger(DaoFrankingService.class);

  /**
   * Key looked up in the insert request's params; the value is cast to String and parsed with
   * Boolean.valueOf, so only "true" in any letter case turns automatic filing-number generation
   * on.
   */
  private static final String REQUEST_PARAM_AUTOMATIKUS_IKTATOSZAM_GENERALAS = "automatikusIktatoszamGeneralas";

  /**
   * Same mapper instance handed to the base class in the constructor, kept here for the
   * franking-specific queries the base class does not offer.
   */
  FrankingMapper mapper;

  @Autowired
  PtmService ptmService;

  @Autowired
  DaoFeladojegyzekekService daoFeladojegyzekekService;

  @Autowired
  DaoPartnerService daoPartnerService;

  @Autowired
  DaoVamaruCn23Service daoVamaruCn23Service;

  @Autowired
  DaoVamadatService daoVamadatService;

  @Autowired
  DaoVamaruDokumentumService daoVamaruDokumentumService;

  @Autowired
  DaoUserService daoUserService;

  @Autowired
  IktatoszamService iktatoszamService;

  @Autowired
  DaoSettingsService daoSettingsService;

  @Autowired
  PostalUtils pu;

  @Autowired
  RagszamService ragszamService;

  public DaoFrankingService(FrankingMapper mapper) {
    super(mapper);
    this.mapper = mapper;
  }

  /**
   * Inserts every row in list order and returns the id of the last inserted record, or 0 for an
   * empty list; the first failing row stops the loop, and rows inserted before it are not undone
   * by this method.
   */
  public Integer importFrankingInsertAll(Integer idUser, List<ImportLevelDto> importLevelDtos, Integer makIdFile) throws Exception {
    log.debug("Import to franking. Insert all method.");
    log.debug("User id: {} | ImportLevelDto array size: {} | MakIdFile: {}", idUser, importLevelDtos.size(), makIdFile);
    // The user is checked before any row is touched, so an unknown id inserts nothing.
    if (daoUserService.findById(idUser) == null) {
      throw new Exception(String.format("Nem létező user id: %d", idUser));
    }
    Integer insertedFrankingId = 0;
    try {
      for (ImportLevelDto importLevelDto : importLevelDtos) {
        FrankingModel frankingModel = mapImportLevelDtoToFrankingModel(importLevelDto, makIdFile);
        frankingModel.setSource(FrankingModel.SOURCE_IMPORT_FILE);
        // Goes through insert(FrankingModel), so each row passes applyBusinessLogic but not the
        // ragszam format check or country default of the request-based insert.
        insertedFrankingId = insert(frankingModel);
        log.debug("Inserted frankingModel: {}", frankingModel);
      }
      return insertedFrankingId;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw ex;
    }
  }

  /**
   * Returns the partner that daoPartnerService.checkPartner matches for the row's name and address
   * data; when none matches, the freshly built partner is stamped with the current time and
   * inserted.
   */
  private PartnerModel checkPartnerAndGetPartner(ImportLevelDto importLevelDto) throws Exception {
    PartnerModel partnerModel = getPartnerModelFromImportLevelDto(importLevelDto);
    PartnerModel checkedPartnerModel = daoPartnerService.checkPartner(partnerModel);
    if (checkedPartnerModel != null) {
      log.debug("Partner already exists");
      return checkedPartnerModel;
    } else {
      log.debug("Partner does not exist");
      partnerModel.setFelvetel(new Date());
      daoPartnerService.insert(partnerModel);
      log.debug("Inserted new partnerModel: {}", partnerModel);
      return partnerModel;
    }
  }

  /**
   * Builds an unsaved partner from the row; kozelebbiCim takes kozteruletNeve when it is non-empty
   * and otherwise falls back to cim, e.g. kozteruletNeve "" with cim "Fő utca 1" gives "Fő utca
   * 1". The ISO country code is copied while the separate orszagkod is set to null.
   */
  private PartnerModel getPartnerModelFromImportLevelDto(ImportLevelDto importLevelDto) throws Exception {
    PartnerModel partnerModel = new PartnerModel();
    partnerModel.setNev(importLevelDto.getNev());
    partnerModel.setTelepules(importLevelDto.getTelepules());
    partnerModel.setIrsz(importLevelDto.getIrsz());
    if (importLevelDto.getKozteruletNeve() != null && !importLevelDto.getKozteruletNeve().isEmpty()) {
      partnerModel.setKozelebbiCim(importLevelDto.getKozteruletNeve());
    } else {
      partnerModel.setKozelebbiCim(importLevelDto.getCim());
    }
    partnerModel.setKozteruletJelleg(importLevelDto.getKozteruletJelleg());
    partnerModel.setHazszam(importLevelDto.getHazszam());
    partnerModel.setEpulet(importLevelDto.getEpulet());
    partnerModel.setLepcsohaz(importLevelDto.getLepcsohaz());
    partnerModel.setEmelet(importLevelDto.getEmelet());
    partnerModel.setAjto(importLevelDto.getAjto());
    partnerModel.setPostafiok(importLevelDto.getPostafiok());
    partnerModel.setCimId(importLevelDto.getCimId());
    partnerModel.setAdoazonosito(importLevelDto.getAdoazon());
    partnerModel.setPartnerkod(importLevelDto.getPKod_1());
    partnerModel.setOrszagIsoKod(importLevelDto.getOrszagKod());
    partnerModel.setOrszagkod(null);
    return partnerModel;
  }

  private FrankingModel mapImportLevelDtoToFrankingModel(ImportLevelDto importLevelDto, Integer makIdFile)
      throws Exception {
    log.debug("Import level dto: {} ", importLevelDto);

    // The partner is resolved, and possibly inserted, before the cost-centre check below, so a row
    // rejected for a missing cost centre can still leave a new partner behind.
    PartnerModel partnerModel = checkPartnerAndGetPartner(importLevelDto);

    FrankingModel frankingModel = new FrankingModel();
    if (StringUtils.isBlank(importLevelDto.getKoltseghelyKod())) {
      throw new Exception("Hiányzó adat: Költséghely azonosító. A küldemények mentése a kiválasztott költséghelyre nem lehetséges." +
          "K\u00e9rem, hogy adja meg a csv-ben a k\u00f6lts\u00e9ghely k\u00f3dj\u00e1t a megfelel\u0151 oszlopban " +
          "vagy a http k\u00e9r\u00e9sben a k\u00f6lts\u00e9ghely id-j\u00e9t.");
    }
    // The cost-centre code must be numeric; a value such as "K12" makes Integer.valueOf throw
    // NumberFormatException, which aborts the whole import.
    frankingModel.setDepartment(Integer.valueOf(importLevelDto.getKoltseghelyKod()));
    frankingModel.setPartner(partnerModel.getId());
    frankingModel.setPartnerModel(partnerModel);
    // Imported items start as not finalized and carry a piece count of 1, so the batch rule in
    // applyBusinessLogic that forbids "nyilvántartott" items with more than one piece cannot fire
    // on import.
    frankingModel.setImportAllapot(FrankingModel.IMPORT_ALLAPOT_NEM_VEGLEGESITETT);
    frankingModel.setDarabszam(1);
    LocalDateTime frankingDate = LocalDateTime.of(LocalDate.now(), LocalTime.now());
    frankingModel.setFrankingdate(Timestamp.valueOf(frankingDate));
    frankingModel.setFrankingtime(PostalUtils.generateWinPAFrankingTime());
    frankingModel.setOrszagKod(importLevelDto.getOrszagKod());
    frankingModel.setIktato(importLevelDto.getIktatoszam());
    frankingModel.setRagszam(importLevelDto.getRagszam());
    frankingModel.setSzolg(importLevelDto.getSzolgaltatasok());
    frankingModel.setHely(importLevelDto.getRendeltetesiHely());
    frankingModel.setTipus(importLevelDto.getKuldemenyTipus());
    frankingModel.setSuly(importLevelDto.getSuly());
    frankingModel.setUgyfelazonosito(importLevelDto.getUgyfelazonosito());
    // Enum-like return-mode and barcode-type values are stored as their string form, with null
    // kept as null.
    String tvMod = (importLevelDto.getTvMod() != null) ? importLevelDto.getTvMod().toString() : null;
    frankingModel.setTvMod(tvMod);
    frankingModel.setTvSajatJelzes(importLevelDto.getTvSajatJelzes());
    frankingModel.setTvVonalkod(importLevelDto.getTvVonalkod());
    String vonalkodTipusa = (importLevelDto.getTvVonalkodTipusa() != null) ? importLevelDto.getTvVonalkodTipusa().toString()
        : null;
    frankingModel.setTvVonalkodTipus(vonalkodTipusa);
    frankingModel.setTvHivIratszam(importLevelDto.getTvHivIratSzama());
    frankingModel.setTvHivIratFajta(importLevelDto.getTvHivIratFajta());
    frankingModel.setTvHivIratErtesito(importLevelDto.getTvHivErtesito());
    // intValue drops any fractional part of the declared value and cash-on-delivery amount; null
    // stays null.
    Integer erteknyilvanitasOsszeg = (importLevelDto.getErtekny() != null) ? importLevelDto.getErtekny().intValue()
        : null;
    frankingModel.setErteknyilvanitas(erteknyilvanitasOsszeg);
    Integer utanvetErtek = (importLevelDto.getUvErtek() != null) ? importLevelDto.getUvErtek().intValue()
        : null;
    frankingModel.setUtanvetertek(utanvetErtek);
    frankingModel.setIktTitle(importLevelDto.getTargy());
    frankingModel.setIktNote(importLevelDto.getMegjegyzes());
    frankingModel.setIktFeladoIktszam(importLevelDto.getFeladoIktszam());
    frankingModel.setMakIdFile(makIdFile);
    frankingModel.setFelvetel(new Date());
    // New imported items belong to no portfolio and no feladójegyzék and are recorded as outgoing.
    frankingModel.setIdPortfolio(null);
    frankingModel.setIdFeladojegyzek(null);
    frankingModel.setIktDirection(FrankingModel.IKT_DIRECTION_KIMENO);
    frankingModel.setSource(FrankingModel.SOURCE_IMPORT_FILE);
    return frankingModel;
  }

  /**
   * Passes the given ragszam as the ragszamStart criterion together with a period starting exactly
   * one year before now, then returns the mapper's search result.
   */
  public List<FrankingModel> selectByRagszamWithinAYear(String s_ragszam) {
    final LocalDateTime periodStart = LocalDateTime.now().minusYears(1);
    final FrankingSearchReq request = new FrankingSearchReq();
    request.setRagszamStart(s_ragszam);
    request.setPeriodStart(periodStart);

    return mapper.search(request);
  }

  @Override
  public FrankingModel findById(Integer id) {
    return mapper.findById(id);
  }
  public List<FrankingModel> selectByIds (List<Integer> idList) {
    return mapper.selectByIds(idList);
  }

  public List<FrankingModel> efjNyilvantartott(final EfjSearchReq r) {
    return mapper.efjNyilvantartott(r);
  }

  public List<FrankingModel> efjKozonseges(final EfjSearchReq r) {
    return mapper.efjKozonseges(r);
  }

  public List<FrankingModel> efjKozonsegesOsszes(final EfjSearchReq r) {
    return mapper.efjKozonsegesOsszes(r);
  }

  /**
   * Each result row comes back as a map of column name to value rather than as a model.
   */
  public List<HashMap<String, Object>> levelOsszevontDarabszamok(final FrankingTomegesSearchReq r) {
    return mapper.levelOsszevontDarabszamok(r);
  }

  public List<FrankingModel> tomegesDijazasuKuldemenyek(final FrankingTomegesSearchReq r) {
    return mapper.tomegesDijazasuKuldemenyek(r);
  }

  /**
   * Always throws; bulk updates are not handled by this service and the message points callers to
   * kuldemeny.bulkUpdate.
   */
  public BulkUpdateFrankingResp bulkUpdate(BulkUpdateFrankingReq request)
      throws ExceptionKivetel, ExceptionSzolgaltatas, Exception {
    throw new Exception("Use kuldemeny.bulkUpdate.");
  }

  @Override
  public FrankingModel update(FrankingModel model) throws DaoException {
    // Items attached to a feladójegyzék can only be changed while the list exists and has no
    // lezaras value; items with no list skip this check.
    if (model.getIdFeladojegyzek() != null) {
      FeladojegyzekekModel feladojegyzek = daoFeladojegyzekekService.findById(model.getIdFeladojegyzek());
      if (feladojegyzek == null) {
        throw new DaoException(
            String.format("A megadott id-vel (%d) nem létezik feladójegyzék!", model.getIdFeladojegyzek()));
      }
      if (feladojegyzek.getLezaras() != null) {
        throw new DaoException(
            "Lezárt jegyzékben lévő tételt nem lehet módosítani!");
      }
    }

    applyBusinessLogic(model);
    return super.update(model);
  }

  /**
   * This replaces the customs data wholesale: CN23, vámadat and document rows for the item are
   * deleted first, then recreated from the model as new rows (the ids a loaded model carries are
   * cleared). getVamaruCn23Model must be non-null. A
   * DaoException inside the lambdas surfaces as RuntimeException, because forEach cannot throw
   * checked exceptions.
   */
  public void updateVamaru(FrankingModel frankingModel) throws DaoException {
    Integer idFranking = frankingModel.getId();
    // All three customs tables are cleared before any insert, and nothing here restores the
    // deleted rows if a later insert fails.
    daoVamaruCn23Service.deleteByIdFranking(idFranking);
    daoVamadatService.deleteByIdFranking(idFranking);
    daoVamaruDokumentumService.deleteByIdFranking(idFranking);
    frankingModel.getVamaruCn23Model().setIdFranking(idFranking);
    frankingModel.getVamaruCn23Model().setId(null);
    daoVamaruCn23Service.insert(frankingModel.getVamaruCn23Model());
    frankingModel.getVamaruVamadatokList().forEach(vamadat -> {
      vamadat.setIdFranking(frankingModel.getId());
      vamadat.setId(null);
      try {
        daoVamadatService.insert(vamadat);
      } catch (DaoException e) {
        throw new RuntimeException(e);
      }
    });
    frankingModel.getVamaruDokumentumokList().forEach(dokumentum -> {
      dokumentum.setIdFranking(idFranking);
      dokumentum.setId(null);
      try {
        daoVamaruDokumentumService.insert(dokumentum);
      } catch (DaoException e) {
        throw new RuntimeException(e);
      }
    });
  }

  /**
   * Replaces the partner row by deleting it and inserting the model again with its id cleared,
   * then points the franking model at that partner's id. Only the in-memory franking model is
   * changed, so the franking row is saved only by a later update.
   */
  public void updatePartner(FrankingModel frankingModel) throws DaoException {
    PartnerModel partnerModel = frankingModel.getPartnerModel();
    daoPartnerService.deleteById(partnerModel.getId());
    partnerModel.setId(null);
    daoPartnerService.insert(partnerModel);
    frankingModel.setPartnerModel(partnerModel);
    frankingModel.setPartner(partnerModel.getId());
  }

  @Override
  public Integer insert(DaoInsertUpdateReq<FrankingModel> request) throws DaoException {
    FrankingModel model = request.getModel();
    try {
      // A blank ragszam skips the format check; a RagszamException is wrapped as DaoException with
      // the original cause kept.
      if(StringUtils.isNotBlank(model.getRagszam())) {
        ragszamService.isValid(model.getRagszam());
      }
    } catch (RagszamException e) {
      throw new DaoException(e.getMessage(), e);
    }

    // Numbers are only assigned for single items: for example, params with
    // automatikusIktatoszamGeneralas "true" and darabszam 1 get year, main number, sub-number,
    // save date and the formatted iktató string, while darabszam 3 gets none.
    if (request.getParams() != null && Boolean.TRUE.equals(Boolean.valueOf((String)request.getParams().get(REQUEST_PARAM_AUTOMATIKUS_IKTATOSZAM_GENERALAS)))
        && model.getDarabszam() == 1) {

      Iktatoszam iktatoszam = iktatoszamService.getNextFoszam();
      model.setIktEv(iktatoszam.getEv());
      model.setIktSorszam(iktatoszam.getFoszam());
      model.setIktAlszam(iktatoszam.getAlszam());
      model.setIktSavedate(new Date());
      model.setIktato(iktatoszam.toString());
    }

    // Only this insert path defaults a missing country code to "HU"; insert(FrankingModel) leaves
    // it as given.
    if(model.getOrszagKod() == null) model.setOrszagKod("HU");

    applyBusinessLogic(model);
    return super.insert(request);
  }

  @Override
  public Integer insert(FrankingModel model) throws DaoException {
    applyBusinessLogic(model);
    return super.insert(model);
  }

  /**
   * Changes the model before it is validated: it may fill in the return mode and the filing date,
   * then rejects batched registered items and ragszam type mismatches or reuse with DaoException.
   */
  public void applyBusinessLogic(FrankingModel model) throws DaoException {
    // The default return mode is applied only to non-parcel domestic items with a tértivevény
    // service and a blank tvMod; an explicitly given mode is kept.
    if (!pu.isCsomag(model.getTipus()) && pu.isBelfoldi(model.getHely()) && pu.isTertis(model.getSzolg())
        && StringUtils.isBlank(model.getTvMod())) {
      model.setTvMod(getDefaultTvMod());
    }

    // A missing filing date becomes the current time, so every saved record has one.
    if(model.getIktDatum() == null) {
      model.setIktDatum(new Date());
    }

    if (model.getDarabszam() > 1 && pu.isNyilvantartott(model.getTipus(), model.getSzolg())) {
      throw new DaoException("Kötegelt küldemény típusa/szolgáltatása nem lehet \"nyilvántartott\"");
    }

    // For ragszam-bearing items, the type required by item type, destination and services must
    // have the same code as the type read from the ragszam itself.
    if (pu.isRagszamos(model.getTipus(), model.getSzolg())) {

      if (StringUtils.isNotBlank(model.getRagszam())) { // checking ragszam type
        try {
          RagszamType rsTypeByModel = ragszamService.getRagszamType(model.getTipus(), model.getHely(), model.getSzolg());
          RagszamType rsTypeByRagszam = ragszamService.getRagszamTypeByRagszamStr(model.getRagszam());
          if (!rsTypeByModel.getCode().equals(rsTypeByRagszam.getCode())) {
            throw new DaoException(String.format("A megadott ragszám típusa (%s) nem egyezik a " +
                    "küldeményhez szükséges típussal: %s.", rsTypeByRagszam.getCode(), rsTypeByModel.getCode()));
          }
        } catch (RagszamException e) {
          throw new DaoException(e.getMessage());
        }
      }

      { // checking ragszam uniqueness
        // The uniqueness check runs even when the ragszam is blank; the model's own id is passed
        // along with the ragszam, and on a first insert that id may be null.
        if (ragszamService.isRagszamUsed(model.getRagszam(), model.getId())) {
          throw new DaoException(String.format("A(z) %s ragszám a mai napon már felhasználásra került.", model.getRagszam()));
        }
      }
    }
  }

  /**
   * Reads the "WebClient.Config" setting and pulls the single digit after visszakuldesModja":" out
   * of it, e.g. {"visszakuldesModja":"3"} gives "3". With no setting, or when the pattern does not
   * match, replaceAll leaves a longer string and the result is "2".
   */
  public String getDefaultTvMod() {
    String tvMod;
    SettingsModel setting = daoSettingsService.findByKey("WebClient.Config");
    tvMod = setting==null ? "2" : setting.getKeyValue().replaceAll(".*?visszakuldesModja\":\"(\\d).*", "$1");
    // Because the dot in the pattern does not match line breaks, a config spread over several
    // lines keeps its other lines in tvMod; the length check then turns that result into "2".
    return StringUtils.isBlank(tvMod) || tvMod.length() > 1 ? "2" : tvMod; // nem-jo-jel eseten default
  }

  /**
   * Returns the ids of the items linked to the given feladójegyzék, as selected by the mapper.
   */
  public List<Integer> selectIdsForJegyzek(Integer idJegyzek) {
    return mapper.selectIdsForJegyzek(idJegyzek);
  }
}
