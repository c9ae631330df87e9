/*
 * Renders an HTML preview of a feladojegyzek model through the Thymeleaf template "efj.html" and
 * writes it to the given file as UTF-8. generatePreviewHtml stores the model, resets the row
 * counter and fills the template context with variables chosen by the model's concrete type:
 * letter list, domestic parcel or international parcel. It also passes the service itself as
 * "service" so the template can call the helper methods back while rendering. Those helpers read
 * the stored efjModel for its portfolio id, so they depend on generatePreviewHtml having run first
 * on the same instance.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.MplCsomag;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NemzCsomag;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetel;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoFeladojegyzekekService;
import hu.briletix.winpa.service.dao.DaoFrankingService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lombok.Data;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.RequestScope;
import org.thymeleaf.context.Context;
import org.thymeleaf.spring6.SpringTemplateEngine;

/**
 * Request scope gives each HTTP request its own instance, so the mutable fields sorszam, efjModel
 * and kozonsegesAzonositottList are not shared between requests.
 */
@Service
@RequestScope
public class EfjPreviewService {
    private static final Logger log = LoggerFactory.getLogger(EfjPreviewService.class);

    @Autowired
    DaoFrankingService daoFrankingService;
    @Autowired
    DaoFeladojegyzekekService daoFeladojegyzekekService;
    @Autowired
    SpringTemplateEngine templateEngine;
    @Autowired
    PostalUtils pu;
    @Autowired
    PtmService ptmService;
    @Autowired
    RagszamService ragszamService;

    /**
     * Running row number handed out by getSorszamAndInc; generatePreviewHtml resets it to 1.
     */
    private int sorszam;
    private EfjModel efjModel;

    /**
     * Post-increment returns the current value before raising it, so after a reset successive
     * calls yield 1, 2, 3.
     */
    public Integer getSorszamAndInc() {
        return sorszam++;
    }

    @Data
    class KozonsegesAzonositott {
        private String tipus;
        private Integer darab = 0;
        private Integer tomeg = 0;
        private Integer dij = 0;
        private String megjegyzes;
    }
    /**
     * Filled by the grouping loop in generatePreviewHtml, where each weight is looked up before a
     * new row is appended.
     */
    private ArrayList<KozonsegesAzonositott> kozonsegesAzonositottList = new ArrayList<>();

