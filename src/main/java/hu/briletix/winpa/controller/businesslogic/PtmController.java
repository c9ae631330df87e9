/*
 * Exposes POST endpoints that list and load portfolios and countries, create a PtmKuldemeny,
 * change its weight, services, type, place, country and similar settings through PtmService, and
 * price shipments in bulk through TomegesitesService. Each editing endpoint applies one change and
 * then passes the resulting object to setResponse. setResponse maps it onto a fresh
 * PtmKuldemenyDto, fills the selectable options and a summary line via setDtoFields, and adds the
 * status and the ragszam type. Validation exceptions thrown by the service are not treated as
 * failures: their message goes into the DTO's hiba field and the shipment is still returned. Any
 * other exception is caught by the endpoint and handed to ResponseHelper, then logged.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.service.businesslogic.ptm.CalcTomegesDijakReq;
import hu.briletix.winpa.service.businesslogic.ptm.CalcTomegesDijakResp;
import hu.briletix.winpa.service.businesslogic.ptm.CreateKuldemenyReq;
import hu.briletix.winpa.service.businesslogic.ptm.GetPortfolioReq;
import hu.briletix.winpa.service.businesslogic.ptm.OrszagReq;
import hu.briletix.winpa.service.businesslogic.ptm.OrszagResp;
import hu.briletix.winpa.service.businesslogic.ptm.PtmReq;
import hu.briletix.winpa.service.businesslogic.ptm.PtmResp;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.TomegesitesService;
import hu.briletix.winpa.service.businesslogic.ptm.dto.PtmKuldemenyDto;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionDij;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionKivetel;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSuly;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusReq;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusResp;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.businesslogic.ragszam.GetRagszamTypeReq;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.system.LogMessage;

import java.lang.reflect.InvocationTargetException;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping(path = "/api/public/ptm")
public class PtmController {

    @Autowired
    PtmService ptmService;

    /**
     * Used in two ways: to fill a new PtmKuldemeny from the incoming one before some changes, and
     * to fill the DTO from the domain object in setResponse.
     */
    @Autowired
    ModelMapper modelMapper;

    @Autowired
    RagszamService ragszamService;

    @Autowired
    TomegesitesService tomegesitesService;

    @Autowired
    ResponseHelper responseHelper;

    /**
     * Reads tipus, hely, idPortfolio and szolgaltatasok from the DTO, so it must run after the DTO
     * has been filled from the shipment, as setResponse does. The summary has the form "tipus long
     * name - hely long name - services". For example, two services named A and B give "T - H -
     * A,B", and an empty service list gives "közönséges". A null service list throws
     * NullPointerException, which propagates to the caller.
     */
    private void setDtoFields(PtmKuldemenyDto ptmKuldemenyDto) throws Exception {
        // The three option lists are computed from the DTO as mapped, so they reflect the shipment
        // exactly as it was passed to setResponse.
        ptmKuldemenyDto.setValaszthatoTipusok(ptmService.getValaszthatoTipusok(ptmKuldemenyDto));
        ptmKuldemenyDto.setValaszthatoHelyek(ptmService.getValaszthatoHelyek(ptmKuldemenyDto));
        ptmKuldemenyDto.setValaszthatoSzolgaltatasok(ptmService.getValaszthatoSzolgaltatasok(ptmKuldemenyDto));
        // The type and place long names are looked up per portfolio. A failure here is not caught
        // locally and propagates out of setResponse.
        ptmKuldemenyDto.setKuldemenyInfo(String.format("%s - %s - %s",
                ptmService.getTipusById(ptmKuldemenyDto.getTipus(), ptmKuldemenyDto.getIdPortfolio()).getHosszuNev(),
                ptmService.getHelyById(ptmKuldemenyDto.getHely(), ptmKuldemenyDto.getIdPortfolio()).getHosszuNev(),
                ptmKuldemenyDto.getSzolgaltatasok().isEmpty()
                        ? "közönséges"
                        : String.join(",",
                        ptmKuldemenyDto.getSzolgaltatasok().stream().map(
                                sz -> {
                                    // A lookup failure for one service is only logged and its
                                    // entry becomes null, which String.join writes as the text
                                    // null. The rest of the summary is still built.
                                    try {
                                        return ptmService.getSzolgaltatasById(sz, ptmKuldemenyDto.getIdPortfolio()).getHosszuNev();
                                    } catch (Exception ex) {
                                        log.error(ex.getMessage(), ex);
                                    }
                                    return null;
                                }
                        ).collect(Collectors.toList()))));
    }

    /**
     * The list goes into the generic Response's object field. If the service throws, setObject is
     * never reached.
     */
    @PostMapping(path = "portfolio/list")
    public Response portfolioList() throws Exception {
        Response response = new Response();
        try {
            response.setObject(ptmService.getPortfolioList());
        } catch (Exception ex) {
            // ResponseHelper receives the response together with the user-facing message and
            // returns a LogMessage, which is then logged with the stack trace. The same pair of
            // calls ends the outer catch of every endpoint here.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Portfóliók lekérdezése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Loads the portfolio entity by id and converts it to its DTO form in one expression. A
     * failing lookup or conversion ends in the catch below.
     */
    @PostMapping(path = "portfolio/get")
    public Response getPortfolio(@RequestBody GetPortfolioReq request) throws Exception {
        Response response = new Response();
        try {
            response.setObject(ptmService.getPortfolioDto(ptmService.getPortfolio(request.getIdPortfolio())));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Portfólió lekérdezés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Order matters here. The mapping must come before setDtoFields, which reads the mapped
     * fields. The DTO is attached to the response before the status is queried, so if getStatus
     * throws, the response already carries the shipment. Every declared exception propagates to
     * the calling endpoint's outer catch; only the ragszam type lookup may fail silently.
     */
    private void setResponse(
            PtmResp response, PtmKuldemeny kuldemeny, PtmKuldemenyDto kuldemenyDto)
                throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, IllegalAccessException, InvocationTargetException, NoSuchMethodException, Exception {
        modelMapper.map(kuldemeny, kuldemenyDto);
        setDtoFields(kuldemenyDto);
        response.setKuldemeny(kuldemenyDto);
        // The status request is built from the domain object, not the DTO, so the status describes
        // the same state that was just mapped.
        response.setKuldemenyStatus(ptmService.getStatus(new KuldemenyStatusReq(kuldemeny)).getKuldemenyStatus());
        try {
            response.setRagszamType(ragszamService.getRagszamType(new GetRagszamTypeReq(kuldemeny)));
        } catch (Exception e) {
            // the ragszam type is optional in the response
        }
    }

    /**
     * Errors of any type during creation go to the outer catch, so no hiba is ever set by this
     * endpoint.
     */
    @PostMapping(path = "kuldemeny/create")
    public PtmResp createKuldemeny(@RequestBody CreateKuldemenyReq request) throws Exception {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny kuldemeny = ptmService.createKuldemeny(request);
            setResponse(response, kuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény létrehozás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Same flow as createKuldemeny, but the shipment is built from the request's franking model
     * and portfolio id.
     */
    @PostMapping(path = "kuldemeny/createFromFranking")
    public PtmResp createKuldemenyFromFranking(@RequestBody CreateKuldemenyReq request) throws Exception {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny kuldemeny = ptmService.createKuldemeny(request.getFrankingModel(), request.getIdPortfolio());
            setResponse(response, kuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény létrehozás sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * The weight is applied to a new PtmKuldemeny filled by ModelMapper from the incoming one. On
     * a validation exception, the response is built from the request's own object instead, with
     * the message in hiba. The request must therefore carry a non-null shipment. ExceptionSuly is
     * recorded as hiba only in this endpoint.
     */
    @PostMapping(path = "kuldemeny/suly")
    public PtmResp setSuly(@RequestBody PtmReq request) throws Exception {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny ptmKuldemeny = new PtmKuldemeny();
            modelMapper.map(request.getKuldemeny(), ptmKuldemeny);
            // The six caught types count as user-facing validation results. Any other exception
            // skips setResponse and becomes an error response.
            try {
                ptmService.setSuly(ptmKuldemeny, request.getSuly());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel |
                     ExceptionDij | ExceptionSuly ex) {
                // Falls back to the object received in the request, which was never passed to
                // setSuly.
                ptmKuldemeny = request.getKuldemeny();
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, ptmKuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény súly módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Here the service works on the request's shipment directly, and that same object is returned
     * even after a validation exception, so the response shows whatever state the service left it
     * in. Only ExceptionTipus, ExceptionSzolgaltatas and ExceptionKivetel are recorded as hiba;
     * any other exception type becomes an error response.
     */
    @PostMapping(path = "kuldemeny/szolgaltatas/add")
    public PtmResp addSzolgaltatas(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.addSzolgaltatas(request.getKuldemeny(), request.getSzolgId());
            } catch (ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény szolgáltatás hozzáádása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Follows the setSuly pattern. The value is set on a mapped PtmKuldemeny, and on one of the
     * five caught exceptions the request's object, which the service call never received, is
     * returned with the message in hiba.
     */
    @PostMapping(path = "kuldemeny/erteknyilvanitas")
    public PtmResp setErteknyilvanitas(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny ptmKuldemeny = new PtmKuldemeny();
            modelMapper.map(request.getKuldemeny(), ptmKuldemeny);
            try {
                ptmService.setErteknyilvanitas(ptmKuldemeny, request.getErtek());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel | ExceptionDij ex) {
                ptmKuldemeny = request.getKuldemeny();
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, ptmKuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény értéknyilvánítás módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Same map-then-fall-back pattern and the same five exception types as setErteknyilvanitas,
     * applied with request.getUtanvet().
     */
    @PostMapping(path = "kuldemeny/utanvet")
    public PtmResp setUtanvet(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny ptmKuldemeny = new PtmKuldemeny();
            modelMapper.map(request.getKuldemeny(), ptmKuldemeny);
            try {
                ptmService.setUtanvet(ptmKuldemeny, request.getUtanvet());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel | ExceptionDij ex) {
                ptmKuldemeny = request.getKuldemeny();
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, ptmKuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény utánvét (fizetést követő kézbesítés) módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Works on the request's shipment in place. Four exception types are recorded as hiba
     * (ExceptionDij is not among them), and the shipment is returned as the service left it.
     */
    @PostMapping(path = "kuldemeny/tvMod")
    public PtmResp setTvMod(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.setTvMod(request.getKuldemeny(), request.getTvMod());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény EKI visszaküldés módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Same in-place pattern and the same four exception types as setTvMod. The summary rebuilt in
     * setDtoFields reflects the service list as the service left it.
     */
    @PostMapping(path = "kuldemeny/szolgaltatas/clearall")
    public PtmResp clearSzolgaltatasok(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.clearSzolgaltatasok(request.getKuldemeny());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény szolgáltatások törlése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Counterpart of addSzolgaltatas. It passes szolgId to the service for the request's shipment
     * in place and records the same three exception types as hiba.
     */
    @PostMapping(path = "kuldemeny/szolgaltatas/delete")
    public PtmResp deleteSzolgaltatas(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.deleteSzolgaltatas(request.getKuldemeny(), request.getSzolgId());
            } catch (ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény szolgáltatás törlése sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Changes the type on the request's shipment in place. Five exception types, including
     * ExceptionDij, are recorded as hiba. The options and summary in the response are rebuilt from
     * the resulting state.
     */
    @PostMapping(path = "kuldemeny/tipus")
    public PtmResp setTipus(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.setTipus(request.getKuldemeny(), request.getTipusId());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel | ExceptionDij ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény típus módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Same in-place pattern and the same five exception types as setTipus, applied with the
     * request's helyId.
     */
    @PostMapping(path = "kuldemeny/hely")
    public PtmResp setHely(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            try {
                ptmService.setHely(request.getKuldemeny(), request.getHelyId());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel | ExceptionDij ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, request.getKuldemeny(), kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény rendeltetési hely módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * The status is queried right after the country change and again inside setResponse, which
     * sets it on the response a second time. When a validation exception interrupts, the first
     * query is skipped and setResponse still supplies the status.
     */
    @PostMapping(path = "kuldemeny/orszag")
    public PtmResp setOrszag(@RequestBody PtmReq request) {
        PtmResp response = new PtmResp();
        try {
            PtmKuldemenyDto kuldemenyDto = new PtmKuldemenyDto();
            PtmKuldemeny kuldemeny = request.getKuldemeny();
            try {
                ptmService.setOrszagISOCode(kuldemeny, request.getOrszagIsoKod());
                KuldemenyStatusResp status = ptmService.getStatus(new KuldemenyStatusReq(kuldemeny));
                response.setKuldemenyStatus(status.getKuldemenyStatus());
            } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionKivetel | ExceptionDij ex) {
                kuldemenyDto.setHiba(ex.getMessage());
            }
            setResponse(response, kuldemeny, kuldemenyDto);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemény célország módosítása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * On success, the service result replaces the pre-built response. If the service throws, the
     * assignment never happens, and the empty CalcTomegesDijakResp created above is the one passed
     * to ResponseHelper and returned.
     */
    @PostMapping(path = "tomegesDijazas")
    public CalcTomegesDijakResp tomegesDijazas(@RequestBody CalcTomegesDijakReq request) {
        CalcTomegesDijakResp response = new CalcTomegesDijakResp();
        try {
            response = tomegesitesService.calcTomegesDijak(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Küldemények tömeges díjazása sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }

    /**
     * Same replace-on-success pattern as tomegesDijazas. A failed lookup returns the initially
     * created OrszagResp after ResponseHelper has processed it.
     */
    @PostMapping(path = "portfolio/getOrszag")
    public OrszagResp getOrszag(@RequestBody OrszagReq request) {
        OrszagResp response = new OrszagResp();
        try {
            response = ptmService.getOrszag(request);
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Portfólió ország lekérdezés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;
    }
}
