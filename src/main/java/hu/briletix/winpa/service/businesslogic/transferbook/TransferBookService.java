/*
 * Builds, stores, signs, deletes, searches and renders transfer books, which are lists of
 * registered items grouped from a content search. createBook groups the matching items and saves
 * one book per group, writing each book's data as an XML file named by its id under the store
 * directory. That XML is the source from which the PDF is rendered through the FOP service,
 * together with a temporary request document built from the book model. Signing records the
 * signer, renders a final PDF file and removes the XML, so a signed book is served from its stored
 * PDF from then on.
 */
package hu.briletix.winpa.service.businesslogic.transferbook;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.model.DepartModel;
import hu.briletix.winpa.model.DivisionModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.TransferBookModel;
import hu.briletix.winpa.service.businesslogic.forms.fop.FopService;
import hu.briletix.winpa.service.businesslogic.kuldemeny.SearchResponse;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoDepartService;
import hu.briletix.winpa.service.dao.DaoDivisionService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoTransferBookService;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.fop.apps.FOPException;
import org.modelmapper.ModelMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StreamUtils;

@Service
public class TransferBookService {
    private static final Logger log = LoggerFactory.getLogger(TransferBookService.class);

    @Autowired
    DaoTransferBookService daoTransferBookService;

    @Autowired
    FopService fopService;

    @Autowired
    ModelMapper modelMapper;

    @Autowired
    DaoUserService daoUserService;

    @Autowired
    RagszamService ragszamService;

    @Autowired
    DaoDepartService daoDepartService;

    @Autowired
    DaoDivisionService daoDivisionService;

    /**
     * Directory holding the per-book XML and PDF files, defaulting to "transferbook"; a relative
     * value resolves against the process's working directory.
     */
    @Value("${app.transferbook.store.path:transferbook}")
    String bookStorePath;

    /**
     * Book type values written into the saved XML by saveDtoXml, chosen from which registration
     * directions the request covered.
     */
    public static final String BEJOVO = "bejovo";
    public static final String BELSO = "belso";
    public static final String BEJOVO_ES_BELSO = "bejovo_es_belso";
    public static final String BEJOVO_ES_KIMENO = "bejovo_es_kimeno";
    public static final String KIMENO_ES_BELSO = "kimeno_es_belso";
    public static final String KIMENO = "kimeno";
    public static final String OSSZES = "osszes";

