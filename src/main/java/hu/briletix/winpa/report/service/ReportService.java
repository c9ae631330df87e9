/*
 * Builds mail-volume reports as row lists with totals, and exports them as HTML, CSV strings, CSV
 * temp files or Base64 text. Each of the five period reports maps its request onto a search object
 * and sets either a legacy date/time split or a plain period on it. It then asks ReportMapper for
 * rows, totals them in Java, and passes the response and any caught exception to ResponseHelper.
 * Each report has an overload taking an ExportResultType. That overload reuses the plain method
 * and, unless the status is Response.STATUS_ERROR, renders a Thymeleaf template or writes a CSV
 * temp file. The remaining methods pass straight through to the mapper or serialise its rows with
 * opencsv.
 */
package hu.briletix.winpa.report.service;

import com.opencsv.CSVWriter;
import com.opencsv.bean.MappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.LegacyPeriodSearchReq;
import hu.briletix.winpa.messages.dao.PeriodSearchReq;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.DivisionModel;
import hu.briletix.winpa.report.controller.ReportController;
import hu.briletix.winpa.report.dto.BejovoBelsoDarabszam;
import hu.briletix.winpa.report.dto.Depart;
import hu.briletix.winpa.report.dto.DepartmentSum;
import hu.briletix.winpa.report.dto.Division;
import hu.briletix.winpa.report.dto.DivisionSum;
import hu.briletix.winpa.report.dto.KimenoKulfoldiBelfoldiNormalAjanlottTerti;
import hu.briletix.winpa.report.dto.KimenoSimaAjanlottTertiveveny;
import hu.briletix.winpa.report.dto.KuldemenyDetail;
import hu.briletix.winpa.report.dto.ReportMapper;
import hu.briletix.winpa.report.dto.Tertiveveny;
import hu.briletix.winpa.report.dto.TypeSum;
import hu.briletix.winpa.report.dto.TypeSumGroup;
import hu.briletix.winpa.report.messages.AllDepartmentsReq;
import hu.briletix.winpa.report.messages.AllDepartmentsSearchReq;
import hu.briletix.winpa.report.messages.AllDepartmentsSumsResp;
import hu.briletix.winpa.report.messages.DivisionSumsByPeriodResp;
import hu.briletix.winpa.report.messages.OneDepartmentDetailsResp;
import hu.briletix.winpa.report.messages.OneDepartmentReq;
import hu.briletix.winpa.report.messages.OneDepartmentSearchReq;
import hu.briletix.winpa.report.messages.ReportReq;
import hu.briletix.winpa.report.messages.SumsByTypesResp;
import hu.briletix.winpa.report.messages.TertiNyomonkovetesReq;
import hu.briletix.winpa.report.messages.TertiNyomonkovetesResp;
import hu.briletix.winpa.report.messages.TertiNyomonkovetesSearchReq;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoDivisionService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.export.CustomMappingStrategy;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

@Service
public class ReportService {

    private static final Logger log = LoggerFactory.getLogger(ReportService.class);

    /**
     * JVM temp directory read once at class load; used only by getDataIntoCSV, which places its
     * file here by joining it with the file name.
     */
    private static final String TEMPDIR = System.getProperty("java.io.tmpdir");
    /**
     * Encoding used only by getDataIntoCSV; beansCollectionToCSV takes its charset from
     * csvCharsetName instead.
     */
    private static final String CHARSET = "ISO-8859-2";

    /**
     * Copies matching request properties into the mapper-facing search objects before the period
     * fields are set by hand.
     */
    @Autowired
    ModelMapper modelMapper;

    /**
     * Source of every report row; all queries in this class go through it.
     */
    @Autowired
    private ReportMapper reportMapper;

    /**
     * Supplies the type and service predicates that decide which counters each oneDepartment row
     * adds to.
     */
    @Autowired
    private PostalUtils postalUtils;

    /**
     * Resolves service codes, type ids and place ids into display names against the latest
     * portfolio.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Turns a raw ragszam string into an object whose formatted string replaces the raw value in
     * the report rows.
     */
    @Autowired
    private RagszamService ragszamService;
    
    /**
     * Looked up after the oneDepartment totals to fill in the department name and its division id.
     */
    @Autowired
    DaoDepartService daoDepartService;
    
    @Autowired
    DaoDivisionService daoDivisionService;
    
    /**
     * Renders the HTML variants from the named templates with a context holding data, startDate
     * and endDate.
     */
    @Autowired
    SpringTemplateEngine templateEngine;
    
    /**
     * Receives the response and the exception in every catch block here and returns the LogMessage
     * that is then logged.
     */
    @Autowired
    ResponseHelper responseHelper;
    
    /**
     * The csv* settings are read only by beansCollectionToCSV; the older CSV methods hard-code a
     * ';' separator and no quote character.
     */
    @Value("${app.export.csv.quotechar}")
    String csvQuoteChar;
    
    @Value("${app.export.csv.separatorchar}")
    String csvSeparatorChar;
    
    @Value("${app.export.csv.escapechar}")
    String csvEscapeChar;
    
    @Value("${app.export.csv.lineending}")
    String csvLineEnding;
    
    @Value("${app.export.csv.charset}")
    String csvCharsetName;
    
    @Value("${app.export.csv.quoteall}")
    Boolean csvQuoteAll;
    
    /**
     * Plain pass-through; the dates go to the mapper unchanged.
     */
    public List<KimenoSimaAjanlottTertiveveny> getKimenoSimaAjanlottTertivevenyesLevelek(Date startDate, Date endDate) {
        return reportMapper.getKimenoSimaAjanlottTertivevenyesLevelek(startDate, endDate);
    }

    public List<BejovoBelsoDarabszam> getBejovoBelsoDarabszam(Date startDate, Date endDate) {
        return reportMapper.getBejovoBelsoDarabszam(startDate, endDate);
    }

