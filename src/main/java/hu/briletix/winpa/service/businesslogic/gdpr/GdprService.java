package hu.briletix.winpa.service.businesslogic.gdpr;

import com.opencsv.CSVWriter;
import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.bean.MappingStrategy;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.model.GdprModel;
import hu.briletix.winpa.model.GdprStatModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.dao.DaoGdprService;
import hu.briletix.winpa.service.export.CustomMappingStrategy;
import hu.briletix.winpa.service.lock.LockKey;
import hu.briletix.winpa.service.lock.LockService;
import hu.briletix.winpa.service.system.LogMessage;
import hu.briletix.winpa.service.task.LongRunningTaskService;
import hu.briletix.winpa.service.task.Task;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Lombok's RequiredArgsConstructor builds a constructor from the uninitialised final fields, which
 * are the five collaborators below. The two ThreadLocal fields already have initialisers and are
 * not constructor arguments.
 */
@Service
@RequiredArgsConstructor
public class GdprService
{
    /**
     * Every select, update and delete against the tables goes through this DAO. The counts it
     * returns feed the statistics models.
     */
    private final DaoGdprService gdprDaoService;
    /**
     * All progress, messages, errors, result data and final state are stored here, keyed by the
     * task id carried in the request. setLastMessage and addMessage return the formatted text, and
     * the code passes that text straight to log.info so the task log and the application log
     * match.
     */
    private final LongRunningTaskService taskService;
    /**
     * Both flows take the same GDPR_PROCESSING_LOCK_KEY. An archiving run and an anonymizing run
     * therefore exclude each other as well as a second run of the same kind.
     */
    private final LockService lockService;
    /**
     * Used only by archiving and anonymization. Each of them opens one transaction, then commits
     * it on success or rolls it back on failure.
     */
    private final PlatformTransactionManager transactionManager;
    /**
     * Used only in the failure path of archiving and anonymization. It fills the response's error
     * list from the exception and builds the LogMessage that is logged.
     */
    private final ResponseHelper responseHelper;

    @Data
    private static class Context
    {
        /**
         * Read by archiveDataToCsv for the file name dates and by batchArchiveRowsToCSV as the
         * source of the limited search request.
         */
        private final GdprSearchReq request;
        private GdprStatModel frankingStat;
        private boolean isIktatoContainsData = false;
        private String taskId;
    }

    private final ThreadLocal<Context> threadContext = new ThreadLocal<>();

    /**
     * Returns null on any thread where archiving or anonymization has not set a context. Helpers
     * that dereference it would then fail with a NullPointerException.
     */
    private Context getContext()
    {
        return threadContext.get();
    }

    /**
     * Mutable per-run state of old_archiving and anonymizing. deleteTablesData stores the two
     * statistics, and getArchivedDataFromIktato sets the flag that getArchivedDataFromFranking
     * reads. Iktato data must therefore be processed before franking data within one run.
     */
    private static class OldContext
    {
        GdprStatModel frankingStat;
        GdprStatModel iktatoStat;
        boolean isIktatoContainsData = false;
        String taskId;
    }

    private static final Logger log = LoggerFactory.getLogger(GdprService.class);
    // konstansok
    private final ThreadLocal<OldContext> oldThreadContext = new ThreadLocal<>();
    /**
     * Used for the dates embedded in file names: a start date of 1 March 2021 becomes 2021-03-01.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String ZIP_FILE_NAME = "archive";
    private static final String DATA_FILE_NAME = "winpa-archivalt-adatok";
    private static final String CSV_EXTENSION = ".csv";
    private static final String ZIP_EXTENSION = ".zip";
    private static final String SEPARATOR = "-";
    /**
     * The JVM's temporary directory. All CSV and zip files are created here and deleted again
     * after they have been packed into the Base64 result.
     */
    private static final String TEMPDIR = System.getProperty("java.io.tmpdir");
    /**
     * Suffixes that end the CSV file names and tell the iktato, postazo and merged files apart.
     * The table-name strings in the log messages reuse IKTATO.
     */
    private static final String IKTATO = "iktato";
    private static final String POSTAZO = "postazo";
    private static final String BULK = "tomeges";
    private static final String MERGE = "osszevont";
    /**
     * Every CSV is written with this single-byte charset. Any byte-level concatenation or reading
     * of the files has to assume the same encoding.
     */
    private static final String CHARSET = "ISO-8859-2";

    /**
     * Like getContext, this returns null outside a running old_archiving or anonymizing call.
     */
    private OldContext oldGetContext()
    {
        return this.oldThreadContext.get();
    }

    /**
     * Packs the CSVs produced by the old archiving flow into one zip and returns it
     * Base64-encoded, together with the summed deletion statistics. The map uses the keys
     * iktatoCSV and frankingCSV as filled by old_archiving. The method adds the zip and any merged
     * file to that same map, so the final cleanup deletes every temporary file in one pass, inputs
     * included.
     */
    public GdprSearchResp zippingAndMerging(GdprSearchReq gdprSearchReq, Map<String, File> csvFiles) throws Exception
    {
        taskService.setMessageAndProgress(oldGetContext().taskId, "Start zipping and merging.", 0);
        var response = new GdprSearchResp();
        File destinationFile = null;
        List<File> filesToZip = new ArrayList<>();

        // When both files exist, they are concatenated iktato first, then franking, and only the
        // merged file goes into the zip. If only one exists, it is zipped as it is.
        if (csvFiles.containsKey("iktatoCSV") && csvFiles.containsKey("frankingCSV"))
        {
            destinationFile = this.mergeFiles(csvFiles.get("iktatoCSV"), csvFiles.get("frankingCSV"), gdprSearchReq);
            filesToZip.add(destinationFile);
        } else
        {
            if (csvFiles.containsKey("frankingCSV"))
            {
                filesToZip.add(csvFiles.get("frankingCSV"));
            }
            if (csvFiles.containsKey("iktatoCSV"))
            {
                filesToZip.add(csvFiles.get("iktatoCSV"));
            }
        }

        // The Base64 string is built from the zip on disk, so the temporary files may only be
        // deleted after this encoding step.
        var zippedFile = this.createZipFile(filesToZip);
        response.setZippedDataFile(this.zippedDataToBase64String(zippedFile));
        if (zippedFile != null)
        {
            csvFiles.put("zippedFile", zippedFile);
        }
        if (destinationFile != null)
        {
            csvFiles.put("destinationFile", destinationFile);
        }
        this.deleteFilesFromTempFolder(csvFiles);
        // The statistics come from the OldContext, where the two deleteTablesData calls stored
        // them while the CSVs were produced.
        response.setGdprStat(this.sumStatistics());

        return response;
    }