    public void generatePreviewHtml(EfjModel efjModel, String fileName, String xmlFileName) throws IOException {
        // data
        this.efjModel = efjModel;
        // Rows are numbered from 1 for each rendered preview.
        sorszam = 1;

        // new file
        File efjHtmlFile = new File(fileName);
        log.debug("Generating EFJ html preview file: {}", efjHtmlFile.getAbsolutePath());

        // thymeleaf
        Context context = new Context(Locale.getDefault());
        // data
        context.setVariable("efj", efjModel);
        // Render timestamp, taken in the JVM's default time zone.
        context.setVariable("now", Calendar.getInstance());
        // service
        context.setVariable("service", this);
        // ext html link
        context.setVariable("xmlFile", xmlFileName);

        // complex EFJ
        if (efjModel instanceof EfjLevelModel) {
            // The three instanceof branches are independent ifs; a model matching none of them
            // renders with type, headerText and ugyfel unset.
            context.setVariable("type", "LEVEL");
            context.setVariable("headerText", "POSTAKÜLDEMÉNYEK FELADÓJEGYZÉKE");
            EfjLevelModel efjLevelModel = (EfjLevelModel) efjModel;
            // Customer data and most item lists come from the first jegyzek; an empty jegyzek list
            // throws IndexOutOfBoundsException here.
            EfjLevelModel.JegyzekAdat jegyzek = efjLevelModel.getJegyzekAdatList().get(0);
            context.setVariable("ugyfel", jegyzek.getUgyfelAdatok());

            // belföldi
            context.setVariable("belfoldiKozonseges", jegyzek.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesTetelList());

            // identified items come from the second jegyzek when there is more than one
            List<KozonsegesAzonositottTetel> kozonsegesAzonositottTetelList;
            // Any jegyzek entries beyond the second are not read.
            if (efjLevelModel.getJegyzekAdatList().size() == 1) {
                kozonsegesAzonositottTetelList = jegyzek.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesAzonTetelList();
            } else {
                kozonsegesAzonositottTetelList = efjLevelModel.getJegyzekAdatList().get(1).getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesAzonTetelList();
            }
            // group the identified items by weight, summing count and fee
            for (KozonsegesAzonositottTetel tetel : kozonsegesAzonositottTetelList) {
                // Linear search on the parsed weight; a non-numeric suly throws
                // NumberFormatException. Example: items with suly 20, 20, 50 and dij 100, 100, 150
                // give two rows, 20 with darab 2 and dij 200, and 50 with darab 1 and dij 150.
                KozonsegesAzonositott kozonsegesAzonositott = kozonsegesAzonositottList.stream().filter(t -> t.getTomeg().equals(Integer.parseInt(tetel.getSuly()))).findFirst().orElse(null);
                if (kozonsegesAzonositott == null) {
                    kozonsegesAzonositott = new KozonsegesAzonositott();
                    kozonsegesAzonositottList.add(kozonsegesAzonositott);
                    kozonsegesAzonositott.setTipus("közönséges azonosított");
                    kozonsegesAzonositott.setTomeg(Integer.parseInt(tetel.getSuly()));
                }
                kozonsegesAzonositott.setDarab(kozonsegesAzonositott.getDarab() + 1);
                // The fee is parsed as an int here, so a value such as "12.5" throws, while the
                // totals below parse fees as double.
                kozonsegesAzonositott.setDij(kozonsegesAzonositott.getDij() + Integer.parseInt(tetel.getDij()));
            }

            context.setVariable("belfoldiKozonsegesAzonositott", kozonsegesAzonositottList);
            context.setVariable("belfoldiNyilvantartott", jegyzek.getTomegesAdatok().getBelfTetelek().getNyilvantartottTetelek().getNyilvantartottTetelList());

            // nemzetközi
            context.setVariable("nemzetkoziKozonseges", jegyzek.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesTetelList());
            // The ordinary-item count above adds the darab field of domestic and international
            // ordinary rows but counts each identified item as 1; for example darab "3" and "2",
            // four identified items and international darab "1" give 10.
            context.setVariable("nemzetkoziNyilvantartott", jegyzek.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList());

            // összesítés
            context.setVariable("kozonsegesDarab",
                    jegyzek.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesTetelList().stream().mapToInt(t -> Integer.parseInt(t.getDarab())).reduce(0, Integer::sum) +
                            kozonsegesAzonositottTetelList.stream().mapToInt(t -> 1).reduce(0, Integer::sum) +
                            jegyzek.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesTetelList().stream().mapToInt(t -> Integer.parseInt(t.getDarab())).reduce(0, Integer::sum)
            );
            // Fees of all three ordinary groups are summed as doubles, the identified ones taken
            // item by item rather than from the grouped rows.
            context.setVariable("kozonsegesOsszeg",
                    jegyzek.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek().getKozonsegesTetelList().stream().mapToDouble(t -> Double.parseDouble(t.getDij())).reduce(0, Double::sum) +
                            kozonsegesAzonositottTetelList.stream().mapToDouble(t -> Double.parseDouble(t.getDij())).reduce(0, Double::sum) +
                            jegyzek.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesTetelList().stream().mapToDouble(t -> Double.parseDouble(t.getDij())).reduce(0, Double::sum)
            );
            // Registered items carry no darab, so each list element counts as one piece.
            context.setVariable("nyilvantartottDarab",
                    jegyzek.getTomegesAdatok().getBelfTetelek().getNyilvantartottTetelek().getNyilvantartottTetelList().size() +
                            jegyzek.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList().size()
            );
            // The template has to reference this key exactly as it is spelled here.
            context.setVariable("nyilvantrtottOsszeg",
                    jegyzek.getTomegesAdatok().getBelfTetelek().getNyilvantartottTetelek().getNyilvantartottTetelList().stream().mapToDouble(t -> Double.parseDouble(t.getDij())).reduce(0, Double::sum) +
                            jegyzek.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList().stream().mapToDouble(t -> Double.parseDouble(t.getDij())).reduce(0, Double::sum)
            );
        }

        // belföldi csomag
        if (efjModel instanceof EfjBelfCsomagModel) {
            // Only the MPL parcel list of the registered items is exposed for domestic parcels.
            context.setVariable("type", "BELF_CSOMAG");
            context.setVariable("headerText", "BELFÖLDI CSOMAGOK FELADÓJEGYZÉKE");
            EfjBelfCsomagModel efjBelfCsomagModel = (EfjBelfCsomagModel) efjModel;
            context.setVariable("ugyfel", efjBelfCsomagModel.getUgyfelAdatok());
            // belföldi
            context.setVariable("belfoldiCsomag", efjBelfCsomagModel.getTomegesAdatok().getNyilvantartottTetelek().getMplCsomagList());
        }

        // nemzetközi csomag
        if (efjModel instanceof EfjNemzCsomagModel) {
            context.setVariable("type", "NEMZ_CSOMAG");
            context.setVariable("headerText", "NEMZETKÖZI CSOMAGOK FELADÓJEGYZÉKE");
            EfjNemzCsomagModel efjNemzCsomagModel = (EfjNemzCsomagModel) efjModel;
            context.setVariable("ugyfel", efjNemzCsomagModel.getUgyfelAdatok());
            // nemzetközi
            context.setVariable("nemzetkoziCsomag", efjNemzCsomagModel.getTomegesAdatok().getNyilvantartottTetelek().getNemzCsomagList());
        }

        // Resolved through the engine's configured template resolver; exceptions thrown by the
        // callback methods during rendering propagate out of process.
        String efjHtml = templateEngine.process("efj.html", context);

        // write to file
        FileUtils.writeStringToFile(efjHtmlFile, efjHtml, "UTF-8");
    }

