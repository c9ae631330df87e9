/*
 * Imports single ImportLevelModel records. Insert first rewrites old-style type, destination and
 * service codes into current ones, then runs ImportLevelService validation and clears each field
 * the validator rejects instead of failing the whole import. The legacy flag is true unless
 * configured otherwise, and it decides where the cleaned record and searches go. Legacy mode uses
 * the inherited DaoController path with DaoImportLevelService; otherwise ImportLevelService writes
 * and searches franking records, with inserts made as a technical user. Validation messages are
 * collected in the response errors, and a validation exception of any other kind aborts the
 * insert.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateResp;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.ImportLevelSearchReq;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.ImportLevelModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.businesslogic.importer.level.ImportLevelService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.dao.DaoImportLevelService;
import hu.briletix.winpa.service.system.LogMessage;

import io.micrometer.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/importLevel")
public class DaoImportLevelController extends DaoController<ImportLevelModel, ImportLevelSearchReq>{

    private static final Logger log = LoggerFactory.getLogger(DaoImportLevelController.class);

    @Autowired
    ImportLevelService importLevelService;
    @Autowired
    SecurityService securityService;
    @Autowired
    ResponseHelper responseHelper;
    /**
     * Defaults to true when the property is absent, which keeps both insert and search on the
     * inherited DAO path.
     */
    @Value("${app.httpApi.DaoImportLevelController.legacy:true}")
    Boolean legacy;

    public DaoImportLevelController(DaoImportLevelService service) {
        super(service);
    }

    @Override
    public DaoInsertUpdateResp insert(@RequestBody DaoInsertUpdateReq<ImportLevelModel> request) {
        DaoInsertUpdateResp response = new DaoInsertUpdateResp();
        try {
            // Each converter result replaces the field only when it is non-empty, so codes with no
            // old-style mapping are kept as sent.
            String converted = PostalUtils.convertOldTipus(request.getModel().getKuldemenyTipus());
            if( StringUtils.isNotEmpty(converted) )request.getModel().setKuldemenyTipus(converted);
            converted = PostalUtils.convertOldHely(request.getModel().getRendeltetesiHely());
            if( StringUtils.isNotEmpty(converted) )request.getModel().setRendeltetesiHely(converted);
            // Services arrive as one comma-separated string; a null string throws here and ends as
            // an error response. For example, " A, B " splits into [" A", " B "], is trimmed to
            // ["A", "B"] and is rejoined as "A,B".
            String[] szolgaltatasok = request.getModel().getSzolgaltatasok().split(",");
            for( int i = 0; i < szolgaltatasok.length; i++ ) {
                szolgaltatasok[i] = szolgaltatasok[i].trim();
                converted = PostalUtils.convertOldSzolg(szolgaltatasok[i]);
                if( StringUtils.isNotEmpty(converted) ) szolgaltatasok[i] = converted;
            }
            request.getModel().setSzolgaltatasok(Arrays.stream(szolgaltatasok).filter(s -> s != null).collect(Collectors.joining(",")));
            // Validation returns its findings as a list of exceptions instead of throwing them, so
            // each one can be handled in turn below.
            ArrayList<Exception> exceptionList = importLevelService.check(request.getModel());
            for (Exception ex : exceptionList) {
                // Each message is kept for the client before the field it concerns is cleared.
                response.getErrors().add(ex.getMessage());

                if (ex instanceof ExceptionTipus) {
                    request.getModel().setKuldemenyTipus(null);
                } else if (ex instanceof ExceptionHely) {
                    request.getModel().setRendeltetesiHely(null);
                } else if (ex instanceof ExceptionSzolgaltatas) {
                    // A service error removes every service whose trimmed code appears anywhere in
                    // the message text. For example, services "A,B,C" and a message mentioning B
                    // leave "A,C".
                    szolgaltatasok = request.getModel().getSzolgaltatasok().split(",");
                    for( int i = 0; i < szolgaltatasok.length; i++){
                        szolgaltatasok[i] = szolgaltatasok[i].trim();
                        if( ex.getMessage().contains(szolgaltatasok[i]) ) szolgaltatasok[i] = null;
                    }
                    request.getModel().setSzolgaltatasok(Arrays.stream(szolgaltatasok).filter(s -> s != null).collect(Collectors.joining(",")));
                } else {
                    // Any other exception kind is logged and rethrown to the outer catch, so the
                    // record is not inserted.
                    log.warn(ex.getMessage(), ex);
                    throw ex;
                }
            }
            if (legacy) {
                response = super.insert(request);
            } else {
                // The non-legacy path authenticates as the technical user before
                // ImportLevelService writes the record as a franking record, which becomes the
                // payload.
                securityService.authenticateTechnicalUser();
                FrankingModel frankingModel = importLevelService.insertIntoFranking(request.getModel());
                response.setObject(frankingModel);
            }
        }
        catch(Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény importálás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    @Override
    public DaoSearchResp<ImportLevelModel> search(@RequestBody ImportLevelSearchReq request) {
        DaoSearchResp<ImportLevelModel> response = new DaoSearchResp<>();
        try {
            if (legacy) {
                response = super.search(request);
            } else {
                // Outside legacy mode, an id given without idegenAzonosito is copied into that
                // field as text, e.g. id 42 becomes "42"; an idegenAzonosito that is already set
                // is left alone.
                if (request.getId() != null && request.getIdegenAzonosito() == null) {
                    request.setIdegenAzonosito(request.getId().toString());
                }
                response = importLevelService.searchFranking(request);
            }
        }
        catch(Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Import küldemény keresés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

}
