/*
 * Turns one dispatch-list record (FeladojegyzekekModel) and the franking items that the DAO
 * returns for it into an EfjNemzCsomagModel, and sets the matching XML file name on the response.
 * The static build creates a fresh builder and calls createEfj. createEfj fills the header and
 * sender data and fixes the expected dispatch date. It then wires empty nested containers, loads
 * the items and runs addNemzCsomagok to append one NemzCsomag per item. Validation errors go into
 * the inherited exception list and are thrown together as one EfjException, so no file name is set
 * when any item fails.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NemzCsomag;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.dao.DaoFrankingService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;


/**
 * Subclasses EfjBuilder, whose getExceptionList holds the per-item validation errors gathered
 * during the build.
 */
public class EfjNemzCsomagBuilder extends EfjBuilder {

    /**
     * Gives the 14-digit local timestamp in the XML file name, year first down to seconds.
     */
    static DateTimeFormatter dfXmlFileNameDateForNemzCsomag = DateTimeFormatter
            .ofPattern("yyyyMMddHHmmss");

    private EfjNemzCsomagModel efjModel;
    private EfjSearchReq efjSearchReq;
    /**
     * Null until addNemzCsomagok sets it to 0, so getSorszam must not be called before then.
     */
    private Integer sorszam;

    private FeladojegyzekekModel feladojegyzekModel;
    private DaoFrankingService daoFrankingService;
    private CreateEfjResp response;

    private EfjNemzCsomagModel.UgyfelAdatok ugyfelAdatok;
    private EfjNemzCsomagModel.TomegesAdatok tomegesAdatok;
    private EfjNemzCsomagModel.NyilvantartottTetelek nyilvantartottTetelek;
    private ArrayList<NemzCsomag> nemzCsomagList;
    private List<FrankingModel> nemzCsomagKuldemenyek;
    private PostalUtils pu;
    private PtmService ptmService;

    EfjNemzCsomagBuilder(FeladojegyzekekModel feladojegyzekModel, CreateEfjReq request,
                         DaoFrankingService daoFrankingService, CreateEfjResp response, PostalUtils pu,
                         PtmService ptmService) {
        this.feladojegyzekModel = feladojegyzekModel;
        this.daoFrankingService = daoFrankingService;
        this.response = response;
        this.pu = pu;
        this.ptmService = ptmService;
    }

    /**
     * Pre-increments, so the first call after a reset returns "1", then "2", and so on.
     */
    String getSorszam() {
        sorszam++;
        return sorszam.toString();
    }

    public EfjNemzCsomagModel createEfj()
            throws Exception {
        efjModel = new EfjNemzCsomagModel();
        efjModel.setEfjAdatok(createEfjAdatok());

        ugyfelAdatok = efjModel.new UgyfelAdatok();
        ugyfelAdatok.setFeladoOrsz("HU");
        ugyfelAdatok.setFeladoNev(feladojegyzekModel.getFeladoNev());
        ugyfelAdatok.setFeladoHely(feladojegyzekModel.getFeladoTelepules());
        ugyfelAdatok.setFeladoKozelebbiCim(feladojegyzekModel.getFeladoCim());
        ugyfelAdatok.setFeladoIrsz(feladojegyzekModel.getFeladoIrsz());
        ugyfelAdatok.setFeladoMegallapodas(feladojegyzekModel.getMegallapodasszam());
        ugyfelAdatok.setFeladoVevokod(feladojegyzekModel.getUgyfelazonosito());

        // Reads only the first six characters of the closing value as yyMMdd, so that value must
        // be at least six characters long.
        LocalDate zarasDate = LocalDate.parse(efjModel.getEfjAdatok().getEfjZaras().substring(0, 6),
                DateTimeFormatter.ofPattern("yyMMdd").withZone(ZoneId.systemDefault()));
        LocalDate feladasDate = feladojegyzekModel.getFeladas() == null ? null
                : feladojegyzekModel.getFeladas().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // ha a feladás dátuma nem korábbi a jegyzékzárásnál, azt használjuk a XML-ben, különben a zárás dátumát, amit a feladójegyzékbe is visszaírunk
        if (feladojegyzekModel.getFeladas() == null || !(feladasDate.isAfter(zarasDate) || feladasDate.equals(zarasDate))) {
            ugyfelAdatok.setVarhatoFeladasDatum(zarasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));
            // Writes the closing date back into the caller's model as midnight in the system zone,
            // so the record shows the date actually used in the XML.
            feladojegyzekModel.setFeladas(Date.from(zarasDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        } else {
            ugyfelAdatok.setVarhatoFeladasDatum(feladasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));
        }

        efjModel.setUgyfelAdatok(ugyfelAdatok);

        nyilvantartottTetelek = efjModel.new NyilvantartottTetelek();
        // The same list object is stored in nyilvantartottTetelek, so items that addNemzCsomagok
        // appends later appear in the model without being set again.
        nemzCsomagList = new ArrayList<>();
        nyilvantartottTetelek.setNemzCsomagList(nemzCsomagList);

        tomegesAdatok = efjModel.new TomegesAdatok();
        tomegesAdatok.setNyilvantartottTetelek(nyilvantartottTetelek);
        efjModel.setTomegesAdatok(tomegesAdatok);

        efjSearchReq = new EfjSearchReq();
        efjSearchReq.setIdFeladojegyzek(feladojegyzekModel.getId());
        // Items come back sorted by ragszam, so record numbers follow ragszam order.
        efjSearchReq.setOrderBy("f.s_ragszam");
        efjSearchReq.setFilters("filter-csomag, filter-kulfold");
        nemzCsomagKuldemenyek = daoFrankingService.efjNyilvantartott(efjSearchReq);

        addNemzCsomagok();

        // Reached only if addNemzCsomagok did not throw. A customer code "X" gives "nemzcsg_X_"
        // plus the timestamp plus ".xml", and a null code becomes the text "null" through string
        // concatenation.
        response.setEfjXmlFileName("nemzcsg_" + efjModel.getUgyfelAdatok().getFeladoVevokod()
                + "_" + dfXmlFileNameDateForNemzCsomag.format(LocalDateTime.now()) + ".xml");

        return efjModel;
    }