    /**
     * The request object is shared by all groups and mutated per group, so each book's description
     * and XML see that group's department id.
     */
    @Transactional
    public List<TransferBookModel> createBook(TransferBookContentSearchReq request)  {
        // A null legacy flag is treated as false, because it is later passed on to insertContent
        // and to the content read-back.
        if (request.getLegacyRequest() == null) {
            request.setLegacyRequest(false);
        }

        List<TransferBookContentDto> contentDtoList = this.daoTransferBookService.searchContentIdsForBooks(request);

        if (contentDtoList.isEmpty()) {
            throw new NoSuchElementException("A lekérdezés nem tartalmaz tételeket.");
        }

        // find() accepts a match anywhere in the department name; for example, a regex of "IT"
        // keeps "Central IT Office".
        if (request.getDepartRegex() != null) {
            Pattern pattern = Pattern.compile(request.getDepartRegex());
            contentDtoList = contentDtoList.stream().filter(dto -> pattern.matcher(dto.getDepartmentName()).find())
                            .collect(Collectors.toList());

            if (contentDtoList.isEmpty()) {
                throw new NoSuchElementException("A lekérdezés nem tartalmaz tételeket.");
            }
        }

        // Group key: (department id, (addressee type, addressee id)); parts not broken by get fixed placeholder values
        Map<Pair<Integer, Pair<Character, Integer>>, List<TransferBookContentDto>> contentDtoGroupLists;
        // Example with break by department only: items in (dept 1, ('A',5)), (dept 1, ('A',6)) and
        // (dept 2, ('A',5)) give keys (1,(' ',0)) and (2,(' ',0)), so two books holding 2 and 1
        // items.
        if (request.getBreakByDepart() && request.getBreakByAddressee()) {
            contentDtoGroupLists = contentDtoList.stream()
                    .collect(Collectors.groupingBy(dto -> new ImmutablePair<>(dto.getIdDepartment(),
                            new ImmutablePair<>(dto.getCimzettType(), dto.getCimzettId())))
                    );
        }
        else if (request.getBreakByDepart()) {
            contentDtoGroupLists = contentDtoList.stream()
                    .collect(Collectors.groupingBy(d -> new ImmutablePair<>(d.getIdDepartment(),
                            new ImmutablePair<>(' ', 0)))
                    );
        }
        else if (request.getBreakByAddressee()) {
            contentDtoGroupLists = contentDtoList.stream()
                    .collect(Collectors.groupingBy(d -> new ImmutablePair<>(0,
                            new ImmutablePair<>(d.getCimzettType(), d.getCimzettId())))
                    );
        }
        else {
            contentDtoGroupLists = contentDtoList.stream()
                    .collect(Collectors.groupingBy(d -> new ImmutablePair<>(0,
                            new ImmutablePair<>(' ', 0)))
                    );
        }


        List<TransferBookModel> result = new ArrayList<>();
        // Any failure in one group is rethrown unchecked, which makes Spring roll back the whole
        // transaction, including books already created for earlier groups.
        contentDtoGroupLists.forEach((group, list) -> {
            List<Integer> itemIdList = list.stream().map(TransferBookContentDto::getIdItem).collect(Collectors.toList());

            try {
                if (request.getBreakByDepart()) {
                    request.setIdDepartment(group.getKey());
                }
                result.add(this.create(request, itemIdList));
            } catch (Exception e) {
                log.error("Az átadójegyzék készítése során hiba lépett fel", e);
                throw new RuntimeException(e);
            }
        });

        return result;
    }

    /**
     * Unsigned books are rendered on each call from their stored XML, while signed books return
     * the stored PDF.
     */
    public InputStream getBookDocument(Integer idTransferBook) throws FOPException, IOException, TransformerException, DaoException, JAXBException {
        TransferBookModel model = daoTransferBookService.findById(idTransferBook);
        return getBookPDF(model);
    }

    /**
     * rollbackFor covers checked exceptions too, so a failure while rendering the PDF also undoes
     * the saved signing time and signer name.
     */
    @Transactional(rollbackFor = Exception.class)
    public void signBook(TransferBookSignReq request) throws DaoException, FOPException, JAXBException, IOException, TransformerException, DataAccessException, TransferBookException {
        TransferBookModel model = this.daoTransferBookService.findById(request.getId());

        // A book can be signed only once; the signing time marks it as signed.
        if (model.getSigningTime() != null) {
            throw new TransferBookException("Ezt a jegyzéket már aláírták.");
        }

        model.setSigningTime(LocalDateTime.now());
        model.setSignerName(request.getSignerName());

        // The model is saved before rendering, and the signing time and signer it now holds are
        // mapped into the request document used for the PDF.
        this.daoTransferBookService.save(model);
        this.signBook(model, request.getSignPngImageBase64());
    }

    @Transactional
    public void deleteBook(Integer idTransferBook) throws DaoException, TransferBookException {
        TransferBookModel model = daoTransferBookService.findById(idTransferBook);

        // Signed books cannot be deleted, so their PDF file is never orphaned by this method.
        if (model.getSigningTime() != null) {
            throw new TransferBookException("Aláírt jegyzék nem törölhető!");
        }

        this.daoTransferBookService.deleteById(idTransferBook);
        File xmlFile = new File(this.bookStorePath, model.getId().toString().concat(".xml"));

        // If the file cannot be deleted now, for example because it is still open, removal is
        // retried when the JVM exits.
        if (!xmlFile.delete()) {
            xmlFile.deleteOnExit();
        }
    }

