/*
 * Builds printable postal forms as PDFs and returns each one as a Base64 string. Each public
 * builder loads one record per requested id and fills its dto with barcodes, flags or sender data.
 * It then wraps the dto list in a DOM under a "dtos" root element and renders that DOM through
 * fopService with a fixed XSL template. Under the "dev" profile the PDF, and for domestic parcels
 * also the XML, is copied to the JVM temp directory. The builders share no mutable state, only the
 * injected services and the configured CN23 language.
 */
package hu.briletix.winpa.service.businesslogic.forms;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.model.BookModel;
import hu.briletix.winpa.model.FeladojegyzekekMapper;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingMapper;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.LicenceModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.businesslogic.forms.belfoldicsomag.BelfoldiCsomagDto;
import hu.briletix.winpa.service.businesslogic.forms.fop.FopService;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.CreateCimiratPdfReq;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.GetNemzetkoziCsomagDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.NemzetkoziCsomagDto;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag.NemzetkoziCsomagService;
import hu.briletix.winpa.service.businesslogic.forms.nemzetkozitertiveveny.NemzetkoziTertivevenyDto;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.GenerateCn23PdfReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.GetVamaruNyilatkozatDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatDto;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatService;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ragszam.Format;
import hu.briletix.winpa.service.businesslogic.ragszam.GenerateRagszamBarcodeReq;
import hu.briletix.winpa.service.businesslogic.ragszam.GenerateRagszamBarcodeResp;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoBookService;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoSettingsService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

@Service
public class PDFFormsService {

    @Autowired
    FopService fopService;

    @Autowired
    PostalUtils postalUtils;

    @Autowired
    DaoFrankingService daoFrankingService;

    @Autowired
    DaoBookService daoBookService;

    @Autowired
    RagszamService ragszamService;

    @Autowired
    NemzetkoziCsomagService nemzetkoziCsomagService;

    @Autowired
    VamaruNyilatkozatService vamaruNyilatkozatService;

    @Autowired
    LicenceService licenceService;

    @Autowired
    FrankingMapper frankingMapper;

    @Autowired
    FeladojegyzekekMapper feladojegyzekekMapper;

    @Autowired
    XmlMapper xmlMapper;

    @Autowired
    private Environment environment;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private DaoSettingsService daoSettingsService;

    /**
     * Falls back to "fr_hu" when app.cn23.lang is not set. Only the CN23 form passes it to its
     * template, as the "lang" parameter.
     */
    @Value("${app.cn23.lang:fr_hu}")
    private String cn23Lang;

    /**
     * The first selected item's type sets this value, and the value decides which address label
     * template is used.
     */
    public enum CsomagTipus {MPL, EUROPA_PLUS};

    @Deprecated
    public String grammToKg(String gramm) {
        // Treats the input as grams and divides by 1000 in float, so "1500" gives 1.5 and returns
        // "1.5". A non-numeric input throws NumberFormatException.
        Float f = Float.parseFloat(gramm) / 1000;
        return f.toString();
    }