    /**
     * Joins with ", " and then strips trailing commas and spaces, so null or empty trailing values
     * vanish. For example, ("A", "B", null) becomes "A, B, " and then "A, B", but a null in the
     * middle leaves "A, , C".
     */
    private String concat(Object... strings) {
        return StringUtils.stripEnd(StringUtils.joinWith(", ", strings), ", ");
    }

    /**
     * Short type name followed by the short name of the place, both looked up within the model's
     * portfolio.
     */
    public String getTipusName(KozonsegesTetel item) throws Exception {
        // Both lookups pass the model's portfolio id.
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getHelyById(item.getFrankingModel().getHely(), efjModel.getIdPortfolio()).getRovidNev()
        );
    }

    /**
     * Type short name plus the service names, each resolved against the current model's portfolio;
     * lookup exceptions propagate to the template engine.
     */
    public String getMegjegyzes(KozonsegesTetel item) throws Exception {
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getSzolgaltatasNevek(item.getFrankingModel().getSzolg(), efjModel.getIdPortfolio())
        );
    }

    public String getMegjegyzes(KozonsegesAzonositottTetel item) throws Exception {
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getSzolgaltatasNevek(item.getFrankingModel().getSzolg(), efjModel.getIdPortfolio())
        );
    }

    /**
     * Appends the item's own identifier; when it is null or empty, concat drops the trailing
     * separator.
     */
    public String getMegjegyzes(NyilvantartottTetel item) throws Exception {
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getSzolgaltatasNevek(item.getFrankingModel().getSzolg(), efjModel.getIdPortfolio()),
                item.getSajatAzonosito()
        );
    }

    /**
     * Appends the first customer data field of the parcel in the same way.
     */
    public String getMegjegyzes(MplCsomag item) throws Exception {
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getSzolgaltatasNevek(item.getFrankingModel().getSzolg(), efjModel.getIdPortfolio()),
                item.getUgyfadat1()
        );
    }

    /**
     * International parcels get only the type and service names, with no item-specific field.
     */
    public String getMegjegyzes(NemzCsomag item) throws Exception {
        return concat(
                ptmService.getTipusById(item.getFrankingModel().getTipus(), efjModel.getIdPortfolio()).getRovidNev(),
                ptmService.getSzolgaltatasNevek(item.getFrankingModel().getSzolg(), efjModel.getIdPortfolio())
        );
    }

    /**
     * Blank input renders as an empty string, and a failed parse becomes an inline message
     * carrying the raw id, so a single bad identifier does not abort the whole rendering.
     */
    public String getTaggedRagszam(String azonosito) {
        if (StringUtils.isBlank(azonosito)) {
            return "";
        }
        try {
            return ragszamService.createRagszam(azonosito).getFormattedString();
        } catch (Exception ex) {
            return "Hibás ragszám: " + azonosito;
        }
    }

    /**
     * Exposed to the template to resolve country data from an ISO code.
     */
    public Orszag getOrszag(String isoKod) throws Exception {
        return ptmService.getOrszagByIsoKod(isoKod);
    }
}
