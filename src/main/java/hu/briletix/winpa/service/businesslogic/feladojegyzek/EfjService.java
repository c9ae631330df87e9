/*
 * Produces an XML file and an HTML preview for a stored FeladojegyzekekModel record, and later
 * serves them back. createEfj checks the licence and loads the record, then lets the type-specific
 * builder fill an EfjModel and the response. It serialises the model to windows-1250 XML with
 * Jackson, cleans leaf element text and validates against an XSD where one exists. It then writes
 * the file, saves totals to the record and asks EfjPreviewService for an HTML file beside the XML.
 * getEfj and getEfjPreview rebuild those file paths from the folder and name stored on the record,
 * and work only once the record has a lezaras value.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.system.LogMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.xml.sax.SAXException;

/**
 * Request scope gives each HTTP request a fresh instance; the constructor sets all final fields
 * and Spring injects the default path.
 */
@Component
@RequestScope
public class EfjService {

    private static final Logger log = LoggerFactory.getLogger(EfjService.class);

    private final DaoFrankingService daoFrankingService;
    private final DaoFeladojegyzekekService daoFeladojegyzekekService;
    private final SpringTemplateEngine templateEngine;
    private final PostalUtils pu;
    private final PtmService ptmService;
    private final EfjPreviewService efjPreviewService;
    private final LicenceService licenceService;
    private final ResponseHelper responseHelper;

    /**
     * Spring converts the property to a File; without the property it is the relative path
     * efj-xml, which checkAndCreatePath resolves against the working directory.
     */
    @Value("${app.efjService.defaultEfjXmlPath:efj-xml}")
    private File defaultEfjXmlPath;

    /**
     * Reads app.version through the static application context, so no instance is needed; if the
     * property is absent, string concatenation appends the text null.
     */
    public static String getVersion() {
        ApplicationContext ctx = SpringContext.getApplicationContext();
        return "WinPA Postázó szoftver v"
                + ctx.getEnvironment()
                .getProperty("app.version");
    }