    /**
     * Groups rows by getKoltsegosztaly into a LinkedHashMap, so groups appear in the order their
     * first row arrives from the mapper and rows keep their order inside a group. A row with a
     * null getKoltsegosztaly makes groupingBy throw a NullPointerException, which is not caught
     * here.
     */
    public Map<String, List<BejovoBelsoDarabszam>> getBejovoBelsoDarabszamKoltseghelyenkent(Date startDate, Date endDate, String[] koltseghely, Integer koltsegosztalyID) {
        return reportMapper.getBejovoBelsoDarabszamKoltseghelyenkent(startDate, endDate, koltseghely, koltsegosztalyID).stream()
                .collect(Collectors.groupingBy(BejovoBelsoDarabszam::getKoltsegosztaly, LinkedHashMap::new, Collectors.toList()));
    }

    /**
     * Same grouping as above, applied to the outgoing rows; callers get one list per
     * getKoltsegosztaly value in first-seen order.
     */
    public Map<String, List<KimenoSimaAjanlottTertiveveny>> getKimenoKoltseghelyenkent(Date startDate, Date endDate, String[] koltseghely, Integer koltsegosztalyID) {
        return reportMapper.getKimenoKoltseghelyenkent(startDate, endDate, koltseghely, koltsegosztalyID).stream()
                .collect(Collectors.groupingBy(KimenoSimaAjanlottTertiveveny::getKoltsegosztaly, LinkedHashMap::new, Collectors.toList()));
    }

    /**
     * Serialises the mapper rows into an in-memory string, so no file is written. Columns come
     * from CustomMappingStrategy, fields are separated by ';' and never quoted. Ordered results
     * keep the CSV lines in list order.
     */
    public String kimenoKoltseghelyenkentCSV(Date startDate, Date endDate, String[] koltseghely, Integer koltsegosztaly) throws IOException,
            CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {

        List<KimenoSimaAjanlottTertiveveny> kimenoKoltseghelyenkent = reportMapper.getKimenoKoltseghelyenkent(startDate, endDate, koltseghely, koltsegosztaly);
        Writer writer = new StringWriter();
        CustomMappingStrategy<KimenoSimaAjanlottTertiveveny> mappingStrategy = new CustomMappingStrategy<>();
        mappingStrategy.setType(KimenoSimaAjanlottTertiveveny.class);
        StatefulBeanToCsv<KimenoSimaAjanlottTertiveveny> beanToCsv = new StatefulBeanToCsvBuilder<KimenoSimaAjanlottTertiveveny>(writer)
                .withMappingStrategy(mappingStrategy)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();
        beanToCsv.write(kimenoKoltseghelyenkent);
        return writer.toString();

    }

    /**
     * Same CSV settings as kimenoKoltseghelyenkentCSV, fed from the unfiltered period query.
     */
    public String kimenoOsszesitoCSV(Date startDate, Date endDate) throws IOException,
            CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {

        List<KimenoSimaAjanlottTertiveveny> kimenoOsszesito = reportMapper.getKimenoSimaAjanlottTertivevenyesLevelek(startDate, endDate);
        Writer writer = new StringWriter();
        CustomMappingStrategy<KimenoSimaAjanlottTertiveveny> mappingStrategy = new CustomMappingStrategy<>();
        mappingStrategy.setType(KimenoSimaAjanlottTertiveveny.class);
        StatefulBeanToCsv<KimenoSimaAjanlottTertiveveny> beanToCsv = new StatefulBeanToCsvBuilder<KimenoSimaAjanlottTertiveveny>(writer)
                .withMappingStrategy(mappingStrategy)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();
        beanToCsv.write(kimenoOsszesito);
        return writer.toString();

    }

    /**
     * Same CSV settings, over BejovoBelsoDarabszam rows for the period.
     */
    public String bejovoBelsoCSV(Date startDate, Date endDate) throws IOException,
            CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {

        List<BejovoBelsoDarabszam> bejovoBelso = reportMapper.getBejovoBelsoDarabszam(startDate, endDate);
        Writer writer = new StringWriter();
        CustomMappingStrategy<BejovoBelsoDarabszam> mappingStrategy = new CustomMappingStrategy<>();
        mappingStrategy.setType(BejovoBelsoDarabszam.class);
        StatefulBeanToCsv<BejovoBelsoDarabszam> beanToCsv = new StatefulBeanToCsvBuilder<BejovoBelsoDarabszam>(writer)
                .withMappingStrategy(mappingStrategy)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();
        beanToCsv.write(bejovoBelso);
        return writer.toString();

    }

    /**
     * Same CSV settings, over the filtered BejovoBelsoDarabszam rows; the rows are not grouped
     * here, unlike getBejovoBelsoDarabszamKoltseghelyenkent.
     */
    public String bejovoBelsoKoltseghelyenkentCSV(Date startDate, Date endDate, String[] koltseghely, Integer koltsegosztaly) throws IOException,
            CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {

        List<BejovoBelsoDarabszam> bejovoBelsoKoltseghelyenkent = reportMapper.getBejovoBelsoDarabszamKoltseghelyenkent(startDate, endDate, koltseghely, koltsegosztaly);
        Writer writer = new StringWriter();
        CustomMappingStrategy<BejovoBelsoDarabszam> mappingStrategy = new CustomMappingStrategy<>();
        mappingStrategy.setType(BejovoBelsoDarabszam.class);
        StatefulBeanToCsv<BejovoBelsoDarabszam> beanToCsv = new StatefulBeanToCsvBuilder<BejovoBelsoDarabszam>(writer)
                .withMappingStrategy(mappingStrategy)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();
        beanToCsv.write(bejovoBelsoKoltseghelyenkent);
        return writer.toString();

    }

    public List<Depart> getDeparts(Integer koltsegosztalyID) {
        return reportMapper.getDeparts(koltsegosztalyID);
    }

    public List<Division> getDivisions() {
        return reportMapper.getDivisions();
    }