    public SearchResponse<TransferBookModel> search(TransferBookSearchReq request) {
        SearchResponse<TransferBookModel> response = new SearchResponse<>();

        // The total count is computed only for page 0; later pages leave it unset and the client
        // is expected to reuse the first count.
        if (request.getParams().getPage().equals(0)) {
            response.setCount(daoTransferBookService.searchCount(request));
        }

        response.setObjectList(this.daoTransferBookService.search(request));

        return response;
    }

    /**
     * Content rows are inserted before saveDtoXml because saveDtoXml reads the book's content back
     * from the database by the id set during save.
     */
    private TransferBookModel create(TransferBookContentSearchReq request, List<Integer> itemIdList) throws Exception {
        TransferBookModel model = new TransferBookModel();
        model.setPeriodStart(request.getPeriodStart());
        model.setPeriodEnd(request.getPeriodEnd());
        model.setCountOfItems(itemIdList.size());
        model.setComment(request.getComment());
        model.setDescription(this.humanReadableSearchDescription(request));

        daoTransferBookService.save(model);
        daoTransferBookService.insertContent(model.getId(), itemIdList, request.getLegacyRequest());
        this.saveDtoXml(model, request);

        return model;
    }

    /**
     * Builds the multi-line description stored on the book, one line per active filter, joined
     * with newlines.
     */
    private String humanReadableSearchDescription(TransferBookContentSearchReq request) throws DaoException {
        ArrayList<String> rows = new ArrayList<>();
        // Any direction that is neither internal nor incoming is labelled as outgoing.
        rows.add(
               request.getDirections().stream().map(d -> FrankingModel.IKT_DIRECTION_BELSO.equals(d) ? "Belső" : FrankingModel.IKT_DIRECTION_BEJOVO.equals(d) ? "Bejövő" : "Kimenő")
                       .collect(Collectors.joining(", "))
        );

        if (request.getIdDepartment() != null) {
            DepartModel depart = this.daoDepartService.findById(request.getIdDepartment());
            DivisionModel division = this.daoDivisionService.findById(depart.getDivision());
            rows.add("Költséghely: ".concat(division.getNev()).concat(" / ").concat(depart.getNev()));
        }

        // Each bound is "year/serial" with missing parts left out; for example from year 7, serial
        // 15 and only to year 8 gives "Iktszám: 7/15 - 8".
        if (request.getIktSzamFilter() != null) {
            String from = "";
            if (request.getIktSzamFilter().getFromEvszam() != null) {
                from = from.concat(request.getIktSzamFilter().getFromEvszam().toString());
            }

            if (request.getIktSzamFilter().getFromSorszam() != null) {
                from = from.concat("/").concat(request.getIktSzamFilter().getFromSorszam().toString());
            }

            String to = "";
            if (request.getIktSzamFilter().getToEvszam() != null) {
                to = to.concat(request.getIktSzamFilter().getToEvszam().toString());
            }

            if (request.getIktSzamFilter().getToSorszam() != null) {
                to = to.concat("/").concat(request.getIktSzamFilter().getToSorszam().toString());
            }

            if (StringUtils.isNotBlank(from) || StringUtils.isNotBlank(to)) {
                rows.add("Iktszám: ".concat(from).concat(" - ").concat(to));
            }
        }

        if (request.getOnlyAjanlott()) {
            rows.add("Ajánlott");
        }

        if (request.getCommentNotEmpty()) {
            rows.add("Megjegyzés nem üres");
        }

        if (request.getBreakByAddressee()) {
            rows.add("Címzettenként");
        }

        return String.join("\n", rows);
    }

