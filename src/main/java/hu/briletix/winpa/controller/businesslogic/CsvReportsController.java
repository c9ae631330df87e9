/*
 * Serves report data under /api/public/reports: four GET endpoints return CSV text as downloadable
 * files, and three POST endpoints return department lists, report rows or CSV content wrapped in
 * response objects. The GET endpoints bind their date parameters with DATE_PATTERN or
 * DATETIME_PATTERN and split comma-separated cost-centre lists into arrays. They then name the
 * attachment through fileName and hand everything to ReportService. The GET endpoints let
 * exceptions propagate to Spring, while the two ReportResp endpoints catch them and report them
 * through ResponseHelper.
 */
package hu.briletix.winpa.controller.businesslogic;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.report.dto.Depart;
import hu.briletix.winpa.report.messages.ReportReq;
import hu.briletix.winpa.report.messages.ReportResp;
import hu.briletix.winpa.report.service.ReportService;
import hu.briletix.winpa.service.system.LogMessage;

import jakarta.servlet.http.HttpServletResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/public/reports")
public class CsvReportsController {

    private static final Logger
            log = LoggerFactory.getLogger(CsvReportsController.class);

    @Autowired
    private ReportService reportService;

    @Autowired
    ResponseHelper responseHelper;

    //region CSV options
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * The quoted T is a literal separator, so a datetime parameter must be the date, a T, then
     * hours and minutes; this pattern also shapes datetime file names, which therefore contain a
     * colon.
     */
    private static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm";

    /**
     * Used only inside PRODUCES, so every CSV endpoint announces this charset in its Content-Type
     * header.
     */
    private static final String DEFAULT_CHARSET = "windows-1250";
    //endregion

    private static final String PRODUCES = "text/plain; charset=" + DEFAULT_CHARSET;

    //region csv/kimeno/koltseghely
    /**
     * Töredezett részlet a kimenő riportból CSV formátumban
     * GET /api/public/reports/csv/kimeno/koltseghely
     *
     * @param startDate      Kezdő dátum
     * @param endDate        Vége dátum
     * @param koltseghely    string - vesszővel, space nélkül elválasztva (pl. 12-01,12-04,...)
     * @param koltsegosztaly TerEgysegCsoport tábla ID mezőjére mutat
     */
    @GetMapping(value = "csv/kimeno/koltseghely", produces = PRODUCES)
    public String kimenoKoltseghelyenkentCSV(@RequestParam("startDate")
                                             @DateTimeFormat(pattern = DATE_PATTERN)
                                             Date startDate,
                                             @RequestParam("endDate")
                                             @DateTimeFormat(pattern = DATE_PATTERN)
                                             Date endDate,
                                             @RequestParam("koltseghely") String koltseghely,
                                             @RequestParam("koltsegosztaly") Integer koltsegosztaly,
                                             HttpServletResponse response) throws Exception {
        // split(",") keeps any surrounding spaces and drops trailing empty entries: "12-01,12-04"
        // gives two codes, "12-01," gives one, and an empty parameter gives a single empty string.
        String[] koltseghelySplit = koltseghely.split(",");

        // The "date" option formats both dates with DATE_PATTERN, giving kimenoKoltseghelyenkent
        // followed by ten date characters, a hyphen, ten more date characters and .csv.
        String fileName = fileName(startDate, endDate, "date", "kimenoKoltseghelyenkent");

        // Marks the returned text as an attachment under the generated name; the name is sent
        // unquoted, exactly as fileName builds it.
        response.setHeader("Content-disposition", "attachment; filename=" + fileName);

        // Exceptions from the service are not caught here; they go to Spring's error handling
        // instead of producing a ReportResp.
        return reportService.kimenoKoltseghelyenkentCSV(startDate, endDate, koltseghelySplit, koltsegosztaly);
    }
    //endregion

    //region csv/kimeno/osszesito
    /**
     * GET /api/public/reports/csv/kimeno/osszesito
     *
     * @param startDate Kezdő dátum
     * @param endDate   Vége dátum
     */
    @GetMapping(value = "csv/kimeno/osszesito", produces = PRODUCES)
    public String kimenoOsszesitoCSV(@RequestParam("startDate")
                                     @DateTimeFormat(pattern = DATE_PATTERN)
                                     Date startDate,
                                     @RequestParam("endDate")
                                     @DateTimeFormat(pattern = DATE_PATTERN)
                                     Date endDate,
                                     HttpServletResponse response) throws Exception {

        // Uses the date-only pattern, matching how this endpoint binds its parameters.
        String fileName = fileName(startDate, endDate, "date", "kimenoOsszesito");

        response.setHeader("Content-disposition", "attachment; filename=" + fileName);

        return reportService.kimenoOsszesitoCSV(startDate, endDate);
    }
    //endregion

    //region csv/bejovo/belso
    /**
     * GET /api/public/reports/csv/bejovo/belso?{startDate}&{endDate}
     *
     * @param startDate
     * @param endDate
     */
    @GetMapping(value = "csv/bejovo/belso", produces = PRODUCES)
    public String bejovoBelsoCSV(@RequestParam("startDate")
                                 @DateTimeFormat(pattern = DATETIME_PATTERN)
                                 Date startDate,
                                 @RequestParam("endDate")
                                 @DateTimeFormat(pattern = DATETIME_PATTERN)
                                 Date endDate,
                                 HttpServletResponse response) throws Exception {

        // The "datetime" option puts the hour and minute into the name, including the colon from
        // DATETIME_PATTERN.
        String fileName = fileName(startDate, endDate, "datetime", "bejovoBelso");

        response.setHeader("Content-disposition", "attachment; filename=" + fileName);

        return reportService.bejovoBelsoCSV(startDate, endDate);

    }
    //endregion