    /**
     * Logs the request and the row count at debug level around the single mapper call.
     */
    public List<KimenoKulfoldiBelfoldiNormalAjanlottTerti> getKimenoKulfoldiBelfoldiNormalAjanlottTerti(ReportReq reportRequest) {
        log.debug("Report request: {}", reportRequest);
        List<KimenoKulfoldiBelfoldiNormalAjanlottTerti> kimenoLevelek = reportMapper.getKimenoKulfoldiBelfoldiNormalAjanlottTerti(reportRequest);
        log.debug("Select result size is: {}", kimenoLevelek.size());
        return kimenoLevelek;
    }

    /**
     * Produces the report as Base64 text of a CSV file: rows are written to a temp file, read back
     * whole and the file is removed before returning. With an empty result the file holds only
     * what the mapping strategy writes for no rows.
     */
    public String kimenoKulfoldiBelfoldiBontasbanCsv(ReportReq reportRequest) throws Exception {
        log.debug("Report request: {}", reportRequest);

        List<KimenoKulfoldiBelfoldiNormalAjanlottTerti> kimenoLevelek = reportMapper.getKimenoKulfoldiBelfoldiNormalAjanlottTerti(reportRequest);

        CustomMappingStrategy<KimenoKulfoldiBelfoldiNormalAjanlottTerti> cms = new CustomMappingStrategy<>();
        cms.setType(KimenoKulfoldiBelfoldiNormalAjanlottTerti.class);

        // A random UUID keeps concurrent requests from writing to the same file name in the shared
        // temp directory.
        String fileName = "KimenoLevelek-" + UUID.randomUUID() + ".csv";

        // Write, encode, delete must run in this order: the Base64 step reads the finished file,
        // so deletion can only follow it.
        File csvFile = getDataIntoCSV(kimenoLevelek, cms, fileName);
        String resultBase64 = createCsvToBase64Format(csvFile);
        deleteCsvFileFromTempFolder(csvFile);

        return resultBase64;
    }

    /**
     * Writes the beans to TEMPDIR/fileName in ISO-8859-2 with ';' separators and no quoting, and
     * returns the closed file for the caller to read and delete.
     */
    @Deprecated
    private <T> File getDataIntoCSV(List<T> archive, MappingStrategy<T> ms, String fileName) throws Exception {
        
        log.info("Making csv to system temporary folder from selected data.");
        
        log.debug(TEMPDIR + fileName);

        // Using the two-argument constructor joins directory and name with a separator, unlike the
        // string concatenation in the debug line above.
        File csvFile = new File(TEMPDIR, fileName);

        OutputStreamWriter sWriter = new OutputStreamWriter(
                new FileOutputStream(csvFile),
                Charset.forName(CHARSET));

        StatefulBeanToCsv<T> beanToCsv = new StatefulBeanToCsvBuilder<T>(sWriter)
                .withMappingStrategy(ms)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();

        beanToCsv.write(archive);
        // Closing flushes the encoder, so the file is complete on disk before the caller reads its
        // bytes.
        sWriter.close();

        log.info("Csv file done.");
        
        return csvFile;

    }

    /**
     * Creates a csv file from a generic list of beans and return with a File
     * object. The csv's parameters can be customized in the application
     * config.
     *
     * @param <T> the type of data to export.
     * @param data list of data to export
     * @param ms MappingStrategy
     * @param fileNamePrefix prefix of the temporary file, a random part and
     * the extension are appended to it
     * @return a CSV in File object
     * @throws Exception thrown by opencsv
     * @see com/opencsv/bean/StatefulBeanToCsvBuilder
     */
    private <T> File beansCollectionToCSV(List<T> data, MappingStrategy<T> ms, String fileNamePrefix) throws Exception {

        // An empty setting falls back to the opencsv default; otherwise only the first character
        // is used, so a setting of ",;" acts as ','.
        char quoteChar = csvQuoteChar.isEmpty() ? CSVWriter.NO_QUOTE_CHARACTER : csvQuoteChar.charAt(0);
        char separatorChar = csvSeparatorChar.isEmpty() ? CSVWriter.DEFAULT_SEPARATOR : csvSeparatorChar.charAt(0);
        char escapeChar = csvEscapeChar.isEmpty() ? CSVWriter.NO_ESCAPE_CHARACTER : csvEscapeChar.charAt(0);
        // The line ending, unlike the single-character settings, is used whole, so "\r\n" stays
        // two characters.
        String lineEnding = csvLineEnding.isEmpty() ? CSVWriter.DEFAULT_LINE_END : csvLineEnding;
        // A missing quote-all setting means every field is quoted.
        boolean quoteAll = csvQuoteAll != null ? csvQuoteAll : true;
        // Passed unchanged to Charset.forName, which throws for an unknown name, so a bad setting
        // fails each CSV export.
        String charsetName = csvCharsetName;

        // The prefix must be at least three characters for File.createTempFile; every prefix
        // passed in this class is longer. The file goes to the default temp directory and is
        // returned undeleted, so whoever receives the File owns its removal.
        File outFile = File.createTempFile(fileNamePrefix, "-export.csv");

        OutputStreamWriter ow = new OutputStreamWriter(
                new BufferedOutputStream(new FileOutputStream(outFile)),
                Charset.forName(charsetName));

        StatefulBeanToCsv<T> beanToCsv = new StatefulBeanToCsvBuilder<T>(ow)
                .withMappingStrategy(ms)
                .withQuotechar(quoteChar)
                .withSeparator(separatorChar)
                .withEscapechar(escapeChar)
                .withLineEnd(lineEnding)
                .withApplyQuotesToAll(quoteAll)
                .withOrderedResults(true)
                .build();

        beanToCsv.write(data);

        // Closing flushes both the buffer and the encoder; the returned File would otherwise be
        // truncated.
        ow.close();

        log.debug("Temp file created: {}", outFile);

        return outFile;

    }

    /**
     * A missing file is skipped silently, and the boolean result of delete is not checked.
     */
    private void deleteCsvFileFromTempFolder(File csv) {
        if (csv.exists()) {
            csv.delete();
        }
    }