    /**
     * Returns the response the builder filled, with the record and the absolute XML path set. It
     * throws before writing anything when the licence has expired, the id is unknown or the built
     * model has no items.
     */
    public CreateEfjResp createEfj(final CreateEfjReq request) throws Exception {
        log.debug("Creating EFJ...");

        if (licenceService.getLicence().hasExpired()) {
            throw new AuthorizationServiceException("Művelet nem engedélyezett: A licenc lejárt!");
        }

        EfjModel efjModel;
        CreateEfjResp response;

        FeladojegyzekekModel feladojegyzekModel =
                daoFeladojegyzekekService.findById(request.getIdFeladojegyzek());
        if (feladojegyzekModel == null) {
            throw new EfjException(
                    String.format("Nem létező idFeladojegyzek: %d", request.getIdFeladojegyzek()));
        }

        response = new CreateEfjResp();
        response.setFeladojegyzekModel(feladojegyzekModel);

        // A type already on the record is kept even when the request names another, but the
        // builder is still chosen from the request type.
        if (feladojegyzekModel.getTipus() == null) {
            feladojegyzekModel.setTipus(request.getEfjType());
        }

        log.debug(request.getEfjType().name());
        // Each builder receives the response and sets the XML file name that is read from it right
        // after this switch, so the build must come first; the switch covers all three EfjType
        // constants and needs no default.
        efjModel =
                switch (request.getEfjType()) {
                    case LEVEL ->
                            EfjLevelBuilder.build(
                                    feladojegyzekModel,
                                    request,
                                    daoFrankingService,
                                    pu,
                                    ptmService,
                                    response);
                    case BELF_CSOMAG ->
                            EfjBelfCsomagBuilder.build(
                                    feladojegyzekModel,
                                    request,
                                    daoFrankingService,
                                    pu,
                                    ptmService,
                                    response);
                    case NEMZ_CSOMAG ->
                            EfjNemzCsomagBuilder.build(
                                    feladojegyzekModel,
                                    request,
                                    daoFrankingService,
                                    pu,
                                    ptmService,
                                    response);
                };

        // Checked before any folder is created or file written, so an empty list leaves disk and
        // database untouched.
        if (efjModel.getTotalItemCount() == 0) {
            throw new EfjException("A jegyzék nem tartalmaz tételeket.");
        }

        File path = checkAndCreatePath(request.getEfjXmlPath());
        File xmlFile = new File(path, response.getEfjXmlFileName());

        // Name and folder are stored separately; getEfj and getEfjPreview rebuild the File from
        // these two fields.
        feladojegyzekModel.setXmlFileName(xmlFile.getName());
        feladojegyzekModel.setXmlFilePath(xmlFile.getParent());
        log.debug("Saving XML to: {}", xmlFile.getAbsolutePath());
        response.setEfjXml(xmlFile.getAbsolutePath());

        // Validation runs inside this call before the file is written, so a failing schema check
        // stops here and the record keeps its old totals.
        writeEfjToXml(efjModel, xmlFile);

        feladojegyzekModel.setDij(efjModel.getTotalPrice());
        feladojegyzekModel.setDarabszam(efjModel.getTotalItemCount());
        feladojegyzekModel.setMentes(new Date());
        // The record is saved before the preview is built, so a preview failure leaves the saved
        // totals and the XML file in place.
        daoFeladojegyzekekService.save(feladojegyzekModel);

        // Same folder and base name as the XML with .html, so efj-xml/abc.xml gives
        // efj-xml/abc.html; getEfjPreview derives the same path.
        String fileName =
                xmlFile.getParent() + File.separatorChar + FilenameUtils.getBaseName(xmlFile.getName()) + ".html";

        // Falls back to PtmService's latest portfolio when the record has none; the fallback goes
        // only into the model used for the preview, not into the saved record.
        Integer idPortfolio = feladojegyzekModel.getIdPortfolio();
        if (idPortfolio == null) {
            idPortfolio = ptmService.getLatestPortfolio().getId();
        }
        efjModel.setIdPortfolio(idPortfolio);

        efjPreviewService.generatePreviewHtml(efjModel, fileName, xmlFile.getAbsolutePath());

        log.debug("EFJ finished.");
        return response;
    }

    /**
     * A null path falls back to the configured default, and a missing folder is created with its
     * parents; an existing path is returned without checking that it is a directory.
     */
    private File checkAndCreatePath(File path) throws EfjException {
        if (path == null) {
            path = defaultEfjXmlPath.getAbsoluteFile();
        }

        if (!path.exists()) {
            if (!path.mkdirs()) {
                throw new EfjException("Mappa létrehozása sikertelen: " + path.getAbsolutePath());
            }
        }
        return path;
    }

    /**
     * Builds the whole document in memory so the text can be cleaned and validated before anything
     * reaches the disk.
     */
    private void writeEfjToXml(final EfjModel efjModel, final File xmlFile)
            throws IOException, EfjException, SAXException {
        // Jackson writes no declaration unless told to, so this one is prepended by hand; its
        // encoding matches the charset used for the file at the end of this method.
        String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"windows-1250\"?>\n";
        Writer writer = new StringWriter();

        writer.write(xmlDeclaration);

        XmlMapper xmlMapper = new XmlMapper();
        xmlMapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Element names come from property names in snake case, so a property fooBar becomes
        // element foo_bar.
        xmlMapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        ObjectWriter xmlWriter = xmlMapper.writer();
        xmlWriter.writeValue(writer, efjModel);
        writer.close();

        // Cleaning runs on the serialised text, after Jackson has already escaped &, < and >
        // inside values.
        String xmlString = cleanCharactersInXmlString(writer.toString());

        validateXmlByXsd(xmlString, efjModel);

        FileUtils.writeStringToFile(xmlFile, xmlString, Charset.forName("WINDOWS-1250"));
    }