    private void addNemzCsomagok()
            throws Exception {
        // Resets numbering for each run, so the first item gets "1".
        sorszam = 0;
        NemzCsomag tetel;
        for (FrankingModel frankingModel : nemzCsomagKuldemenyek) {
            tetel = new NemzCsomag();
            tetel.setFrankingModel(frankingModel);
            // The number is taken before the checks below, so a skipped item still uses one up.
            // Any skip ends in an exception, so a returned list has no gaps.
            tetel.setSorszam(this.getSorszam()); // rekord sorszám
            tetel.setAzonosito(frankingModel.getRagszam()); // feladójegyzéken szereplő azonosító
            tetel.setFeladoEmail(feladojegyzekModel.getFeladoEmail()); // feladó e-mail
            tetel.setFeladoTelefon(null); // feladó telefon
            // címzett adatok
            tetel.setCimzettNev(frankingModel.getPartnerModel().getNev()); // címzett neve
            tetel.setCimzettSzervezet(null); // címzett szervezete
            tetel.setCimzettOrszagkod(ptmService.getOrszag(frankingModel).getIsoKod());  // címzett ország, isokód
            tetel.setCimzettNemzIrsz(frankingModel.getPartnerModel().getIrsz()); // címzett irányítószáma
            tetel.setCimzettHely(frankingModel.getPartnerModel().getTelepules()); // címzett helység
            tetel.setCimzettKozelebbiCim(frankingModel.getPartnerModel().getKozelebbiCimATeljesCimbol()); // címzett közelebbi címe
            // Null, empty or whitespace-only addresses count as missing. The error is logged and
            // the item skipped, and the loop goes on so every faulty item is reported at once.
            if (StringUtils.isAllBlank(tetel.getCimzettKozelebbiCim())) {
                super.getExceptionList().add(new EfjException(
                        ("- A címadat megadása kötelező! id=%d, címzett: \"%s\", ragszám: \"%s\"")
                                .formatted(frankingModel.getId(),
                                        frankingModel.getPartnerModel().getNev(),
                                        frankingModel.getRagszam())));
                continue;
            }
            tetel.setCimzettEmail(null); // címzett e-mail címe
            tetel.setCimzettTelefon(null); // címzett telefonszáma
            // ugyanez van kéznél egy második címzett esetén
            tetel.setUgyfeladat1(StringUtils.substring(frankingModel.getIktato(), 0, 40)); // max 40 kar
            tetel.setUgyfeladat2(null);
            tetel.setCimzettNev2(null);
            tetel.setCimzettSzervezet2(null);
            tetel.setCimzettOrszagkod2(null);
            tetel.setCimzettNemzIrsz2(null);
            tetel.setCimzettHely2(null);
            tetel.setCimzettKozelebbiCim2(null);

            tetel.setAlapszolg(ptmService.getTipusById(frankingModel.getTipus()).getXmlTag());

            tetel.setSuly(frankingModel.getSuly().toString());

            tetel.setKulonszolgok(ptmService.convertSzolgIdsToXMLTags(frankingModel.getSzolg()));

            // The COD amount and the HUF currency are filled only when the amount passes
            // greaterThanZero, so both stay null together otherwise.
            tetel.setUvOsszeg(EfjUtils.greaterThanZero(frankingModel.getUtanvetertek()) ? frankingModel.getUtanvetertek().toString() : null);
            tetel.setUvDevizanem(EfjUtils.greaterThanZero(frankingModel.getUtanvetertek()) ? "HUF" : null);
            tetel.setEnyOsszeg(EfjUtils.greaterThanZero(frankingModel.getErteknyilvanitas()) ? frankingModel.getErteknyilvanitas().toString() : null);
            tetel.setNemzMeret(null);
            tetel.setFeladasiDij(frankingModel.getCalcedtote().toString());
            // Totals are added before the customs check, so an item rejected below is still
            // counted. Such a rejection makes the whole run throw, so these totals are never
            // returned.
            efjModel.totalItemCount++;
            // The fee is parsed back from its string form and added as a float.
            efjModel.totalPrice += Float.parseFloat(tetel.getFeladasiDij());

            tetel.setPotlapszam(null);

            // vámköteles küldeménynél a vámadatok megadása kötelező
            if (pu.isVamkoteles(frankingModel.getTipus(), ptmService.getOrszag(frankingModel))) {
                if (frankingModel.getVamaruVamadatokList() == null
                        || frankingModel.getVamaruVamadatokList().isEmpty()) {

                    // Logs the error and skips the item, as the address check does.
                    super.getExceptionList().add(new EfjException(
                            ("- Hiányzó vámadatok a tételnél! id=%d, címzett: \"%s\", ragszám: \"%s\"")
                                    .formatted(frankingModel.getId(),
                                            frankingModel.getPartnerModel().getNev(),
                                            frankingModel.getRagszam())));
                    continue;
                }
                // The CN23 value, export permit and goods description stay null when the item has
                // no CN23 model.
                tetel.setVamErtek(frankingModel.getVamaruCn23Model() == null ? null : frankingModel.getVamaruCn23Model().getOsszertek());
                tetel.setExportEng(frankingModel.getVamaruCn23Model() == null ? null : frankingModel.getVamaruCn23Model().getExportEng());
                // The list is known to be non-empty here, so the currency comes from its first
                // customs row.
                tetel.setValutanem(frankingModel.getVamaruVamadatokList() == null ? null : frankingModel.getVamaruVamadatokList().get(0).getValutanem());
                tetel.setAruTartalom(frankingModel.getVamaruCn23Model() == null ? null : frankingModel.getVamaruCn23Model().getAruTartalom());
                tetel.setVamAdatok(frankingModel.getVamaruVamadatokList() == null ? null : frankingModel.getVamaruVamadatokList());
                tetel.setDocuments(frankingModel.getVamaruDokumentumokList() == null ? null : frankingModel.getVamaruDokumentumokList());
            }

            nemzCsomagList.add(tetel);
        }

        // Joins the messages of every collected exception with newlines into one EfjException, so
        // the caller sees all problems in a single message.
        if (!super.getExceptionList().isEmpty()) {
            throw new EfjException(super.getExceptionList().stream().map(e -> e.getMessage()).collect(Collectors.joining("\n")));
        }
    }


    /**
     * Uses efjModel.new, so efjModel must already exist; createEfj creates it just before calling
     * this.
     */
    EfjNemzCsomagModel.EfjAdatok createEfjAdatok() {
        EfjNemzCsomagModel.EfjAdatok efjAdatok = efjModel.new EfjAdatok();
        efjAdatok.setEfjSzoftver(hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjService.getVersion());
        efjAdatok.setEfjZaras(hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjService.getZaras());

        return efjAdatok;
    }


    /**
     * Each call gets its own builder, so the counter, lists and model are never shared between
     * builds.
     */
    public static EfjNemzCsomagModel build(FeladojegyzekekModel feladojegyzekModel, CreateEfjReq request, DaoFrankingService daoFrankingService, PostalUtils pu, PtmService ptmService, CreateEfjResp response) throws Exception {
        EfjNemzCsomagBuilder efjBuilder = new EfjNemzCsomagBuilder(feladojegyzekModel, request, daoFrankingService, response, pu, ptmService);
        return efjBuilder.createEfj();

    }

}
