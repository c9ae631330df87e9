/*
 * Builds an EfjBelfCsomagModel for one FeladojegyzekekModel from sender data, an expected posting
 * date and one MplCsomag per record returned by daoFrankingService.efjNyilvantartott. The static
 * build method creates a builder and calls createEfj, which fills the header parts, fetches the
 * records and then calls addMplCsomagok. Calls must run in this order: addMplCsomagok reads the
 * posting date that createEfj may write back into the FeladojegyzekekModel, the fetched records,
 * and a list already attached to the model. Items without post-point data are added to
 * getExceptionList and skipped, while an out-of-range fixed delivery date aborts the whole build.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import hu.briletix.winpa.Utils;
import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.MplCsomag;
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

import org.apache.commons.lang3.StringUtils;

public class EfjBelfCsomagBuilder extends EfjBuilder {
    /**
     * Timestamp pattern for the generated XML file name; being static, it is shared by every
     * builder.
     */
    static DateTimeFormatter dfXmlFileNameDateForBelfCsomag = DateTimeFormatter.ofPattern("yyMMdd_HHmmss");
    private EfjBelfCsomagModel efjModel;
    private EfjSearchReq efjSearchReq;

    /**
     * Running item number; it is null until addMplCsomagok sets it to 0, so getSorszam may only be
     * called after that.
     */
    private Integer sorszam;

    private FeladojegyzekekModel feladojegyzekModel;
    private DaoFrankingService daoFrankingService;
    private CreateEfjResp response;

    private EfjBelfCsomagModel.UgyfelAdatok ugyfelAdatok;
    private EfjBelfCsomagModel.TomegesAdatok tomegesAdatok;
    private EfjBelfCsomagModel.NyilvantartottTetelek nyilvantartottTetelek;
    private ArrayList<MplCsomag> mplCsomagList;

    private List<FrankingModel> belfoldiCsomagKuldemenyek;

    private PostalUtils postalUtils;
    private PtmService ptmService;

    /**
     * Only stores the collaborators; nothing is built until createEfj runs.
     */
    EfjBelfCsomagBuilder(FeladojegyzekekModel feladojegyzekModel, CreateEfjReq request,
            DaoFrankingService daoFrankingService, PostalUtils pu, PtmService ptmService, CreateEfjResp response) {
        this.feladojegyzekModel = feladojegyzekModel;
        this.daoFrankingService = daoFrankingService;
        this.response = response;
        this.postalUtils = pu;
        this.ptmService = ptmService;
    }

    /**
     * Increments before returning, so the first item gets "1" and the second "2".
     */
    String getSorszam() {
        this.sorszam = sorszam + 1;
        return sorszam.toString();
    }

    public EfjBelfCsomagModel createEfj() throws Exception {
        this.efjModel = new EfjBelfCsomagModel();

        // efjModel must be created before this call, because createEfjAdatok builds its inner
        // object through efjModel.
        this.efjModel.setEfjAdatok(createEfjAdatok());

        this.ugyfelAdatok = this.efjModel.new UgyfelAdatok();
        this.ugyfelAdatok.setEngedelyszam(this.feladojegyzekModel.getEngedelyek());
        this.ugyfelAdatok.setFeladoNev(this.feladojegyzekModel.getFeladoNev());
        this.ugyfelAdatok.setFeladoHely(this.feladojegyzekModel.getFeladoTelepules());
        this.ugyfelAdatok.setFeladoKozelebbiCim(this.feladojegyzekModel.getFeladoCim());
        this.ugyfelAdatok.setFeladoIrsz(this.feladojegyzekModel.getFeladoIrsz());
        this.ugyfelAdatok.setFeladoMegallapodas(this.feladojegyzekModel.getMegallapodasszam());
        this.ugyfelAdatok.setFeladoVevokod(this.feladojegyzekModel.getUgyfelazonosito());
        // Only the first six characters of the closing value are read, as a yyMMdd date.
        LocalDate zarasDate = LocalDate.parse(this.efjModel.getEfjAdatok().getEfjZaras().substring(0, 6),
                DateTimeFormatter.ofPattern("yyMMdd").withZone(ZoneId.systemDefault()));
        LocalDate feladasDate = this.feladojegyzekModel.getFeladas() == null ? null
                : this.feladojegyzekModel.getFeladas().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // A posting date on or after the closing date is kept. A null or earlier date is replaced
        // by the closing date, and that date is also written back into the FeladojegyzekekModel so
        // that addMplCsomagok can read it.
        if ((this.feladojegyzekModel.getFeladas() != null) && ((feladasDate.isAfter(zarasDate)) ||
                (feladasDate.equals(zarasDate)))) {
            this.ugyfelAdatok.setVarhatoFeladasDatum(feladasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));
        } else {
            // yyMMdd
            this.ugyfelAdatok.setVarhatoFeladasDatum(zarasDate.format(DateTimeFormatter.ofPattern("yyMMdd")));
            this.feladojegyzekModel.setFeladas(Date.from(zarasDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }

        this.efjModel.setUgyfelAdatok(this.ugyfelAdatok);

        // The query is limited to this list's id and ordered by ragszam, so items are numbered in
        // ragszam order.
        this.efjSearchReq = new EfjSearchReq();
        this.efjSearchReq.setIdFeladojegyzek(feladojegyzekModel.getId());
        this.efjSearchReq.setOrderBy("f.s_ragszam");
        this.efjSearchReq.setFilters("filter-csomag, filter-belfold");

        this.nyilvantartottTetelek = this.efjModel.new NyilvantartottTetelek();
        // The empty list is attached to the model before it is filled; addMplCsomagok appends to
        // this same instance, so the model sees every added item.
        this.mplCsomagList = new ArrayList<>();
        this.nyilvantartottTetelek.setMplCsomagList(mplCsomagList);

        this.tomegesAdatok = this.efjModel.new TomegesAdatok();
        this.tomegesAdatok.setNyilvantartottTetelek(nyilvantartottTetelek);
        this.efjModel.setTomegesAdatok(this.tomegesAdatok);

        // The records must be loaded before addMplCsomagok iterates over them.
        this.belfoldiCsomagKuldemenyek = this.daoFrankingService.efjNyilvantartott(this.efjSearchReq);

        // Adja meg az EJF be írt MplCsomag bejegyzéseket
        this.addMplCsomagok();

        // The name has the form mpefj_<vevokod>_<yyMMdd_HHmmss>.xml and uses the current local
        // time, not the closing time.
        response.setEfjXmlFileName("mpefj_" + this.efjModel.getUgyfelAdatok().getFeladoVevokod() + "_" +
                dfXmlFileNameDateForBelfCsomag.format(LocalDateTime.now()) + ".xml");

        return this.efjModel;
    }

    private void addMplCsomagok() throws Exception {
        this.sorszam = 0;
        // Relies on createEfj having set the posting date; it serves as the base date for the
        // fixed-day delivery window below.
        LocalDate feladNap = new java.sql.Date(this.feladojegyzekModel.getFeladas().getTime()).toLocalDate();

        for (FrankingModel frankingModel : this.belfoldiCsomagKuldemenyek) {
            MplCsomag tetel = new MplCsomag();

            tetel.setFrankingModel(frankingModel);
            tetel.setKezbesitesModja(getKezbesitesModja(frankingModel));
            tetel.setSorszam(getSorszam());
            tetel.setAzonosito(frankingModel.getRagszam());
            tetel.setFeladoEmail(this.feladojegyzekModel.getFeladoEmail());
            tetel.setCimzettNev(frankingModel.getPartnerModel().getNev());
            // HA items take their address from the partner and clear the post-point fields; every
            // other delivery mode needs post info instead.
            if ("HA".equals(tetel.getKezbesitesModja())) {
                tetel.setCimzettCimadatokFromFrankingPartner();
                tetel.clearBelfCsomagCimadatokFields();
            } else {
                if (frankingModel.getPostInfoModel() == null) {
                    // The error is collected and the item is skipped without being added to the
                    // list, so one build reports every such item instead of stopping at the first.
                    getExceptionList().add(new EfjException(
                            "- Postán maradó/Posta pontra/Csomagautomatára címzett küldemény esetében a postapont nevének megadása kötelező. id=%d, címzett: \"%s\", ragszám: \"%s\""
                                    .formatted(frankingModel.getId(),
                                            frankingModel.getPartnerModel().getNev(),
                                            frankingModel.getRagszam())));
                    continue;
                }
                
                // PM, CS and PP copy the same three post-point fields; any other code leaves them
                // unset.
                if ("PM".equals(tetel.getKezbesitesModja())) {
                    tetel.setPostapontNev(frankingModel.getPostInfoModel().getName());
                    tetel.setCimzettIrsz(frankingModel.getPostInfoModel().getZip().toString());
                    tetel.setCimzettHely(frankingModel.getPostInfoModel().getCity());
                } else if ("CS".equals(tetel.getKezbesitesModja())) {
                    tetel.setPostapontNev(frankingModel.getPostInfoModel().getName());
                    tetel.setCimzettIrsz(frankingModel.getPostInfoModel().getZip().toString());
                    tetel.setCimzettHely(frankingModel.getPostInfoModel().getCity());
                } else if ("PP".equals(tetel.getKezbesitesModja())) {
                    tetel.setPostapontNev(frankingModel.getPostInfoModel().getName());
                    tetel.setCimzettIrsz(frankingModel.getPostInfoModel().getZip().toString());
                    tetel.setCimzettHely(frankingModel.getPostInfoModel().getCity());
                }
            }
            tetel.setCimzettMegj(null);
            // Only non-HA items carry the recipient's email and phone.
            if ("HA".equals(tetel.getKezbesitesModja())) {
                tetel.setCimzettEmail(null);
                tetel.setCimzettTelefon(null);
            } else {
                tetel.setCimzettEmail(frankingModel.getCimzettEmail());
                tetel.setCimzettTelefon(frankingModel.getCimzettTelefon());
            }

            // StringUtils.substring caps the value at 40 characters and returns null for a null
            // value.
            tetel.setUgyfadat1(StringUtils.substring(frankingModel.getIktato(), 0, 40));
            
            tetel.setAlapszolg(this.ptmService.getTipusById(frankingModel.getTipus()).getXmlTag());
            tetel.setSuly(frankingModel.getSuly().toString());
            tetel.setKulonszolgok(this.ptmService.convertSzolgIdsToXMLTags(frankingModel.getSzolg()));
            // Only positive amounts are written, so 1500 becomes "1500", while 0 or null becomes
            // null; the value-declaration amount below follows the same rule.
            tetel.setUvOsszeg(frankingModel.getUtanvetertek() != null && frankingModel.getUtanvetertek() > 0
                    ? frankingModel.getUtanvetertek().toString()
                    : null);
            tetel.setEnyOsszeg(frankingModel.getErteknyilvanitas() != null && frankingModel.getErteknyilvanitas() > 0
                    ? frankingModel.getErteknyilvanitas().toString()
                    : null);

            tetel.setOrzIdo(getOrzesiIdo(frankingModel));
            tetel.setIdoAblak(getIdoAblak(frankingModel));
            
            // The fee is stored as a string and parsed back to a float for the model's running
            // total, so the count and the sum only cover items that reach this point.
            tetel.setFeladasiDij(frankingModel.getCalcedtote().toString());

            efjModel.totalItemCount++;
            efjModel.totalPrice += Float.parseFloat(tetel.getFeladasiDij());

            // Formatted as yyyy.MM.dd. in the system zone, or null when no delivery day is set.
            tetel.setKezbNap(
                    frankingModel.getKezbNap() != null ? frankingModel.getKezbNap().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy.MM.dd.")) : null);
            
            // fixed-day delivery must fall within 2-10 business days after posting
            if (this.postalUtils.isUzletiCsomag(frankingModel.getTipus()) && this.postalUtils.isFixNaponKezbesitendo(frankingModel.getSzolg())) {
                // The window runs from two to ten business days after the posting day, bounds
                // included. Unlike a missing post point, a date outside it throws and ends the
                // whole build.
                LocalDate kezbNap = new java.sql.Date(frankingModel.getKezbNap().getTime()).toLocalDate();
                LocalDate fromDate = Utils.addBusinessDays(feladNap, 2, null);
                LocalDate toDate = Utils.addBusinessDays(feladNap, 10, null);
                if (kezbNap.isBefore(fromDate) || kezbNap.isAfter(toDate)) {
                    throw new EfjException("Meghatározott napi kézbesítés dátuma nem esik bele a feladástól számított 2-10 munkanapba.");
                }
            }

            // Reached only by items that passed every check, so skipped items appear in neither
            // the list nor the totals.
            mplCsomagList.add(tetel);
        }
    }

    private String getIdoAblak(FrankingModel frankingModel) {
        return this.postalUtils.getIdoAblak(frankingModel.getSzolg());
    }

    private String getOrzesiIdo(FrankingModel frankingModel) {
        return this.postalUtils.getOrzesiIdo(frankingModel.getTipus(), frankingModel.getSzolg());
    }

    private String getKezbesitesModja(FrankingModel frankingModel) {
        return this.postalUtils.getKezbesitesModja(frankingModel.getTipus());
    }

    /**
     * Fills the software version and the closing value from EfjService; the closing value later
     * drives the expected posting date in createEfj.
     */
    EfjBelfCsomagModel.EfjAdatok createEfjAdatok() {
        EfjBelfCsomagModel.EfjAdatok efjAdatok = this.efjModel.new EfjAdatok();

        efjAdatok.setEfjSzoftver(EfjService.getVersion());
        efjAdatok.setEfjZaras(EfjService.getZaras());

        return efjAdatok;
    }

    /**
     * Entry point: each call uses a fresh builder, so state such as sorszam and the item list is
     * not shared between lists.
     */
    public static EfjBelfCsomagModel build(FeladojegyzekekModel feladojegyzekModel, CreateEfjReq request,
            DaoFrankingService daoFrankingService, PostalUtils pu, PtmService ptmService, CreateEfjResp response) throws Exception {
        EfjBelfCsomagBuilder efjBuilder = new EfjBelfCsomagBuilder(feladojegyzekModel, request, daoFrankingService, pu, ptmService, response);
        return efjBuilder.createEfj();
    }
}