    /**
     * Writes the book's full data, including its content list, to <store>/<id>.xml, the file that
     * rendering and signing later read.
     */
    private void saveDtoXml(TransferBookModel model, TransferBookContentSearchReq request) throws Exception {
        TransferBookDto bookDto = new TransferBookDto();
        modelMapper.map(model, bookDto);
        bookDto.setUsername(daoUserService.findById(model.getIdUser()).getUsername());
        TransferBookSearchReq contentReq = new TransferBookSearchReq();
        contentReq.setLegacyRequest(request.getLegacyRequest());
        contentReq.setParams(request.getParams());
        contentReq.setId(model.getId());
        bookDto.setContent(daoTransferBookService.getBookContentList(contentReq));

        // Non-blank ragszam values are reparsed and replaced by their formatted form; a parse
        // failure aborts the whole book creation through createBook.
        bookDto.getContent().forEach(c -> {
            if (StringUtils.isNotBlank(c.getRagszam())) {
                try {
                    c.setRagszam(ragszamService.createRagszam(c.getRagszam()).getFormattedString());
                } catch (ParseException | RagszamException | DaoException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        bookDto.setBreakByDepart(request.getBreakByDepart());
        // Example: directions {internal, outgoing} has size 2 and contains internal but not
        // incoming, so it yields KIMENO_ES_BELSO.
        if (request.getDirections().size() == 1) {
            bookDto.setType(
                    request.getDirections().contains(FrankingModel.IKT_DIRECTION_BELSO) ? BELSO :
                            request.getDirections().contains(FrankingModel.IKT_DIRECTION_BEJOVO) ? BEJOVO : KIMENO
            );
        } else if (request.getDirections().size() == 2) {
            bookDto.setType(
                    request.getDirections().contains(FrankingModel.IKT_DIRECTION_BELSO) ?
                            (request.getDirections().contains(FrankingModel.IKT_DIRECTION_BEJOVO) ? BEJOVO_ES_BELSO : KIMENO_ES_BELSO) :
                            request.getDirections().contains(FrankingModel.IKT_DIRECTION_BEJOVO) ? BEJOVO_ES_KIMENO : KIMENO
            );
        } else if(request.getDirections().size() == 3) {
            // Three directions are taken as all of them, without checking which values they are.
            bookDto.setType(OSSZES);
        }
        else {
            // An empty direction list, or one with more than three entries, is rejected here after
            // the book and its content rows were already saved; the exception reaches createBook,
            // which triggers the rollback.
            throw new IllegalArgumentException("Hiányzó paraméter érték: iktatás iránya (direction)");
        }

        DOMResult bookAsDOM = Utils.objectToDom(bookDto);

        File outPath = new File(bookStorePath);
        // The directory is created on first use; the exists() check avoids treating an existing
        // directory as a failed mkdirs().
        if (!outPath.exists() && !outPath.mkdirs()) {
            throw new FileSystemException("Jegyzék tároló mappájának létrehozása nem sikerült");
        }

        File xmlFile = new File(outPath, model.getId().toString().concat(".xml"));
        Source src = new DOMSource(bookAsDOM.getNode());
        FileOutputStream fos = new FileOutputStream(xmlFile);
        Result res = new StreamResult(fos);
        Utils.transform(src, null, res);
        fos.close();
    }

    /**
     * For an unsigned book, the stored XML is the stylesheet's main input, and the model itself is
     * passed as a second document through the request_doc parameter.
     */
    private InputStream getBookPDF(TransferBookModel model) throws IOException, FOPException, TransformerException, JAXBException {
        if (model.getSigningTime() != null) {
            return Files.newInputStream(new File(bookStorePath,
                    model.getId().toString().concat(".pdf")).toPath());
        }

        TransferBookDto bookDto = new TransferBookDto();
        modelMapper.map(model, bookDto);
        DOMResult bookAsDOM = Utils.objectToDom(bookDto);

        // The DOM node is deep-cloned before serialising, so the DOMResult's node is not handed to
        // a second owner.
        String requestXmlStr = Utils.domSource2Xml(new DOMSource(bookAsDOM.getNode().cloneNode(true)), null);

        // The temporary request file is placed in the store directory with the book id in its name
        // and is deleted once rendering finishes.
        File tmpRequestFile = File.createTempFile("atadojegyzek-", "-request-".concat(model.getId().toString()).concat(".xml"), new File(bookStorePath));
        FileUtils.writeStringToFile(tmpRequestFile, requestXmlStr, StandardCharsets.UTF_8);

        Source xml = new StreamSource(new File(bookStorePath, model.getId().toString().concat(".xml")));
        HashMap<String, Object> params = new HashMap<>();
        params.put("request_doc", tmpRequestFile.toURI());
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The PDF is rendered fully into memory and returned as a byte stream, so the caller needs
        // no open file.
        fopService.generateDocument(xml, "atado-jegyzek.xsl", params, "application/pdf", result);

        tmpRequestFile.delete();

        return new ByteArrayInputStream(result.toByteArray());
    }

    /**
     * Renders the final PDF with the signature image into <store>/<id>.pdf, then removes the
     * temporary request file and the book's XML.
     */
    private void signBook(TransferBookModel model, String signPngImageBase64) throws JAXBException, IOException, FOPException, TransformerException {
        TransferBookDto bookDto = new TransferBookDto();

        modelMapper.map(model, bookDto);
        bookDto.setSignPngImageBase64(signPngImageBase64);
        DOMResult bookAsDOM = Utils.objectToDom(bookDto);

        String requestXmlStr = Utils.domSource2Xml(new DOMSource(bookAsDOM.getNode().cloneNode(true)), null);

        File tmpRequestFile = File.createTempFile("atadojegyzek-", "-request-".concat(model.getId().toString()).concat(".xml"), new File(bookStorePath));
        FileUtils.writeStringToFile(tmpRequestFile, requestXmlStr, StandardCharsets.UTF_8);

        File xmlFile = new File(this.bookStorePath, model.getId().toString().concat(".xml"));
        Source xml = new StreamSource(xmlFile);
        HashMap<String, Object> params = new HashMap<>();
        params.put("request_doc", tmpRequestFile.toURI());
        // Unlike unsigned rendering, the output goes straight to the permanent PDF file that
        // getBookPDF returns for signed books.
        BufferedOutputStream result = new BufferedOutputStream(
                Files.newOutputStream(new File(bookStorePath,
                        model.getId().toString().concat(".pdf")).toPath())
        );
        fopService.generateDocument(xml, "atado-jegyzek.xsl", params, "application/pdf", result);
        result.close();

        if (!tmpRequestFile.delete()) {
            tmpRequestFile.deleteOnExit();
        }

        // After the XML is gone, a signed book can only be served from its PDF.
        if (!xmlFile.delete()) {
            xmlFile.deleteOnExit();
        }
    }

    /**
     * Builds a ZIP archive in memory with one "<id>.pdf" entry per id, in list order; a repeated
     * id makes ZipOutputStream reject the duplicate entry name.
     */
    public InputStream getBookDocumentsInZip(List<Integer> idList) throws IOException, FOPException, JAXBException, DaoException, TransformerException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);

        // Level 9 is the strongest Deflater compression.
        zos.setLevel(9);

        for (Integer id : idList) {
            ZipEntry zipEntry = new ZipEntry(id.toString() + ".pdf");

            zos.putNextEntry(zipEntry);

            // Each PDF is taken from getBookDocument, so signed books come from their stored file
            // and unsigned ones are rendered on the fly.
            InputStream is = getBookDocument(id);
            StreamUtils.copy(is, zos);
            is.close();
            zos.closeEntry();
        }

        // The zip stream must be closed before toByteArray so that the archive's central directory
        // is written into the buffer.
        zos.close();
        bos.close();
        return new ByteArrayInputStream(bos.toByteArray());
    }
}