    //region csv/bejovo/belso/koltseghely
    /**
     * Bejövő belső küldemények riport - töredezett rész
     * GET /api/public/reports/csv/bejovo/belso/koltseghely
     *
     * @param startDate      Kezdő dátum HH:mm formátumban
     * @param endDate        Vége dátum HH:mm formátumban
     * @param koltseghely    string - vesszővel, space nélkül elválasztva (pl. 12-01,12-04,...)
     * @param koltsegosztaly TerEgysegCsoport tábla ID mezőjére mutat
     */
    @GetMapping(value = "csv/bejovo/belso/koltseghely", produces = PRODUCES)
    public String bejovoBelsoKoltseghelyenkentCSV(@RequestParam("startDate")
                                                  @DateTimeFormat(pattern = DATETIME_PATTERN)
                                                  Date startDate,
                                                  @RequestParam("endDate")
                                                  @DateTimeFormat(pattern = DATETIME_PATTERN)
                                                  Date endDate,
                                                  @RequestParam("koltseghely") String koltseghely,
                                                  @RequestParam("koltsegosztaly") Integer koltsegosztaly,
                                                  HttpServletResponse response) throws Exception {
        // Follows the same splitting rules as the outbound cost-centre endpoint: no trimming, and
        // trailing empty entries are dropped.
        String[] koltseghelySplit = koltseghely.split(",");

        String fileName = fileName(startDate, endDate, "datetime", "bejovoBelsoKoltseghelyenkent");

        response.setHeader("Content-disposition", "attachment; filename=" + fileName);

        return reportService.bejovoBelsoKoltseghelyenkentCSV(startDate, endDate, koltseghelySplit, koltsegosztaly);

    }
    //endregion

    //region kimeno/departs
    /**
     * POST /api/public/reports/departs <- TerEgysegCsoport.ID
     *
     * @param koltsegosztalyID Terepegységcsoport tábla ID
     */
    @PostMapping("departs")
    public List<Depart> getDeparts(@RequestBody Integer koltsegosztalyID) {
        // The body is a bare JSON number such as 5, not a wrapper object, and it is passed on
        // unchanged.
        return reportService.getDeparts(koltsegosztalyID);
    }
    //endregion

    //region kimeno/kulfold/belfold
    /**
     * POST /api/public/reports/kimeno/kulfold/belfold
     *
     * @param reportRequest Szűrő paraméterek
     */
    @PostMapping(value = "kimeno/kulfold/belfold")
    public ReportResp kimenoKulfoldiBelfoldiBontasban
    (@RequestBody ReportReq reportRequest) {

        ReportResp response = new ReportResp();

        try {
            // Rows go into items; if the service throws, the setter is never reached and the error
            // details fill the same response instead.
            response.setItems(reportService.getKimenoKulfoldiBelfoldiNormalAjanlottTerti(reportRequest));
        } catch (
                Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }
        return response;

    }
    //endregion

    //region csv/kimeno/kulfold/belfold
    /**
     * POST /api/public/reports/csv/kimeno/kulfold/belfold
     *
     * @param reportReq ReportReq
     * @return ReportResp
     */
    @PostMapping("csv/kimeno/kulfold/belfold")
    public ReportResp kimenoKulfoldiBelfoldiBontasbanCsv(@RequestBody ReportReq reportReq) {
        ReportResp response = new ReportResp();
        try {
            // The CSV is placed in the csvFileBase64Format field of a response object rather than
            // returned as raw text with an attachment header, as the GET endpoints do.
            response.setCsvFileBase64Format(reportService.kimenoKulfoldiBelfoldiBontasbanCsv(reportReq));
        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítési hiba.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }
    //endregion

    /**
     * Fájlnév generálása.
     *
     * @param startDate Kezdő dátum
     * @param endDate   Vége dátum
     * @param option    "date" | "datetime"
     * @return fájlnév
     */
    private String fileName(Date startDate, Date endDate, String option, String name) {
        // A new SimpleDateFormat is created per call because instances of that class must not be
        // shared between concurrently running requests.
        SimpleDateFormat sdf = new SimpleDateFormat();

        // Any option other than "date" or "datetime" leaves the formatter with the default pattern
        // of the no-argument constructor, and a null option throws NullPointerException; the
        // callers here pass only the two literals.
        if (option.equals("date")) {
            sdf.applyPattern(DATE_PATTERN);
        } else {
            if (option.equals("datetime")) {
                sdf.applyPattern(DATETIME_PATTERN);
            }
        }

        String startDateString = sdf.format(startDate);
        String endDateString = sdf.format(endDate);

        // The hyphen between the two dates also appears inside them, and nothing separates the
        // name from the start date, for example name, start, hyphen, end, .csv.
        return name + startDateString + "-" + endDateString + ".csv";
    }
}