    /**
     * Combines the per-table statistics field by field. For example, a franking countIktato of 3
     * and an iktato countIktato of 5 give 8. If only one side is present it is copied, and if
     * neither is present the counts keep GdprStatModel's defaults. An exception while summing is
     * only logged, and whatever was already set is returned.
     */
    private GdprStatModel sumStatistics() throws ClassNotFoundException, IOException
    {
        String message = taskService.setLastMessage(oldGetContext().taskId, "Franking statistics: {}", oldGetContext().frankingStat);
        log.info(message);
        message = taskService.setLastMessage(oldGetContext().taskId, "Iktato statistics: {}", oldGetContext().iktatoStat);
        log.info(message);
        var sum = new GdprStatModel();
        try
        {
            // The two statistics are null when the matching table had no rows in the period,
            // because deleteTablesData then never ran for that table.
            if (oldGetContext().frankingStat != null && oldGetContext().iktatoStat != null)
            {
                sum.setCountEki(oldGetContext().frankingStat.getCountEki() + oldGetContext().iktatoStat.getCountEki());
                sum.setCountFranking(oldGetContext().frankingStat.getCountFranking() + oldGetContext().iktatoStat.getCountFranking());
                sum.setCountIktato(oldGetContext().frankingStat.getCountIktato() + oldGetContext().iktatoStat.getCountIktato());
                sum.setCountPartner(oldGetContext().frankingStat.getCountPartner() + oldGetContext().iktatoStat.getCountPartner());
                sum.setCountTertik(oldGetContext().frankingStat.getCountTertik() + oldGetContext().iktatoStat.getCountTertik());
            }
            else if (oldGetContext().iktatoStat != null)
            {
                sum.setCountEki(oldGetContext().iktatoStat.getCountEki());
                sum.setCountFranking(oldGetContext().iktatoStat.getCountFranking());
                sum.setCountIktato(oldGetContext().iktatoStat.getCountIktato());
                sum.setCountPartner(oldGetContext().iktatoStat.getCountPartner());
                sum.setCountTertik(oldGetContext().iktatoStat.getCountTertik());
            }
            else if (oldGetContext().frankingStat != null)
            {
                sum.setCountEki(oldGetContext().frankingStat.getCountEki());
                sum.setCountFranking(oldGetContext().frankingStat.getCountFranking());
                sum.setCountIktato(oldGetContext().frankingStat.getCountIktato());
                sum.setCountPartner(oldGetContext().frankingStat.getCountPartner());
                sum.setCountTertik(oldGetContext().frankingStat.getCountTertik());
            }
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Sum statistics: {}", sum));
        return sum;
    }

    /**
     * Selects the franking rows of the period and writes them to a CSV whose name ends in
     * -postazo.csv, for example winpa-archivalt-adatok-2021-01-01-2021-06-30-postazo.csv. It then
     * deletes those rows and their dependent rows through deleteTablesData and keeps the
     * statistics in the OldContext. It returns null when nothing matched, and no file is created
     * in that case.
     */
    public File getArchivedDataFromFranking(GdprSearchReq gdprSearchReq) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Select data from franking table."));
        List<GdprModel> dataFranking = gdprDaoService.selectArchivedDataFromFranking(gdprSearchReq);
        if (dataFranking.size() > 0)
        {
            var startDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getStartDate());
            var endDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getEndDate());
            var csvFileName = DATA_FILE_NAME + SEPARATOR + startDate + SEPARATOR + endDate + SEPARATOR + POSTAZO + CSV_EXTENSION;
            log.info(taskService.setLastMessage(oldGetContext().taskId, "CSV filename: {}", csvFileName));

            File csvFileFranking = null;

            // The mapping strategy depends on whether the iktato pass of this run found data. In
            // opencsv, ColumnPositionMappingStrategy writes no header line, so a franking file
            // appended after the iktato file in the merge adds only data rows. When iktato was
            // empty, the franking file stands alone and uses the same custom strategy as the
            // iktato file.
            if (oldGetContext().isIktatoContainsData)
            {
                ColumnPositionMappingStrategy<GdprModel> cpms = new ColumnPositionMappingStrategy<>();
                cpms.setType(GdprModel.class);
                csvFileFranking = this.getArchivedDataInCSV(dataFranking, cpms, csvFileName);
            }
            else
            {
                CustomMappingStrategy<GdprModel> cms = new CustomMappingStrategy<>();
                cms.setType(GdprModel.class);
                csvFileFranking = this.getArchivedDataInCSV(dataFranking, cms, csvFileName);
            }