    /**
     * The schema is chosen by runtime model class; the two parcel models have none and return
     * without checks, and any other class is rejected.
     */
    private void validateXmlByXsd(final String xmlString, final EfjModel efjModel) throws EfjException {
        String location;

        if (efjModel instanceof EfjLevelModel) {
            location = "level_ver8_13.xsd";
        } else if (efjModel instanceof EfjBelfCsomagModel) {
            // no schema, validation is skipped
            location = null;
        } else if (efjModel instanceof EfjNemzCsomagModel) {
            // no schema, validation is skipped
            location = null;
        } else {
            throw new EfjException("Ismeretlen EFJ modell.");
        }

        if (location == null) {
            return;
        }

        // Without a leading slash the resource resolves relative to this class's package; if it is
        // missing, this fails with NullPointerException.
        InputStream xsd = Objects.requireNonNull(
                getClass().getResourceAsStream(location));
        // Problems reported to this handler are read back through getExceptions after validate
        // returns.
        XSDErrorHandler xsdErrorHandler = new XSDErrorHandler();
        try {
            SchemaFactory factory =
                    SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Source schemaFile = new StreamSource(xsd);
            Schema schema = null;
            try {
                schema = factory.newSchema(schemaFile);
            } catch (SAXException e) {
                throw new EfjException("EFJ séma inicializációs hiba. (" + location + ")");
            }
            Validator validator = schema.newValidator();
            validator.setErrorHandler(xsdErrorHandler);
            validator.validate(new StreamSource(new StringReader(xmlString)));
        } catch (SAXException e) {
            throw new EfjException("EFJ séma validálás sikertelen. (" + location + ")");
        } catch (IOException e) {
            throw new EfjException("EFJ séma IO hiba. (" + location + ")");
        }

        // Line and column refer to the generated XML string, which is what the thrown message
        // points the reader to.
        xsdErrorHandler
                .getExceptions()
                .forEach(
                        e -> log.error(
                                "XSDValidationError: {}:{} {}",
                                e.getLineNumber(),
                                e.getColumnNumber(),
                                e.getMessage()));

        // Any collected problem fails the build, even when validate returned normally.
        if (!xsdErrorHandler.getExceptions().isEmpty()) {
            throw new EfjException("EFJ séma (" + location + ") validálás sikertelen. (részletek a log-ban)");
        }
    }

    /**
     * Rewrites only leaf element text: the pattern needs an opening tag, text without any <, and a
     * closing tag repeating group 2. Elements with attributes or children are copied unchanged,
     * because a matching closing tag cannot follow them. For example <nev>A &lt;B&gt; "C"</nev>
     * becomes <nev>A (B) &quot;C&quot;</nev>.
     */
    private String cleanCharactersInXmlString(final String xml) {
        Pattern pattern = Pattern.compile("(?sm)(<([^<>]+)>)([^<]*?)(</\\2>)");
        Matcher matcher = pattern.matcher(xml);

        StringBuilder result = new StringBuilder();
        int continueFrom = 0;

        // find(int) resets the matcher and searches from that index, so matches never overlap and
        // the text between them is copied verbatim.
        while (matcher.find(continueFrom)) { // find starting from continueFrom
            // Inside the text, &lt; and &gt; become parentheses, quotes become entities and
            // characters U+00A0 to U+00BF are removed (the range EfjUtils.normalize also drops);
            // &amp; stays as Jackson wrote it.
            result
                    .append(xml, continueFrom, matcher.start()) // copy everything before the matching tag
                    .append(matcher.group(1)) // opening tag, like <bla>
                    .append(matcher.group(3)
                            .replace("&lt;", "(")
                            .replace("&gt;", ")")
                            .replace("&nbsp;", " ")
                            .replace("<", "(")
                            .replace(">", ")")
                            .replace("'", "&apos;")
                            .replace("\"", "&quot;")
                            .replaceAll("[\\u00a0-\\u00bf]", "")) // internal contents,
                    // preprocessed
                    .append(matcher.group(4)); // close tag, like </bla>

            continueFrom = matcher.end(); // continue searching after this
        }

        if (continueFrom < xml.length()) {
            // append the remaining text after the last match
            result.append(xml, continueFrom, xml.length());
        }

        return result.toString();
    }