    /**
     * Nemzetkoizi csomag cimirat PDF legeneralasa.
     * Az objektum listat elemenkent kikuldi xsl-nek.
     */
    public String createNemzetkoziCsomagCimiratPdf(CreateCimiratPdfReq request) throws Exception {
        // Builds one dto per id, in request order. The id list must not be empty, because the type
        // check below reads dtoList.get(0).
        final List<NemzetkoziCsomagDto> dtoList = new ArrayList<>();
        for (Integer id : request.getIdList()) {
            dtoList.add(nemzetkoziCsomagService.getDto(new GetNemzetkoziCsomagDtoReq(id, request.getLegacyRequest())));
        }

        // Ellenorzes: Mind a kivalasztott kuldemenyek azonos nemzetkozi tipusuak?
        final CsomagTipus tipus = postalUtils.isNemzetkoziMPLCsomag(dtoList.get(0).getTipus()) ? CsomagTipus.MPL :
                postalUtils.isEuropaPluszCsomag(dtoList.get(0).getTipus()) ? CsomagTipus.EUROPA_PLUS : null;
        // The first dto sets the group type, and MPL is tested before Europa+. If the first item
        // is neither, tipus is null and the first branch throws. Otherwise every dto must match
        // that same type. For example, an MPL first item followed by a Europa+ item fails allMatch
        // and throws the mixed-type error.
        if (!(CsomagTipus.MPL.equals(tipus) || CsomagTipus.EUROPA_PLUS.equals(tipus))) {
            throw new Exception(String.format("A küldemény nem nemzetközi csomag vagy Európa+ csomag! (id=%d)", dtoList.get(0).getIdFranking()));
        } else if (!dtoList.stream().allMatch(dto -> (tipus.equals(CsomagTipus.MPL) && postalUtils.isNemzetkoziMPLCsomag(dto.getTipus()))
                || (tipus.equals(CsomagTipus.EUROPA_PLUS) && postalUtils.isEuropaPluszCsomag(dto.getTipus())))) {
            throw new Exception("A küldemények típusa nem azonos! Csak azonos típusú küldemények esetén lehet csoportosan nyomtatni.");
        }
        // Barcodok legeneralasa PNG-kent, base64 stringkent a dto-ba teve
        for (NemzetkoziCsomagDto item : dtoList) {
            // Each tracking number is rendered as a PNG. Its human-readable text and Base64 image
            // are written onto the dto, so the XSL can print them. This must run before
            // collectionToDom, which serializes the dtos as they are at that point.
            final GenerateRagszamBarcodeReq generateRagszamBarcodeReq = new GenerateRagszamBarcodeReq(item.getRagszam(), Format.PNG);
            final GenerateRagszamBarcodeResp response = ragszamService.generateBarcode(generateRagszamBarcodeReq);
            item.setHumanReadableRagszam(response.getRagszamHumanReadable());
            item.setRagszamPngBase64(response.getImageBase64());
        }
        // Serializes the whole list into one DOM, so all labels come out in a single PDF.
        final DOMResult res = Utils.collectionToDom(dtoList, NemzetkoziCsomagDto.class, "dtos");
        final HashMap<String, Object> params = new HashMap<>();
        // The template follows the group type: MPL parcels use the MPL sheet and Europa+ parcels
        // use the Europa+ sheet. No extra parameters are passed.
        final ByteArrayOutputStream result = fopService.domToPdf(
                tipus.equals(CsomagTipus.MPL) ? "nemzetkozi-mpl-csomag.xsl" : "europa-plus-csomag.xsl",
                params, new DOMSource(res.getNode()));
        // This runs only under the dev profile. It writes a debug copy with a fixed file name, so
        // each call overwrites the previous copy.
        if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
            FileUtils.writeByteArrayToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "nemzetkozi-csomag-cimirat.pdf"), result.toByteArray());
        }
        // The PDF bytes are returned Base64-encoded instead of as raw bytes.
        return Base64.getEncoder().encodeToString(result.toByteArray());
    }

    /**
     * Every dto is loaded before validation, so one record without CN23 data fails the whole batch
     * only after all lookups. An empty id list passes allMatch and goes on to rendering.
     */
    public String createVamaruNyilatkozatPdf(GenerateCn23PdfReq request) throws Exception {
        List<VamaruNyilatkozatDto> dtoList = new ArrayList<>();
        for (Integer id : request.getIdList()) {
            dtoList.add(vamaruNyilatkozatService.getDto(new GetVamaruNyilatkozatDtoReq(id, request.getLegacyRequest())));
        }

        if (dtoList.stream().allMatch(dto -> dto.getCn23Adatok().getIdFranking() != null)) {
            DOMResult res = Utils.collectionToDom(dtoList, VamaruNyilatkozatDto.class, "dtos");
            HashMap<String, Object> params = new HashMap<>();
            // The configured language code reaches the vamaru.xsl template as the "lang"
            // stylesheet parameter.
            params.put("lang", cn23Lang);
            ByteArrayOutputStream result = fopService.domToPdf("vamaru.xsl", params, new DOMSource(res.getNode()));
            if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
                FileUtils.writeByteArrayToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "cn23.pdf"), result.toByteArray());
            }

            return Base64.getEncoder().encodeToString(result.toByteArray());
        }

        // This is reached when at least one dto has no idFranking in its CN23 data.
        throw new Exception("Egy vagy több tételhez nem nyomtatható CN23-as nyomtatvány! Nincsenek az adatok megadva.");
    }
    
    public String createTertivevenyPdf(List<Integer> idList) throws Exception {
        // The search is limited to the given ids and also filtered by the "_TEV" service code. Ids
        // that do not match that filter simply drop out, and the exception is thrown only when
        // nothing at all remains.
        FrankingSearchReq frankingSearchReq = new FrankingSearchReq();
        frankingSearchReq.setIdList(idList);
        frankingSearchReq.setKuldemenySzolg("_TEV");
        final List<FrankingModel> frankingList = frankingMapper.search(frankingSearchReq);
        if (frankingList != null && !frankingList.isEmpty()) {
            final List<NemzetkoziTertivevenyDto> dtoList = new ArrayList<>();
            Integer idJegyzek = -1;
            FeladojegyzekekModel jegyzekModel = null;
            // The loop drains the list returned by the mapper with remove(0). Items are processed
            // in search order, and the list is empty afterwards.
            while (!frankingList.isEmpty()) {
                NemzetkoziTertivevenyDto dto = new NemzetkoziTertivevenyDto();
                dto.setModel(frankingList.remove(0));
                // Caches the last looked-up jegyzek, so consecutive items with the same
                // feladojegyzek id need only one findById. Items whose ids alternate cause
                // repeated lookups. The -1 start value forces a lookup for the first item. A null
                // id (no sender list) is compared null-safely.
                if (!ObjectUtils.equals(idJegyzek, dto.getModel().getIdFeladojegyzek())) {
                    idJegyzek = dto.getModel().getIdFeladojegyzek();
                    jegyzekModel = feladojegyzekekMapper.findById(idJegyzek);
                }
                dto.setJegyzek(jegyzekModel);
                // The flags come from the item's service and type codes. isLevel is always the
                // opposite of isCsomag, and isPostautalvany is always false on this form.
                dto.setIsAjanlott(postalUtils.isAjanlott(dto.getModel().getSzolg()));
                dto.setIsCsomag(postalUtils.isCsomag(dto.getModel().getTipus()));
                dto.setIsLevel(!dto.getIsCsomag());
                dto.setIsElsobbsegi(postalUtils.isElsobbsegi(dto.getModel().getTipus(), dto.getModel().getSzolg()));
                dto.setIsErteknyilvanitas(postalUtils.isErteknyilvanitott(dto.getModel().getSzolg()));
                dto.setIsPostautalvany(false);

                // A non-blank tracking number is replaced on the model by its formatted string, so
                // the template prints the formatted form. A blank one is left as it is.
                if (StringUtils.isNotBlank(dto.getModel().getRagszam())) {
                    dto.getModel().setRagszam(ragszamService.createRagszam(dto.getModel().getRagszam()).getFormattedString());
                }

                dtoList.add(dto);
            }

            // The model changes above become part of the XML here.
            DOMResult res = Utils.collectionToDom(dtoList, NemzetkoziTertivevenyDto.class, "dtos");
            HashMap<String, Object> params = new HashMap<>();
            ByteArrayOutputStream result = fopService.domToPdf("nemzetkozi-tertiveveny.xsl", params, new DOMSource(res.getNode()));
            if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
                FileUtils.writeByteArrayToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "nemzetkozi-tertiveveny.pdf"), result.toByteArray());
            }

            return Base64.getEncoder().encodeToString(result.toByteArray());
        } else {
            throw new Exception("A küldemény lista nem tartalmaz tértivevényes tételeket");
        }
    }
    
    public String createBelfoldiCsomagCimiratPdf(List<Integer> idList) throws Exception {
        FrankingSearchReq searchReq = new FrankingSearchReq();
        searchReq.setIdList(idList);
        // Unlike the return-receipt search, this search has no service filter, so every found id
        // gets a label.
        final List<FrankingModel> frankingList = daoFrankingService.search(searchReq);
        if (frankingList != null && !frankingList.isEmpty()) {
            final List<BelfoldiCsomagDto> dtoList = new ArrayList<>();
            SettingsModel settingsModel = daoSettingsService.findByWinpaKey("E-feladojegyzek.Csomag.FeladoSzamlaszama");
            // A missing setting yields an empty account number instead of null.
            String feladoSzamlaszama = settingsModel != null ? settingsModel.getKeyValue() : "";
            Integer idJegyzek = -1;
            FeladojegyzekekModel jegyzekModel = null;
            boolean jegyzekGenerated = false;
            for (FrankingModel frankingModel : frankingList) {
                BelfoldiCsomagDto dto = new BelfoldiCsomagDto();
                dto.setModel(frankingModel);
                dto.getModel().getPartnerModel().setNev(wrapAtCountOfChars(dto.getModel().getPartnerModel().getNev(), 1));

                // Same jegyzek cache as in the return-receipt method. A new id also clears
                // jegyzekGenerated, so generated sender data is not reused across different ids.
                if (!ObjectUtils.equals(idJegyzek, dto.getModel().getIdFeladojegyzek())) {
                    idJegyzek = dto.getModel().getIdFeladojegyzek();
                    jegyzekModel = feladojegyzekekMapper.findById(idJegyzek);
                    jegyzekGenerated = false;
                }

                // A null jegyzek means no stored feladojegyzek was found. The sender data is then
                // built from the book's agreement (megallapodas) through the licence service. The
                // built model is carried over to the next items with the same jegyzek id, and the
                // e-mail and bank account are set on each of those dtos.
                if (jegyzekModel == null) {
                    final BookModel bookModel = daoBookService.findById(dto.getModel().getDepartModel().getBook());
                    final String megallapodasSzam = bookModel.getXmlMegallapodasszam();
                    final LicenceModel.Ugyfel felado = licenceService.getMegallapodas(megallapodasSzam, null).getUgyfel();

                    jegyzekModel = new FeladojegyzekekModel();
                    jegyzekModel.setFeladoNev(felado.getNev());
                    jegyzekModel.setFeladoTelepules(felado.getTelepules());
                    jegyzekModel.setFeladoCim(felado.getCim());
                    jegyzekModel.setFeladoIrsz(felado.getIrsz());
                    jegyzekModel.setUgyfelazonosito(felado.getAzonosito());
                    dto.setFeladoEmail(bookModel.getFeladoEmail());
                    dto.setFeladoBankSzamlaszam(feladoSzamlaszama);
                    // A generated sender has no phone number, so the phone is explicitly left
                    // empty.
                    dto.setFeladoTel(null);
                    jegyzekGenerated = true;
                } else if (jegyzekGenerated) {
                    // The book is looked up again for each item, because the book id comes from
                    // each item's own depart model even when the jegyzek is shared.
                    dto.setFeladoEmail(daoBookService.findById(dto.getModel().getDepartModel().getBook()).getFeladoEmail());
                    dto.setFeladoBankSzamlaszam(feladoSzamlaszama);
                    dto.setFeladoTel(null);
                }

                // When a stored jegyzek was found, the e-mail, bank account and phone are left
                // unset on the dto.
                dto.setJegyzek(jegyzekModel);
                // These three values are derived from the raw service codes. They must therefore
                // be computed before the service codes are converted below.
                dto.setKezbesitesModja(postalUtils.getKezbesitesModja(dto.getModel().getTipus()));
                dto.setIdoAblak(postalUtils.getIdoAblak(dto.getModel().getSzolg()));
                dto.setOrzIdo(postalUtils.getOrzesiIdo(dto.getModel().getTipus(), dto.getModel().getSzolg()));

                // The model's service codes are overwritten in place with their XML tag form for
                // the template. Any later read of getSzolg sees the converted value.
                dto.getModel().setSzolg(ptmService.convertSzolgIdsToXMLTags(dto.getModel().getSzolg()));

                dtoList.add(dto);
            }

            DOMResult res = Utils.collectionToDom(dtoList, BelfoldiCsomagDto.class, "dtos");
            HashMap<String, Object> params = new HashMap<>();
            ByteArrayOutputStream result = fopService.domToPdf("belfoldi-csomag-cimirat.xsl", params, new DOMSource(res.getNode()));
            if (Arrays.asList(environment.getActiveProfiles()).contains("dev")) {
                // In dev mode the intermediate XML is also saved as UTF-8, so the input to the
                // stylesheet can be inspected next to the PDF.
                FileUtils.writeStringToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "belfoldi-csomag-cimirat.xml"), Utils.dom2Xml((Document) res.getNode(), null), "UTF-8");
                FileUtils.writeByteArrayToFile(new File(System.getProperty("java.io.tmpdir") + File.separator + "belfoldi-csomag-cimirat.pdf"), result.toByteArray());
            }

            return Base64.getEncoder().encodeToString(result.toByteArray());
        } else {
            // This is thrown when the search returns null or an empty list.
            throw new Exception("A küldemény lista nem tartalmaz tételeket");
        }
    }

    /**
     * Betord stringet adott karakterenkent: minden wrapCharCount karakter utan zero width space-t (U+200B) szur be.
     * @param nev bemeno string
     * @param wrapCharCount hany karakterenkent torjuk
     */
    private String wrapAtCountOfChars(String nev, int wrapCharCount) {
        return nev.replaceAll("(.{" + wrapCharCount + "})", "$1\u200B");
    }

}
