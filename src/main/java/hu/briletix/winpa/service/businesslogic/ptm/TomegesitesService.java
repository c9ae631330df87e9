/*
 * Recomputes bulk-rate fees for franking records and saves any record whose stored fee, weight
 * fee, posting place or combined piece count differs from the new result. calcTomegesDijak selects
 * records in one of two ways: by one open, non-deleted posting register, or by a legacy time
 * period for each listed book. Both ways build two shared search requests and pass them to
 * calcTomegesDijakForBook, which does the per-category work. That method returns the number of
 * repriced pieces and appends one summary line per category to the response. Summaries go both to
 * the class log and to a separate logger category.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.messages.dao.FrankingTomegesSearchReq;
import hu.briletix.winpa.messages.dao.LegacyPeriodSearchReq;
import hu.briletix.winpa.model.BookModel;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.LicenceModel;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionDij;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.dao.DaoBookService;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;
import hu.briletix.winpa.service.dao.DaoFrankingService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class TomegesitesService {
    private final DaoFrankingService daoFrankingService;
    private final PtmService ptmService;
    private final LicenceService licenceService;
    private final DaoFeladojegyzekekService daoFeladojegyzekekService;
    private final DaoBookService daoBookService;
    private final ModelMapper modelMapper;

    /**
     * Returns the total number of repriced pieces over every processed register or book, plus all
     * summary lines, in one response. Validation failures throw PtmException before any record is
     * touched.
     */
    public CalcTomegesDijakResp calcTomegesDijak(CalcTomegesDijakReq request) throws Exception {
        // This separate logger category receives the same summary lines as the class log, so they
        // can be routed on their own.
        Logger logger = LoggerFactory.getLogger(this.getClass().getName() + ".TomegesDijakFile");
        CalcTomegesDijakResp response = new CalcTomegesDijakResp();
        // Starts the messages as an empty string, because calcTomegesDijakForBook appends with
        // concat and would fail on null.
        response.setResultMessages("");
        int changeCount;
        FeladojegyzekekModel feladojegyzekModel;
        Integer idPortfolio;
        FrankingTomegesSearchReq sumByCatRequest = new FrankingTomegesSearchReq();
        FrankingTomegesSearchReq tomegesItemsRequest = new FrankingTomegesSearchReq();
        // Feladójegyzékre számítunk
        feladojegyzekModel = (request.getIdFeladojegyzek() != null ? daoFeladojegyzekekService.findById(request.getIdFeladojegyzek()) : null);
        idPortfolio = null;
        // No legacy block means pricing by posting register. The register must exist, must not be
        // marked "T" as deleted, and must have no closing value.
        if (request.getLegacy() == null) {
            if (null == feladojegyzekModel) {
                throw new PtmException("Feladójegyzék nem található (" + request.getIdFeladojegyzek() + ")!");
            }
            if ("T".equals(feladojegyzekModel.getDead())) {
                throw new PtmException("A tömeges díjazás törölt feladójegyzéken nem hajtható végre!");
            }
            if (null != feladojegyzekModel.getLezaras()) {
                throw new PtmException("A tömeges díjazás lezárt feladójegyzéken nem hajtható végre!");
            }
            idPortfolio = feladojegyzekModel.getIdPortfolio();
            // The posting place is "OLK" when the post office name matches the service's pattern,
            // and "POSTA" otherwise.
            String feladasiHely =
                feladojegyzekModel.getPostaNev().matches(ptmService.feladHelyOlkPattern) ?
                    "OLK" : "POSTA";
            sumByCatRequest.setIdFeladojegyzek(request.getIdFeladojegyzek());
            tomegesItemsRequest.setIdFeladojegyzek(request.getIdFeladojegyzek());
            log.debug("Tömeges díjazás (idFeladojegzyek): " + request.getIdFeladojegyzek());
            changeCount = calcTomegesDijakForBook(sumByCatRequest, tomegesItemsRequest, idPortfolio,
                feladasiHely, feladojegyzekModel.getJegyzekNev(), request, response, logger);
            response.setChangedCount(changeCount);
        } else {
            // for each book and legacy feltétel
            idPortfolio = request.getLegacy().getIdPortfolio();
            // In legacy mode the register filter is cleared. Each request gets its own period
            // object, but both carry the same bounds and book id.
            sumByCatRequest.setIdFeladojegyzek(null);
            tomegesItemsRequest.setIdFeladojegyzek(null);
            sumByCatRequest.setLegacy(new LegacyPeriodSearchReq());
            tomegesItemsRequest.setLegacy(new LegacyPeriodSearchReq());
            // Each period bound is split in two. The date part keeps the day at midnight, and the
            // time part keeps the clock time on a fixed base day. For example, a start at 14:05:30
            // becomes that day at 00:00:00 plus the base day at 14:05:30.
            sumByCatRequest.getLegacy().setStartDate(LocalDateTime.of(
                request.getLegacy().getPeriodStart().getYear(),
                request.getLegacy().getPeriodStart().getMonth(),
                request.getLegacy().getPeriodStart().getDayOfMonth(),
                0, 0, 0));
            tomegesItemsRequest.getLegacy().setStartDate(sumByCatRequest.getLegacy().getStartDate());
            sumByCatRequest.getLegacy().setStartTime(LocalDateTime.of(1899, 12, 30,
                request.getLegacy().getPeriodStart().getHour(),
                request.getLegacy().getPeriodStart().getMinute(),
                request.getLegacy().getPeriodStart().getSecond()));
            tomegesItemsRequest.getLegacy().setStartTime(sumByCatRequest.getLegacy().getStartTime());
            sumByCatRequest.getLegacy().setEndDate(LocalDateTime.of(
                request.getLegacy().getPeriodEnd().getYear(),
                request.getLegacy().getPeriodEnd().getMonth(),
                request.getLegacy().getPeriodEnd().getDayOfMonth(),
                0, 0, 0));
            tomegesItemsRequest.getLegacy().setEndDate(sumByCatRequest.getLegacy().getEndDate());
            sumByCatRequest.getLegacy().setEndTime(LocalDateTime.of(1899, 12, 30,
                request.getLegacy().getPeriodEnd().getHour(),
                request.getLegacy().getPeriodEnd().getMinute(),
                request.getLegacy().getPeriodEnd().getSecond()));
            tomegesItemsRequest.getLegacy().setEndTime(sumByCatRequest.getLegacy().getEndTime());
            changeCount = 0;
            // Books are handled one after another with the same two request objects. Only the book
            // id is overwritten, so the period bounds stay the same for every book. The counts are
            // summed across books.
            for (Integer idBook : request.getLegacy().getBookIdList()) {
                log.debug("Tömeges díjazás (idBook): " + idBook);
                BookModel bookModel = daoBookService.findById(idBook);
                LicenceModel.Megallapodas megallapodas = licenceService.getMegallapodas(
                    bookModel.getXmlMegallapodasszam(), bookModel.getIdMegallapodas());
                // For a book, the first post office of its agreement decides the posting place.
                String feladasiHely =
                    ((LicenceModel.Posta) megallapodas.getPostak().get(0)).getNev().matches(ptmService.feladHelyOlkPattern) ?
                    "OLK" : "POSTA";
                sumByCatRequest.getLegacy().setIdBook(idBook);
                tomegesItemsRequest.getLegacy().setIdBook(idBook);
                changeCount += calcTomegesDijakForBook(sumByCatRequest, tomegesItemsRequest, idPortfolio,
                    feladasiHely, bookModel.getName1(), request, response, logger);
            }
            response.setChangedCount(changeCount);
        }
        return response;
    }

    /**
     * For each combination of booked flag and weight limit, the method reads the combined piece
     * count and loads the matching bulk records. It prices each record at that combined count and
     * writes back only the fields that differ. The returned count is the sum of darabszam over
     * records whose weight fee or fee changed.
     */
    int calcTomegesDijakForBook(FrankingTomegesSearchReq sumByCatRequest,
                                FrankingTomegesSearchReq tomegesItemsRequest,
                                Integer idPortfolio, String feladasiHely, String jegyzekNev,
                                CalcTomegesDijakReq request, CalcTomegesDijakResp response,
                                Logger logger) throws Exception {
        int changeCount = 0;
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy.MM.dd. HH:mm:ss");
        // azonos Könyvelt/Súlyhatár darabszámok összeadása
        List<HashMap<String, Object>> osszevontDarabszamok = daoFrankingService
            .levelOsszevontDarabszamok(sumByCatRequest);
        // lehetséges kategóriák és jelzett tömeges darabszámok összessége
        for (HashMap<String, Object> kategoriaOsszevontDarabszama : osszevontDarabszamok) {
            // kategóriánként
            tomegesItemsRequest.setKonyvelt((String) kategoriaOsszevontDarabszama.get("KONYVELT"));
            tomegesItemsRequest.setSulyhatar((Integer) kategoriaOsszevontDarabszama.get("SULYHATAR"));
            Integer osszevontDarab = (Integer) kategoriaOsszevontDarabszama.get("DARAB");
            List<FrankingModel> frankingList =
                daoFrankingService.tomegesDijazasuKuldemenyek(tomegesItemsRequest);
            for (FrankingModel frankingModel : frankingList) {
                // Pricing runs on a mapped copy with the combined count set. The loaded record
                // keeps its stored values for the comparisons below.
                FrankingModel ptmFrankingModel = new FrankingModel();
                modelMapper.map(frankingModel, ptmFrankingModel);
                ptmFrankingModel.setTomegesDarab(osszevontDarab);
                PtmKuldemeny ptmKuldemeny = ptmService.createKuldemeny(ptmFrankingModel, idPortfolio);
                ptmKuldemeny.setFeladasihely(feladasiHely);
                try {
                    // The failure message is extended with the item's services, so it shows which
                    // item could not be priced.
                    ptmService.setOsszevontDarab(ptmKuldemeny, osszevontDarab);
                } catch (Exception ex) {
                    throw new ExceptionDij(ex.getMessage() +
                        " (" + ptmKuldemeny.getSzolgaltatasokAsString() + ")");
                }
                boolean modelChanged = false;
                boolean dijChanged = false;
                // súlydíj ellenőrzése, változás esetén beállítás
                if (!frankingModel.getSulydij().equals(ptmKuldemeny.getSulyDij())) {
                    frankingModel.setSulydij(ptmKuldemeny.getSulyDij());
                    dijChanged = true;
                    modelChanged = true;
                }
                // díj ellenőrzése, változás esetén beállítás
                if (!ptmKuldemeny.getDij().equals(frankingModel.getSenttote())) {
                    frankingModel.setSenttote(ptmKuldemeny.getDij());
                    frankingModel.setCalcedtote(ptmKuldemeny.getDij().intValue() * frankingModel.getDarabszam().intValue());
                    dijChanged = true;
                    modelChanged = true;
                }
                // feladási hely ellenőrzése, változás esetén beállítás
                String frankingTomegesFeladHely = Integer.valueOf(1).equals(frankingModel.getTomegesFeladHely()) ?
                    "OLK" : (Integer.valueOf(0).equals(frankingModel.getTomegesFeladHely()) ? "POSTA" : null);
                if (!ptmKuldemeny.getFeladasihely().equals(frankingTomegesFeladHely)) {
                    frankingModel.setTomegesFeladHely("OLK".equals(ptmKuldemeny.getFeladasihely()) ? 1 : 0);
                    modelChanged = true;
                }
                if (!osszevontDarab.equals(frankingModel.getTomegesDarab())) {
                    frankingModel.setTomegesDarab(osszevontDarab);
                    modelChanged = true;
                }
                // A record is saved once even if several fields changed. The "Módosítás" log marks
                // changes that did not affect the fee.
                if (modelChanged) {
                    daoFrankingService.save(frankingModel);
                    if (!dijChanged) {
                        log.debug("FRANKING(id={}): Módosítás", frankingModel.getId());
                    }
                }

                if (dijChanged) {
                    log.debug("FRANKING(id={}): Tömeges átdíjazás", frankingModel.getId());
                    // Pieces are counted, not records. For example, repricing two records with 5
                    // and 3 pieces adds 8.
                    changeCount += frankingModel.getDarabszam();
                }
            }
            // sulyhatar, konyvelt, darab
            String logMsg = String.format(
                request.getLegacy() == null?
                    "Tömeges díjazás (Feladójegyzék: %s / id: %d): %d g, %s, %s, %d db, átdíjazva: %d db" :
                    "Tömeges díjazás (Jegyzék: %s / Időszak: %s): %d g, %s, %s, %d db, átdíjazva: %d db"
                , jegyzekNev,
                request.getLegacy() == null?
                    request.getIdFeladojegyzek() :
                    request.getLegacy().getPeriodStart().format(dateFormat) + " - " +
                    request.getLegacy().getPeriodEnd().format(dateFormat)
                , (Integer) kategoriaOsszevontDarabszama.get("SULYHATAR")
                , "I".equals((String) kategoriaOsszevontDarabszama.get("KONYVELT")) ?
                    "Könyvelt" : "Nem könyvelt"
                , feladasiHely
                , (Integer) kategoriaOsszevontDarabszama.get("DARAB")
                , changeCount);
            logger.debug(logMsg);
            log.debug(logMsg);
            // Each category adds one line to the response messages, so a legacy run collects lines
            // for every book.
            response.setResultMessages(response.getResultMessages().concat(logMsg + "\n"));
        }
        return changeCount;
    }

    /**
     * All collaborators are supplied through this constructor and kept in final fields.
     */
    public TomegesitesService(
        final DaoFrankingService daoFrankingService,
        final PtmService ptmService,
        final LicenceService licenceService,
        final DaoFeladojegyzekekService daoFeladojegyzekekService,
        final DaoBookService daoBookService,
        final ModelMapper modelMapper) {
        this.daoFrankingService = daoFrankingService;
        this.ptmService = ptmService;
        this.licenceService = licenceService;
        this.daoFeladojegyzekekService = daoFeladojegyzekekService;
        this.daoBookService = daoBookService;
        this.modelMapper = modelMapper;
    }
}
