/*
 * Builds and saves the customs declaration data tied to one franking record: CN23 form fields,
 * customs item rows and attached documents. getDto assembles the current state from the franking,
 * its department, book, partner and portfolio, filling recipient fields from the partner and
 * sender fields from one of two sources. update resolves the target franking ids and, inside one
 * transaction, runs updateCn23 for each under its own savepoint, so a failing id rolls back only
 * its own writes. updateCn23 reloads via getDto, validates, merges the incoming CN23 onto the
 * stored one, and replaces documents and customs rows by delete-then-insert. delete removes all
 * three kinds of rows for a franking id.
 */
package hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.model.BookModel;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.LicenceModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.model.VamaruCn23Model;
import hu.briletix.winpa.model.VamaruDokumentumModel;
import hu.briletix.winpa.model.VamaruVamadatModel;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.Portfolio;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;
import hu.briletix.winpa.service.businesslogic.validator.ValidationException;
import hu.briletix.winpa.service.dao.DaoBookService;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoPartnerService;
import hu.briletix.winpa.service.dao.DaoVamadatService;
import hu.briletix.winpa.service.dao.DaoVamaruCn23Service;
import hu.briletix.winpa.service.dao.DaoVamaruDokumentumService;
import hu.briletix.winpa.service.list.GetListReq;
import hu.briletix.winpa.service.list.ListService;
import hu.briletix.winpa.service.list.RemoveListReq;
import hu.briletix.winpa.service.system.LogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class VamaruNyilatkozatService {
    private static final Logger log = LoggerFactory.getLogger(VamaruNyilatkozatService.class);

    @Autowired
    DaoDepartService daoDepartService;

    @Autowired
    DaoBookService daoBookService;

    @Autowired
    DaoFrankingService daoFrankingService;

    @Autowired
    DaoPartnerService daoPartnerService;

    @Autowired
    DaoVamadatService daoVamadatService;

    @Autowired
    DaoVamaruDokumentumService daoVamaruDokumentumService;

    @Autowired
    DaoVamaruCn23Service daoVamaruCn23Service;

    @Autowired
    DaoFeladojegyzekekService daoFeladojegyzekekService;

    @Autowired
    LicenceService licenceService;

    @Autowired
    PostalUtils pu;

    @Autowired
    ModelMapper modelMapper;

    @Autowired
    ListService listService;

    @Autowired
    PtmService ptmService;

    @Autowired
    ResponseHelper responseHelper;


    /**
     * Lookups run in a fixed order, and the legacyRequest check comes only after recipient fields
     * are filled. A null legacyRequest therefore still costs every lookup before the exception is
     * thrown. Depart, book, partner and portfolio results are dereferenced without null checks.
     */
    public VamaruNyilatkozatDto getDto(GetVamaruNyilatkozatDtoReq request) throws Exception {

        Orszag orszag;

        // getFrankingModel throws DaoException for an unknown id, so the lines below can
        // dereference frankingModel freely.
        FrankingModel frankingModel = getFrankingModel(request.getIdFranking());

        FeladojegyzekekModel feladojegyzekekModel = null;
        DepartModel departModel = daoDepartService.findById(frankingModel.getDepartment());
        BookModel bookModel = daoBookService.findById(departModel.getBook());
        PartnerModel partnerModel = daoPartnerService.findById(frankingModel.getPartner());
        Portfolio portfolio = ptmService.getPortfolio(frankingModel.getIdPortfolio());

        // ha nem ISO típusú partner, akkor ISO-ra alakítjuk
        if (partnerModel.getOrszagIsoKod() != null) {
            orszag = ptmService.getOrszagByIsoKod(portfolio, partnerModel.getOrszagIsoKod());
        } else {
            orszag = ptmService.getOrszagById(portfolio, partnerModel.getOrszagkod());
        }

        // All three customs lookups key on the requested franking id; any of them may come back
        // empty, and the CN23 one may be null.
        List<VamaruVamadatModel> vamAdatokList = daoVamadatService.findByIdFranking(request.getIdFranking());
        List<VamaruDokumentumModel> vamDokumentumList = daoVamaruDokumentumService.findByIdFranking(request.getIdFranking());
        VamaruCn23Model vamaruCn23Model = daoVamaruCn23Service.findByIdFranking(request.getIdFranking());
        VamaruNyilatkozatDto dto = new VamaruNyilatkozatDto();
        dto.setIdFranking(request.getIdFranking());
        dto.setRagszam(frankingModel.getRagszam());
        dto.setPostaiDij(frankingModel.getCalcedtote().floatValue()); // TODO járulékokat hozzáadni

        // With no stored CN23 row, a fresh model without an id is used, which makes updateCn23
        // take its insert branch instead of update.
        if (vamaruCn23Model == null) {
            vamaruCn23Model = new VamaruCn23Model();
        }

        // Company and person name both receive the partner name, and the country is the English
        // name resolved from the portfolio.
        vamaruCn23Model.setCimzettCeg(partnerModel.getNev());
        vamaruCn23Model.setCimzettIranyitoszam(partnerModel.getIrsz());

        vamaruCn23Model.setCimzettNev(partnerModel.getNev());
        vamaruCn23Model.setCimzettOrszag(orszag.getNevEn());

        vamaruCn23Model.setCimzettUtca(partnerModel.getTeljesCim());
        vamaruCn23Model.setCimzettVaros(partnerModel.getTelepules());

        // false takes sender data from the linked sender list record; when there is none, sender
        // fields keep the stored CN23 values, or stay null on a fresh model. true takes them from
        // the licence agreement customer found through the book's agreement number and id.
        if (request.getLegacyRequest() == null) {
            throw new Exception("A legacyRequest megadása kötelező!");
        } else if (!request.getLegacyRequest()) {
            if (frankingModel.getIdFeladojegyzek() != null) {
                feladojegyzekekModel = daoFeladojegyzekekService.findById(frankingModel.getIdFeladojegyzek());
            }
            if (feladojegyzekekModel != null) {
                    vamaruCn23Model.setFeladoCeg(feladojegyzekekModel.getFeladoNev());
                    vamaruCn23Model.setFeladoIranyitoszam(feladojegyzekekModel.getFeladoIrsz());

                    vamaruCn23Model.setFeladoNev(feladojegyzekekModel.getFeladoNev());
                    // Sender country is a fixed literal, whatever the record's address says.
                    vamaruCn23Model.setFeladoOrszag("Magyarország");

                    vamaruCn23Model.setFeladoUtca(feladojegyzekekModel.getFeladoCim());
                    vamaruCn23Model.setFeladoVaros(feladojegyzekekModel.getFeladoTelepules());
            }
        } else {
            LicenceModel.Megallapodas megallapodas = licenceService.getMegallapodas(bookModel.getXmlMegallapodasszam(), bookModel.getIdMegallapodas());
            vamaruCn23Model.setFeladoCeg(megallapodas.getUgyfel().getNev());
            vamaruCn23Model.setFeladoIranyitoszam(megallapodas.getUgyfel().getIrsz());

            vamaruCn23Model.setFeladoNev(megallapodas.getUgyfel().getNev());
            vamaruCn23Model.setFeladoOrszag("Magyarország");

            vamaruCn23Model.setFeladoUtca(megallapodas.getUgyfel().getCim());
            vamaruCn23Model.setFeladoVaros(megallapodas.getUgyfel().getTelepules());
        }

        dto.setCn23Adatok(vamaruCn23Model);
        dto.setVamAdatok(vamAdatokList);
        dto.setDokumentumok(vamDokumentumList);
        // Dispatch date is the current time on every call, not a stored value.
        dto.setFeladasDatuma(new Date());
        return dto;
    }

    /**
     * Wraps the franking lookup so a missing record becomes a DaoException carrying the id instead
     * of a null.
     */
    private FrankingModel getFrankingModel(Integer idFranking) throws DaoException {
        FrankingModel frankingModel = daoFrankingService.findById(idFranking);
        if (frankingModel == null) {
            throw new DaoException(String.format("Franking item not found with id: %d", idFranking));
        }
        return frankingModel;
    }

    /**
     * Batch update
     * @param request UpdateVamaruNyilatkozatDtoReq
     * @return OkFailListResponse
     * @throws Exception Exception
     */
    @Transactional
    public OkFailListResponse update(UpdateVamaruNyilatkozatDtoReq request) throws Exception {
        OkFailListResponse response = new OkFailListResponse();
        // A stored uuid list takes priority over any idFrankingList in the request. Each entry is
        // parsed with Integer.valueOf, so a non-numeric entry throws NumberFormatException. The
        // stored list is removed right after it is read.
        if (!StringUtils.isBlank(request.getUuidList())) {
            ArrayList<Integer> idList = new ArrayList<>();
            GetListReq getListReq = new GetListReq(request.getUuidList());
            listService.getList(getListReq).getList().forEach(id -> idList.add(Integer.valueOf(id)));
            listService.removeList(new RemoveListReq(request.getUuidList()));
            request.setIdFrankingList(idList);
        }

        // Falls back to the dto's own franking id, so getDto() must be non-null on this path.
        if ( request.getIdFrankingList() == null) {
            request.setIdFrankingList(new ArrayList<>());
            request.getIdFrankingList().add(request.getDto().getIdFranking());
        }

        response.setFailed(new ArrayList<>());
        response.setSucceeded(new ArrayList<>());
        // Every id starts in failed and moves to succeeded only after updateCn23 returns without
        // an exception.
        response.getFailed().addAll(request.getIdFrankingList());

        daoFrankingService.selectByIds(request.getIdFrankingList());
        // The same dto and its nested models are reused for every id; updateCn23 resets their
        // franking ids and ids before each write, so later iterations overwrite earlier values on
        // these objects.
        VamaruNyilatkozatDto dto = request.getDto();
        int i = 0;
        // Example with ids [5,7,9] where 7 fails: 5 succeeds and is removed, leaving i=0 pointing
        // at 7. Then 7 fails and i becomes 1, pointing at 9. Then 9 succeeds and failed becomes
        // [7]. The loop ends with succeeded [5,9] and failed [7].
        while (i < response.getFailed().size()) {
            dto.setIdFranking(response.getFailed().get(i));
            // The savepoint lets a failing id undo only its own writes while the surrounding
            // transaction keeps the others.
            Object savepoint = TransactionAspectSupport.currentTransactionStatus().createSavepoint();
            try {
                updateCn23(dto, request.getLegacyRequest());
                TransactionAspectSupport.currentTransactionStatus().releaseSavepoint(savepoint);
                // remove(i) hands the id to succeeded; i is not advanced because the next id has
                // shifted into slot i.
                response.getSucceeded().add(response.getFailed().remove(i));
            } catch (Exception ex) {
                TransactionAspectSupport.currentTransactionStatus().rollbackToSavepoint(savepoint);
                LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Vámáru nyilatkozat módosítás sikertelen.", response, ex);
                log.error(logMessage.toString(), ex);
                i++;
            }
        }
        return response;
    }

    @Transactional
    public void updateCn23(VamaruNyilatkozatDto dto, Boolean legacyRequest) throws Exception {
        GetVamaruNyilatkozatDtoReq getVamaruNyilatkozatDtoReq = new GetVamaruNyilatkozatDtoReq();
        getVamaruNyilatkozatDtoReq.setIdFranking(dto.getIdFranking());
        getVamaruNyilatkozatDtoReq.setLegacyRequest(legacyRequest);
        VamaruNyilatkozatDto oldDto = getDto(getVamaruNyilatkozatDtoReq);

        if (dto.getCn23Adatok() != null) {
            dto.getCn23Adatok().setIdFranking(dto.getIdFranking());

            VamaruCn23Model fromCn23 = dto.getCn23Adatok();
            // Validation runs before any write, so an invalid content-type combination leaves this
            // franking's rows untouched.
            checkVamaruCn23Model(fromCn23);
            VamaruCn23Model toCn23 = oldDto.getCn23Adatok();
            // Copying the stored id onto the incoming model stops the mapping from replacing the
            // target's id with whatever the client sent.
            fromCn23.setId(toCn23.getId());
            modelMapper.map(fromCn23, toCn23);
            // isAllBlank treats null, empty and whitespace-only alike, so any of these becomes "0"
            // for weight and total value.
            if (StringUtils.isAllBlank(toCn23.getTeljesBruttoSuly())) {
                toCn23.setTeljesBruttoSuly("0");
            }

            if (StringUtils.isAllBlank(toCn23.getOsszertek())) {
                toCn23.setOsszertek("0");
            }

            // Run the value through the setter again
            toCn23.setAruTartalom(toCn23.getAruTartalom());

            // Without a stored id, any leftover rows for the franking are deleted before the
            // insert.
            if (toCn23.getId() != null) {
                daoVamaruCn23Service.update(toCn23);
            } else {
                daoVamaruCn23Service.deleteByIdFranking(fromCn23.getIdFranking());
                toCn23.setId(null);
                daoVamaruCn23Service.insert(toCn23);
            }
        }

        // A null list leaves stored documents unchanged, while an empty list deletes them all. Ids
        // are cleared so every entry is inserted as a new row.
        if (dto.getDokumentumok() != null) {
            daoVamaruDokumentumService.deleteByIdFranking(dto.getIdFranking());
            for (VamaruDokumentumModel model : dto.getDokumentumok()) {
                model.setIdFranking(dto.getIdFranking());
                model.setId(null);
                daoVamaruDokumentumService.insert(model);
            }
        }

        // Same replace rule as documents: null keeps the existing customs rows, and any list, even
        // an empty one, replaces them.
        if (dto.getVamAdatok() != null) {
            daoVamadatService.deleteByIdFranking(dto.getIdFranking());
            for (VamaruVamadatModel model : dto.getVamAdatok()) {
                model.setIdFranking(dto.getIdFranking());
                model.setId(null);
                daoVamadatService.insert(model);
            }
        }
    }

    @Transactional
    public void delete(VamaruNyilatkozatDto dto) throws DaoException {
        daoVamaruCn23Service.deleteByIdFranking(dto.getIdFranking());
        daoVamaruDokumentumService.deleteByIdFranking(dto.getIdFranking());
        daoVamadatService.deleteByIdFranking(dto.getIdFranking());
    }

    /**
     * Enforces three rules on the six content-type flags. Either all flags are set or all are
     * null. At most one flag is true. When Egyeb is true, Magyarazat must be non-empty.
     */
    public void checkVamaruCn23Model(VamaruCn23Model model) throws ValidationException {
        int count = 0;

        if(model.getKuldFAjandek() == null) {
            ++count;
        }

        if(model.getKuldFAruminta() == null) {
            ++count;
        }

        if(model.getKuldFDokumentum() == null) {
            ++count;
        }

        if(model.getKuldFEgyeb() == null) {
            ++count;
        }
        if(model.getKuldFEladottAru() == null) {
            ++count;
        }

        if(model.getKuldFVisszakuldottAru() == null) {
            ++count;
        }

        // Example: flags {true, false, null, null, null, null} give a null count of 4 and are
        // rejected. All six null give 6 and pass, as do all six set.
        if(count != 0 && count != 6) {
            throw new ValidationException("Áru tartalom típusa nem lehet null (semmi)");
        }

        count = 0;
        if(Boolean.TRUE.equals(model.getKuldFAjandek()))
            ++count;

        if(Boolean.TRUE.equals(model.getKuldFAruminta()))
            ++count;

        if(Boolean.TRUE.equals(model.getKuldFDokumentum()))
            ++count;

        if(Boolean.TRUE.equals(model.getKuldFEgyeb()))
            ++count;

        if(Boolean.TRUE.equals(model.getKuldFEladottAru()))
            ++count;

        if(Boolean.TRUE.equals(model.getKuldFVisszakuldottAru()))
            ++count;

        // A true flag counts once, while false and null do not count, so zero true flags also
        // passes.
        if(count > 1) {
            //Áru tartalom típusa csak 1 fajta lehet.
            throw new ValidationException("Áru tartalom típusa csak 1 féle lehet.");
        }

        // isEmpty is true only for null or "", so a whitespace-only explanation still passes.
        if(Boolean.TRUE.equals(model.getKuldFEgyeb()) && StringUtils.isEmpty(model.getMagyarazat())) {
            //„Egyéb” fajta esetén a 999-es típuskód mellett, a típusra vonatkozó magyarázat mezőt is ki kell tölteni!
            throw new ValidationException("„Egyéb” fajta esetén a 999-es típuskód mellett, a típusra vonatkozó magyarázat mezőt is ki kell tölteni!");
        }
    }
}
