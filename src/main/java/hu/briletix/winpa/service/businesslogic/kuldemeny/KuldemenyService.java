/*
 * Creates, lists, updates and deletes postal shipment items that live in two stores: the
 * import_level staging table and the franking table. Most entry points branch on the request's mod
 * value, "IMPORT" or "FRANKING". Incoming KuldemenyDto objects are turned into persistence models
 * by the two ModelMapper instances that init builds, and are checked by ValidatorService and
 * PtmService before anything is written. An import row keeps selected columns plus a JSON copy of
 * the whole DTO, and reading it back overlays the columns on that JSON. Franking rows are enriched
 * on read with department, portfolio, tracking number (ragszám) and postal status data. bulkUpdate
 * applies one set of postal attributes to many franking rows under a global lock, recalculating
 * fees and tracking numbers item by item.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.messages.dao.DepartSearchReq;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.messages.dao.ImportLevelSearchReq;
import hu.briletix.winpa.model.CommonMapper;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.EmployeeModel;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.ImportLevelModel;
import hu.briletix.winpa.model.Model;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.model.TertikModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.acl.privilege.Privilege;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.service.api.ApiService;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjException;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.IktatasDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.KuldemenyDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.PartnerDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.TertivevenyDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.VamaruCn23ModelDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.VamaruDokumentumModelDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.VamaruDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.dto.VamaruVamadatModelDto;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.BulkUpdateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.CreateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenyDeleteReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenyResp;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.KuldemenySearchReq;
import hu.briletix.winpa.service.businesslogic.kuldemeny.message.UpdateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmException;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionKivetel;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusReq;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.businesslogic.ragszam.GetRagszamReq;
import hu.briletix.winpa.service.businesslogic.ragszam.Ragszam;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamType;
import hu.briletix.winpa.service.businesslogic.validator.ValidatorService;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoEmployeeService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoImportLevelService;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.modelmapper.config.Configuration;
import org.modelmapper.convention.MatchingStrategies;
import org.modelmapper.spi.MatchingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Service;

@Service
public class KuldemenyService {

    private final static Logger log = LoggerFactory.getLogger(KuldemenyService.class);

    /**
     * Matching strategy for the general mapper; STANDARD lets differently shaped property names
     * pair up, unlike the STRICT strategy of strictModelMapper.
     */
    private final static MatchingStrategy MATCHING_STRATEGY_DEFAULT = MatchingStrategies.STANDARD;
    
    @Autowired
    DaoFrankingService daoFrankingService;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    ValidatorService validatorService;

    @Autowired
    PtmService ptmService;

    @Autowired
    DaoImportLevelService daoImportLevelService;

    @Autowired
    DaoDepartService daoDepartService;

    @Autowired
    CommonMapper commonMapper;

    @Autowired
    ApiService apiService;

    @Autowired
    RagszamService ragszamService;

    @Autowired
    PostalUtils postalUtils;

    @Autowired
    LicenceService licenceService;

    @Autowired
    DaoFeladojegyzekekService daoFeladojegyzekekService;

    @Autowired
    DaoEmployeeService daoEmployeeService;

    @Autowired
    PrivilegesService privilegesService;

    @Autowired
    SecurityService securityService;

    @Autowired
    ResponseHelper responseHelper;

    @Autowired
    LockService lockService;

    /**
     * General-purpose mapper with STANDARD matching and the explicit type maps registered in init;
     * it stays null until init has run.
     */
    ModelMapper modelMapper;

    /**
     * Mapper that pairs only properties whose names match exactly; used to overlay import columns
     * onto a partner DTO and to build a FrankingModel from an existing one.
     */
    ModelMapper strictModelMapper;

    /**
     * Runs once after injection and must finish before any mapping call, because both mapper
     * fields are assigned only here and the explicit type maps must exist before the first map
     * call for those type pairs.
     */
    @PostConstruct
    public void init() {
        
        this.modelMapper = new ModelMapper();
        Configuration conf = this.modelMapper.getConfiguration();
        conf.setMatchingStrategy(MATCHING_STRATEGY_DEFAULT);
        // With ambiguity ignored, a destination property that several source properties could fill
        // is left unmapped instead of failing the type map.
        conf.setAmbiguityIgnored(true);

        this.strictModelMapper = new ModelMapper();
        this.strictModelMapper.getConfiguration().setMatchingStrategy(MatchingStrategies.STRICT);
        this.strictModelMapper.getConfiguration().setAmbiguityIgnored(true);

        // The id is skipped so that mapping an IktatasDto never overwrites the FrankingModel's
        // key; the Ikt* columns have names the STANDARD strategy would not pair, so each is mapped
        // explicitly.
        this.modelMapper
            .createTypeMap(IktatasDto.class,FrankingModel.class)
            .addMappings(mapper -> mapper.skip(Model::setId))
            .addMapping(IktatasDto::getTargy, FrankingModel::setIktTitle)
            .addMapping(IktatasDto::getMegjegyzes, FrankingModel::setIktNote)
            .addMapping(IktatasDto::getIrany, FrankingModel::setIktDirection)
            .addMapping(IktatasDto::getDarab, FrankingModel::setIktDarab)
            ;

        // Reverse direction of the map above, plus the document type name and id type, which exist
        // only when reading from FrankingModel.
        this.modelMapper
            .createTypeMap(FrankingModel.class, IktatasDto.class)
            .addMapping(FrankingModel::getIktTitle, IktatasDto::setTargy)
            .addMapping(FrankingModel::getIktNote, IktatasDto::setMegjegyzes)
            .addMapping(FrankingModel::getIktDirection, IktatasDto::setIrany)
            .addMapping(FrankingModel::getIktDarab, IktatasDto::setDarab)
            .addMapping(FrankingModel::getIktDocTypeName$, IktatasDto::setDokumentumTipusNev)
            .addMapping(FrankingModel::getIktIdType, IktatasDto::setIdType)
            ;
            
        // The franking department column becomes idKoltseghely, and the derived user and
        // consignment list names are exposed under the DTO's field names.
        this.modelMapper
            .createTypeMap(FrankingModel.class, KuldemenyDto.class)
            .addMapping(FrankingModel::getDepartment, KuldemenyDto::setIdKoltseghely)
            .addMapping(FrankingModel::getUserName$, KuldemenyDto::setFelhasznaloNev)
            .addMapping(FrankingModel::getFeladojegyzekNev$, KuldemenyDto::setFeladojegyzekNev);
        
        // Writes idKoltseghely back into the department column; this map is also used by
        // decorateFrankingWithKuldemenyDto.
        this.modelMapper
            .createTypeMap(KuldemenyDto.class, FrankingModel.class)
            .addMapping(KuldemenyDto::getIdKoltseghely, FrankingModel::setDepartment);

    }

    /**
     * Validates a new shipment completely before storing anything: every validator and the PTM
     * model build run first, so a failing check throws before persistToImportLevel or
     * persistToFranking is reached.
     */
    public KuldemenyResp create(CreateKuldemenyReq request) throws Exception {

        KuldemenyResp response = new KuldemenyResp();

        KuldemenyDto kuldemenyDto = request.getKuldemeny();

        // A blank external id is replaced by a random UUID, giving the duplicate check in
        // persistToImportLevel and later lookups in updateImportLevel and delete a key; the
        // generated value goes back to the caller in the response DTO.
        if (StringUtils.isBlank(kuldemenyDto.getIdegenAzonosito()))
            kuldemenyDto.setIdegenAzonosito(UUID.randomUUID().toString());

        FrankingModel frankingModel = modelMapper.map(kuldemenyDto, FrankingModel.class);

        // The recipient and the return-receipt DTOs are mapped separately and attached afterwards,
        // because the validators and PtmService read them through the FrankingModel.
        PartnerModel partnerModel = modelMapper.map(kuldemenyDto.getCimzett(), PartnerModel.class);

        TertikModel tertikModel = modelMapper.map(kuldemenyDto.getTv(), TertikModel.class);

        frankingModel.setPartnerModel(partnerModel);
        frankingModel.setTertikModel(tertikModel);

        // Ellenőrzések
        validatorService.validateKuldemenyDto(kuldemenyDto);
        validatorService.validateFrankingModel(frankingModel);
        // The partner is validated only when the DTO carried a recipient; the DTO and franking
        // model checks always run.
        if (partnerModel != null)
            validatorService.validatePartnerModel(partnerModel);
        // The PTM shipment is built from the mapped franking model and the requested portfolio,
        // then validated on its own, so postal rule violations also stop the request before any
        // write.
        PtmKuldemeny ptmKuldemeny = ptmService
            .createKuldemeny(frankingModel, kuldemenyDto.getIdPortfolio());
        validatorService.validatePtmKuldemeny(ptmKuldemeny);
        // The return receipt is optional and is validated only when it was present in the request.
        if (frankingModel.getTertikModel() != null)
            validatorService.validateTertikModel(frankingModel.getTertikModel());

        // A switch on a String throws NullPointerException when mod is null; any other unknown
        // value ends in the default branch.
        switch (request.getMod()) {
            case "IMPORT":
                persistToImportLevel(kuldemenyDto);
                break;

            case "FRANKING":
                // A write privilege on the shipment's department is required before a franking row
                // may be created; the error text uses the department name from the mapped model.
                if (!privilegesService.hasPrivilegeForDepart(frankingModel.getDepartment(), Privilege.WRITE))
                    throw new AccessDeniedException("Jogosultsági hiba: Költséghely írása nem engedélyezett (" + frankingModel.getDepartModel().getNev() + ")");
                persistToFranking(kuldemenyDto);
                break;

            default:
                throw new IllegalArgumentException(
                        String.format("Hibás \"mod\" mező érték \"%s\". Megadható értékek: \"IMPORT\", \"FRANKING\"",
                                request.getMod()));
        }

        // The response returns the request DTO itself, so it includes the generated external id
        // when one was assigned.
        response.setKuldemeny(kuldemenyDto);

        return response;
    }

    private void persistToFranking(KuldemenyDto kuldemenyDto) {

        mapKuldemenyDtoToFrankingModel(kuldemenyDto);

    }

    private FrankingModel mapKuldemenyDtoToFrankingModel(KuldemenyDto kuldemenyDto) {
        throw new UnsupportedOperationException("Unimplemented method 'mapKuldemenyDtoToFrankingModel'");
    }

    /**
     * Stores a new staging row; the external id must not yet be used by any import_level row,
     * otherwise KuldemenyException is thrown and nothing is inserted.
     */
    private void persistToImportLevel(KuldemenyDto kuldemenyDto)
            throws JsonProcessingException, DaoException, KuldemenyException {

        ImportLevelModel importLevelModel = mapKuldemenyDtoToImportLevelModel(kuldemenyDto);

        if (daoImportLevelService.isIdegenAzonositoAlreadyUsed(kuldemenyDto.getIdegenAzonosito()))
            throw new KuldemenyException(String
                    .format("Már létezik tétel a megadott idegen azonosítóval: \"%s\"", kuldemenyDto.getIdegenAzonosito()));

        daoImportLevelService.insert(importLevelModel);

    }

    /**
     * Flattens a KuldemenyDto into one import_level row; cimzett, ikt, tv and suly are
     * dereferenced without checks, so the DTO must carry all of them. The columns set to null are
     * left empty on purpose and are not derived from the DTO here.
     */
    private ImportLevelModel mapKuldemenyDtoToImportLevelModel(KuldemenyDto kuldemenyDto)
            throws DaoException, JsonProcessingException {

        ImportLevelModel ilm = new ImportLevelModel();

        ilm.setError(null);
        // A fresh key is drawn from the import_level sequence on every call, including the call
        // made by updateImportLevel, which then replaces it with the stored key.
        ilm.setId(commonMapper.getNextId("import_level"));
        ilm.setObjId(null);
        ilm.setKoltseg(null);
        ilm.setNev(kuldemenyDto.getCimzett().getNev());
        ilm.setTelepules(kuldemenyDto.getCimzett().getTelepules());
        ilm.setOrszagKod(kuldemenyDto.getCimzett().getOrszagIsoKod());
        ilm.setCim(kuldemenyDto.getCimzett().getKozelebbiCim());
        ilm.setIrsz(kuldemenyDto.getCimzett().getIrsz());
        ilm.setIktatoszam(kuldemenyDto.getIkt().getIktatoszam());
        ilm.setRagszam(kuldemenyDto.getRagszam());
        ilm.setSzolgaltatasok(kuldemenyDto.getSzolg());

        // Költséghely: a kód alapján keresett azonosító elsőbbséget élvez
        Integer idKoltseghely = kuldemenyDto.getIdKoltseghely();
        // When a department code is given, the first department returned by the search wins over
        // idKoltseghely; for example, code "K1" resolving to department 42 stores "42" even if
        // idKoltseghely was 7. An unknown code throws IllegalArgumentException.
        if (kuldemenyDto.getKoltseghelyKod() != null) {
            DepartSearchReq departSearchReq = new DepartSearchReq();
            departSearchReq.setKod(kuldemenyDto.getKoltseghelyKod());
            DepartModel departModel = daoDepartService.search(departSearchReq).stream().findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(String.format("Hibás költséghely kód: \"%s\"", departSearchReq.getKod())));
            idKoltseghely = departModel.getId();
        }
        // The column named koltseghelyKod stores the department id as text;
        // mapImportLevelModelToKuldemenyDto parses it back with Integer.valueOf and looks up the
        // real code.
        ilm.setKoltseghelyKod(idKoltseghely.toString());
        ilm.setRendeltetesiHely(kuldemenyDto.getHely());
        ilm.setKuldemenyTipus(kuldemenyDto.getTipus());
        ilm.setMeret(null);
        // The weight is truncated to a whole number, so 12.7 is stored as 12.
        ilm.setSuly(kuldemenyDto.getSuly().intValue());
        ilm.setUgyfelazonosito(kuldemenyDto.getCimzett().getUgyfelazonosito());
        ilm.setKozteruletNeve(kuldemenyDto.getCimzett().getKozelebbiCim());
        ilm.setKozteruletJelleg(kuldemenyDto.getCimzett().getKozteruletJelleg());
        ilm.setHazszam(kuldemenyDto.getCimzett().getHazszam());
        ilm.setEpulet(kuldemenyDto.getCimzett().getEpulet());
        ilm.setLepcsohaz(kuldemenyDto.getCimzett().getLepcsohaz());
        ilm.setEmelet(kuldemenyDto.getCimzett().getEmelet());
        ilm.setAjto(kuldemenyDto.getCimzett().getAjto());
        ilm.setPostafiok(null);
        ilm.setCimId(null);
        ilm.setTvOsszevont(null);
        // The return-receipt mode is parsed as an integer; a non-numeric mode throws
        // NumberFormatException and aborts the create or update.
        ilm.setTvMod(Integer.valueOf(kuldemenyDto.getTv().getMod()));
        ilm.setTvSajatJelzes(kuldemenyDto.getTv().getSajatJelzes());
        ilm.setTvVonalkod(kuldemenyDto.getTv().getVonalkod());
        ilm.setTvVonalkodTipusa(null);
        ilm.setTvHivIratSzama(kuldemenyDto.getTv().getHivIratSzam());
        ilm.setTvHivIratFajta(kuldemenyDto.getTv().getHivIratFajta());
        ilm.setTvHivErtesito(kuldemenyDto.getTv().getHivIratErtesito());

        ilm.setErtekny(kuldemenyDto.getErteknyilvanitas());
        ilm.setUvErtek(kuldemenyDto.getUtanvetertek());
        ilm.setUvLapId(null);
        // e-post értesítőcsatorna
        ilm.setEpostEjelCsat(null);
        ilm.setEpostErtCsat(null);
        ilm.setEpostErtcim(null);
        // The consignment list id is kept as text, or null when absent, and is parsed back on
        // read.
        ilm.setFeladojegyzek(kuldemenyDto.getIdFeladojegyzek() != null ? kuldemenyDto.getIdFeladojegyzek().toString() : null);

        // Irat
        ilm.setTargy(kuldemenyDto.getIkt().getTargy());
        ilm.setMegjegyzes(kuldemenyDto.getIkt().getMegjegyzes());
        ilm.setAdoazon(kuldemenyDto.getCimzett().getAdoazonosito());
        ilm.setPKod_1(null);
        ilm.setPKod_2(null);
        ilm.setSenderDepCode(null);
        ilm.setReceiverDepCode(null);
        ilm.setReceiverDepName(null);
        ilm.setReceiverDepId(null);
        ilm.setSenderDepName(null);
        ilm.setSenderDepId(null);
        ilm.setFeladoIktszam(kuldemenyDto.getIkt().getFeladoIktszam());

        ilm.setDocType(null);
        // The stamp records when this row was built, so an update refreshes it.
        ilm.setStamp(new Date());
        ilm.setProcessed(null);
        ilm.setAllapot("1"); // 1 = Kezdeti állapot
        // The row is attributed to the user of the current security context.
        ilm.setIdUser(securityService.getCurrentUserId());
        ilm.setUuid(null);
        ilm.setMakStatus(null);
        ilm.setMakCheckDate(null);
        ilm.setMakIdFile(null);

        // Idegen azonosító
        ilm.setIdegenAzonosito(kuldemenyDto.getIdegenAzonosito());

        // JSON   
        ilm.setKuldemenyDto(objectMapper.writeValueAsString(kuldemenyDto));

        return ilm;

    }

    /**
     * Rebuilds a DTO from the stored JSON and then overwrites selected fields with the current
     * column values, so changes made to the columns after insertion win over the JSON snapshot.
     */
    private KuldemenyDto mapImportLevelModelToKuldemenyDto(ImportLevelModel importLevelModel)
            throws DaoException, JsonParseException, JsonMappingException, IOException {

        KuldemenyDto dto = objectMapper.readValue(importLevelModel.getKuldemenyDto(), KuldemenyDto.class);

        // Importból a címre
        strictModelMapper.map(importLevelModel, dto.getCimzett());
        
        // Importból az iktatásra
        modelMapper.map(importLevelModel, dto.getIkt());

        dto.setRagszam(importLevelModel.getRagszam());
        dto.setSzolg(importLevelModel.getSzolgaltatasok());
        // The stored department id is parsed back, and the department record is looked up again so
        // that the DTO shows the real code rather than the id text; an unparsable value throws
        // NumberFormatException.
        dto.setIdKoltseghely(Integer.valueOf(importLevelModel.getKoltseghelyKod()));
        dto.setKoltseghelyKod(daoDepartService.findById(Integer.valueOf(importLevelModel.getKoltseghelyKod())).getKod());
        dto.setHely(importLevelModel.getRendeltetesiHely());
        dto.setTipus(importLevelModel.getKuldemenyTipus());
        // The whole-number weight becomes a float again, so a stored 12 reads back as 12.0.
        dto.setSuly(importLevelModel.getSuly().floatValue());
        dto.setErteknyilvanitas(importLevelModel.getErtekny() != null ? importLevelModel.getErtekny().floatValue() : null);
        dto.setUtanvetertek(importLevelModel.getUvErtek() != null ? importLevelModel.getUvErtek().floatValue() : null);
        // The cost column, null when the row is first built, is exposed as the posting fee.
        dto.setFeladasiDij(importLevelModel.getKoltseg());
        dto.setIdFeladojegyzek(importLevelModel.getFeladojegyzek() != null ? Integer.valueOf(importLevelModel.getFeladojegyzek()) : null);
        dto.setImportAllapot(importLevelModel.getAllapot());
        dto.setFeldolgozasDatuma(importLevelModel.getProcessed());

        // The external id column is taken as the source of truth over the value in the JSON.
        dto.setIdegenAzonosito(importLevelModel.getIdegenAzonosito());

        return dto;

    }

    /**
     * Returns one page of shipments from the store selected by mod together with a count whose
     * meaning depends on the page number.
     */
    public SearchResponse<KuldemenyDto> search(KuldemenySearchReq request) throws Exception {

        SearchResponse<KuldemenyDto> response = new SearchResponse<>();

        // Amikor iktatószám szerint keresünk, akkor implicit KEZDETE, VÉGE
        if (StringUtils.isNoneBlank(request.getIktatoszam())) {
            request.setIktatoszamStart(request.getIktatoszam());
            request.setIktatoszamEnd(request.getIktatoszam());
        }

        // On page 0 the count is the total from a separate count query; on any other page it is
        // only the size of that page's list. For example, 230 matches shown 50 per page give 230
        // on page 0 but 50 on page 1.
        switch (request.getMod()) {
            case "IMPORT":
                if (request.getParams().getPage().equals(0)) {
                    // The request is mapped to the DAO's own search type here and again inside
                    // searchImportLevel, so both queries see the same filter.
                    ImportLevelSearchReq importLevelSearchReq = modelMapper.map(request, ImportLevelSearchReq.class);
                    response.setCount(daoImportLevelService.searchCount(importLevelSearchReq));
                }
                List<KuldemenyDto> objectList = searchImportLevel(request);

                if (!request.getParams().getPage().equals(0))
                    response.setCount(objectList.size());

                response.setObjectList(objectList);
                break;

            case "FRANKING":

                // ACL szerinti költséghely szűréskapcsoló bekapcsolása
                privilegesService.setAclFilterOn(request);

                if (request.getParams().getPage().equals(0)) {
                    // The franking count query takes the KuldemenySearchReq directly, while
                    // searchFrankingLevel maps it to FrankingSearchReq first.
                    response.setCount(daoFrankingService.searchCount(request));
                }
                objectList = searchFrankingLevel(request);
                if (!request.getParams().getPage().equals(0)) {
                    response.setCount(objectList.size());
                }

                response.setObjectList(objectList);
                break;

            default:
                throw new IllegalArgumentException(String
                        .format("Hibás \"mod\" mező érték \"%s\". Megadható értékek: \"IMPORT\", \"FRANKING\"", request.getMod()));
        }

        return response;

    }

    /**
     * Same dispatch as search but returns only the total count; the FRANKING branch applies the
     * same ACL filter first.
     */
    public Integer searchCount(KuldemenySearchReq request) throws Exception {

        switch (request.getMod()) {
            case "IMPORT":
                ImportLevelSearchReq importLevelSearchReq = modelMapper.map(request, ImportLevelSearchReq.class);

                return daoImportLevelService.searchCount(importLevelSearchReq);

            case "FRANKING":

                // ACL szerinti költséghely szűrés bekapcsolása
                privilegesService.setAclFilterOn(request);

                return daoFrankingService.searchCount(request);

            default:
                throw new IllegalArgumentException(String
                        .format("Hibás \"mod\" mező érték \"%s\". Megadható értékek: \"IMPORT\", \"FRANKING\"", request.getMod()));
        }

    }

    /**
     * Lists franking rows as DTOs. A row whose enrichment throws is logged and returned as a null
     * element, while a failure of the query itself is logged and yields an empty list.
     */
    private List<KuldemenyDto> searchFrankingLevel(KuldemenySearchReq request) {

        FrankingSearchReq req = modelMapper.map(request, FrankingSearchReq.class);

        List<KuldemenyDto> result = new ArrayList<>();

        try {

            result.addAll(daoFrankingService.search(req).stream().map(frankingModel -> {
                try {
                    // The address suffix flag is passed through to the full address building for
                    // outgoing items in mapFrankingModelToKuldemenyDto.
                    return mapFrankingModelToKuldemenyDto(frankingModel, request.isAppendAddressSuffixes());
                } catch (Exception e1) {
                    log.error(e1.getMessage(), e1); // Nem kavarjuk meg az egészet egy hibás tétellel
                    return null;
                }
            }).toList());

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return result;

    }

    /**
     * Builds a display DTO from a franking row and fills it from several sources: the row itself,
     * the portfolio lookups in PtmService, the tracking number service, the employee and
     * department DAOs, the consignment list record and a live postal status query for outgoing
     * items.
     */
    private KuldemenyDto mapFrankingModelToKuldemenyDto(FrankingModel frankingModel, boolean appendAddressSuffixes)
            throws Exception {

        KuldemenyDto dto = modelMapper.map(frankingModel, KuldemenyDto.class);
        // The source row is kept on the DTO alongside the mapped values.
        dto.set_frankingModel(frankingModel);

        // Rows with a source keep the franking date as it is; the other rows store the date and
        // the time of day in separate columns, which are merged below.
        if (frankingModel.getSource() != null) {

            dto.setFeldolgozasDatuma(frankingModel.getFrankingdate());

        } else {

            // Dátum és idő összefésülése
            if (frankingModel.getFrankingdate() != null && frankingModel.getFrankingtime() != null) {

                // The time of day is read from the time column and written onto the date column in
                // the default time zone; for example, a date at midnight with a time of
                // 14:05:30.250 gives that day at 14:05:30.250.
                Calendar cal = Calendar.getInstance();

                cal.setTime(frankingModel.getFrankingtime());
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                int ms = cal.get(Calendar.MILLISECOND);

                cal.setTime(frankingModel.getFrankingdate());
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, min);
                cal.set(Calendar.SECOND, sec);
                cal.set(Calendar.MILLISECOND, ms);

                dto.setFeldolgozasDatuma(cal.getTime());

            }

        }

        // Rows whose import state is "10" always use the plain franking date, overriding the
        // merged value.
        if (ObjectUtils.equals(frankingModel.getImportAllapot(), "10"))
            dto.setFeldolgozasDatuma(frankingModel.getFrankingdate());

        // Portfolio hiányában a feldolgozás dátuma alapján
        if (frankingModel.getIdPortfolio() == null && dto.getFeldolgozasDatuma() != null)
            dto.setIdPortfolio(ptmService.getPortfolioForDate(dto.getFeldolgozasDatuma()).getId());

        // A feladási dijat
        dto.setFeladasiDij(frankingModel.getCalcedtote() != null ? frankingModel.getCalcedtote().floatValue() : null);
        // Az egységdijat
        dto.setEgysegDij(frankingModel.getSenttote() != null ? frankingModel.getSenttote().floatValue() : null);

        if (frankingModel.getDepartModel() != null) {
            dto.setKoltseghelyKod(frankingModel.getDepartModel().getKod());
            dto.setKoltseghelyNev(frankingModel.getDepartModel().getNev());
            dto.setKoltseghelyMegallapodasszam(frankingModel.getDepartModel().getMegallapodasszam());
        }
        
        // Jöhetnek API hívásokok, csak akkor, ha tudjuk a portfolio azonosítót!
        if (dto.getIdPortfolio() != null) {

            if (dto.getHely() != null)
                dto.setHelyNev(ptmService.getHelyById(dto.getHely(), dto.getIdPortfolio()).getRovidNev());

            if (dto.getTipus() != null)
                dto.setTipusNev(ptmService.getTipusById(dto.getTipus(), dto.getIdPortfolio()).getRovidNev());

            if (dto.getSzolg() != null)
                dto.setSzolgNevek(ptmService.getSzolgaltatasNevek(dto.getSzolg(), dto.getIdPortfolio()));

        }

        // A tracking number that cannot be parsed does not fail the row; the formatted field
        // carries a "Hibás ragszám" text with the raw value instead.
        if (StringUtils.isNotBlank(dto.getRagszam())) {

            try {

                dto.setRagszamFormatted(ragszamService.createRagszam(dto.getRagszam()).getFormattedString());

            } catch (Exception ex) {

                dto.setRagszamFormatted("Hibás ragszám: %s".formatted(dto.getRagszam()));

            }

        }


        if (frankingModel.getPartnerModel() != null)
            dto.setCimzett(modelMapper.map(frankingModel.getPartnerModel(), PartnerDto.class));

        // Vámáru adatok: CN23, dokumentumok, vámadatok
        if ((frankingModel.getVamaruCn23Model() != null) || (frankingModel.getVamaruDokumentumokList() != null) || (frankingModel.getVamaruVamadatokList() != null))
            dto.setVamaru(new VamaruDto());

        if (frankingModel.getVamaruCn23Model() != null)
            dto.getVamaru().setCn23Adatok(modelMapper.map(frankingModel.getVamaruCn23Model(), VamaruCn23ModelDto.class));

        if (frankingModel.getVamaruDokumentumokList() != null)
            dto.getVamaru().setDokumentumok(frankingModel.getVamaruDokumentumokList().stream()
                    .map(vamaruDokumentum -> modelMapper.map(vamaruDokumentum, VamaruDokumentumModelDto.class)).collect(Collectors.toList()));

        if (frankingModel.getVamaruVamadatokList() != null)
            dto.getVamaru().setVamAdatok(frankingModel.getVamaruVamadatokList().stream()
                    .map(vamaruVamadat -> modelMapper.map(vamaruVamadat, VamaruVamadatModelDto.class)).collect(Collectors.toList()));

        // The return-receipt object is mapped first, then its fields are overwritten from the tv*
        // columns of the franking row, which therefore take precedence.
        if (frankingModel.getTertikModel() != null) {

            dto.setTv(modelMapper.map(frankingModel.getTertikModel(), TertivevenyDto.class));
            dto.getTv().setHivIratErtesito(frankingModel.getTvHivIratErtesito());
            dto.getTv().setHivIratFajta(frankingModel.getTvHivIratFajta());
            dto.getTv().setHivIratSzam(frankingModel.getTvHivIratszam());
            dto.getTv().setMod(frankingModel.getTvMod());
            dto.getTv().setSajatJelzes(frankingModel.getTvSajatJelzes());
            dto.getTv().setVonalkod(frankingModel.getTvVonalkod());

        }

        // The tracking number type is resolved only for shipments that need one, judged from their
        // type and services.
        if (postalUtils.isRagszamos(frankingModel.getTipus(), frankingModel.getSzolg()))
            dto.setRagszamType(ragszamService.getRagszamType(frankingModel.getTipus(), frankingModel.getHely(), frankingModel.getSzolg()));

        // Iktatási adatok mozgatása
        dto.setIkt(modelMapper.map(frankingModel, IktatasDto.class));
        dto.getIkt().setIktatoszam(frankingModel.getIktato());

        // Names depend on direction: incoming fills only the recipient, internal fills sender and
        // recipient, outgoing fills the sender and the recipient's full address. A missing
        // employee falls back to a department, and each findById result is dereferenced without a
        // null check.
        if (FrankingModel.IKT_DIRECTION_BEJOVO.equals(frankingModel.getIktDirection())) {

            if (frankingModel.getIktIdCimzettEmployee() != null) {
                EmployeeModel cimzettEmployee = daoEmployeeService.findById(frankingModel.getIktIdCimzettEmployee());
                dto.getIkt().setCimzettEmployeeName(cimzettEmployee.getName());
                dto.getIkt().setCimzettDepartmentName(daoDepartService.findById(cimzettEmployee.getDepartment()).getNev());
            } else {
                dto.getIkt().setCimzettDepartmentName(daoDepartService.findById(frankingModel.getDepartment()).getNev());
            }

        } else if (FrankingModel.IKT_DIRECTION_BELSO.equals(frankingModel.getIktDirection())) {

            if (frankingModel.getIktIdFeladoEmployee() != null) {
                EmployeeModel feladoEmployee = daoEmployeeService.findById(frankingModel.getIktIdFeladoEmployee());
                dto.getIkt().setFeladoEmployeeName(feladoEmployee.getName());
                dto.getIkt().setFeladoDepartmentName(daoDepartService.findById(feladoEmployee.getDepartment()).getNev());
            } else {
                // For internal items without a sender employee the dedicated sender department
                // column is used, not the row's own department.
                dto.getIkt().setFeladoDepartmentName(daoDepartService.findById(frankingModel.getIktIdFeladoDepartment()).getNev());
            }
            if (frankingModel.getIktIdCimzettEmployee() != null) {
                EmployeeModel cimzettEmployee = daoEmployeeService.findById(frankingModel.getIktIdCimzettEmployee());
                dto.getIkt().setCimzettEmployeeName(cimzettEmployee.getName());
                dto.getIkt().setCimzettDepartmentName(daoDepartService.findById(cimzettEmployee.getDepartment()).getNev());
            } else {
                dto.getIkt().setCimzettDepartmentName(daoDepartService.findById(frankingModel.getDepartment()).getNev());
            }

        } else if (FrankingModel.IKT_DIRECTION_KIMENO.equals(frankingModel.getIktDirection())) {

            if (frankingModel.getIktIdFeladoEmployee() != null) {
                EmployeeModel feladoEmployee = daoEmployeeService.findById(frankingModel.getIktIdFeladoEmployee());
                dto.getIkt().setFeladoEmployeeName(feladoEmployee.getName());
                dto.getIkt().setFeladoDepartmentName(daoDepartService.findById(feladoEmployee.getDepartment()).getNev());
            } else {
                dto.getIkt().setFeladoDepartmentName(daoDepartService.findById(frankingModel.getDepartment()).getNev());
            }
            // The recipient DTO exists only when the partner model was present above, which is the
            // same condition guarding this call.
            if (frankingModel.getPartnerModel() != null)
                dto.getCimzett().setTeljesCim(frankingModel.getPartnerModel().getTeljesCim(appendAddressSuffixes));

        }

        //
        // Jegyzékadatok
        //

        FeladojegyzekekModel jegyzekModel = daoFeladojegyzekekService
                .findById(frankingModel.getIdFeladojegyzek());
        
        // Only outgoing items get a live status from the postal service; any exception during that
        // query becomes the status error text, so one failing query does not fail the whole row.
        if (ObjectUtils.equals(frankingModel.getIktDirection(), FrankingModel.IKT_DIRECTION_KIMENO)) {
            
            try {

                KuldemenyStatusReq kuldemenyStatusReq = new KuldemenyStatusReq();
                PtmKuldemeny kuldemeny = ptmService.createKuldemeny(frankingModel, dto.getIdPortfolio());
                kuldemenyStatusReq.setKuldemeny(kuldemeny);
                dto.setKuldemenyStatus(ptmService.getStatus(kuldemenyStatusReq).getKuldemenyStatus());
                // The list's closing date is added only when the row belongs to a consignment
                // list.
                if (jegyzekModel != null)
                    dto.getKuldemenyStatus().setEfjLezaras(jegyzekModel.getLezaras());

            } catch (Exception ex) {

                // Hiba esetén a hibaüzenet kerül a státuszba
                KuldemenyStatus kuldemenyStatus = new KuldemenyStatus();
                kuldemenyStatus.setError(ex.getMessage());
                dto.setKuldemenyStatus(kuldemenyStatus);

            }

        } else {

            // Nem kimenő, illetve üres esetén mindig invalid
            KuldemenyStatus ks = new KuldemenyStatus();
            ks.setValid(false);
            dto.setKuldemenyStatus(ks);

        }

        // Both branches above leave a status object on the DTO, so the list type can always be set
        // here.
        if (jegyzekModel != null)
            dto.getKuldemenyStatus().setEfjType(jegyzekModel.getTipus());

        return dto;

    }

    /**
     * Lists staging rows as DTOs; a row that cannot be rebuilt, for example because of bad JSON or
     * an unknown department id, is logged and left out of the list.
     */
    private List<KuldemenyDto> searchImportLevel(KuldemenySearchReq request) {

        ImportLevelSearchReq importLevelSearchReq = modelMapper.map(request, ImportLevelSearchReq.class);
        List<KuldemenyDto> kuldemenyDtoList = new ArrayList<>();
        daoImportLevelService.search(importLevelSearchReq)
                .forEach(importLevelModel -> {
                    try {
                        kuldemenyDtoList.add(mapImportLevelModelToKuldemenyDto(importLevelModel));
                    } catch (Exception e) {
                        log.error(e.getMessage(), e); // Nem kavarjuk meg az egészet egy hibás tétellel
                    }
                });

        return kuldemenyDtoList;
    }

    public KuldemenyResp update(UpdateKuldemenyReq request) throws KuldemenyException, DaoException, JsonProcessingException {

        switch (request.getMod()) {
            case "IMPORT":
                return updateImportLevel(request);

            case "FRANKING":
                throw new UnsupportedOperationException("Még nincs implementálva.");

            default:
                throw new IllegalArgumentException(
                        String.format("Hibás \"mod\" mező érték \"%s\". Megadható értékek: \"IMPORT\", \"FRANKING\"",
                                request.getMod()));
        }

    }

    /**
     * Replaces a staging row identified by its external id with a row rebuilt from the DTO,
     * keeping the stored key and uuid so the DAO updates the existing record.
     */
    public KuldemenyResp updateImportLevel(UpdateKuldemenyReq request)
            throws DaoException, JsonProcessingException, KuldemenyException {

        KuldemenyResp response = new KuldemenyResp();

        KuldemenyDto kuldemenyDto = request.getKuldemeny();

        // Eredeti tétel lekérése
        ImportLevelSearchReq searchReq = new ImportLevelSearchReq();
        searchReq.setIdegenAzonosito(kuldemenyDto.getIdegenAzonosito());
        ImportLevelModel importLevelModelStored = daoImportLevelService.search(searchReq)
                .stream().findFirst()
                .orElseThrow(() -> new DaoException(String.format("Az import_level tétel nem létezik. idegenAzonosito: %s",
                        searchReq.getIdegenAzonosito())));
        // Only rows still in state "1", the state assigned when a row is built, can be changed;
        // any other value, null included, throws KuldemenyException.
        if (!"1".equals(importLevelModelStored.getAllapot()))
            throw new KuldemenyException("A tétel már feldolgozásra került, nem módosítható!");

        // The row is rebuilt completely, so fields left empty in the DTO become empty in the
        // store; the key drawn during mapping is replaced by the stored one before the update.
        ImportLevelModel importLevelModel = mapKuldemenyDtoToImportLevelModel(kuldemenyDto);
        importLevelModel.setId(importLevelModelStored.getId());
        importLevelModel.setUuid(importLevelModelStored.getUuid());
        daoImportLevelService.update(importLevelModel);

        response.setKuldemeny(kuldemenyDto);

        return response;

    }

    public KuldemenyResp updateFranking(UpdateKuldemenyReq request) throws DaoException {

        FrankingModel frankingModel = mapKuldemenyDtoToFrankingModel(request.getKuldemeny());

        // A write privilege on the row's department is required before the DAO update.
        if (!privilegesService.hasPrivilegeForDepart(frankingModel.getDepartment(), Privilege.WRITE))
            throw new AccessDeniedException("Jogosultsági hiba: Költséghely írása nem engedélyezett (" + frankingModel.getDepartModel().getNev() + ")");
        
        daoFrankingService.update(frankingModel);

        return null;
    }

    /**
     * Applies a DTO onto a franking row: the strict mapper fills a new FrankingModel from the
     * given one, the general mapper overlays the DTO's fields, and the result is written back and
     * returned.
     */
    public FrankingModel decorateFrankingWithKuldemenyDto(FrankingModel frankingModel, KuldemenyDto kuldemenyDto)
            throws DaoException {

        FrankingModel decoratedFrankingModel = strictModelMapper.map(frankingModel, FrankingModel.class);
        modelMapper.map(kuldemenyDto, decoratedFrankingModel);

        // Update franking, updateVamaru
        daoFrankingService.updateVamaru(decoratedFrankingModel);
        // Customs data is updated before the main row, both from the same decorated model.
        daoFrankingService.update(decoratedFrankingModel);

        return decoratedFrankingModel;

    }

    /**
     * Loads a franking row by id, finds its staging row through uuidImportLevel and applies the
     * DTO stored there as JSON; either lookup missing throws DaoException, and null is returned
     * when the staging row has no JSON.
     */
    public FrankingModel decorateFrankingWithImportLevelKuldemenyDto(Integer frankingId) throws IOException, DaoException {

        FrankingSearchReq frankingSearchReq = new FrankingSearchReq();
        frankingSearchReq.setId(frankingId);
        FrankingModel frankingModel = daoFrankingService.search(frankingSearchReq)
                .stream().findFirst()
                .orElseThrow(() -> new DaoException(String.format("A franking tétel nem létezik. id: %d",
                        frankingId)));

        ImportLevelSearchReq searchRequest = new ImportLevelSearchReq();
        searchRequest.setUuid(frankingModel.getUuidImportLevel());
        ImportLevelModel importLevelModel = daoImportLevelService.search(searchRequest)
                .stream().findFirst()
                .orElseThrow(() -> new DaoException(String.format("Az import_level tétel nem létezik. uuid: %s",
                        searchRequest.getUuid())));

        if (importLevelModel.getKuldemenyDto() != null) {

            KuldemenyDto kuldemenyDto = objectMapper
                    .readValue(importLevelModel.getKuldemenyDto(), KuldemenyDto.class);

            return decorateFrankingWithKuldemenyDto(frankingModel, kuldemenyDto);

        }

        return null;

    }

    /**
     * Deletes one staging row chosen by external id or, when that is absent, by uuid; the external
     * id wins when both are given, and the first match returned by the search is deleted.
     */
    public void delete(KuldemenyDeleteReq request) throws KuldemenyException, DaoException {

        ImportLevelSearchReq importLevelSearchReq = new ImportLevelSearchReq();
        if (request.getIdegenAzonosito() != null) {
            importLevelSearchReq.setIdegenAzonosito(request.getIdegenAzonosito());

        } else if (request.getUuid() != null) {
            importLevelSearchReq.setUuid(request.getUuid());

        } else {
            throw new KuldemenyException("Legalább egy azonosító megadása kötelező!");
        }

        ImportLevelModel importLevelModel = daoImportLevelService.search(importLevelSearchReq)
                .stream().findFirst()
                .orElseThrow(() -> new DaoException("Az import_level tétel nem létezik!"));

        daoImportLevelService.deleteById(importLevelModel.getId());

    }

    /**
     * Changes postal attributes, department, consignment list, tracking numbers and franking date
     * for many outgoing franking rows at once and reports each id as succeeded or failed.
     * Request-level checks throw; per-item errors are recorded on the row and the loop continues.
     */
    public OkFailListResponse bulkUpdate(BulkUpdateKuldemenyReq request) throws Exception {

        // The lock is taken before the try block, so the finally block releases only a lock that
        // was actually acquired.
        SettingsModel locked = lockService.lock(LockKey.BULK_UPDATE);

        try {

            OkFailListResponse response = OkFailListResponse.builder()
                    .failed(new ArrayList<Integer>())
                    .succeeded(new ArrayList<Integer>())
                    .build();

            // A combined piece count cannot be applied across items and is rejected up front.
            if (request.getPtmKuldemeny().getOsszevontDarab() != null)
                throw new KuldemenyException("Tömeges módosításkor az osszevontDarab mező nem adható meg!");

            if (request.getIdFrankingList() == null || request.getIdFrankingList().isEmpty())
                throw new KuldemenyException("A küldemények lekérdezés eredménye a megadott azonosító(k) alapján üres!");

            List<FrankingModel> frankingList = daoFrankingService.selectByIds(request.getIdFrankingList());

            if (frankingList.isEmpty())
                throw new KuldemenyException("A küldemények lekérdezés eredménye a megadott azonosító(k) alapján üres!");

            Integer idFeladojegyzek = frankingList.get(0).getIdFeladojegyzek();

            // Every row must share the first row's list id, null included, since Objects.equals
            // treats two nulls as equal: ids 5, 5, null are rejected, while null, null are
            // accepted.
            if (frankingList.stream()
                    .anyMatch(item -> !Objects.equals(idFeladojegyzek,
                            item.getIdFeladojegyzek())))
                throw new KuldemenyException(
                        "Tömeges módosítás csak azonos jegyzékben lévő vagy csak jegyzék nélküli (postázandó) tételeken hajtható végre");

            // Any row that is not outgoing rejects the whole request before anything changes.
            if (frankingList.stream().anyMatch(
                    item -> !FrankingModel.IKT_DIRECTION_KIMENO.equals(item.getIktDirection())))
                throw new KuldemenyException("A műveletet csak kimenő postai küldeményeken lehet elvégezni!");

            // The common list of the rows is the source; for rows without a list the requested new
            // list stands in, so its state and portfolio are checked instead.
            FeladojegyzekekModel sourceJegyzekModel = null;
            if (idFeladojegyzek != null) {
                sourceJegyzekModel = this.daoFeladojegyzekekService.findById(idFeladojegyzek);
            } else if (request.getNewIdFeladojegyzek() != null) {
                sourceJegyzekModel = this.daoFeladojegyzekekService.findById(request.getNewIdFeladojegyzek());
            }

            if (sourceJegyzekModel != null) {

                // "T" in the dead column marks a deleted list; both deleted and closed lists block
                // the operation.
                if ("T".equals(sourceJegyzekModel.getDead()))
                    throw new PtmException("A művelet törölt feladójegyzéken nem hajtható végre!");
                else if (null != sourceJegyzekModel.getLezaras())
                    throw new PtmException("A művelet lezárt feladójegyzékben lévő küldeményen nem hajtható végre!");

            }

            // Without a requested new list, the target is the source list, which may be null for
            // rows that belong to no list.
            FeladojegyzekekModel targetJegyzekModel = null;
            if (request.getNewIdFeladojegyzek() != null) {
                targetJegyzekModel = this.daoFeladojegyzekekService.findById(
                        request.getNewIdFeladojegyzek());
                if (targetJegyzekModel == null)
                    throw new KuldemenyException("Cél feladójegyzék nem található!");
                else if ("T".equals(targetJegyzekModel.getDead()))
                    throw new PtmException("A művelet törölt (cél) feladójegyzékre nem hajtható végre!");
                else if (null != targetJegyzekModel.getLezaras())
                    throw new PtmException("A művelet lezárt (cél) feladójegyzékre nem hajtható végre!");
            } else {
                targetJegyzekModel = sourceJegyzekModel;
            }

            // The generation mode is set on the shared tracking number service and affects every
            // getRagszam and getRagszamFromSorszam call made below.
            this.ragszamService.setGenerationMode(request.getGenerationMode());

            HashMap<String, Ragszam> ragszamok = new HashMap<String, Ragszam>();
            // A blank package customer code defaults to "000", which also decides below which
            // postcode is used for new tracking numbers.
            String csomagUgyfelkod = StringUtils.isAllBlank(request.getCsomagUgyfelKod()) ? "000"
                    : request.getCsomagUgyfelKod();
            // newRagszamok is a comma separated list of TYPE=value pairs; the value is trimmed,
            // upper-cased and stripped of everything but letters and digits, so " 12-345 " becomes
            // "12345". Pairs whose cleaned value is empty are skipped.
            if (request.getNewRagszamok() != null) {
                for (String strRagszam : request.getNewRagszamok().split(",")) {
                    strRagszam = strRagszam.trim();
                    if (StringUtils.isBlank(strRagszam))
                        continue;
                    String[] splittedRagszam = strRagszam.split("=");
                    splittedRagszam[1] = splittedRagszam[1].trim().toUpperCase().replaceAll("[^A-Z0-9]", "");

                    String postaIrsz = null;
                    Ragszam ragszam = null;

                    if (!StringUtils.isNotBlank(splittedRagszam[1]))
                        continue;

                    // An all-digit value is a sequence number from which a full tracking number is
                    // generated; a value too large for an int, such as eleven nines, raises
                    // NumberFormatException and becomes a RagszamException.
                    if (splittedRagszam[1].matches("\\d+")) { // csak sorszám megadása

                        int sorszam;

                        try {
                            sorszam = Integer.parseInt(splittedRagszam[1]);
                        } catch (NumberFormatException e) {
                            throw new RagszamException(
                                    RagszamException.ErrorCode.SORSZAM,
                                    String.format(
                                            "A(z) %s típusú ragszámhoz megadott sorszám hibás.",
                                            splittedRagszam[0]));
                        }

                        // The sequence based number takes its post office postcode from the target
                        // list when there is one, otherwise null.
                        if (targetJegyzekModel != null)
                            postaIrsz = targetJegyzekModel.getPostaIrsz();

                        GetRagszamReq ragszamReq = GetRagszamReq.builder()
                                .typeCode(splittedRagszam[0])
                                .postaIrsz(postaIrsz)
                                .sorszam(sorszam)
                                .generationMode(request.getGenerationMode())
                                .szallitmanyAzonosito(null)
                                .csomagUgyfelkod(csomagUgyfelkod)
                                .cimzettIrsz("0000")
                                .build();
                        ragszam = this.ragszamService.getRagszamFromSorszam(ragszamReq);

                    } else { // ragszám megadása
                        // A full tracking number is parsed, and its type must equal the type code
                        // written before the equals sign.
                        ragszam = this.ragszamService.createRagszam(splittedRagszam[1]);
                        if (!splittedRagszam[0].equals(ragszam.getType().getCode())) {
                            throw new RagszamException(
                                    RagszamException.ErrorCode.TYPE,
                                    String.format(
                                            "A megadott ragszám (%s) típusa nem egyezik a kért típussal: %s",
                                            ragszam.getAsString(),
                                            splittedRagszam[0]));
                        }
                    }
                    // Each parsed number is registered as last used and stored by type code, so a
                    // later pair of the same type replaces an earlier one.
                    if (ragszam != null) {
                        ragszam = this.ragszamService.setLastUsedRagszam(ragszam);
                        ragszamok.put(ragszam.getType().getCode(), ragszam);
                    }

                }
            }

            // Null fields of the requested model leave the corresponding attribute of each row
            // unchanged.
            PtmKuldemeny ptmKuldemenyRequested = request.getPtmKuldemeny();

            // A copy of the id list is consumed from the front, so items are processed in request
            // order without changing the request's own list.
            List<Integer> frankingIdList = new ArrayList<Integer>(request.getIdFrankingList());

            // Starting point for the strictly increasing franking dates assigned to finalized
            // items.
            Date lastDate = new Date();

            while (!frankingIdList.isEmpty()) {

                Integer idFranking = frankingIdList.remove(0);

                try {

                    boolean clearErrorMessage;

                    // Ids that selectByIds did not return end up here as NoSuchElementException
                    // and are reported as failed.
                    FrankingModel frankingModel = frankingList.stream()
                            .filter(item -> idFranking.equals(item.getId())).findFirst()
                            .orElseThrow(() -> new NoSuchElementException(
                                    String.format(
                                            "Nem található tétel a megadott azonosítóval: %d",
                                            idFranking)));

                    // A text snapshot taken before any change; the row is saved only when its
                    // toString output differs afterwards, so changes to fields that toString does
                    // not render are not detected.
                    String strFrankingOld = frankingModel.toString();

                    clearErrorMessage = true;

                    EfjType sourcekuldemenyTipus = this.postalUtils.getEfjType(frankingModel.getTipus());

                    // The write privilege is checked per item, so a row in a department the user
                    // cannot write is reported as failed while the others proceed.
                    if (!privilegesService.hasPrivilegeForDepart(frankingModel.getDepartment(), Privilege.WRITE))
                        throw new AccessDeniedException("Jogosultsági hiba: Költséghely írása nem engedélyezett (" + frankingModel.getDepartModel().getNev() + ")");
                    
                    // The portfolio comes from the source list, or is the one valid today when the
                    // rows have no list.
                    Integer sourceIdPortfolio = sourceJegyzekModel != null ? sourceJegyzekModel.getIdPortfolio()
                            : ptmService.getPortfolioForDate(new Date()).getId();

                    // Ha IMPORT_LEVEL-ből jön a tétel, vagy hiányzik a hely/típus,
                    // akkor alapértelmezett értékekkel töltjük fel
                    if (FrankingModel.IMPORT_ALLAPOT_NEM_VEGLEGESITETT.equals(frankingModel.getImportAllapot()) ||
                            StringUtils.isBlank(frankingModel.getHely()) ||
                            StringUtils.isBlank(frankingModel.getTipus())) {

                        // Defaults come from a PTM model built for the row's list type and fill
                        // only a blank place, a blank type or a missing weight.
                        PtmKuldemeny defaultPtmKuldemeny = new PtmKuldemeny(sourcekuldemenyTipus);
                        defaultPtmKuldemeny.setIdPortfolio(sourceIdPortfolio);
                        if (StringUtils.isBlank(frankingModel.getHely()))
                            frankingModel.setHely(defaultPtmKuldemeny.getHely());
                        if (StringUtils.isBlank(frankingModel.getTipus()))
                            frankingModel.setTipus(defaultPtmKuldemeny.getTipus());
                        if (frankingModel.getSuly() == null)
                            frankingModel.setSuly(defaultPtmKuldemeny.getSuly());
                    }

                    PtmKuldemeny ptmKuldemeny = this.ptmService.createKuldemeny(frankingModel, sourceIdPortfolio);

                    // A módosítás előtti ragszámosság és ragszámtípus
                    boolean oldIsRagszamos = this.postalUtils.isRagszamos(frankingModel.getTipus(),
                            ptmKuldemeny.getSzolgaltatasokAsString());
                    // The old type is needed only when the row already needed a tracking number;
                    // otherwise it stays null.
                    RagszamType oldRagszamType = oldIsRagszamos
                            ? this.ragszamService.getRagszamType(ptmKuldemeny.getTipus(), ptmKuldemeny.getHely(),
                                    ptmKuldemeny.getSzolgaltatasokAsString())
                            : null;

                    // Validation is suspended while several attributes are changed one by one, so
                    // an intermediate combination such as a new type with old services is not
                    // rejected.
                    this.ptmService.setAutovalidate(ptmKuldemeny, false);

                    if (ptmKuldemenyRequested.getTipus() != null)
                        this.ptmService.setTipus(ptmKuldemeny, ptmKuldemenyRequested.getTipus());
                    if (ptmKuldemenyRequested.getHely() != null)
                        this.ptmService.setHely(ptmKuldemeny, ptmKuldemenyRequested.getHely());
                    if (ptmKuldemenyRequested.getSzolgaltatasok() != null) {
                        this.ptmService.clearSzolgaltatasok(ptmKuldemeny);
                        // Services are split on a comma with an optional space, so "A, B,C" yields
                        // A, B and C; blank entries are skipped.
                        for (String szolg : ptmKuldemenyRequested.getSzolgaltatasokAsString().split(", ?")) {
                            if (!StringUtils.isBlank(szolg.trim()))
                                this.ptmService.addSzolgaltatas(ptmKuldemeny, szolg);
                        }
                    }
                    // The return-receipt mode is kept or overridden only when the resulting
                    // services include a return receipt; otherwise it is cleared.
                    if (this.postalUtils.isTertis(ptmKuldemeny.getSzolgaltatasokAsString())) {
                        if (ptmKuldemenyRequested.getTvMod() != null)
                            ptmKuldemeny.setTvMod(ptmKuldemenyRequested.getTvMod());
                    } else {
                        ptmKuldemeny.setTvMod(null);
                    }
                    // Weight and amounts are rounded to whole numbers, so 12.5 becomes 13.
                    if (ptmKuldemenyRequested.getSuly() != null)
                        this.ptmService.setSuly(ptmKuldemeny, Math.round(ptmKuldemenyRequested.getSuly()));
                    // Declared value and cash on delivery are applied only when the resulting
                    // services and type allow them; otherwise the requested amount is ignored.
                    if (ptmKuldemenyRequested.getErteknyilvanitas() != null
                            && this.postalUtils.isErteknyilvanitott(ptmKuldemeny.getSzolgaltatasokAsString()))
                        this.ptmService.setErteknyilvanitas(
                                ptmKuldemeny,
                                Math.round(ptmKuldemenyRequested.getErteknyilvanitas()));
                    if (ptmKuldemenyRequested.getUtanvet() != null
                            && this.postalUtils.isUtanvetes(
                                    ptmKuldemeny.getSzolgaltatasokAsString(),
                                    ptmKuldemeny.getTipus()))
                        this.ptmService.setUtanvet(
                                ptmKuldemeny,
                                Math.round(ptmKuldemenyRequested.getUtanvet()));

                    if (ptmKuldemenyRequested.getOrszagIsoKod() != null) {
                        ptmKuldemeny.setOrszagIsoKod(ptmKuldemenyRequested.getOrszagIsoKod());
                    }

                    try {
                        this.ptmService.setAutovalidate(ptmKuldemeny, true);
                    } catch (ExceptionKivetel kivetel) {
                    } // Ez nem baj, de mindenképpen eljusson a getDij-ig

                    // The resulting shipment type must map to the same list type as the target
                    // list.
                    if (targetJegyzekModel != null && !Objects.equals(targetJegyzekModel.getTipus(),
                            this.postalUtils.getEfjType(ptmKuldemeny.getTipus()))) {
                        throw new EfjException(
                                "A küldemény nem tehető be a kért jegyzékbe, mert a típusa nem megfelelő.");
                    }

                    // The recomputed PTM values are copied back field by field, only where they
                    // differ, so an unchanged row keeps an identical snapshot and is not saved.
                    frankingModel.setIdPortfolio(ptmKuldemeny.getIdPortfolio());

                    if (!Objects.equals(ptmKuldemeny.getTipus(), frankingModel.getTipus()))
                        frankingModel.setTipus(ptmKuldemeny.getTipus());

                    if (!ObjectUtils.equals(ptmKuldemeny.getHely(), frankingModel.getHely()))
                        frankingModel.setHely(ptmKuldemeny.getHely());
                    if (!ObjectUtils.equals(ptmKuldemeny.getSzolgaltatasokAsString(),
                            frankingModel.getSzolg()))
                        frankingModel.setSzolg(ptmKuldemeny.getSzolgaltatasokAsString());
                    if (!ObjectUtils.equals(ptmKuldemeny.getSuly(), frankingModel.getSuly()))
                        frankingModel.setSuly(ptmKuldemeny.getSuly());
                    if (!ObjectUtils.equals(ptmKuldemeny.getSulyHatar(),
                            frankingModel.getSulyhatar()))
                        frankingModel.setSulyhatar(ptmKuldemeny.getSulyHatar());
                    if (!ObjectUtils.equals(ptmKuldemeny.getSulyDij(),
                            frankingModel.getSulydij()))
                        frankingModel.setSulydij(ptmKuldemeny.getSulyDij());
                    if (!ObjectUtils.equals(ptmKuldemeny.getErteknyilvanitas(),
                            frankingModel.getErteknyilvanitas()))
                        frankingModel.setErteknyilvanitas(ptmKuldemeny.getErteknyilvanitas());
                    if (!ObjectUtils.equals(ptmKuldemeny.getUtanvet(),
                            frankingModel.getUtanvetertek()))
                        frankingModel.setUtanvetertek(ptmKuldemeny.getUtanvet());
                    // The unit fee goes to senttote and the total to calcedtote; for example, a
                    // fee of 350 for 3 pieces stores 350 and 1050. Both are written only when the
                    // unit fee differs from the stored one.
                    if (!ObjectUtils.equals(ptmKuldemeny.getDij(),
                            frankingModel.getSenttote())) {
                        frankingModel.setSenttote(ptmKuldemeny.getDij());
                        frankingModel.setCalcedtote(
                                ptmKuldemeny.getDij() * frankingModel.getDarabszam());
                    }

                    // Moving to another department needs a write privilege on the new department
                    // as well.
                    if (request.getNewIdDepartment() != null) {
                        if (!privilegesService.hasPrivilegeForDepart(request.getNewIdDepartment(), Privilege.WRITE))
                            throw new AccessDeniedException("Jogosultsági hiba: Költséghely írása nem engedélyezett (" + request.getNewIdDepartment() + ")");
                        frankingModel.setDepartment(request.getNewIdDepartment());
                    }

                    if (request.getNewIdFeladojegyzek() != null) {
                        frankingModel.setIdFeladojegyzek(request.getNewIdFeladojegyzek());
                    }

                    // Új ragszám kell, ha a tétel ragszámossá vált, a ragszámtípus megváltozott,
                    // kért ragszám van a típushoz, vagy a meglévő ragszám érvénytelen
                    if (this.postalUtils.isRagszamos(
                            ptmKuldemeny.getTipus(),
                            ptmKuldemeny.getSzolgaltatasokAsString()))
                    {

                        RagszamType newRagszamType = this.ragszamService.getRagszamType(
                                ptmKuldemeny.getTipus(),
                                ptmKuldemeny.getHely(),
                                ptmKuldemeny.getSzolgaltatasokAsString());

                        // oldRagszamType is read only when oldIsRagszamos is true, so the
                        // short-circuit keeps the null old type from being dereferenced.
                        if (!(oldIsRagszamos &&
                                newRagszamType.getCode().equals(oldRagszamType.getCode())) ||
                                ragszamok.containsKey(newRagszamType.getCode()) ||
                                !this.ragszamService.isValid(frankingModel.getRagszam())) {

                            Ragszam ragszam = null;
                            // With the default customer code the fixed "0000" postcode is used;
                            // otherwise the recipient's postcode, or null without a partner.
                            String ragszamCimzettIrsz = switch (csomagUgyfelkod) {
                                case "000" -> "0000";
                                default -> frankingModel.getPartnerModel() != null
                                        ? frankingModel.getPartnerModel().getIrsz()
                                        : null;
                            };
                            Float ragszamArufizetesOsszege =
                                    ptmKuldemeny.getUtanvet() != null ?
                                            ptmKuldemeny.getUtanvet().floatValue() :
                                            null;

                            // A number given in the request for this type is used; for
                            // customer-code types its per-item fields are refreshed from this row
                            // before use.
                            if (ragszamok.containsKey(newRagszamType.getCode())) {
                                ragszam = ragszamok.get(newRagszamType.getCode());
                                if (Ragszam.UGYFELKODOS_RAGSZAM_TIPUSOK.contains(ragszam.getType().getCode())) {
                                    ragszam.setArufizetesOsszege(ragszamArufizetesOsszege);
                                    ragszam.setUgyfelkod(csomagUgyfelkod);
                                    ragszam.setCimzettIrsz(ragszamCimzettIrsz);
                                    ragszam.setSzallitmanyAzonosito(null);
                                }
                            } else {
                                GetRagszamReq ragszamReq = GetRagszamReq.builder()
                                        .generationMode(request.getGenerationMode())
                                        .typeCode(newRagszamType.getCode())
                                        .postaIrsz("0000")
                                        .csomagUgyfelkod(csomagUgyfelkod)
                                        .szallitmanyAzonosito(null)
                                        .cimzettIrsz(ragszamCimzettIrsz)
                                        .arufizetesOsszege(ragszamArufizetesOsszege)
                                        .build();

                                try {
                                    ragszam = this.ragszamService.getRagszam(ragszamReq);
                                } catch (RagszamException e) {
                                    if (targetJegyzekModel != null)
                                        throw e;
                                    // A jegyzéknélküli (pl. utólag postázandó) tételeknél még nem ismertek
                                    // a ragszámozáshoz szükséges információk, ezért itt elfogadjuk, hogy
                                    // nem kerül ragszám a tételhez.
                                }
                            }

                            // A missing number is treated like one with postcode "0000": with a
                            // target list the list's post office postcode is written in, without
                            // one no number is assigned.
                            if ("0000".equals(ragszam != null ? ragszam.getPostaIrsz() : "0000")) {
                                if (targetJegyzekModel != null) {
                                    ragszam.setPostaIrsz(targetJegyzekModel.getPostaIrsz());
                                } else {
                                    ragszam = null; // Ragszámot nem rendelünk hozzá.
                                }
                            }

                            // The sequence is set from the last used value and validated, the row
                            // receives the number, and the incremented number replaces a
                            // request-supplied entry so the next item of that type gets the
                            // following number.
                            if (ragszam != null) {
                                ragszam.setSorszam(this.ragszamService.getLastUsedSorszam(ragszam));
                                ragszam.validateSorszam();
                                frankingModel.setRagszam(ragszam.getAsString());
                                ragszam = this.ragszamService.incRagszam(ragszam);
                                if (ragszamok.containsKey(ragszam.getType().getCode()))
                                    ragszamok.put(ragszam.getType().getCode(), ragszam);
                            } else {
                                // Without a number the error message is set and must survive the
                                // save below, so clearing it is switched off for this item.
                                frankingModel.setRagszam(null);
                                frankingModel.setErrorMessage("A tétel ragszámozása szükséges");
                                clearErrorMessage = false;
                            }

                        }

                    }

                    else if (oldIsRagszamos)
                        frankingModel.setRagszam(null);

                    // A not yet finalized row placed into a list becomes finalized and gets a
                    // franking date strictly later than the previous one; two items processed
                    // within the same millisecond as lastDate t get t+1 and then t+2.
                    if (FrankingModel.IMPORT_ALLAPOT_NEM_VEGLEGESITETT.equals(frankingModel.getImportAllapot())
                            && request.getNewIdFeladojegyzek() != null) {

                        frankingModel.setImportAllapot(FrankingModel.IMPORT_ALLAPOT_VEGLEGESITETT);

                        // Tételenként szigorúan növekvő feladási időpont
                        Date currentDate = new Date();

                        if (currentDate.equals(lastDate) || currentDate.before(lastDate))
                            currentDate = new Date(lastDate.getTime() + 1);

                        frankingModel.setFrankingdate(currentDate);
                        lastDate = currentDate;

                    } else if (request.getNewFrankingDate() != null) {
                        frankingModel.setFrankingdate(request.getNewFrankingDate());
                    }

                    if (!strFrankingOld.equals(frankingModel.toString())) { // Nincs értelme mindig mentenünk...

                        // A successful change clears any earlier error message, unless a tracking
                        // number is still missing.
                        if (clearErrorMessage)
                            frankingModel.setErrorMessage(null);

                        this.daoFrankingService.save(frankingModel);

                    }

                    response.getSucceeded().add(idFranking);

                } catch (Exception ex) {

                    // The row is fetched again with findById and only its error message is set and
                    // saved, so the changes applied in memory before the failure are not written
                    // with it.
                    FrankingModel frankingModel = this.daoFrankingService.findById(idFranking);
                    if (frankingModel != null) {
                        frankingModel.setErrorMessage(ex.getMessage());
                        this.daoFrankingService.save(frankingModel);
                    }

                    // Visszaadjuk a tétel azonosítóját, amiben
                    // hiba lépett fel
                    response.getFailed().add(idFranking);
                    log.warn(ex.getMessage(), ex);

                }

            }

            // Hiba esetén hibalogot
            if (!response.getFailed().isEmpty()) {
                // Summary of succeeded items against all requested ids, logged only when at least
                // one item failed.
                String message = "Tömeges küldemény módosítás során hiba lépett fel. Módosított küldemények száma: "+ Integer.toString(response.getSucceeded().size())
                        + " / Összes: " + Integer.toString(request.getIdFrankingList().size());
                        log.warn(message);
            }

            return response;

        } finally {
            lockService.unlock(locked);
        }

    }

}
