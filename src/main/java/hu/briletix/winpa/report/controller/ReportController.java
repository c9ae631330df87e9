/*
 * Spring MVC controller for report pages and report downloads under /api/public/reports/mvc. Some
 * handlers fetch rows from ReportService for a date range, put them into the Model together with
 * the range, and return a template name. Others build a request object from query parameters, call
 * a ReportService method that returns a plain Object, and turn it into a ResponseEntity: null is
 * thrown as an exception, a Response means the service reported an error, and anything else goes
 * to createExportDataResponseEntity. Each of those handlers converts its java.util.Date parameters
 * to LocalDateTime through the server's default time zone, so the service receives wall-clock
 * times.
 */
package hu.briletix.winpa.report.controller;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.report.dto.BejovoBelsoDarabszam;
import hu.briletix.winpa.report.dto.Depart;
import hu.briletix.winpa.report.dto.Division;
import hu.briletix.winpa.report.dto.KimenoSimaAjanlottTertiveveny;
import hu.briletix.winpa.report.messages.AllDepartmentsReq;
import hu.briletix.winpa.report.messages.OneDepartmentReq;
import hu.briletix.winpa.report.messages.ReportReq;
import hu.briletix.winpa.report.messages.TertiNyomonkovetesReq;
import hu.briletix.winpa.report.service.ReportService;
import hu.briletix.winpa.service.dao.DaoPartnerService;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.utils.DeleteOnCloseFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/api/public/reports/mvc")
public class ReportController {
    private static final Logger log = LoggerFactory.getLogger(ReportController.class);

    /**
     * The three collaborators are final and set only by the constructor at the bottom of the
     * class.
     */
    private final ReportService reportService;
    private final DaoPartnerService daoPartnerService;
    private final ResponseHelper responseHelper;

    /**
     * Day-only format used by the summary pages; values bound with it carry no time of day, so
     * they land at midnight.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Minute-precision format. It is used for binding the incoming-mail pages and for formatting
     * the default datetime values the home page sends to its form.
     */
    private static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm";
    /**
     * Second-precision format required by every ResponseEntity export endpoint; a value without
     * seconds fails binding before the handler body runs.
     */
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Outgoing summary page. startDate and endDate are required and must match DATE_PATTERN,
     * otherwise binding fails and this method is never entered.
     */
    @GetMapping("kimeno/osszesito")
    public String kimenoSimaAjanlottTertiveveny(@RequestParam("startDate")
                                                @DateTimeFormat(pattern = DATE_PATTERN)
                                                        Date startDate,
                                                @RequestParam("endDate")
                                                @DateTimeFormat(pattern = DATE_PATTERN)
                                                        Date endDate,
                                                Model model) {
        // The range is passed as bound. Whether the end day counts as inclusive is decided by the
        // service, not here.
        List<KimenoSimaAjanlottTertiveveny> kimeno = reportService.getKimenoSimaAjanlottTertivevenyesLevelek(startDate, endDate);

        model.addAttribute("kimeno", kimeno);
        // The bound range is echoed into the model so the template can show which period the rows
        // cover.
        model.addAttribute("startDate", startDate);
        model.addAttribute("endDate", endDate);

        return "kimenoSimaAjanlottTertiveveny";
    }

    /**
     * Incoming internal counts page. Unlike the outgoing page, this one needs minute-precision
     * timestamps, so a bare day value is rejected at binding.
     */
    @GetMapping("bejovo/belso")
    public String bejovoBelsoDarabszam(@RequestParam("startDate")
                                       @DateTimeFormat(pattern = DATETIME_PATTERN)
                                               Date startDate,
                                       @RequestParam("endDate")
                                       @DateTimeFormat(pattern = DATETIME_PATTERN)
                                               Date endDate,
                                       Model model) {
        List<BejovoBelsoDarabszam> bejovoBelso = reportService.getBejovoBelsoDarabszam(startDate, endDate);

        model.addAttribute("bejovoBelso", bejovoBelso);
        model.addAttribute("startDate", startDate);
        model.addAttribute("endDate", endDate);

        return "bejovoBelsoDarabszam";
    }