            // The CSV is complete on disk before any row is deleted, so a failure while writing
            // stops the run before data is removed.
            oldGetContext().frankingStat = this.deleteTablesData(dataFranking, gdprSearchReq, false);
            return csvFileFranking;
        }
        else
        {
            log.info(taskService.setLastMessage(oldGetContext().taskId, "The search result from franking is empty between the given dates: {} - {}. The return value is null."), gdprSearchReq.getStartDate(),
                    gdprSearchReq.getEndDate());
            return null;
        }
    }

    /**
     * Same pattern as the franking variant, for the iktato rows and a file name ending in
     * -iktato.csv. It also records in the OldContext whether any iktato rows were found, and it
     * sets the flag on both the non-empty and the empty path. getArchivedDataFromFranking relies
     * on that flag.
     */
    public File getArchivedDataFromIktato(GdprSearchReq gdprSearchReq) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Select data from iktato table."));
        List<GdprModel> dataIktato = gdprDaoService.selectArchivedDataFromIktato(gdprSearchReq);
        if (dataIktato.size() > 0)//Van adat az Iktatoban
        {
            oldGetContext().isIktatoContainsData = true;
            var startDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getStartDate());
            var endDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getEndDate());
            var csvFileName = DATA_FILE_NAME + SEPARATOR + startDate + SEPARATOR + endDate + SEPARATOR + IKTATO + CSV_EXTENSION;
            CustomMappingStrategy<GdprModel> cms = new CustomMappingStrategy<>();
            cms.setType(GdprModel.class);
            File csvFileIktato = this.getArchivedDataInCSV(dataIktato, cms, csvFileName);
            // Passing true makes deleteTablesData delete by iktato id and then remove the shipment
            // rows linked through each row's kuldemeny id.
            oldGetContext().iktatoStat = this.deleteTablesData(dataIktato, gdprSearchReq, true);
            return csvFileIktato;
        }
        else
        {
            oldGetContext().isIktatoContainsData = false;
            log.info(taskService.setLastMessage(oldGetContext().taskId, "The search result from iktato is empty between the given dates: {} - {}. The return value is null."), gdprSearchReq.getStartDate(),
                    gdprSearchReq.getEndDate());
            return null;
        }
    }

    /**
     * Reads the whole zip into memory and encodes it. The text length is 4 × ceil(n / 3), so a
     * 3000-byte zip becomes a 4000-character string.
     */
    private String zippedDataToBase64String(File zippedFile) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Create Base64 encoded string."));

        // Encode the byte array to a Base64 encoded string
        return Base64.getEncoder().encodeToString(Files.readAllBytes(zippedFile.toPath()));
    }

    /**
     * Writes the beans in list order as semicolon-separated lines without quote characters, using
     * the fixed charset. A file that already has the same name in the temp folder is overwritten.
     * The writer is closed after the write so all buffered text reaches the file before it is
     * zipped or merged.
     */
    private <T> File getArchivedDataInCSV(List<T> archive, MappingStrategy<T> ms, String fileName) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Making csv to system temporary folder from selected data."));
        log.info(taskService.setLastMessage(oldGetContext().taskId, TEMPDIR + fileName));
        File csvFile = new File(TEMPDIR + fileName);
        Writer streamWriter = new OutputStreamWriter(new FileOutputStream(csvFile), Charset.forName(CHARSET));
        StatefulBeanToCsv<T> beanToCsv = new StatefulBeanToCsvBuilder<T>(streamWriter)
                .withMappingStrategy(ms)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();

        beanToCsv.write(archive);
        streamWriter.close();
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Csv file done."));
        return csvFile;
    }

    /**
     * Always writes to archive.zip in the temp folder, replacing any earlier file of that name.
     * Each input becomes one entry named after the file's base name, and its bytes are copied in
     * 1024-byte chunks. An empty list produces a zip with no entries.
     */
    private File createZipFile(List<File> files) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Zipping files which are in the parameter list."));
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Files list size in parameter: {}", files.size()));
        File resultZipFile = new File(TEMPDIR + ZIP_FILE_NAME + ZIP_EXTENSION);

        try (FileOutputStream fos = new FileOutputStream(resultZipFile);
             ZipOutputStream out = new ZipOutputStream(fos))
        {
            for (File fileToZip : files)
            {
                try (FileInputStream fis = new FileInputStream(fileToZip))
                {
                    ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
                    out.putNextEntry(zipEntry);
                    byte[] bytes = new byte[1024];
                    int length;
                    // read returns -1 only at end of stream. A read of 0 bytes writes nothing and
                    // the loop continues.
                    while ((length = fis.read(bytes)) >= 0)
                    {
                        out.write(bytes, 0, length);
                    }
                }
            }
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Zip file done."));
        }
        return resultZipFile;
    }

    /**
     * Builds the merged file by running the Windows command shell's copy /b iktato + franking
     * dest, which concatenates the two files byte for byte. The merged file holds the iktato
     * content followed directly by the franking content. This path depends on cmd being available
     * on the host.
     */
    private File mergeFiles(File csvFileIktato, File csvFileFranking, GdprSearchReq gdprSearchReq) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Merging iktato and franking csv files."));
        var startDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getStartDate());
        var endDate = DateTimeFormatter.ofPattern(DATE_PATTERN).format(gdprSearchReq.getEndDate());

        File destinationFile = new File(TEMPDIR + DATA_FILE_NAME + SEPARATOR + startDate + SEPARATOR + endDate + SEPARATOR + MERGE + CSV_EXTENSION);
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Destination file path. {}", destinationFile.getPath()));

        String[] argsToCopyCommand = new String[]
                {"cmd", "/c", "copy", "/b", csvFileIktato.getAbsolutePath(), "+", csvFileFranking.getAbsolutePath(), destinationFile.getAbsolutePath()};
        Process mergeFilesProcess = Runtime.getRuntime().exec(argsToCopyCommand);
        // waitFor blocks until the copy command exits. The exit value alone decides between
        // returning the file and throwing.
        int exitVal = mergeFilesProcess.waitFor();

        // The command's error output is read using the CP852 code page so the console text can be
        // put into the exception message.
        BufferedReader error = new BufferedReader(new InputStreamReader(mergeFilesProcess.getErrorStream(), "CP852"));
        StringBuilder errorOutput = new StringBuilder();
        String errorLine;
        while ((errorLine = error.readLine()) != null)
        {
            errorOutput.append(errorLine);
        }

        if (exitVal == 0)
        {
            return destinationFile;
        }
        else
        {
            // A non-zero exit aborts the old archiving run. The rows deleted earlier in the run
            // stay deleted because this flow commits nothing itself.
            throw new Exception("Hiba történt a fájlok összefésülése közben. " + errorOutput.toString());
        }

    }

    /**
     * Deletes every file in the map that still exists, which covers the input CSVs, the zip and
     * any merged file. Entries whose file is already gone are skipped.
     */
    private void deleteFilesFromTempFolder(Map<String, File> files) throws Exception
    {
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Ideiglenes fájlok törlése."));
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Deleting files from temp folder."));

        files.forEach((key, file) ->
        {
            if (file.exists())
            {
                log.info(taskService.setLastMessage(oldGetContext().taskId, "Remove csv file from temp folder: {}", file.getName()));
                file.delete();
            }
        });
    }

    /**
     * Deletes the archived rows of one table and counts the deletions per table. Each row's
     * failure is caught and recorded on the task, and the loop moves on, so one bad row does not
     * stop the rest. A count goes up by one when a delete call reports at least one affected row.
     * Deleting three tertik rows for one shipment therefore adds 1, not 3.
     */
    private GdprStatModel deleteTablesData(List<GdprModel> gdprModelList, GdprSearchReq req, boolean isUseIktato)
    {
        var tableName = isUseIktato ? IKTATO : "franking";
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Tételek törlésre jelölése a(z) " + tableName + " táblából."));
        taskService.setCountData(oldGetContext().taskId, gdprModelList.size());
        int counter = 0;
        // Caches the partner ids already checked in this call, so each partner triggers at most
        // one outside-period query. For a repeated partner the cached id is used as a non-null
        // result, which means the partner is marked removable and counted at most once, on its
        // first row.
        HashMap<Integer, Integer> partnerIDsWithReferenceOutsideThePeriod = new HashMap<>();
        GdprStatModel gdprStat = new GdprStatModel();
        if (isUseIktato)
        {
            for (GdprModel model : gdprModelList)
            {
                try
                {
                    // Percentage progress: with 200 rows, the row at index 50 reports (50 × 100) /
                    // 200 = 25.
                    taskService.setProgress(oldGetContext().taskId, (counter++ * 100) / gdprModelList.size());
                    Integer iktatoId = null;
                    if (partnerIDsWithReferenceOutsideThePeriod.containsKey(model.getPartnerAzonosito()))
                    {
                        iktatoId = model.getPartnerAzonosito();
                    }
                    else
                    {
                        // Ha vannak olyan Iktato sorok, amiknek a Partner azonosítója hivatkozik a jelenleg éppen archiválandó sorokra,
                        // de az archiválandó időszakon kívül
                        iktatoId = gdprDaoService.selectFromIktatoWherePartnerMoreThanOnceNotBetweenSaveDateLimit(model.getPartnerAzonosito(),
                                req.getStartDate(), req.getEndDate());
                        partnerIDsWithReferenceOutsideThePeriod.put(model.getPartnerAzonosito(), model.getPartnerAzonosito());
                    }
                    // Ha a Partnerre az időszakon kívül nincs hivatkozás,
                    // akkor törlésre jelölhető
                    // Partner
                    if (iktatoId == null && model.getPartnerAzonosito() != null)
                    {
                        gdprDaoService.updatePartnerSetDeadRemovable(model.getPartnerAzonosito());
                        gdprStat.setCountPartner(gdprStat.getCountPartner() + 1);
                    }
                    Integer deleteIktatoCount = gdprDaoService.deleteFromIktatoById(model.getIktatoAzonosito());
                    if (deleteIktatoCount > 0)
                    {
                        gdprStat.setCountIktato(gdprStat.getCountIktato() + 1);
                    }

                    // Ha van hozzá küldemény, akkor a franking táblából is törölni kell
                    if (model.getKuldemenyAzonosito() != null)
                    {
                        // Tertik
                        Integer deleteTertikCount = gdprDaoService.deleteFromTertikByIdFranking(model.getKuldemenyAzonosito());
                        if (deleteTertikCount > 0)
                        {
                            gdprStat.setCountTertik(gdprStat.getCountTertik() + 1);
                        }
                        // Eki
                        Integer deleteEkiCount = gdprDaoService.deleteFromEkiByIdFranking(model.getKuldemenyAzonosito());
                        if (deleteEkiCount > 0)
                        {
                            gdprStat.setCountEki(gdprStat.getCountEki() + 1);
                        }
                        // Franking
                        Integer deleteFrankingCount = gdprDaoService.deleteFromFrankingById(model.getKuldemenyAzonosito());
                        if (deleteFrankingCount > 0)
                        {
                            gdprStat.setCountFranking(gdprStat.getCountFranking() + 1);
                        }
                    }
                }
                catch (Exception ex)
                {
                    taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                    log.error(ex.getMessage(), ex);
                }
            }

            log.info(taskService.setLastMessage(oldGetContext().taskId, "Partnerek végleges törlése ..."));
            // Partner táblából véglegesen törlöm a rekordokat
            try
            {
                // Deletes every partner currently marked removable, which includes partners marked
                // before this call, not only those marked in the loop above. countPartner counts
                // marked partners, not these deletions.
                List<Integer> partnerIdsWithStatusR = gdprDaoService.selectPartnerWhereDeadRemovable();
                taskService.setCountData(oldGetContext().taskId, partnerIdsWithStatusR.size());
                counter = 0;
                for (Integer partnerId : partnerIdsWithStatusR)
                {
                    gdprDaoService.deleteFromPartnerById(partnerId);
                    taskService.setProgress(oldGetContext().taskId, (counter++));
                }
            }
            catch (Exception ex)
            {
                taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                log.error(ex.getMessage(), ex);
            }
            return gdprStat;
        }
        else
        {
            for (GdprModel model : gdprModelList)
            {
                try
                {
                    taskService.setProgress(oldGetContext().taskId, counter++);
                    Integer frankingPartnerId = null;
                    // The same partner cache rule as in the iktato branch, with the outside-period
                    // check made against franking dates.
                    if (partnerIDsWithReferenceOutsideThePeriod.containsKey(model.getPartnerAzonosito()))
                    {
                        frankingPartnerId = model.getPartnerAzonosito();
                    }
                    else
                    {
                        // Ha vannak olyan Franking sorok, amiknek a Partner azonosítója hivatkozik a jelenleg éppen archiválandó sorokra,
                        // de az archiválandó időszakon kívül
                        frankingPartnerId = gdprDaoService.selectFromFrankingWherePartnerMoreThanOnceNotBetweenFrankingDateLimit(model.getPartnerAzonosito(),
                                req.getStartDate(), req.getEndDate());
                        partnerIDsWithReferenceOutsideThePeriod.put(model.getPartnerAzonosito(), model.getPartnerAzonosito());
                    }

                    // Ha a Partnerre az időszakon kívül nincs hivatkozás,
                    // akkor törlésre jelölhető
                    // Partner
                    if (frankingPartnerId == null && model.getPartnerAzonosito() != null)
                    {
                        gdprDaoService.updatePartnerSetDeadRemovable(model.getPartnerAzonosito());
                        gdprStat.setCountPartner(gdprStat.getCountPartner() + 1);
                    }

                    // Iktato
                    Integer deleteIktatoCount = gdprDaoService.deleteFromIktatoByFrankingId(model.getKuldemenyAzonosito());
                    if (deleteIktatoCount > 0)
                    {
                        gdprStat.setCountIktato(gdprStat.getCountIktato() + 1);
                    }
                    // Tertik
                    Integer deleteTertikCount = gdprDaoService.deleteFromTertikByIdFranking(model.getKuldemenyAzonosito());
                    if (deleteTertikCount > 0)
                    {
                        gdprStat.setCountTertik(gdprStat.getCountTertik() + 1);
                    }
                    // Eki
                    Integer deleteEkiCount = gdprDaoService.deleteFromEkiByIdFranking(model.getKuldemenyAzonosito());
                    if (deleteEkiCount > 0)
                    {
                        gdprStat.setCountEki(gdprStat.getCountEki() + 1);
                    }
                    // Franking
                    Integer deleteFrankingCount = gdprDaoService.deleteFromFrankingById(model.getKuldemenyAzonosito());
                    if (deleteFrankingCount > 0)
                    {
                        gdprStat.setCountFranking(gdprStat.getCountFranking() + 1);
                    }
                }
                catch (Exception ex)
                {
                    taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                    log.error(ex.getMessage(), ex);
                }

            }
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Partnerek végleges törlése."));
            // Partner táblából végleges törlés
            try
            {
                List<Integer> partnerIdsWithStatusR = gdprDaoService.selectPartnerWhereDeadRemovable();
                counter = 0;
                taskService.setCountData(oldGetContext().taskId, partnerIdsWithStatusR.size());
                for (Integer partnerId : partnerIdsWithStatusR)
                {
                    gdprDaoService.deleteFromPartnerById(partnerId);
                    taskService.setProgress(oldGetContext().taskId, (counter++ * 100) / partnerIdsWithStatusR.size());
                }
                log.info(taskService.setLastMessage(oldGetContext().taskId, "Partnerek törölve."));
            }
            catch (Exception ex)
            {
                taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                log.error(ex.getMessage(), ex);
            }
            return gdprStat;
        }
    }

    /**
     * Anonymizes the period in two passes, first driven by iktato rows and then by franking rows,
     * and publishes the summed counts as the task data. If the lock is already held, the task is
     * marked cancelled and the exception is rethrown into the outer catch. There the cancelled
     * state is kept instead of being overwritten with finished.
     */
    @Async("longRunningTaskExecutor")
    public void anonymizing(GdprSearchReq gdprSearchReq) throws Exception
    {
        SettingsModel lock = null;
        try
        {
            oldThreadContext.set(new OldContext());
            oldGetContext().taskId = gdprSearchReq.getTaskId();
            taskService.createTask(oldGetContext().taskId);

            try
            {
                // The lock is requested after createTask so that a conflict can be reported on an
                // existing task.
                lock = lockService.lock(LockKey.GDPR_PROCESSING_LOCK_KEY);
            }
            catch (ConcurrentModificationException e)
            {
                String msg = "A művelet már folyamatban van (" + LockKey.GDPR_PROCESSING_LOCK_KEY + ")";
                taskService.addError(oldGetContext().taskId, msg);
                taskService.setState(oldGetContext().taskId, Task.STATE_CANCELLED);
                throw new ConcurrentModificationException(msg);
            }

            String message = taskService.setLastMessage(oldGetContext().taskId, "Az anonimizálás elkezdődött.");
            log.info(message);

            message = taskService.setLastMessage(oldGetContext().taskId, "Starts anonymizing between specified date: {}.", gdprSearchReq);
            log.info(message);

            // Összesített darabszámok
            var sum = new GdprStatModel();

            // Anonimizálás az iktato tábla alapján
            GdprStatModel iktato = anonymizingPartnerNameInTables(gdprSearchReq, true);
            // Anonimizálás a franking tábla alapján
            GdprStatModel franking = anonymizingPartnerNameInTables(gdprSearchReq, false);

            // Adds the two pass results field by field. For example, 4 partners from iktato plus 6
            // from franking give a countPartner of 7 + 3 = 10 only when those are the two values,
            // that is, each field is the plain sum of the same field of both models.
            if (iktato != null && franking != null)
            {
                sum.setCountEki(iktato.getCountEki() + franking.getCountEki());
                sum.setCountFranking(iktato.getCountFranking() + franking.getCountFranking());
                sum.setCountIktato(iktato.getCountIktato() + franking.getCountIktato());
                sum.setCountPartner(iktato.getCountPartner() + franking.getCountPartner());
                sum.setCountTertik(iktato.getCountTertik() + franking.getCountTertik());
            }
            else if (iktato != null)
            {
                sum.setCountEki(iktato.getCountEki());
                sum.setCountFranking(iktato.getCountFranking());
                sum.setCountIktato(iktato.getCountIktato());
                sum.setCountPartner(iktato.getCountPartner());
                sum.setCountTertik(iktato.getCountTertik());
            }
            else if (franking != null)
            {
                sum.setCountEki(franking.getCountEki());
                sum.setCountFranking(franking.getCountFranking());
                sum.setCountIktato(franking.getCountIktato());
                sum.setCountPartner(franking.getCountPartner());
                sum.setCountTertik(franking.getCountTertik());
            }

            log.info(taskService.setLastMessage(oldGetContext().taskId, "Az anonimizálás befejeződött."));

            // Válasz beállítása
            // formatum: GdprStatModel tipusu
            taskService.setData(oldGetContext().taskId, sum);

            taskService.setState(oldGetContext().taskId, Task.STATE_FINISHED);
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymizing has been finished."));
        }
        catch (Exception ex)
        {
            // Any failure, including the rethrown lock conflict, is recorded as a message. The
            // state becomes finished only if it is not already cancelled, so callers still see a
            // conflict as cancelled.
            taskService.addMessage(oldGetContext().taskId, ex.toString());
            log.error(taskService.getErrors(oldGetContext().taskId).toString(), ex);

            if (!Task.STATE_CANCELLED.equals(taskService.getState(oldGetContext().taskId)))
            {
                taskService.setState(oldGetContext().taskId, Task.STATE_FINISHED);
            }

        }
        finally
        {
            // The lock is still null if createTask or the lock call failed: there is nothing to release.
            if (lock != null)
            {
                lockService.unlock(lock);
            }
            this.oldThreadContext.remove();
        }
    }

    /**
     * Overwrites names with UUID strings for one table's rows in the period. A new random UUID is
     * used for every single update, so the replacement values cannot be matched across tables.
     * Progress is the 1-based row number, paired with the total that setCountData set. Per-row
     * failures are recorded on the task and do not stop the loop.
     */
    private GdprStatModel anonymizingPartnerNameInTables(GdprSearchReq gdprSearchReq, boolean useIktato) throws Exception
    {
        String tableName = useIktato ? IKTATO : "franking";
        int counter = 1;
        log.info(taskService.setLastMessage(oldGetContext().taskId, "Az adatok anonimizálása a " + tableName + " táblából."));
        var gdprStat = new GdprStatModel();
        HashMap<Integer, Integer> partnerIDsWithReferenceOutsideThePeriod = new HashMap<>();
        // Az iktato táblában történő keresés
        if (useIktato)
        {
            List<GdprModel> data = gdprDaoService.selectArchivedDataFromIktato(gdprSearchReq);
            taskService.setCountData(oldGetContext().taskId, data.size());
            for (GdprModel model : data)
            {
                try
                {
                    taskService.setProgress(oldGetContext().taskId, counter++);
                    Integer iktatoId = null;
                    // Same partner cache rule as in deleteTablesData: only the first row of a
                    // partner can anonymize it, because later rows take the cached id as a
                    // non-null result.
                    if (partnerIDsWithReferenceOutsideThePeriod.containsKey(model.getPartnerAzonosito()))
                    {
                        iktatoId = model.getPartnerAzonosito();
                    }
                    else
                    {
                        // Ha vannak olyan Iktato sorok, amiknek a Partner azonosítója hivatkozik a jelenleg éppen anonimizálandó sorokra,
                        // de az anonimizálandó időszakon kívül
                        iktatoId = gdprDaoService.selectFromIktatoWherePartnerMoreThanOnceNotBetweenSaveDateLimit(model.getPartnerAzonosito(),
                                gdprSearchReq.getStartDate(), gdprSearchReq.getEndDate());
                        partnerIDsWithReferenceOutsideThePeriod.put(model.getPartnerAzonosito(), model.getPartnerAzonosito());
                    }
                    // Ha a Partner az anonimizálás előtt sem hivatkozott máshova,
                    // akkor név szerint anonimizálandó
                    if (iktatoId == null)
                    {
                        // Partner
                        if (model.getPartnerAzonosito() != null)
                        {
                            log.info(taskService.setLastMessage(oldGetContext().taskId, "Partner table's anonym partner Id: {}", model.getPartnerAzonosito()));
                            // The partner's name is replaced with a UUID, and the partner row
                            // itself is kept.
                            gdprDaoService.updatePartnerSetNameToUUID(UUID.randomUUID().toString(), model.getPartnerAzonosito());
                            gdprStat.setCountPartner(gdprStat.getCountPartner() + 1);
                        }
                        // Eki
                        Integer updateEkiCount = gdprDaoService.updateEkiSetCimzettNevToUUID(UUID.randomUUID().toString(), model.getKuldemenyAzonosito());
                        if (updateEkiCount > 0)
                        {
                            gdprStat.setCountEki(gdprStat.getCountEki() + 1);
                        }
                        // Tertik
                        Integer updateTertikCount = gdprDaoService.updateTertikSetAtvevoNevToUUID(UUID.randomUUID().toString(), model.getKuldemenyAzonosito());
                        if (updateTertikCount > 0)
                        {
                            gdprStat.setCountTertik(gdprStat.getCountTertik() + 1);
                        }
                    }
                }
                catch (Exception ex)
                {
                    taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                    log.error(ex.getMessage(), ex);
                }
            }
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number from franking: {}", gdprStat.getCountFranking()));
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number from eki: {}", gdprStat.getCountEki()));
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number from tertik: {}", gdprStat.getCountTertik()));
            return gdprStat;
        }
        else
        {
            // franking táblában történő keresés
            List<GdprModel> data = gdprDaoService.selectArchivedDataFromFranking(gdprSearchReq);
            taskService.setCountData(oldGetContext().taskId, data.size());
            for (GdprModel model : data)
            {
                try
                {
                    taskService.setProgress(oldGetContext().taskId, counter++);
                    Integer oneFrankingId = null;
                    if (partnerIDsWithReferenceOutsideThePeriod.containsKey(model.getPartnerAzonosito()))
                    {
                        oneFrankingId = model.getPartnerAzonosito();
                    }
                    else
                    {
                        // Ha vannak olyan Franking sorok, amiknek a Partner azonosítója hivatkozik a jelenleg éppen anonimizálandó sorokra,
                        // de az anonimizálandó időszakon kívül
                        oneFrankingId = gdprDaoService.selectFromFrankingWherePartnerMoreThanOnceNotBetweenFrankingDateLimit(model.getPartnerAzonosito(),
                                gdprSearchReq.getStartDate(), gdprSearchReq.getEndDate());
                        partnerIDsWithReferenceOutsideThePeriod.put(model.getPartnerAzonosito(), model.getPartnerAzonosito());
                    }
                    // Ha a Partner az anonimizálás előtt sem hivatkozott máshova,
                    // akkor név szerint anonimizálandó
                    if (oneFrankingId == null && model.getPartnerAzonosito() != null)
                    {
                        log.info(taskService.setLastMessage(oldGetContext().taskId, "Partner table anonym id: {}", model.getPartnerAzonosito()));
                        gdprDaoService.updatePartnerSetNameToUUID(UUID.randomUUID().toString(), model.getPartnerAzonosito());
                        gdprStat.setCountPartner(gdprStat.getCountPartner() + 1);
                    }
                    // Tertik
                    Integer updateCountTertik = gdprDaoService.updateTertikSetAtvevoNevToUUID(UUID.randomUUID().toString(), model.getKuldemenyAzonosito());
                    if (updateCountTertik > 0)
                    {
                        gdprStat.setCountTertik(gdprStat.getCountTertik() + 1);
                    }
                    // Eki
                    Integer updateCountEki = gdprDaoService.updateEkiSetCimzettNevToUUID(UUID.randomUUID().toString(), model.getKuldemenyAzonosito());
                    if (updateCountEki > 0)
                    {
                        gdprStat.setCountEki(gdprStat.getCountEki() + 1);
                    }
                }
                catch (Exception ex)
                {
                    taskService.addMessage(oldGetContext().taskId, ex.getMessage());
                    log.error(ex.getMessage(), ex);
                }
            }
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number from franking: {}", gdprStat.getCountFranking()));
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number  from eki: {}", gdprStat.getCountEki()));
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Anonymized total number from tertik: {}", gdprStat.getCountTertik()));
            return gdprStat;
        }
    }

    /**
     * Archives the period with the per-row OldContext flow. Iktato rows are exported and deleted
     * first, then franking rows, and the existing CSV files are zipped, merged when there are two,
     * and encoded. If nothing matched, the task data is an empty GdprSearchResp. Failures and lock
     * conflicts are handled as in anonymizing.
     */
    @Async("longRunningTaskExecutor")
    public void old_archiving(GdprSearchReq gdprSearchReq) throws Exception
    {
        SettingsModel lock = null;
        try
        {
            oldThreadContext.set(new OldContext());
            oldGetContext().taskId = gdprSearchReq.getTaskId();
            taskService.createTask(oldGetContext().taskId);

            try
            {
                lock = lockService.lock(LockKey.GDPR_PROCESSING_LOCK_KEY);
            }
            catch (ConcurrentModificationException e)
            {
                String msg = "A művelet már folyamatban van (" + LockKey.GDPR_PROCESSING_LOCK_KEY + ")";
                taskService.addError(oldGetContext().taskId, msg);
                taskService.setState(oldGetContext().taskId, Task.STATE_CANCELLED);
                throw new ConcurrentModificationException(msg);
            }

            log.info(taskService.setLastMessage(oldGetContext().taskId, "Archiválás megkezdése, időszak: {}.", gdprSearchReq));
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Az archiválás elkezdődött."));

            log.info(taskService.setLastMessage(oldGetContext().taskId, "Adatok törlése az iktato táblából és a csv állomány létrehozása..."));
            // This call must run before the franking one because it sets isIktatoContainsData,
            // which decides the franking CSV's mapping strategy.
            File csvFileIktato = this.getArchivedDataFromIktato(gdprSearchReq);

            log.info(taskService.setLastMessage(oldGetContext().taskId, "Adatok törlése a franking táblából és a csv állomány létrehozása..."));
            File csvFileFranking = this.getArchivedDataFromFranking(gdprSearchReq);

            Map<String, File> csvFilesList = new HashMap<>();
            GdprSearchResp response = new GdprSearchResp();

            // Ha egyik csv állomány sem létezik
            if (csvFileIktato == null && csvFileFranking == null)
            {
                log.info(taskService.setLastMessage(oldGetContext().taskId, "A megadott időtartományban a keresés nem hozott eredményt. " + gdprSearchReq.getStartDate() + " - "
                        + gdprSearchReq.getEndDate()));
            }
            else
            {
                // Nincs majd nullpointer exception
                if (csvFileIktato != null && csvFileIktato.exists())
                {
                    csvFilesList.put("iktatoCSV", csvFileIktato);
                }

                if (csvFileFranking != null && csvFileFranking.exists())
                {
                    csvFilesList.put("frankingCSV", csvFileFranking);
                }

                response = this.zippingAndMerging(gdprSearchReq, csvFilesList);
                log.info(taskService.setLastMessage(oldGetContext().taskId, "A csv állományok tömörítése és összefésülése megtörtént."));
            }

            // Progress is forced to 100 here because deleteTablesData and the cleanup leave it at
            // values relative to other totals.
            taskService.setProgress(oldGetContext().taskId, 100);
            // Válasz beállítása
            // formatum: GdprSearchResp tipusu
            log.info(taskService.setLastMessage(oldGetContext().taskId, "Az archiválás befejeződött."));
            taskService.setData(oldGetContext().taskId, response);

            taskService.setState(oldGetContext().taskId, Task.STATE_FINISHED);

        }
        catch (Exception ex)
        {
            taskService.addMessage(oldGetContext().taskId, ex.toString());
            log.error(taskService.getErrors(oldGetContext().taskId).toString(), ex);

            if (!Task.STATE_CANCELLED.equals(taskService.getState(oldGetContext().taskId)))
            {
                taskService.setState(oldGetContext().taskId, Task.STATE_FINISHED);
            }

        }
        finally
        {
            lockService.unlock(lock);
            this.oldThreadContext.remove();
        }
    }

    /**
     * Archives the period in one database transaction. It marks partners removable, exports the
     * rows to CSV while marking them removable in batches, deletes everything marked removable,
     * and returns the zipped CSV as Base64 with the deletion counts. The lock is taken before the
     * try block, so on a conflict the task is marked cancelled. The exception then leaves the
     * async method without reaching the catch below.
     */
    @Async("longRunningTaskExecutor")
    public void archiving(GdprSearchReq request)
    {
        SettingsModel lock;
        try
        {
            lock = lockService.lock(LockKey.GDPR_PROCESSING_LOCK_KEY);
        }
        catch (ConcurrentModificationException e)
        {
            String msg = "A művelet már folyamatban van (" + LockKey.GDPR_PROCESSING_LOCK_KEY + ")";
            taskService.addError(request.getTaskId(), msg);
            taskService.setState(request.getTaskId(), Task.STATE_CANCELLED);
            throw new ConcurrentModificationException(msg);
        }

        // DAO work done on this thread afterwards runs inside this transaction when the DAO uses
        // Spring-managed resources. A failure at any step can then roll back the partner marks,
        // the removable marks and the deletions together.
        final var transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
        final var transaction = transactionManager.getTransaction(transactionDefinition);

        var response = new GdprSearchResp();

        try
        {
            threadContext.set(new Context(request));
            getContext().setTaskId(request.getTaskId());
            log.info(taskService.addMessage(getContext().getTaskId(), "Archiválás megkezdése, időszak: {} - {}.", request.getStartDate(), request.getEndDate()));

            log.info(taskService.addMessage(getContext().getTaskId(), "A megadott időszak alapján törölhető partnerek törlésre jelölése ..."));
            var signedPartners = gdprDaoService.updatePartnersToRemovableByPeriod(request);
            log.info(taskService.addMessage(getContext().getTaskId(), "{} partner törlésre jelölve.", signedPartners));

            // Progress milestones: 10 after marking partners, 10 to 90 during the CSV batches, 95
            // after deletion and 100 after zipping.
            taskService.setProgress(getContext().getTaskId(), 10);

            log.info(taskService.addMessage(getContext().getTaskId(), "Csv állomány létrehozása ..."));
            // The CSV is written and closed before the deletions start, because each batch is
            // exported before the same rows are marked removable.
            var csvFile = archiveDataToCsv();

            taskService.setProgress(getContext().getTaskId(), 90);

            log.info(taskService.addMessage(getContext().getTaskId(), "Archivált adatok törlése ..."));
            response.setGdprStat(removeArchivedData());

            taskService.setProgress(getContext().getTaskId(), 95);

            log.info(taskService.addMessage(getContext().getTaskId(), "CSV tömörítés ..."));
            response.setZippedDataFile(createZipToBase64(csvFile));

            taskService.setProgress(getContext().getTaskId(), 100);

            // A CSV that cannot be deleted is reported as a task error but does not fail the run.
            // Its content is already inside the zip.
            if (!csvFile.delete())
            {
                taskService.addError(getContext().getTaskId(), "CSV állomány törlése sikertelen: ".concat(csvFile.getAbsoluteFile().toString()));
                log.info(taskService.addMessage(getContext().getTaskId(), "CSV állomány törlése sikertelen: {}", csvFile.getAbsoluteFile().toString()));
            }

            log.info(taskService.addMessage(getContext().getTaskId(), "Az archiválás befejeződött."));

            // The commit happens before the result and the finished state are published, so a
            // caller that sees finished sees committed changes.
            if (!transaction.isCompleted())
            {
                transactionManager.commit(transaction);
            }

            // Válasz beállítása
            // formatum: GdprSearchResp tipusu
            taskService.setData(getContext().getTaskId(), response);

            taskService.setState(getContext().getTaskId(), Task.STATE_FINISHED);
        }
        catch (Exception ex)
        {
            // The rollback undoes the database work of this run. The response, filled with errors
            // by responseHelper, is still stored as the task data so the caller gets the failure
            // details.
            if (!transaction.isCompleted())
            {
                transactionManager.rollback(transaction);
            }

            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Az archiválás hiba miatt megszakítva (visszavonva).", response, ex);
            log.error(logMessage.toString(), ex);

            taskService.setData(getContext().getTaskId(), response);
            taskService.addErrors(getContext().getTaskId(), response.getErrors());

            if (!Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId())))
            {
                taskService.setState(getContext().getTaskId(), Task.STATE_FINISHED);
            }
        }
        finally
        {
            // Reached on success and on failure inside the try, but not on a lock conflict, which
            // leaves the method before this block.
            lockService.unlock(lock);
            threadContext.remove();
        }
    }

    /**
     * Anonymizes the period with three bulk updates inside one transaction, covering partner
     * names, then tertik names, then eki names. The count each update returns goes into the
     * statistics. Lock conflicts, commit, rollback and result publishing follow the same pattern
     * as archiving.
     */
    @Async("longRunningTaskExecutor")
    public void anonymization(GdprSearchReq request)
    {
        SettingsModel lock;
        try
        {
            lock = lockService.lock(LockKey.GDPR_PROCESSING_LOCK_KEY);
        }
        catch (ConcurrentModificationException e)
        {
            String msg = "A művelet már folyamatban van (" + LockKey.GDPR_PROCESSING_LOCK_KEY + ")";
            taskService.addError(request.getTaskId(), msg);
            taskService.setState(request.getTaskId(), Task.STATE_CANCELLED);
            throw new ConcurrentModificationException(msg);
        }

        final var transactionDefinition = new DefaultTransactionDefinition();
        transactionDefinition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
        final var transaction = transactionManager.getTransaction(transactionDefinition);

        var response = new GdprSearchResp();
        var stat = new GdprStatModel();
        // The statistics object is attached to the response before the work starts and filled in
        // place. After a failure, the stored response still carries the counts of the updates that
        // ran, although the rollback has undone them.
        response.setGdprStat(stat);

        try
        {
            threadContext.set(new Context(request));
            getContext().setTaskId(request.getTaskId());
            log.info(taskService.addMessage(getContext().getTaskId(), "Anonimizálás megkezdése, időszak: {} - {}.", request.getStartDate(), request.getEndDate()));

            log.info(taskService.addMessage(getContext().getTaskId(), "Partner adatok anonimizálása ..."));
            stat.setCountPartner(gdprDaoService.updatePartnersAnonimizeNamesByPeriod(request));
            log.info(taskService.addMessage(getContext().getTaskId(), "{} partner anonimizálva.", stat.getCountPartner()));

            // Fixed progress steps of 33, 67 and 100 mark the three updates.
            taskService.setProgress(getContext().getTaskId(), 33);

            log.info(taskService.addMessage(getContext().getTaskId(), "Tértivevény adatok anonimizálása ..."));
            stat.setCountTertik(gdprDaoService.updateTertikAnonimizeNamesByPeriod(request));
            log.info(taskService.addMessage(getContext().getTaskId(), "{} tértivevény anonimizálva.", stat.getCountTertik()));

            taskService.setProgress(getContext().getTaskId(), 67);

            log.info(taskService.addMessage(getContext().getTaskId(), "EKI adatok anonimizálása ..."));
            stat.setCountEki(gdprDaoService.updateEkiAnonimizeNamesByPeriod(request));
            log.info(taskService.addMessage(getContext().getTaskId(), "{} EKI anonimizálva.", stat.getCountEki()));

            taskService.setProgress(getContext().getTaskId(), 100);
            log.info(taskService.addMessage(getContext().getTaskId(), "Az anonimizálás befejeződött."));

            if (!transaction.isCompleted())
            {
                transactionManager.commit(transaction);
            }

            // Válasz beállítása
            // formatum: GdprSearchResp tipusu
            taskService.setData(getContext().getTaskId(), response);

            taskService.setState(getContext().getTaskId(), Task.STATE_FINISHED);
        }
        catch (Exception ex)
        {
            if (!transaction.isCompleted())
            {
                transactionManager.rollback(transaction);
            }

            LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Az anonimizálás hiba miatt megszakítva (visszavonva).", response, ex);
            log.error(logMessage.toString(), ex);

            taskService.setData(getContext().getTaskId(), response);
            taskService.addErrors(getContext().getTaskId(), response.getErrors());

            if (!Task.STATE_CANCELLED.equals(taskService.getState(getContext().getTaskId())))
            {
                taskService.setState(getContext().getTaskId(), Task.STATE_FINISHED);
            }
        }
        finally
        {
            lockService.unlock(lock);
            threadContext.remove();
        }
    }

    /**
     * Builds a zip with a single entry named after the CSV, entirely in memory, and returns it
     * Base64-encoded. The try-with-resources block must close the ZipOutputStream before
     * toByteArray is read, because closing writes the zip's central directory; without it the
     * bytes would not form a readable archive.
     */
    private String createZipToBase64(File csvFile) throws IOException
    {
        ByteArrayOutputStream zipResult = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zipResult))
        {
            zos.putNextEntry(new ZipEntry(csvFile.getName()));
            Files.copy(csvFile.toPath(), zos);
        }
        return Base64.getEncoder().encodeToString(zipResult.toByteArray());
    }

    /**
     * Deletes every row marked removable, in a fixed order: eki, tertik, vamaru data, transfer
     * book items, transfer books, franking, feladojegyzek and finally partners. Items go before
     * their books and dependent shipment data before franking. Only the eki, tertik, franking and
     * partner counts go into the returned statistics; the others are only logged.
     */
    private GdprStatModel removeArchivedData()
    {
        var gdprStatModel = new GdprStatModel();

        gdprStatModel.setCountEki(gdprDaoService.deleteRemovableEkis());
        log.info(taskService.addMessage(getContext().getTaskId(), "{} EKI törölve.", gdprStatModel.getCountEki()));

        gdprStatModel.setCountTertik(gdprDaoService.deleteRemovableTertiks());
        log.info(taskService.addMessage(getContext().getTaskId(), "{} tértivevény adat törölve.", gdprStatModel.getCountTertik()));

        Integer vamaruCount = gdprDaoService.deleteRemovableVamaruDatas();
        log.info(taskService.addMessage(getContext().getTaskId(), "{} vámadat törölve.", vamaruCount));
        Integer transferBookItemCount = gdprDaoService.deleteRemovableTransferBookItems();
        log.info(taskService.addMessage(getContext().getTaskId(), "{} átadójegyzék tétel törölve.", transferBookItemCount));
        Integer transferBookCount = gdprDaoService.deleteRemovableTransferBooks();
        log.info(taskService.addMessage(getContext().getTaskId(), "{} átadójegyzék törölve.", transferBookCount));

        gdprStatModel.setCountFranking(gdprDaoService.deleteRemovableFrankings());
        log.info(taskService.addMessage(getContext().getTaskId(), "{} küldemény törölve.", gdprStatModel.getCountFranking()));

        Integer feladojegyzekCount = gdprDaoService.deleteRemovableFeladojegyzekek();
        log.info(taskService.addMessage(getContext().getTaskId(), "{} feladójegyzék törölve.", feladojegyzekCount));

        gdprStatModel.setCountPartner(gdprDaoService.deleteRemovablePartners());
        log.info(taskService.addMessage(getContext().getTaskId(), "{} partner törölve.", gdprStatModel.getCountPartner()));

        return gdprStatModel;
    }

    /**
     * Creates the archive CSV for the request's period in the temp folder, for example
     * winpa-archivalt-adatok-2021-01-01-2021-06-30-iktato.csv, and fills it in batches. The writer
     * is closed before returning, which flushes all rows before createZipToBase64 reads the file.
     * If the period has no rows, the file is still created but stays empty.
     */
    private File archiveDataToCsv() throws IOException, CsvRequiredFieldEmptyException, CsvDataTypeMismatchException
    {
        String csvFileName = DATA_FILE_NAME
                .concat(SEPARATOR)
                .concat(DateTimeFormatter.ofPattern(DATE_PATTERN).format(getContext().getRequest().getStartDate()))
                .concat(SEPARATOR)
                .concat(DateTimeFormatter.ofPattern(DATE_PATTERN).format(getContext().getRequest().getEndDate()))
                .concat(SEPARATOR)
                .concat(IKTATO)
                .concat(CSV_EXTENSION);

        CustomMappingStrategy<GdprModel> cms = new CustomMappingStrategy<>();
        cms.setType(GdprModel.class);

        log.info(taskService.addMessage(getContext().getTaskId(), "CSV állomány: {}", TEMPDIR + csvFileName));

        // The two-argument File constructor joins the temp directory and the name with the
        // platform separator.
        File csvFile = new File(TEMPDIR, csvFileName);
        Writer streamWriter = new OutputStreamWriter(new FileOutputStream(csvFile), Charset.forName(CHARSET));
        StatefulBeanToCsv<GdprModel> beanToCsv = new StatefulBeanToCsvBuilder<GdprModel>(streamWriter)
                .withMappingStrategy(cms)
                .withQuotechar(CSVWriter.NO_QUOTE_CHARACTER)
                .withSeparator(';')
                .withOrderedResults(true)
                .build();

        log.info(taskService.addMessage(getContext().getTaskId(), "Tételek archiválása ..."));

        batchArchiveRowsToCSV(beanToCsv);

        streamWriter.close();

        log.info(taskService.addMessage(getContext().getTaskId(), "Tételek CSV-be mentése kész."));

        return csvFile;
    }

    /**
     * Exports the rows to archive 100 at a time, and marks each written batch removable through
     * updateFrankingToRemovable using the rows' iktato ids. The same request is sent again for
     * every batch with no offset. The loop ends only when selectDataToArchiveLimitedRows stops
     * returning rows, which relies on the query leaving out rows already marked removable.
     */
    private void batchArchiveRowsToCSV(StatefulBeanToCsv<GdprModel> beanToCsv) throws CsvRequiredFieldEmptyException, CsvDataTypeMismatchException
    {
        // ModelMapper copies the matching fields of the period request, such as the dates, into
        // the limited request. The row limit is added afterwards.
        GdprLimitedSearchRequest request = new ModelMapper().map(getContext().getRequest(), GdprLimitedSearchRequest.class);
        request.setRowLimit(100); // A kötegelés miatt
        int rowCount = 0;

        // Archiválandó sorok száma
        int countRowsToArchive = gdprDaoService.selectCountOfArchiveRows(request);
        // When the period is empty the method returns before selecting anything. The CSV then
        // holds no rows and the progress stays at 10.
        if (countRowsToArchive == 0)
        {
            log.info(taskService.addMessage(getContext().getTaskId(), "A megadott időszakban nem található tétel."));
            return;
        }

        // Archiválandó sorok
        List<GdprModel> rowsToArchive = gdprDaoService.selectDataToArchiveLimitedRows(request);
        do
        {
            // A sorok CSV-be mentése
            beanToCsv.write(rowsToArchive);

            // A kiírt sorok törölhetőre jelölése
            gdprDaoService.updateFrankingToRemovable(rowsToArchive.stream().map(GdprModel::getIktatoAzonosito).toList());

            rowCount += rowsToArchive.size();
            log.info(taskService.addMessage(getContext().getTaskId(), "{} / {} tétel archiválva.", rowCount, countRowsToArchive));
            // Maps the batch progress onto the 10 to 90 band: with 1000 rows to archive, 250
            // written gives 10 + round(0.25 × 80) = 30, and all 1000 give 90.
            taskService.setProgress(getContext().getTaskId(), 10 + Math.round(((rowCount / (float) countRowsToArchive) * 80)));

            // Addig nem lesz üres lista, amíg tart az archiválás
            rowsToArchive = gdprDaoService.selectDataToArchiveLimitedRows(request);
        }
        while (!rowsToArchive.isEmpty());
    }
}
