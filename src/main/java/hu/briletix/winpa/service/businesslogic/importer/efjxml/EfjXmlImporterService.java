/*
 * Imports one base64-encoded postal consignment XML: it decodes the bytes, stops with an exception
 * if their SHA-512 hex digest is already in the hashes table, and otherwise maps the XML to
 * FeladottXmlModel. process sets the shared frankingDate and frankingTime fields first, then walks
 * each domestic and international item list. For each item it builds a PartnerModel, inserts it
 * only when checkPartner finds no match, and inserts one FrankingModel built by
 * setFrankingModelProperty. When every item is saved, the digest is stored under the request's
 * file name and per-category counts are returned as text lines.
 */
package hu.briletix.winpa.service.businesslogic.importer.efjxml;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.HashesModel;
import hu.briletix.winpa.model.OrszagokModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjLevelModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.KozonsegesAzonositottTetel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny.NyilvantartottTetel;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.dao.DaoHashesService;
import hu.briletix.winpa.service.dao.DaoOrszagokService;
import hu.briletix.winpa.service.dao.DaoPartnerService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EfjXmlImporterService {

    private static final Logger log = LoggerFactory.getLogger(EfjXmlImporterService.class);

    private static final int ORSZAGKOD_HUN = 1;
    /**
     * EU, E_KULF and BELF are the three values written to the franking row's hely field. BELF is
     * used when no country was looked up, EU for relation code K1 and E_KULF for K2.
     */
    private static final String EU = "EU";
    private static final String E_KULF = "E_KULF";
    private static final String BELF = "BELF";
    /**
     * FRANKINGDATE_PATTERN reads a dotted year, month and day. FRANKINGTIME_PATTERN adds hours,
     * minutes and seconds. EFJ_ZARAS_PATTERN reads a two-digit year, month and day, then an
     * underscore, then hours, minutes and seconds.
     */
    private static final String FRANKINGDATE_PATTERN = "yyyy.MM.dd";
    private static final String FRANKINGTIME_PATTERN = "yyyy.MM.dd HH:mm:ss";
    private static final String EFJ_ZARAS_PATTERN = "yyMMdd_HHmmss";
    /**
     * Written to the dead field of every franking row and every newly inserted partner built here.
     */
    private static final String DEAD_F = "F";
    /**
     * A SHA-512 digest is 64 bytes, so its hex form from Hex.toHexString is 128 characters long.
     * That string is the key used to look up and store processed files.
     */
    private static final String HASHTYPE = "SHA-512";

    /**
     * These fields are written by process before any item is handled and read by
     * setFrankingModelProperty for every row. The synchronized process method lets only one thread
     * run it on this bean at a time, so the values belong to the current import.
     */
    private Date frankingDate;
    private Date frankingTime;

    @Autowired
    XmlMapper xmlMapper;

    @Autowired
    DaoFrankingService daoFrankingService;

    @Autowired
    DaoHashesService daoHashesService;

    @Autowired
    DaoPartnerService daoPartnerService;

    @Autowired
    DaoOrszagokService daoOrszagokService;

    @Transactional
    public synchronized List<String> process (FeladottXmlReq request) throws Exception{
        // Each counter is increased once per inserted franking row of its category and reported in
        // the statistics list.
        List<String> statistics = new ArrayList<>();
        int nyilvantartottTetelSum = 0;
        int kozonsegesAzonositottTetelSum = 0;
        int kozonsegesTetelSum = 0;
        int kozonsegesTetelItems = 0;
        int nemzNyilvantartottTetelSum = 0;
        int nemzKozonsegesAzonositottTetelSum = 0;
        int nemzKozonsegesTetelSum = 0;
        int nemzKozonsegesTetelItems = 0;

        // XML lekérése
        byte[] decodedBytes = Base64.getDecoder().decode(request.getXmlBase64Format());

        // The digest is taken over the decoded XML bytes, not the base64 text. Byte-identical
        // files therefore collide even if they were encoded differently.
        MessageDigest messageDigest = MessageDigest.getInstance(HASHTYPE);
        byte[] hashedXML = messageDigest.digest(decodedBytes);
        String hashedXMLString = Hex.toHexString(hashedXML);

        // Ellenőrzés hashes táblán
        HashesModel resultFromHashes = daoHashesService.selectFromHashesByHash(hashedXMLString);
        // A null result means this exact content has not been imported, so only that branch parses
        // and inserts anything.
        if(resultFromHashes == null){
            // XML konvertálása modellbe
            FeladottXmlModel feladottXmlModel = xmlMapper.readValue(
                    new ByteArrayInputStream(decodedBytes),
                    FeladottXmlModel.class);
            // Dates come from FelvetelAdatok when that element is present. Otherwise they come
            // from the EFJ closing timestamp.
            if(feladottXmlModel.getFelvetelAdatok() != null){
                if(feladottXmlModel.getFelvetelAdatok().getFelvDatum() != null) {
                    frankingDate = new SimpleDateFormat(FRANKINGDATE_PATTERN)
                            .parse(feladottXmlModel.getFelvetelAdatok().getFelvDatum());
                }
                if(feladottXmlModel.getFelvetelAdatok().getBeszallitasIdo() != null) {
                    // The time-of-day string is prefixed with a fixed date constant so the parsed
                    // Date carries only a time on that constant day.
                    frankingTime = new SimpleDateFormat(FRANKINGTIME_PATTERN)
                            .parse("1899.12.30 " + feladottXmlModel.getFelvetelAdatok().getBeszallitasIdo());
                }
            }else{
                // The closing timestamp holds both date and time. Its hours, minutes and seconds
                // are copied into frankingTime before frankingDate is cleared below.
                frankingDate = new SimpleDateFormat(EFJ_ZARAS_PATTERN).parse(feladottXmlModel.getEfjAdatok().getEfjZaras());
                // The deprecated Date(year, month, day) constructor counts years from 1900 and
                // months from zero. This gives the same fixed day used in the other branch.
                frankingTime = new Date(-1, 11, 30);
                frankingTime.setHours(frankingDate.getHours());
                frankingTime.setMinutes(frankingDate.getMinutes());
                frankingTime.setSeconds(frankingDate.getSeconds());
            }

            // Időpontok törlése
            frankingDate.setHours(0);
            // Clearing happens only after frankingTime has copied the time. Reversing the order
            // would leave every frankingTime at 00:00:00 in the EFJ branch.
            frankingDate.setMinutes(0);
            frankingDate.setSeconds(0);

            // Each JegyzekAdat can hold domestic lists (registered and ordinary identified) and
            // international lists of the same two kinds. Each list is processed independently and
            // skipped when null or empty.
            for (EfjLevelModel.JegyzekAdat jegyzekAdat : feladottXmlModel.getJegyzekAdat()) {
                if(jegyzekAdat.getTomegesAdatok().getBelfTetelek() != null){
                    if(jegyzekAdat.getTomegesAdatok().getBelfTetelek().getNyilvantartottTetelek() != null){
                        List<NyilvantartottTetel> nyilvantartottTetelek = jegyzekAdat.getTomegesAdatok().
                                getBelfTetelek().getNyilvantartottTetelek().getNyilvantartottTetelList();
                        if(nyilvantartottTetelek != null && nyilvantartottTetelek.size() > 0){
                            for (NyilvantartottTetel nyilvantartottTetel : nyilvantartottTetelek) {
                                log.info("Nyilvantartott tétel number: {}", nyilvantartottTetel.getSorszam());

                                // Nyilvántartott
                                PartnerModel partnerModel = createPartnerModelFromImportObject(nyilvantartottTetel);
                                // checkPartner returns an existing matching partner or null. That
                                // result decides both whether a new partner is inserted and which
                                // model the franking row links to.
                                PartnerModel checkedModel = daoPartnerService.checkPartner(partnerModel);
                                // The partner is inserted before the franking row is built, so a
                                // new partner is stored before the row that refers to it.
                                insertPartnerModelIfNotExists(partnerModel, checkedModel, nyilvantartottTetel, null, request);

                                // Franking modell mezőinek beállítása
                                FrankingModel frankingModel = setFrankingModelProperty(nyilvantartottTetel, request,
                                        partnerModel, checkedModel, null);
                                log.info("Insert new nyilvantartott tetel to franking table: {}", frankingModel);
                                // Mentés intézése
                                daoFrankingService.insert(frankingModel);

                                nyilvantartottTetelSum++;
                            }
                        }
                    }
                    if(jegyzekAdat.getTomegesAdatok().getBelfTetelek().getKozonsegesTetelek() != null){
                        List<KozonsegesAzonositottTetel> kozonsegesAzonositottTetelek = jegyzekAdat.getTomegesAdatok().
                                getBelfTetelek().getKozonsegesTetelek().getKozonsegesAzonTetelList();
                        if(kozonsegesAzonositottTetelek != null && kozonsegesAzonositottTetelek.size() > 0){
                            for (KozonsegesAzonositottTetel kozonsegesAzonositottTetel : kozonsegesAzonositottTetelek) {
                                // Same steps as the registered loop above, with
                                // KozonsegesAzonositottTetel as the item type. Items of this type
                                // get no declared value, own identifier or tv fields in
                                // setFrankingModelProperty.
                                log.info("Közönséges azonosoított tétel number: {}", kozonsegesAzonositottTetel.getSorszam());

                                // Közönséges Azonosított
                                PartnerModel partnerModel = createPartnerModelFromImportObject(kozonsegesAzonositottTetel);
                                PartnerModel checkedModel = daoPartnerService.checkPartner(partnerModel);
                                insertPartnerModelIfNotExists(partnerModel, checkedModel, kozonsegesAzonositottTetel, null, request);

                                // Franking modell mezőinek beállítása
                                FrankingModel frankingModel = setFrankingModelProperty(kozonsegesAzonositottTetel, request, partnerModel, checkedModel, null);
                                log.info("Insert new közönséges azonosított tétel to franking table: {}", frankingModel);
                                // Mentés intézése
                                daoFrankingService.insert(frankingModel);

                                kozonsegesAzonositottTetelSum++;
                            }
                        }
                    }
                }
                if(jegyzekAdat.getTomegesAdatok().getNemzTetelek() != null){
                    if(jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek() != null &&
                            jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList() != null &&
                            jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList().size() > 0){
                        for (NyilvantartottTetel nemzNyilvantartottTetel : jegyzekAdat.getTomegesAdatok().
                                getNemzTetelek().getNemzNyilvantartottTetelek().getNyilvantartottTetelList()) {
                            log.info("Nemzetközi nyilvántartott tétel number: {}", nemzNyilvantartottTetel.getSorszam());


                            // The item's country code is resolved here. If findByCode returns
                            // null, the partner and franking row are handled as domestic: country
                            // id 1 and hely BELF.
                            OrszagokModel orszagokModel = daoOrszagokService.findByCode(nemzNyilvantartottTetel.getOrszagkod());
                            log.debug("OrszagokModel: {}", orszagokModel);

                            // Nemzetközi
                            PartnerModel partnerModel = createPartnerModelFromImportObject(nemzNyilvantartottTetel);
                            PartnerModel checkedModel = daoPartnerService.checkPartner(partnerModel);
                            insertPartnerModelIfNotExists(partnerModel, checkedModel, nemzNyilvantartottTetel, orszagokModel, request);

                            // Franking modell mezőinek beállítása
                            FrankingModel frankingModel = setFrankingModelProperty(nemzNyilvantartottTetel, request,
                                    partnerModel, checkedModel, orszagokModel);
                            log.info("Insert new nemzetközi nyilvantartott tétel to franking table: {}", frankingModel);

                            daoFrankingService.insert(frankingModel);

                            nemzNyilvantartottTetelSum++;
                        }
                    }
                    if(jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek() != null &&
                            jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesAzonTetelList() != null &&
                            jegyzekAdat.getTomegesAdatok().getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesAzonTetelList().size() > 0){
                        for (KozonsegesAzonositottTetel nemzKozonsegesAzonositottTetel : jegyzekAdat.getTomegesAdatok().
                                getNemzTetelek().getNemzKozonsegesTetelek().getKozonsegesAzonTetelList()) {
                            log.info("Nemzetközi közönséges azonosított tétel number: {}", nemzKozonsegesAzonositottTetel.getSorszam());


                            // Same country lookup as for international registered items. A missing
                            // match falls back to the domestic defaults in both helpers.
                            OrszagokModel orszagokModel = daoOrszagokService.findByCode(nemzKozonsegesAzonositottTetel.getOrszagkod());
                            log.debug("OrszagokModel: {}", orszagokModel);

                            // Nemzetközi
                            PartnerModel partnerModel = createPartnerModelFromImportObject(nemzKozonsegesAzonositottTetel);
                            PartnerModel checkedModel = daoPartnerService.checkPartner(partnerModel);
                            insertPartnerModelIfNotExists(partnerModel, checkedModel, nemzKozonsegesAzonositottTetel, orszagokModel, request);

                            // Franking modell mezőinek beállítása
                            FrankingModel frankingModel = setFrankingModelProperty(nemzKozonsegesAzonositottTetel, request,
                                    partnerModel, checkedModel, orszagokModel);
                            log.info("Insert new nemzetközi közönséges azonosított tétel to franking table: {}", frankingModel);

                            daoFrankingService.insert(frankingModel);

                            nemzKozonsegesAzonositottTetelSum++;
                        }
                    }

                }
            }

            // Always exactly eight lines, in a fixed order, each a label followed by its count.
            statistics.add("Nyilvántartott tételek: "+nyilvantartottTetelSum);
            statistics.add("Közönséges azonosított tételek: "+kozonsegesAzonositottTetelSum);
            statistics.add("Közönséges tételek: "+kozonsegesTetelSum);
            statistics.add("Közönséges tételek összes darab: "+kozonsegesTetelItems);
            statistics.add("Nemzetközi nyilvántartot tételek: "+nemzNyilvantartottTetelSum);
            statistics.add("Nemzetközi közönséges azonosított tételek: "+nemzKozonsegesAzonositottTetelSum);
            statistics.add("Nemzetközi közönséges tételek: "+nemzKozonsegesTetelSum);
            statistics.add("Nemzetközi közönséges tételek összes darab: "+nemzKozonsegesTetelItems);

            // Hashek beszúrása
            HashesModel hashesModel = new HashesModel();
            // The hash row is written only after every item is inserted. If any item throws, this
            // call writes no hash, so the duplicate check does not block another attempt with the
            // same content.
            hashesModel.setName(request.getFileName());
            hashesModel.setSha512Hash(hashedXMLString);
            hashesModel.setStamp(new Date());

            daoHashesService.insert(hashesModel);
        }else{
            // Reached when the digest already exists. Nothing is parsed or inserted for the file.
            throw new Exception("A betölteni kívánt xml már korábban feldolgozásra került.");
        }

        return statistics;
    }

    /**
     * Copies fields from an import item into a new FrankingModel by property name.
     * BeanUtils.getProperty returns each value as a String and throws if the item class lacks that
     * property, so every item type passed in must expose the names read unconditionally below.
     */
    private FrankingModel setFrankingModelProperty(Object obj, FeladottXmlReq request,
                                                   PartnerModel partnerModel, PartnerModel checkedModel,
                                                   OrszagokModel orszagokModel) throws Exception{
        FrankingModel frankingModel = new FrankingModel();

        frankingModel.setFrankingdate(frankingDate);
        frankingModel.setFrankingtime(frankingTime);
        frankingModel.setIdUser(request.getUserId());

        // An existing partner found by checkPartner takes precedence over the freshly built one.
        // The partner id is then read from whichever model was chosen.
        if(checkedModel != null){
            frankingModel.setPartnerModel(checkedModel);
        }else{
            frankingModel.setPartnerModel(partnerModel);
        }
        if(frankingModel.getPartnerModel() != null){
            frankingModel.setPartner(frankingModel.getPartnerModel().getId());
        }

        frankingModel.setDepartment(request.getKoltseghelyId());

        // Weight, declared value and fee are parsed with Integer parsing. A non-numeric string
        // throws NumberFormatException and aborts the whole import.
        String suly = BeanUtils.getProperty(obj, "suly");
        if(suly != null){
            frankingModel.setSuly(Integer.valueOf(suly));
        }

        // The declared value and own identifier are read only for registered items.
        if(obj instanceof NyilvantartottTetel || obj instanceof NyilvantartottTetel){
            String enyOsszeg = BeanUtils.getProperty(obj, "enyOsszeg");
            if(enyOsszeg != null){
                frankingModel.setErteknyilvanitas(Integer.parseInt(enyOsszeg));
            }
        }

        // The same fee feeds both fields. For example, a dij of "350" sets senttote and calcedtote
        // to 350.
        String dij = BeanUtils.getProperty(obj, "dij");
        if(dij != null){
            frankingModel.setSenttote(Integer.parseInt(dij));
            frankingModel.setCalcedtote(Integer.parseInt(dij));
        }

        // Items passed without a looked-up country always get country id 1. Other items take the
        // id of the looked-up country.
        if(orszagokModel == null){
            frankingModel.setIdOrszag(ORSZAGKOD_HUN);
        }else {
            frankingModel.setIdOrszag(orszagokModel.getId());
        }

        frankingModel.setStamp(new Date());
        frankingModel.setFelvetel(frankingDate);
        frankingModel.setTipus(BeanUtils.getProperty(obj, "alapszolg"));

        if(orszagokModel == null){
            frankingModel.setHely(BELF);
        }else{
            // A relation code other than K1 or K2 leaves hely unset. A null relation code on a
            // found country throws here.
            if(orszagokModel.getViszonylatkod().equals("K1")){
                frankingModel.setHely(EU);
            }else if(orszagokModel.getViszonylatkod().equals("K2")){
                frankingModel.setHely(E_KULF);
            }
        }

        // kulonszolgok is copied as one string, and azonosito becomes the ragszam.
        frankingModel.setSzolg(BeanUtils.getProperty(obj, "kulonszolgok"));
        frankingModel.setRagszam(BeanUtils.getProperty(obj, "azonosito"));

        if(obj instanceof NyilvantartottTetel || obj instanceof NyilvantartottTetel){
            frankingModel.setIktato(BeanUtils.getProperty(obj, "sajatAzonosito"));
        }

        // Only registered items carry the tv* properties and the hiv* properties that fill the tv
        // fields.
        if(obj instanceof NyilvantartottTetel) {
            frankingModel.setTvMod(BeanUtils.getProperty(obj, "tvMod"));
            frankingModel.setTvSajatJelzes(BeanUtils.getProperty(obj, "tvSajatJelzes"));
            frankingModel.setTvVonalkod(BeanUtils.getProperty(obj, "tvVonalkod"));
            frankingModel.setTvVonalkodTipus(BeanUtils.getProperty(obj, "tvVonalkodTipus"));
            frankingModel.setTvHivIratszam(BeanUtils.getProperty(obj, "hivIratszam"));
            frankingModel.setTvHivIratFajta(BeanUtils.getProperty(obj, "hivIratFajta"));
            frankingModel.setTvHivIratErtesito(BeanUtils.getProperty(obj, "hivErtesito"));
        }

        frankingModel.setDead(DEAD_F);

        return frankingModel;
    }

    /**
     * Builds a candidate partner from the item's recipient properties, read by name with
     * BeanUtils. It is only inserted later if checkPartner finds no match.
     */
    private PartnerModel createPartnerModelFromImportObject(Object obj) throws Exception{
        PartnerModel partnerModel = new PartnerModel();

        partnerModel.setNev(BeanUtils.getProperty(obj, "cimzettNev"));
        partnerModel.setIrsz(BeanUtils.getProperty(obj, "cimzettIrsz"));
        partnerModel.setTelepules(BeanUtils.getProperty(obj, "cimzettHely"));
        // Első forrás
        partnerModel.setKozelebbiCim(BeanUtils.getProperty(obj, "cimzettKozelebbiCim"));
        // Ha nem létezik az első akkor: egyéb utcai cím
        if((obj instanceof KozonsegesAzonositottTetel || obj instanceof NyilvantartottTetel)&&
                partnerModel.getKozelebbiCim() == null){
            // When no compact address is given, the street name fills kozelebbiCim and the
            // structured address parts are copied too. When a compact address exists, those parts
            // stay unset.
            partnerModel.setKozelebbiCim(BeanUtils.getProperty(obj, "cimzettKozteruletNev"));
            partnerModel.setKozteruletJelleg(BeanUtils.getProperty(obj, "cimzettKozteruletJelleg"));
            partnerModel.setHazszam(BeanUtils.getProperty(obj, "cimzettHazszam"));
            partnerModel.setEpulet(BeanUtils.getProperty(obj, "cimzettEpulet"));
            partnerModel.setLepcsohaz(BeanUtils.getProperty(obj, "cimzettLepcsohaz"));
            partnerModel.setEmelet(BeanUtils.getProperty(obj, "cimzettEmelet"));
            partnerModel.setAjto(BeanUtils.getProperty(obj, "cimzettAjto"));
            partnerModel.setPostafiok(BeanUtils.getProperty(obj, "cimzettPostafiok"));
        }
        if(obj instanceof KozonsegesAzonositottTetel || obj instanceof NyilvantartottTetel || obj instanceof NyilvantartottTetel){
            // E-mail and telephone go into the epost fields of the partner.
            partnerModel.setEpostEmail(BeanUtils.getProperty(obj, "cimzettEmail"));
            partnerModel.setEpostTel(BeanUtils.getProperty(obj, "cimzettTelefon"));
        }

        if(obj instanceof KozonsegesAzonositottTetel || obj instanceof NyilvantartottTetel){
            // cimzettCimId is copied as the partner's cimId for both item types handled here.
            partnerModel.setCimId(BeanUtils.getProperty(obj, "cimzettCimId"));
        }

        return partnerModel;
    }

    /**
     * A partner is inserted only when checkPartner found no match. Partners without a looked-up
     * country get country 1, and the others get the looked-up country id.
     */
    private Integer insertPartnerModelIfNotExists(PartnerModel partnerModel, PartnerModel checkedModel,
                                                 Object obj, OrszagokModel orszagokModel, FeladottXmlReq request) throws Exception{
        // Only new partners get timestamps, a cost centre and a dead flag. An existing partner is
        // left untouched.
        if(checkedModel == null){
            log.info("Partner not found.");

            partnerModel.setFelvetel(new Date());
            partnerModel.setStamp(new Date());

            if(orszagokModel == null){
                partnerModel.setOrszagkod(ORSZAGKOD_HUN);
            }else{
                if(orszagokModel != null){
                    partnerModel.setOrszagkod(orszagokModel.getId());
                }
            }

            // The request's cost centre id becomes the partner's depid, the same value set as
            // department on the franking rows.
            partnerModel.setDepid(request.getKoltseghelyId());

            partnerModel.setDead(DEAD_F);

            log.info("Insert new partner: {}", partnerModel);
            // Returns whatever daoPartnerService.insert returns. When the partner already exists,
            // the result is 0.
            return daoPartnerService.insert(partnerModel);
        }else{
            // Ha letezik a PartnerModel
            return 0;
        }
    }

}