    /**
     * Incoming counts grouped by a comma-separated list of cost centres; the result map is keyed
     * by String and rendered as-is.
     */
    @GetMapping("bejovo/belso/koltseghely")
    public String bejovoBelsoKoltseghelyenkent(@RequestParam("startDate")
                                               @DateTimeFormat(pattern = DATETIME_PATTERN)
                                                       Date startDate,
                                               @RequestParam("endDate")
                                               @DateTimeFormat(pattern = DATETIME_PATTERN)
                                                       Date endDate,
                                               @RequestParam("koltseghely") String koltseghely,
                                               @RequestParam("koltsegosztaly") Integer koltsegosztaly,
                                               Model model) {
        // Plain split with no trimming: "a,b" gives ["a","b"], "a, b" gives ["a"," b"], "a," gives
        // ["a"] because trailing empty pieces are dropped, and an empty parameter gives a single
        // empty string.
        String[] koltseghelySplit = koltseghely.split(",");
        // koltsegosztaly is a required Integer, so a non-numeric value fails binding before this
        // call.
        Map<String, List<BejovoBelsoDarabszam>> bejovoBelsoKoltseghely = reportService.getBejovoBelsoDarabszamKoltseghelyenkent(startDate, endDate, koltseghelySplit, koltsegosztaly);

        model.addAttribute("bejovoBelsoKoltseghely", bejovoBelsoKoltseghely);
        model.addAttribute("startDate", startDate);
        model.addAttribute("endDate", endDate);

        return "bejovoBelsoKoltseghelyenkent";
    }

    /**
     * Outgoing counterpart of the grouped incoming report. It binds dates with DATE_PATTERN
     * instead of DATETIME_PATTERN, so callers must send day-only values here.
     */
    @GetMapping("kimeno/koltseghely")
    public String kimenoKoltseghelyenkent(@RequestParam("startDate")
                                          @DateTimeFormat(pattern = DATE_PATTERN)
                                                  Date startDate,
                                          @RequestParam("endDate")
                                          @DateTimeFormat(pattern = DATE_PATTERN)
                                                  Date endDate,
                                          @RequestParam("koltseghely") String koltseghely,
                                          @RequestParam("koltsegosztaly") Integer koltsegosztaly,
                                          Model model) {
        // Same splitting rules as the incoming grouped report: no trimming, and trailing empty
        // entries are discarded.
        String[] koltseghelySplit = koltseghely.split(",");
        Map<String, List<KimenoSimaAjanlottTertiveveny>> kimenoKoltseghelyenkent = reportService.getKimenoKoltseghelyenkent(startDate, endDate, koltseghelySplit, koltsegosztaly);

        model.addAttribute("kimenoKoltseghelyenkent", kimenoKoltseghelyenkent);
        model.addAttribute("startDate", startDate);
        model.addAttribute("endDate", endDate);

        return "kimenoKoltseghelyenkent";
    }

    /**
     * Landing page that feeds the report selection form with the lookup lists and with default
     * ranges covering the last seven days.
     */
    @GetMapping("home")
    public String home(Model model) {
        List<Division> divisions = reportService.getDivisions();
        List<Depart> departs = reportService.getDeparts(0);

        model.addAttribute("divisions", divisions);
        model.addAttribute("departs", departs);
        // Day-based defaults are LocalDate objects, while the datetime defaults below are
        // pre-formatted strings, because the form uses both kinds of field.
        model.addAttribute("startDate", LocalDate.now().minusDays(7L));
        model.addAttribute("endDate", LocalDate.now());
        // Midnight of today shifted back seven days. Formatting with DATETIME_PATTERN drops
        // seconds, so the time shows as 00:00.
        model.addAttribute("startDateTime",
            LocalDateTime.of(LocalDate.now(), LocalTime.MIN)
                .minusDays(7L).format(DateTimeFormatter.ofPattern(DATETIME_PATTERN)));
        // LocalTime.MAX is 23:59:59.999999999; formatting to minutes cuts it to 23:59 today, so
        // the default range ends at the last whole minute of the day.
        model.addAttribute("endDateTime",
            LocalDateTime.of(LocalDate.now(), LocalTime.MAX)
                .format(DateTimeFormatter.ofPattern(DATETIME_PATTERN)));

        return "reports";
    }