    /**
     * Reads the whole file into memory, so the Base64 text is about four thirds of the file size.
     */
    private String createCsvToBase64Format(File csv) throws Exception {
        byte[] csvBytes = Files.readAllBytes(csv.toPath());
        return Base64.getEncoder().encodeToString(csvBytes);
    }

    /**
     * 1 Költségosztály összesítés
     *
     * @param reportReq report request parameters
     * @return return summarized division sums by period
     */
    public DivisionSumsByPeriodResp divisionSumsByPeriod(ReportReq reportReq) {
        // Created before the try so that a failure still returns this object, carrying whatever
        // ResponseHelper sets on it.
        DivisionSumsByPeriodResp response = new DivisionSumsByPeriodResp();

        try {
            // The mapper fills the search object from matching request properties; the period
            // fields are then set explicitly below.
            PeriodSearchReq dtoReq = modelMapper.map(reportReq, PeriodSearchReq.class);

            // In legacy mode the query receives each bound as two values: the calendar day at
            // midnight and the time of day placed on the fixed day written in the code. For a
            // start of day D at 14:30:15, startDate becomes D at 00:00:00 and startTime becomes
            // the fixed day at 14:30:15.
            if (reportReq.getLegacyMode()) {
                LegacyPeriodSearchReq legacy = new LegacyPeriodSearchReq();

                legacy.setStartDate(LocalDateTime.of(
                        reportReq.getStartDate().getYear(),
                        reportReq.getStartDate().getMonth(),
                        reportReq.getStartDate().getDayOfMonth(), 0, 0, 0));

                // The fixed year, month and day are the same for start and end, so only hours,
                // minutes and seconds differ between the two time values; nanoseconds are dropped.
                legacy.setStartTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getStartDate().getHour(),
                        reportReq.getStartDate().getMinute(),
                        reportReq.getStartDate().getSecond()));

                legacy.setEndDate(LocalDateTime.of(
                        reportReq.getEndDate().getYear(),
                        reportReq.getEndDate().getMonth(),
                        reportReq.getEndDate().getDayOfMonth(), 0, 0, 0));

                legacy.setEndTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getEndDate().getHour(),
                        reportReq.getEndDate().getMinute(),
                        reportReq.getEndDate().getSecond()));

                dtoReq.setLegacy(legacy);
            } else {

                // Outside legacy mode the full date-times are passed as the period without
                // splitting.
                dtoReq.setPeriodStart(reportReq.getStartDate());
                dtoReq.setPeriodEnd(reportReq.getEndDate());

            }

            // The list must be set before the totals below, which stream over response.getList().
            response.setList(this.reportMapper.divisionSumsByPeriod(dtoReq));

            // Sums the darab of every row starting from 0, so an empty list gives 0; rows with
            // darab 3 and 5 give 8.
            response.setDarabOssz(
                    response.getList().stream()
                            .map(divSum -> divSum.getDarab())
                            .reduce(0, (sum, darab) -> sum + darab)
            );

            // Same reduction over getOsszDij; any exception in either sum lands in the catch below
            // with the list already set.
            response.setDijOssz(
                    response.getList().stream()
                            .map(divSum -> divSum.getOsszDij())
                            .reduce(0, (sum, dij) -> sum + dij)
            );

        } catch (Exception ex) {
            // Catches every exception from mapping, querying or summing, so this method itself
            // returns normally.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;

    }

    /**
     * Runs the plain report first and returns its response object unchanged if its status is
     * Response.STATUS_ERROR. Otherwise the format decides the result: a rendered HTML string, a
     * CSV File the caller must delete, or an exception for the other formats. A null resultType
     * makes the switch throw a NullPointerException.
     */
    public Object divisionSumsByPeriod(ReportReq reportReq, ReportController.ExportResultType resultType) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, Exception {

        DivisionSumsByPeriodResp result = divisionSumsByPeriod(reportReq);
        Object response = null;

        if (result.getStatus().equals(Response.STATUS_ERROR)) {
            response = result;
        } else {
            
            switch (resultType) {
                case HTML -> {
                    // The template context uses the JVM default locale, so locale-dependent
                    // formatting in the template follows the server setting.
                    Context teContext = new Context(Locale.getDefault());
                    teContext.setVariable("data", result);
                    // The template receives java.util.Date values converted from the request's
                    // LocalDateTime in the system default time zone.
                    teContext.setVariable("startDate", Date.from(reportReq.getStartDate().atZone(ZoneId.systemDefault()).toInstant()));
                    teContext.setVariable("endDate", Date.from(reportReq.getEndDate().atZone(ZoneId.systemDefault()).toInstant()));
                    response = templateEngine.process("divisionSumsByPeriodReport", teContext);
                }
                case CSV -> {
                    CustomMappingStrategy<DivisionSum> mappingStrategy = new CustomMappingStrategy<>();
                    mappingStrategy.setType(DivisionSum.class);
                    // Only the row list is exported; the darab and dij totals appear in the HTML
                    // output but not in the CSV.
                    response = beansCollectionToCSV(result.getList(), mappingStrategy, "koltsegosztalyok-");
                }
                case JSON, XML -> {
                	// These formats are declared but rejected; the exception leaves this method,
                	// unlike failures inside the plain report method.
                	throw new java.lang.UnsupportedOperationException("Az exportálás "+resultType.toString()+" formátumba jelenleg nem elérhető.");
                }
                default ->  {
                	// Reached for any other constant; the message lists every ExportResultType
                	// value joined with ", ".
                	throw new IllegalArgumentException("exportFormat lehetséhges értékei: "
                			+ String.join(", ",Stream.of(ReportController.ExportResultType.values())
            				.map(v -> v.toString())
            				.collect(Collectors.toList())));
                }
            	
            }
        }

        return response;
    }

    /**
     * 2.1 Riport egy költséghelyről
     *
     * @param reportReq report request parameters
     * @return returns a departments postal data sums with summarized data of
     * postal objects
     */
    public OneDepartmentDetailsResp oneDepartment(OneDepartmentReq reportReq) {
        // Only DaoException is caught here, so an invalid or null sort order and any other
        // unchecked failure outside the per-row loop propagate to the caller instead of being put
        // into the response.
        OneDepartmentDetailsResp response = new OneDepartmentDetailsResp();

        try {

            // The upper-cased value must equal one of the four names exactly; "datum" is accepted,
            // "DATUM DESC" is not.
            if (!reportReq.getSortBy().toUpperCase().matches("DATUM|IKTATOSZAM|CIMZETT|RAGSZAM")) {
                throw new IllegalArgumentException("Hibás rendezési sorrend: ".concat(reportReq.getSortBy()));
            }

            // Unlike the other reports, a department id and sort order come along in the mapped
            // search object.
            OneDepartmentSearchReq dtoReq = modelMapper.map(reportReq, OneDepartmentSearchReq.class);

            if (reportReq.getLegacyMode()) {
                LegacyPeriodSearchReq legacy = new LegacyPeriodSearchReq();

                legacy.setStartDate(LocalDateTime.of(
                        reportReq.getStartDate().getYear(),
                        reportReq.getStartDate().getMonth(),
                        reportReq.getStartDate().getDayOfMonth(), 0, 0, 0));

                legacy.setStartTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getStartDate().getHour(),
                        reportReq.getStartDate().getMinute(),
                        reportReq.getStartDate().getSecond()));

                legacy.setEndDate(LocalDateTime.of(
                        reportReq.getEndDate().getYear(),
                        reportReq.getEndDate().getMonth(),
                        reportReq.getEndDate().getDayOfMonth(), 0, 0, 0));

                legacy.setEndTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getEndDate().getHour(),
                        reportReq.getEndDate().getMinute(),
                        reportReq.getEndDate().getSecond()));

                dtoReq.setLegacy(legacy);
            } else {
                dtoReq.setPeriodStart(reportReq.getStartDate());
                dtoReq.setPeriodEnd(reportReq.getEndDate());
            }

            // Each row adds to the grand totals; rows that are not parcels also add to the letter
            // totals. Among letters, those with isNyilvantartott add to the konyvelt counters and
            // then to either the HivatalosIrat counters or, if tertis, the TV counters.
            // Independently, every letter with isErteknyilvanitott adds to the ENy counters.
            response.setList(this.reportMapper.oneDepartmentDetailsByPeriod(dtoReq));
            response.getList().forEach((item) -> {
                response.getTotalDarab().addAndGet(item.getDarab());
                response.getTotalDij().addAndGet(item.getDij());
                // Parcels only reach the grand totals; their own counters are derived by
                // subtraction after the loop.
                if (!postalUtils.isCsomag(item.getTipus())) {
                    response.getLevelTotalDarab().addAndGet(item.getDarab());
                    response.getLevelTotalDij().addAndGet(item.getDij());
                    if (postalUtils.isNyilvantartott(item.getTipus(), item.getSzolgaltatasok())) {
                        response.getDarabKonyvelt().addAndGet(item.getDarab());
                        response.getDijKonyvelt().addAndGet(item.getDij());
                        if (postalUtils.isHivatalosIrat(item.getTipus())) {
                            response.getDarabHivatalosIrat().addAndGet(item.getDarab());
                            response.getDijHivatalosIrat().addAndGet(item.getDij());
                        } else {
                            if (postalUtils.isTertis(item.getSzolgaltatasok())) {
                                response.getDarabTV().addAndGet(item.getDarab());
                                response.getDijTV().addAndGet(item.getDij());
                            }
                        }
                    }
                    if (postalUtils.isErteknyilvanitott(item.getSzolgaltatasok())) {
                        response.getDarabENy().addAndGet(item.getDarab());
                        response.getDijENy().addAndGet(item.getDij());
                    }
                }
            });

            // Derived values: a letter that is not counted as konyvelt is kozonseges. Example: a
            // konyvelt letter row (2 pieces, dij 500), a plain letter row (3, 300) and a parcel
            // row (1, 1000). That gives totalDarab 6, levelTotalDarab 5, darabKonyvelt 2, so
            // darabKozonseges 3.
            response.getDarabKozonseges().set(response.getLevelTotalDarab().get() - response.getDarabKonyvelt().get());
            response.getDijKozonseges().set(response.getLevelTotalDij().get() - response.getDijKonyvelt().get());

            // Continuing the example, darabCsomag is 6 - 5 = 1 and csomagTotalDij is 1800 - 800 =
            // 1000.
            response.getDarabCsomag().set(response.getTotalDarab().get() - response.getLevelTotalDarab().get());
            response.getCsomagTotalDij().set(response.getTotalDij().get() - response.getLevelTotalDij().get());

            // The name rewriting must come after the counting loop, because the postalUtils checks
            // above read the raw szolgaltatasok value that this loop replaces with names.
            response.getList().forEach((item) -> {

                try {

                    // The latest portfolio is fetched again for every row; the service codes are
                    // replaced by their names in that portfolio.
                    item.setSzolgaltatasok(ptmService.getSzolgaltatasNevek(item.getSzolgaltatasok(), ptmService.getLatestPortfolio().getId()));

                    // Blank ragszam values are left as they are; others are replaced by their
                    // formatted string.
                    if (StringUtils.isNotBlank(item.getRagszam())) {
                        item.setRagszam(ragszamService.createRagszam(item.getRagszam()).getFormattedString());
                    }

                } catch (Exception ex1) {
                    // A failure on one row is reported through ResponseHelper, but the loop goes
                    // on with the next row, so later rows are still rewritten.
                    LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex1);
                    log.error(logMessage.toString(), ex1);
                }

            });

            // The department and its division are looked up after the totals; a DaoException here
            // leaves the computed list and totals in the response.
            DepartModel departModel = this.daoDepartService.findById(reportReq.getIdDepartment());

            response.setDepartmentName(departModel.getNev());
            // The division is looked up by the id stored on the department, not by anything in the
            // request.
            response.setDivisionName(this.daoDivisionService.findById(departModel.getDivision()).getNev());

        } catch (DaoException ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    /**
     * Same export flow as the division report, over oneDepartment; the CSV holds one line per
     * KuldemenyDetail row and none of the derived counters.
     */
    public Object oneDepartment(OneDepartmentReq reportReq, ReportController.ExportResultType resultType) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, Exception {

        OneDepartmentDetailsResp result = oneDepartment(reportReq);
        Object response = null;

        if (result.getStatus().equals(Response.STATUS_ERROR)) {
            response = result;
        } else {

            switch (resultType) {
                case HTML -> {
                    Context teContext = new Context(Locale.getDefault());
                    teContext.setVariable("data", result);
                    teContext.setVariable("startDate", Date.from(reportReq.getStartDate().atZone(ZoneId.systemDefault()).toInstant()));
                    teContext.setVariable("endDate", Date.from(reportReq.getEndDate().atZone(ZoneId.systemDefault()).toInstant()));
                    response = templateEngine.process("oneDepartmentReport", teContext);
                }
                case CSV -> {
                    CustomMappingStrategy<KuldemenyDetail> mappingStrategy = new CustomMappingStrategy<>();
                    mappingStrategy.setType(KuldemenyDetail.class);
                    response = beansCollectionToCSV(result.getList(), mappingStrategy, "egyKoltseghely-");
                }
                case JSON, XML -> {
                	throw new java.lang.UnsupportedOperationException("Az exportálás "+resultType.toString()+" formátumba jelenleg nem elérhető.");
                }
                default ->  {
                	throw new IllegalArgumentException("exportFormat lehetséhges értékei: "
                			+ String.join(", ",Stream.of(ReportController.ExportResultType.values())
            				.map(v -> v.toString())
            				.collect(Collectors.toList())));
                }
            	
            }
        }

        return response;
    }

    /**
     * 2.2 Riport összes költséghelyről
     *
     * @param reportReq report request parameters
     * @return returns summarized department sums grouped by department
     */
    public AllDepartmentsSumsResp allDepartments(AllDepartmentsReq reportReq) {
        // As in oneDepartment, only DaoException is caught, so an invalid sort order or other
        // unchecked failures reach the caller.
        AllDepartmentsSumsResp response = new AllDepartmentsSumsResp();

        try {

            // Allowed sort keys are matched case-insensitively against the whole string.
            if (!reportReq.getSortBy().toUpperCase().matches("NEV|DEPARTMENT_CODE|DIJ_OSSZES")) {
                throw new IllegalArgumentException("Hibás rendezési sorrend: ".concat(reportReq.getSortBy()));
            }

            AllDepartmentsSearchReq dtoReq = modelMapper.map(reportReq, AllDepartmentsSearchReq.class);

            if (reportReq.getLegacyMode()) {
                LegacyPeriodSearchReq legacy = new LegacyPeriodSearchReq();

                legacy.setStartDate(LocalDateTime.of(
                        reportReq.getStartDate().getYear(),
                        reportReq.getStartDate().getMonth(),
                        reportReq.getStartDate().getDayOfMonth(), 0, 0, 0));

                legacy.setStartTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getStartDate().getHour(),
                        reportReq.getStartDate().getMinute(),
                        reportReq.getStartDate().getSecond()));

                legacy.setEndDate(LocalDateTime.of(
                        reportReq.getEndDate().getYear(),
                        reportReq.getEndDate().getMonth(),
                        reportReq.getEndDate().getDayOfMonth(), 0, 0, 0));

                legacy.setEndTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getEndDate().getHour(),
                        reportReq.getEndDate().getMinute(),
                        reportReq.getEndDate().getSecond()));

                dtoReq.setLegacy(legacy);
            } else {
                dtoReq.setPeriodStart(reportReq.getStartDate());
                dtoReq.setPeriodEnd(reportReq.getEndDate());
            }

            // The per-department sums come from the query; this loop only adds them into six grand
            // totals, so an empty list leaves them at their initial values.
            response.setList(this.reportMapper.allDepartmentsSumsByPeriod(dtoReq));
            response.getList().forEach((item) -> {
                response.getDarabKozonseges().addAndGet(item.getDarabKozonseges());
                response.getDijKozonseges().addAndGet(item.getDijKozonseges());
                response.getDarabAjanlott().addAndGet(item.getDarabAjanlott());
                response.getDijAjanlott().addAndGet(item.getDijAjanlott());
                response.getDarabTotal().addAndGet(item.getDarabOsszes());
                response.getDijTotal().addAndGet(item.getDijOsszes());

            });

            // Division name and code are filled only when the request names a division; otherwise
            // they stay unset.
            if (reportReq.getIdDivision() != null) {
                DivisionModel divisionModel = this.daoDivisionService.findById(reportReq.getIdDivision());
                response.setDivisionName(divisionModel.getNev());
                response.setDivisionCode(divisionModel.getKod());
            }

        } catch (DaoException ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;

    }

    /**
     * Same export flow over allDepartments; the CSV holds the DepartmentSum rows, not the division
     * name or grand totals.
     */
    public Object allDepartments(AllDepartmentsReq reportReq, ReportController.ExportResultType resultType) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, Exception {

        AllDepartmentsSumsResp result = allDepartments(reportReq);
        Object response = null;

        if (result.getStatus().equals(Response.STATUS_ERROR)) {
            response = result;
        } else {

            switch (resultType) {
                case HTML -> {
                    Context teContext = new Context(Locale.getDefault());
                    teContext.setVariable("data", result);
                    teContext.setVariable("startDate", Date.from(reportReq.getStartDate().atZone(ZoneId.systemDefault()).toInstant()));
                    teContext.setVariable("endDate", Date.from(reportReq.getEndDate().atZone(ZoneId.systemDefault()).toInstant()));
                    response = templateEngine.process("allDepartmentsReport", teContext);
                }
                case CSV -> {
                    CustomMappingStrategy<DepartmentSum> mappingStrategy = new CustomMappingStrategy<>();
                    mappingStrategy.setType(DepartmentSum.class);
                    response = beansCollectionToCSV(result.getList(), mappingStrategy, "osszesKoltseghely-");
                }
                case JSON, XML -> {
                	throw new java.lang.UnsupportedOperationException("Az exportálás "+resultType.toString()+" formátumba jelenleg nem elérhető.");
                }
                default ->  {
                	throw new IllegalArgumentException("exportFormat lehetséhges értékei: "
                			+ String.join(", ",Stream.of(ReportController.ExportResultType.values())
            				.map(v -> v.toString())
            				.collect(Collectors.toList())));
                }
            	
            }
        }

        return response;
    }

    /**
     * 3 Típus összesítés
     *
     * @param reportReq report request parameters
     * @return return summarized sums by types
     */
    public SumsByTypesResp sumsByTypes(ReportReq reportReq) {
        // Every exception is caught here, so a failed lookup or query returns a response rather
        // than throwing.
        SumsByTypesResp response = new SumsByTypesResp();

        try {

            PeriodSearchReq dtoReq = modelMapper.map(reportReq, PeriodSearchReq.class);

            if (reportReq.getLegacyMode()) {
                LegacyPeriodSearchReq legacy = new LegacyPeriodSearchReq();

                legacy.setStartDate(LocalDateTime.of(
                        reportReq.getStartDate().getYear(),
                        reportReq.getStartDate().getMonth(),
                        reportReq.getStartDate().getDayOfMonth(), 0, 0, 0));

                legacy.setStartTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getStartDate().getHour(),
                        reportReq.getStartDate().getMinute(),
                        reportReq.getStartDate().getSecond()));

                legacy.setEndDate(LocalDateTime.of(
                        reportReq.getEndDate().getYear(),
                        reportReq.getEndDate().getMonth(),
                        reportReq.getEndDate().getDayOfMonth(), 0, 0, 0));

                legacy.setEndTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getEndDate().getHour(),
                        reportReq.getEndDate().getMinute(),
                        reportReq.getEndDate().getSecond()));

                dtoReq.setLegacy(legacy);
            } else {

                dtoReq.setPeriodStart(reportReq.getStartDate());
                dtoReq.setPeriodEnd(reportReq.getEndDate());

            }

            // Rows arrive with ids and codes; the loop below replaces them with display names
            // before grouping.
            List<TypeSum> result = this.reportMapper.sumsByTypes(dtoReq);

            // Fetched once and reused for every row, unlike oneDepartment, which fetches the
            // portfolio per row.
            Integer idPortfolio = ptmService.getLatestPortfolio().getId();

            // A failing lookup on one row is reported and the loop continues; that row keeps
            // whatever fields were already replaced, so it may group under its raw hely value.
            result.forEach((item) -> {
                try {
                    item.setSzolgaltatasok(
                            ptmService.getSzolgaltatasNevek(item.getSzolgaltatasok(), idPortfolio)
                    );

                    // The type id is replaced by its long name; this overwrites the value later
                    // shown and exported for the type.
                    item.setTipus(
                            ptmService.getTipusById(item.getTipus(), idPortfolio).getHosszuNev());

                    // Replacing hely before the grouping means groups are keyed by the long place
                    // name, not by the id.
                    item.setHely(
                            ptmService.getHelyById(item.getHely(), idPortfolio).getHosszuNev());

                } catch (Exception ex1) {
                    LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex1);
                    log.error(logMessage.toString(), ex1);
                }
            });

            // Groups rows by hely and builds one TypeSumGroup per place from its rows and their
            // sums. No map factory is given, so group order is not defined, unlike the
            // LinkedHashMap grouping used earlier. Rows with darab 2 and 3 and osszDij 100 and 150
            // in one place give a group with 5 and 250.
            response.setTypeGroups(
                    result.stream().collect(
                            Collectors.groupingBy(ts -> ts.getHely(),
                                    Collectors.collectingAndThen(
                                            Collectors.toList(),
                                            list -> {
                                                int darabOssz = list.stream().mapToInt(item -> item.getDarab()).sum();
                                                int dijOssz = list.stream().mapToInt(item -> item.getOsszDij()).sum();
                                                return new TypeSumGroup(list, darabOssz, dijOssz);
                                            }
                                    )
                            )
                    )
            );

            // Grand totals are summed from the group sums, so they equal the sum over all rows.
            response.setDarabOssz(
                    response.getTypeGroups().values().stream().mapToInt(g -> g.getSumDarab()).sum()
            );

            response.setDijOssz(
                    response.getTypeGroups().values().stream().mapToInt(g -> g.getSumDij()).sum()
            );

        } catch (Exception ex) {
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    /**
     * Same export flow over sumsByTypes; the CSV flattens the groups back into one list of TypeSum
     * rows, with group order following the map's iteration order.
     */
    public Object sumsByTypes(ReportReq reportReq, ReportController.ExportResultType resultType) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, Exception {

        SumsByTypesResp result = sumsByTypes(reportReq);
        Object response = null;

        if (result.getStatus().equals(Response.STATUS_ERROR)) {
            response = result;
        } else {

            switch (resultType) {
                case HTML -> {
                    Context teContext = new Context(Locale.getDefault());
                    teContext.setVariable("data", result);
                    teContext.setVariable("startDate", Date.from(reportReq.getStartDate().atZone(ZoneId.systemDefault()).toInstant()));
                    teContext.setVariable("endDate", Date.from(reportReq.getEndDate().atZone(ZoneId.systemDefault()).toInstant()));
                    response = templateEngine.process("sumsByTypesReport", teContext);
                }
                case CSV -> {
                    CustomMappingStrategy<TypeSum> mappingStrategy = new CustomMappingStrategy<>();
                    mappingStrategy.setType(TypeSum.class);

                    response = beansCollectionToCSV(result.getTypeGroups().values().stream()
                            .flatMap(g -> g.getList().stream())
                            .collect(Collectors.toList()), mappingStrategy, "tipusok-");
                }
                case JSON, XML -> {
                	throw new java.lang.UnsupportedOperationException("Az exportálás "+resultType.toString()+" formátumba jelenleg nem elérhető.");
                }
                default ->  {
                	throw new IllegalArgumentException("exportFormat lehetséhges értékei: "
                			+ String.join(", ",Stream.of(ReportController.ExportResultType.values())
            				.map(v -> v.toString())
            				.collect(Collectors.toList())));
                }
            	
            }
        }

        return response;
    }

    /**
     * Every exception from mapping or querying is caught below, so this method returns the
     * response even on failure.
     */
    public TertiNyomonkovetesResp tertivevenyek(TertiNyomonkovetesReq reportReq) {
        TertiNyomonkovetesResp response = new TertiNyomonkovetesResp();
        try {

            TertiNyomonkovetesSearchReq dtoReq = modelMapper.map(reportReq, TertiNyomonkovetesSearchReq.class);

            if (reportReq.getLegacyMode()) {
                LegacyPeriodSearchReq legacy = new LegacyPeriodSearchReq();

                legacy.setStartDate(LocalDateTime.of(
                        reportReq.getStartDate().getYear(),
                        reportReq.getStartDate().getMonth(),
                        reportReq.getStartDate().getDayOfMonth(), 0, 0, 0));

                legacy.setStartTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getStartDate().getHour(),
                        reportReq.getStartDate().getMinute(),
                        reportReq.getStartDate().getSecond()));

                legacy.setEndDate(LocalDateTime.of(
                        reportReq.getEndDate().getYear(),
                        reportReq.getEndDate().getMonth(),
                        reportReq.getEndDate().getDayOfMonth(), 0, 0, 0));

                legacy.setEndTime(LocalDateTime.of(
                        1899, 12, 30,
                        reportReq.getEndDate().getHour(),
                        reportReq.getEndDate().getMinute(),
                        reportReq.getEndDate().getSecond()));

                dtoReq.setLegacy(legacy);
            } else {

                dtoReq.setPeriodStart(reportReq.getStartDate());
                dtoReq.setPeriodEnd(reportReq.getEndDate());

            }

            List<Tertiveveny> result = reportMapper.tertivevenyek(dtoReq);
            response.setList(result);
            // dbOsszes is the row count; the three counters below split the rows that have a
            // return date by whether a return reason is present.
            response.setDbOsszes(result.size());
            // Returned counts every receipt that has a return date. Delivered counts those that
            // also have no return reason, not received those that have one.
            response.setDbVisszaerkezett(result.stream().mapToInt(item -> item.getTvDatumVissza() != null ? 1 : 0).sum());
            response.setDbAtvette(
                    result.stream().mapToInt(
                            item -> (item.getTvDatumVissza() != null
                                    && item.getTvVisszakuldesOka() == null) ? 1 : 0).sum());
            response.setDbNemVetteAt(
                    result.stream().mapToInt(
                            item -> (item.getTvDatumVissza() != null
                                    && item.getTvVisszakuldesOka() != null) ? 1 : 0).sum());

            // Formatting runs after counting and does not affect the counts.
            response.getList().forEach((item) -> {

                try {

                    // Only the three checked exceptions are handled per row; any other exception
                    // leaves forEach and is handled by the outer catch, which stops formatting the
                    // remaining rows.
                    if (StringUtils.isNotBlank(item.getRagszam())) {
                        item.setRagszam(ragszamService.createRagszam(item.getRagszam()).getFormattedString());
                    }

                } catch (RagszamException | DaoException | ParseException ex1) {
                    LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex1);
                    log.error(logMessage.toString(), ex1);
                }

            });

        } catch (Exception ex) {
            // The list and counts set before a failure stay in the response.
            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Riport készítés sikertelen.", response, ex);
            log.error(logMessage.toString(), ex);
        }

        return response;
    }

    /**
     * Same export flow over tertivevenyek; the CSV holds the Tertiveveny rows without the counters
     * shown in the HTML.
     */
    public Object tertivevenyek(TertiNyomonkovetesReq reportReq, ReportController.ExportResultType resultType) throws CsvDataTypeMismatchException, CsvRequiredFieldEmptyException, Exception {
        TertiNyomonkovetesResp result = tertivevenyek(reportReq);
        Object response = null;

        if (result.getStatus().equals(Response.STATUS_ERROR)) {
            response = result;
        } else {

            switch (resultType) {
                case HTML -> {
                    Context teContext = new Context(Locale.getDefault());
                    teContext.setVariable("data", result);
                    teContext.setVariable("startDate", Date.from(reportReq.getStartDate().atZone(ZoneId.systemDefault()).toInstant()));
                    teContext.setVariable("endDate", Date.from(reportReq.getEndDate().atZone(ZoneId.systemDefault()).toInstant()));
                    response = templateEngine.process("tertivevenyekReport", teContext);
                }
                case CSV -> {
                    CustomMappingStrategy<Tertiveveny> mappingStrategy = new CustomMappingStrategy<>();
                    mappingStrategy.setType(Tertiveveny.class);
                    response = beansCollectionToCSV(result.getList(), mappingStrategy, "tertivevenyek-");
                }
                case JSON, XML -> {
                	throw new java.lang.UnsupportedOperationException("Az exportálás "+resultType.toString()+" formátumba jelenleg nem elérhető.");
                }
                default ->  {
                	throw new IllegalArgumentException("exportFormat lehetséhges értékei: "
                			+ String.join(", ",Stream.of(ReportController.ExportResultType.values())
            				.map(v -> v.toString())
            				.collect(Collectors.toList())));
                }

            	
            }
        }

        return response;
    }
}