    /**
     * Returns the File built from the stored folder and name without checking that it exists. An
     * unknown id gives DaoException, and a record lacking lezaras or a file name gives
     * FileNotFoundException.
     */
    public File getEfj(final GetEfjReq request) throws DaoException, FileNotFoundException {

        FeladojegyzekekModel feladojegyzekModel =
                daoFeladojegyzekekService.findById(request.getIdFeladojegyzek());
        if (feladojegyzekModel == null) {
            throw new DaoException(
                    String.format("Nem létező jegyzék (%d).", request.getIdFeladojegyzek()));
        }

        if (feladojegyzekModel.getLezaras() == null || feladojegyzekModel.getXmlFileName() == null) {
            throw new FileNotFoundException("A jegyzék nincs lezárva, nem készült el az elekrtonikus jegyzék.");
        }

        return new File(feladojegyzekModel.getXmlFilePath(), feladojegyzekModel.getXmlFileName());
    }

    /**
     * Returns the stored HTML preview, or for a lookup, state or file error the rendered
     * efj_error.html template; an expired licence is not caught here and propagates as
     * AuthorizationServiceException.
     */
    public String getEfjPreview(final PreviewEfjReq request) {
        Context context = new Context(Locale.getDefault());

        try {
            if (licenceService.getLicence().hasExpired()) {
                throw new AuthorizationServiceException("Művelet nem engedélyezett: A licenc lejárt!");
            }

            FeladojegyzekekModel feladojegyzek =
                    daoFeladojegyzekekService.findById(request.getIdFeladojegyzek());
            if (feladojegyzek.getLezaras() == null || feladojegyzek.getXmlFilePath() == null) {
                throw new EfjException("A jegyzék nincs lezárva, nem készült el az elekrtonikus jegyzék.");
            }

            File xmlFile = new File(feladojegyzek.getXmlFilePath(), feladojegyzek.getXmlFileName());
            // Mirrors the rule createEfj used: the XML path without its extension, plus .html.
            File htmlFile = new File(FilenameUtils.removeExtension(xmlFile.getAbsolutePath()) + ".html");

            // The preview is read as UTF-8, unlike the windows-1250 XML.
            return FileUtils.readFileToString(htmlFile, StandardCharsets.UTF_8);
        } catch (DaoException | IOException | EfjException e) {
            Response response = new Response();
            LogMessage logMessage =
                    responseHelper.setupLogMessageAndErrorResponse("Feladójegyzék megtekintés sikertelen.", response, e);
            log.error(logMessage.toString(), e);

            // Uses the first error that setupLogMessageAndErrorResponse placed in the response.
            context.setVariable("errorMessage", response.getErrors().get(0));
            return templateEngine.process("efj_error.html", context);
        }
    }

    /**
     * Formats the current moment in the system time zone as a two-digit year, month and day, an
     * underscore, then hours, minutes and seconds: 13 characters in all.
     */
    public static String getZaras() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyMMdd_HHmmss")
                .withZone(ZoneId.systemDefault());

        return formatter.format(Instant.now());
    }

    /**
     * Spring supplies every dependency through this constructor.
     */
    public EfjService(
            final DaoFrankingService daoFrankingService,
            final DaoFeladojegyzekekService daoFeladojegyzekekService,
            final SpringTemplateEngine templateEngine,
            final PostalUtils pu,
            final PtmService ptmService,
            final EfjPreviewService efjPreviewService,
            final LicenceService licenceService,
            final ResponseHelper responseHelper) {
        this.daoFrankingService = daoFrankingService;
        this.daoFeladojegyzekekService = daoFeladojegyzekekService;
        this.templateEngine = templateEngine;
        this.pu = pu;
        this.ptmService = ptmService;
        this.efjPreviewService = efjPreviewService;
        this.licenceService = licenceService;
        this.responseHelper = responseHelper;
    }
}