    /**
     * Wraps a successful export result. For HTML the result must be a String; for every other
     * format it must be a File. Any other type throws ClassCastException, which the calling
     * handlers catch like any other failure.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private ResponseEntity<Resource> createExportDataResponseEntity(Object result, ExportResultType resultType, String fileNameOnly) throws FileNotFoundException {
        ResponseEntity<Resource> response;
        switch (resultType) {
            // HTML is returned inline as UTF-8 bytes, so a browser renders it instead of
            // downloading it.
            case HTML:
                String htmlString = (String)result;
                response = ResponseEntity.ok()
                    .contentType(MediaType.TEXT_HTML).body(new ByteArrayResource(htmlString.getBytes(StandardCharsets.UTF_8)));
                break;
            case JSON:
            case XML:
            case CSV:
            // JSON, XML, CSV and any future enum value fall through to the file branch.
            default:
                File resFile = (File)result;
                // The download name is the given base name plus the lowercased enum name; for
                // example base "tipusok" with CSV becomes tipusok.csv.
                response = ResponseEntity.ok()
                    .contentType(MediaType.APPLICATION_OCTET_STREAM)
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileNameOnly + "." + resultType.toString().toLowerCase() + "\"")
                    .body(new InputStreamResource(new DeleteOnCloseFileInputStream(resFile)));
                break;
        }
        return response;
    }

    /**
     * Test page listing partners. count is required; 0 yields an empty list, and a negative value
     * makes Stream.limit throw IllegalArgumentException.
     */
    @GetMapping("test")
    public String test(Model model, @RequestParam Integer count) {
        // The partner list is loaded in full and only then cut to count entries in memory.
        List<PartnerModel> dtoList = daoPartnerService.findAll().stream().limit(count).collect(Collectors.toList());
        model.addAttribute("items", dtoList);
        model.addAttribute("date", new Date());
        return "test";
    }

    /**
     * Division sums report. exportFormat binds to ExportResultType by constant name, defaulting to
     * HTML; an unknown name fails binding before the method runs.
     */
    @GetMapping(value = "koltsegosztalyok", produces = {MediaType.APPLICATION_OCTET_STREAM_VALUE, MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_HTML_VALUE})
    public ResponseEntity<Resource> koltsegosztalyok(@RequestParam("startDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date startDate,
                                     @RequestParam("endDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date endDate,
                                     @RequestParam(name = "legacy", required = false, defaultValue = "false") Boolean legacy,
                                     @RequestParam(name = "exportFormat", defaultValue = "HTML", required = false) ExportResultType resultType) {
        // Starts as null so the catch block can tell whether the service already supplied a
        // Response worth reusing.
        Response response = null;
        ResponseEntity<Resource> responseEntity;

        try {
            // Built through the all-arguments constructor, whereas the other handlers fill their
            // request objects with setters.
            ReportReq reportReq = new ReportReq(legacy,
                startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime(),
                endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());

            // The service decides the result type per format: a Response signals an error, and
            // otherwise it returns the export payload.
            Object result = reportService.divisionSumsByPeriod(reportReq, resultType);

            // A null result is turned into an exception so it goes through the same logging and
            // error-response path as real failures.
            if (result == null) {
                throw new NullPointerException("Lekérdezés eredménye: NULL");
            } else if (result instanceof Response) {
                response = (Response) result;
                responseEntity = responseHelper.createErrorResponseEntity(response);
            } else {
                // Success path. The result's concrete type must match resultType, as
                // createExportDataResponseEntity expects.
                responseEntity = createExportDataResponseEntity(result, resultType, "koltsegosztalyok");
            }

        } catch (Exception ex) {
            // If the failure happened after the service returned a Response, that Response is
            // reused and enriched rather than replaced.
            if (response == null) {
                response = new Response();
            }

            // The helper writes the failure details into response and returns a LogMessage, which
            // is logged together with the stack trace before the error entity is built.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
            responseEntity = responseHelper.createErrorResponseEntity(response);

        }

        return responseEntity;
    }

    /**
     * Single cost-centre report, selected by the required idDepartment.
     */
    @GetMapping("egyKoltseghely")
    public ResponseEntity<Resource> egyKoltseghely(@RequestParam("idDepartment") Integer idDepartment,
                                                   @RequestParam("startDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date startDate,
                                                   @RequestParam("endDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date endDate,
                                                   @RequestParam(name = "sortBy", required = false, defaultValue = "DATUM") String sortBy,
                                                   @RequestParam(name = "legacy", required = false, defaultValue = "false") Boolean legacy,
                                                   @RequestParam(name = "exportFormat", defaultValue = "HTML", required = false) ExportResultType resultType) {
        Response response = null;
        ResponseEntity<Resource> responseEntity;

        try {
            OneDepartmentReq reportReq = new OneDepartmentReq();
            reportReq.setLegacyMode(legacy);
            reportReq.setStartDate(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setEndDate(endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setIdDepartment(idDepartment);
            // Upper-casing makes the sort key case-insensitive for callers: "datum" and "DATUM"
            // become the same value. The default is DATUM.
            reportReq.setSortBy(sortBy.toUpperCase());

            // Result handling below mirrors koltsegosztalyok: null is thrown, a Response becomes
            // the error body, and anything else is exported.
            Object result = reportService.oneDepartment(reportReq, resultType);

            if (result == null) {
                throw new NullPointerException("Lekérdezés eredménye: NULL");
            } else if (result instanceof Response) {
                response = (Response) result;
                responseEntity = responseHelper.createErrorResponseEntity(response);
            } else {
                responseEntity = createExportDataResponseEntity(result, resultType, "koltsegosztalyok");
            }

        } catch (Exception ex) {
            // Same reuse rule as in the other export handlers, so a Response from the service
            // keeps its content when building the error entity fails later.
            if (response == null) {
                response = new Response();
            }

            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
            responseEntity = responseHelper.createErrorResponseEntity(response);

        }

        return responseEntity;
    }

    /**
     * Report over all cost centres. idDivision is optional and, when absent, is passed to the
     * service as null.
     */
    @GetMapping("osszesKoltseghely")
    public ResponseEntity<Resource> osszesKoltseghely(@RequestParam("startDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date startDate,
                                                      @RequestParam("endDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date endDate,
                                                      @RequestParam(name = "idDivision", required = false) Integer idDivision,
                                                      @RequestParam(name = "sortBy", required = false, defaultValue = "NEV") String sortBy,
                                                      @RequestParam(name = "legacy", required = false, defaultValue = "false") Boolean legacy,
                                                      @RequestParam(name = "exportFormat", defaultValue = "HTML", required = false) ExportResultType resultType) {
        Response response = null;
        ResponseEntity<Resource> responseEntity;

        try {
            AllDepartmentsReq reportReq = new AllDepartmentsReq();
            reportReq.setLegacyMode(legacy);
            reportReq.setStartDate(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setEndDate(endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setIdDivision(idDivision);
            // The default sort here is NEV rather than DATUM; it is upper-cased just like in the
            // single cost-centre report.
            reportReq.setSortBy(sortBy.toUpperCase());

            Object result = reportService.allDepartments(reportReq, resultType);

            if (result == null) {
                throw new NullPointerException("Lekérdezés eredménye: NULL");
            } else if (result instanceof Response) {
                response = (Response) result;
                responseEntity = responseHelper.createErrorResponseEntity(response);
            } else {
                // Exported files are named osszesKoltseghely plus the format extension.
                responseEntity = createExportDataResponseEntity(result, resultType, "osszesKoltseghely");
            }

        } catch (Exception ex) {
            if (response == null) {
                response = new Response();
            }

            // Failures are logged and answered the same way as in the other export endpoints.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
            responseEntity = responseHelper.createErrorResponseEntity(response);

        }

        return responseEntity;
    }

    /**
     * Sums grouped by type over the requested period.
     */
    @GetMapping("tipusok")
    public ResponseEntity<Resource> tipusok(@RequestParam("startDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date startDate,
                                            @RequestParam("endDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date endDate,
                                            @RequestParam(name = "legacy", required = false, defaultValue = "false") Boolean legacy,
                                            @RequestParam(name = "exportFormat", defaultValue = "HTML", required = false) ExportResultType resultType) {
        Response response = null;
        ResponseEntity<Resource> responseEntity;

        try {
            // The request is built with the no-argument constructor plus setters; only the legacy
            // flag and the range are set.
            ReportReq reportReq = new ReportReq();
            reportReq.setLegacyMode(legacy);
            reportReq.setStartDate(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setEndDate(endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());

            Object result = reportService.sumsByTypes(reportReq, resultType);

            if (result == null) {
                throw new NullPointerException("Lekérdezés eredménye: NULL");
            } else if (result instanceof Response) {
                response = (Response) result;
                responseEntity = responseHelper.createErrorResponseEntity(response);
            } else {
                // The download base name is tipusok, so a CSV export arrives as tipusok.csv.
                responseEntity = createExportDataResponseEntity(result, resultType, "tipusok");
            }

        } catch (Exception ex) {
            if (response == null) {
                response = new Response();
            }

            // Any exception from conversion, the service, or export wrapping ends up in this
            // block.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
            responseEntity = responseHelper.createErrorResponseEntity(response);

        }

        return responseEntity;
    }

    /**
     * Return-receipt tracking report. searchByKikuldes defaults to true, and the department and
     * user filters are optional.
     */
    @GetMapping("tertivevenyek")
    public ResponseEntity<Resource>  tertivevenyek(@RequestParam("startDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date startDate,
                                                    @RequestParam("endDate") @DateTimeFormat(pattern = TIMESTAMP_PATTERN) Date endDate,
                                                    @RequestParam(name = "legacy", required = false, defaultValue = "false") Boolean legacy,
                                                    @RequestParam(name = "searchByKikuldes", required = false, defaultValue = "true") Boolean searchByKikuldes,
                                                    @RequestParam(name = "idDepartment", required = false) Integer idDepartment,
                                                    @RequestParam(name = "idUser", required = false) Integer idUser,
                                                    @RequestParam(name = "exportFormat", defaultValue = "HTML", required = false) ExportResultType resultType) {
        Response response = null;
        ResponseEntity<Resource> responseEntity;
        try {
            TertiNyomonkovetesReq reportReq = new TertiNyomonkovetesReq();
            reportReq.setLegacyMode(legacy);
            // Both ends of the range go through the system default zone, just like in the other
            // export handlers.
            reportReq.setStartDate(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setEndDate(endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            reportReq.setSearchByKikuldes(searchByKikuldes);
            // idDepartment and idUser are stored even when absent, so the request object may carry
            // nulls.
            reportReq.setIdDepartment(idDepartment);
            reportReq.setIdUser(idUser);

            // The Object result is classified exactly as in the other export handlers.
            Object result = reportService.tertivevenyek(reportReq, resultType);

            if (result == null) {
                throw new NullPointerException("Lekérdezés eredménye: NULL");
            } else if (result instanceof Response) {
                response = (Response) result;
                responseEntity = responseHelper.createErrorResponseEntity(response);
            } else {
                responseEntity = createExportDataResponseEntity(result, resultType, "tertivevenyek");
            }

        } catch (Exception ex) {
            // Error handling is the same as elsewhere: reuse the service's Response when present,
            // otherwise start a fresh one.
            if (response == null) {
                response = new Response();
            }
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
            responseEntity = responseHelper.createErrorResponseEntity(response);
        }

        return responseEntity;
    }

    /**
     * Constant names serve two purposes: they are matched against the exportFormat parameter, and
     * their lowercased form is the file extension. HTML is the only constant handled as an inline
     * String; all others are treated as files.
     */
    public enum ExportResultType {
        CSV,
        JSON,
        XML,
        HTML
    }

    /**
     * The only constructor, so Spring uses it to inject all three dependencies.
     */
    public ReportController(final ReportService reportService, final DaoPartnerService daoPartnerService, final ResponseHelper responseHelper) {
        this.reportService = reportService;
        this.daoPartnerService = daoPartnerService;
        this.responseHelper = responseHelper;
    }
}
