package hu.briletix.winpa.service.businesslogic.ptm;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.model.OrszagokModel;
import hu.briletix.winpa.model.PartnerModel;
import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;
import hu.briletix.winpa.service.businesslogic.ptm.dij.Dijak;
import hu.briletix.winpa.service.businesslogic.ptm.dij.validators.ValidatorBaseClass;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionDij;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionHely;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionKivetel;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSuly;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionSzolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.exceptions.ExceptionTipus;
import hu.briletix.winpa.service.businesslogic.ptm.kivetel.Kivetel;
import hu.briletix.winpa.service.businesslogic.ptm.kivetel.Kivetelek;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusReq;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.KuldemenyStatusResp;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.PtmKuldemeny;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Hely;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.hely.Helyek;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszagok;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.TipusHely;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatas;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.szolgaltatas.Szolgaltatasok;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipus;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.tipus.Tipusok;
import hu.briletix.winpa.service.dao.DaoOrszagokService;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;
import org.springframework.stereotype.Service;

/**
 * Díjszabás (portfólió) kezelés és küldemény díjszámítás.
 * <p>
 * The portfolios are read at start from the directory {@code app.ptm.path} (default {@code ptm},
 * relative to the working directory). Every subdirectory holding a {@code portfolio.xml} is one
 * portfolio: a {@code <portfolio>} document with id, dueDate ("yyyy-MM-dd", the first day the
 * tariff applies), remark, active and the six sections helyek, szolgaltatasok, tipusok, kivetelek,
 * dijak and orszagok. A section missing from portfolio.xml is read from its own file in the same
 * directory (helyek.xml, ...), whose root element holds the same children. folder defaults to the
 * subdirectory name. The element names are the Java field names (camelCase).
 * <p>
 * The shipment operations change one field of a {@link PtmKuldemeny}, then (while its
 * autoValidateOn flag is set) apply the exception rules (kivételek), check the type, place and
 * service combination, and recompute the fee from the fee items (díjtételek).
 * <p>
 * The loaded Portfolio graphs are cyclic: never log them, hash them or compare them except by id.
 */
@Slf4j
@Service
public class PtmService {

    /** A feladás helye OLK (országos logisztikai központ), ha a posta neve illeszkedik rá. */
    public String feladHelyOlkPattern = "(?i).*(\\bOLK\\b|logisztikai\\s+k[öo]zpont).*";

    static final String PORTFOLIO_FILE = "portfolio.xml";
    /**
     * Id of the domestic place; setTipus and setOrszagISOCode fall back to it.
     */
    static final String BELFOLD = "BELF";
    /**
     * Stored form of Hungary's code; normalizeIsoKod maps the legacy "HUN" to it.
     */
    static final String MAGYARORSZAG = "HU";
    /**
     * A validator name without a dot is looked up in this package; a name with a dot is taken as a
     * full class name.
     */
    private static final String VALIDATOR_PACKAGE = ValidatorBaseClass.class.getPackageName();

    private final PostalUtils postalUtils;
    private final DaoOrszagokService daoOrszagokService;

    @Value("${app.ptm.path:ptm}")
    private String ptmPath = "ptm";

    private final XmlMapper xmlMapper;
    private final SpelExpressionParser spelParser = new SpelExpressionParser();
    /**
     * Parsed SpEL conditions keyed by their source text, shared by all threads and never removed.
     */
    private final Map<String, Expression> spelCache = new ConcurrentHashMap<>();
    /**
     * One instance per class name, shared by every call and thread, so a validator must keep no
     * per-shipment state.
     */
    private final Map<String, ValidatorBaseClass> validatorCache = new ConcurrentHashMap<>();

    /** Sorted by dueDate, then id. */
    private volatile List<Portfolio> portfolios = Collections.emptyList();
    /**
     * Each is replaced by a new unmodifiable collection after loading; neither is ever changed in
     * place.
     */
    private volatile Map<Integer, Portfolio> portfolioById = Collections.emptyMap();

    public PtmService(PostalUtils postalUtils, DaoOrszagokService daoOrszagokService) {
        this.postalUtils = postalUtils;
        this.daoOrszagokService = daoOrszagokService;
        this.xmlMapper = new XmlMapper();
        // Portfolio files may hold elements the model has no field for; they are skipped instead
        // of failing the load.
        this.xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    // ------------------------------------------------------------------------------------------
    // Betöltés
    // ------------------------------------------------------------------------------------------

    @PostConstruct
    void init() {
        // The only call of loadPortfolios, so the portfolios are read once, at start.
        loadPortfolios();
    }

    /**
     * Reads every portfolio below the ptm directory. A portfolio that fails to read or to
     * initialise is logged and left out; the others still load.
     */
    private void loadPortfolios() {
        File root = new File(ptmPath);
        // null when the path does not exist, is not a directory or cannot be listed; nothing
        // loads, and every call needing an active portfolio then throws PtmException.
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null) {
            log.warn("Díjszabás könyvtár nem található: {}", root.getAbsolutePath());
            return;
        }
        // Sorted by name so that, of two directories with the same id, the one first by name is
        // the one kept.
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        List<Portfolio> list = new ArrayList<>();
        Map<Integer, Portfolio> byId = new HashMap<>();
        for (File dir : dirs) {
            File file = new File(dir, PORTFOLIO_FILE);
            // A subdirectory without portfolio.xml is skipped without a log line, even if it holds
            // section files.
            if (!file.isFile()) {
                continue;
            }
            try {
                Portfolio portfolio = readPortfolio(dir, file);
                // A later portfolio with an id already loaded is dropped whole, not merged into
                // the first one.
                if (byId.containsKey(portfolio.getId())) {
                    log.error("Díjszabás kihagyva, az azonosító ismétlődik: id={} ({})", portfolio.getId(), file.getPath());
                    continue;
                }
                byId.put(portfolio.getId(), portfolio);
                list.add(portfolio);
                log.info("Díjszabás betöltve: id={}, hatályos={}, mappa={}", portfolio.getId(), portfolio.getDueDate(), portfolio.getFolder());
            } catch (Exception ex) {
                // Any failure, including a section's init, drops only this portfolio; the loop
                // goes on with the next directory.
                log.error("Díjszabás betöltése sikertelen ({}): {}", file.getPath(), ex.getMessage(), ex);
            }
        }
        // readPortfolio has already rewritten dueDate in ISO form, so this parse cannot fail.
        // Equal dueDates are ordered by id.
        list.sort(Comparator.comparing((Portfolio p) -> LocalDate.parse(p.getDueDate())).thenComparing(Portfolio::getId));
        portfolios = Collections.unmodifiableList(list);
        portfolioById = Collections.unmodifiableMap(byId);
    }

    private Portfolio readPortfolio(File dir, File file) throws Exception {
        // Sections present in portfolio.xml are read here; the others stay null and are filled
        // from their own files below.
        Portfolio portfolio = xmlMapper.readValue(file, Portfolio.class);
        if (portfolio.getId() == null) {
            throw new PtmException("A portfólió azonosítója (id) hiányzik.");
        }
        if (StringUtils.isBlank(portfolio.getDueDate())) {
            throw new PtmException("A portfólió hatálybalépési dátuma (dueDate) hiányzik.");
        }
        try {
            // Trimmed and rewritten in ISO form, so later sorting and every LocalDate.parse of
            // dueDate can rely on it.
            portfolio.setDueDate(LocalDate.parse(portfolio.getDueDate().trim()).toString());
        } catch (DateTimeParseException ex) {
            throw new PtmException(String.format("Hibás dueDate: \"%s\" (várt formátum: éééé-hh-nn).", portfolio.getDueDate()));
        }
        if (StringUtils.isBlank(portfolio.getFolder())) {
            portfolio.setFolder(dir.getName());
        }
        // A section found neither in portfolio.xml nor in its own file stays null here; prepare
        // then gives it an empty one.
        if (portfolio.getHelyek() == null) {
            portfolio.setHelyek(readSection(dir, "helyek.xml", Helyek.class));
        }
        if (portfolio.getSzolgaltatasok() == null) {
            portfolio.setSzolgaltatasok(readSection(dir, "szolgaltatasok.xml", Szolgaltatasok.class));
        }
        if (portfolio.getTipusok() == null) {
            portfolio.setTipusok(readSection(dir, "tipusok.xml", Tipusok.class));
        }
        if (portfolio.getKivetelek() == null) {
            portfolio.setKivetelek(readSection(dir, "kivetelek.xml", Kivetelek.class));
        }
        if (portfolio.getDijak() == null) {
            portfolio.setDijak(readSection(dir, "dijak.xml", Dijak.class));
        }
        if (portfolio.getOrszagok() == null) {
            portfolio.setOrszagok(readSection(dir, "orszagok.xml", Orszagok.class));
        }
        // Must run before the init calls, which expect non-null lists and non-null token strings.
        prepare(portfolio);
        // The order matters: types resolve places and services, fee items resolve all three.
        portfolio.getHelyek().init(portfolio);
        portfolio.getSzolgaltatasok().init(portfolio);
        portfolio.getTipusok().init(portfolio);
        portfolio.getKivetelek().init(portfolio);
        portfolio.getDijak().init(portfolio);
        portfolio.getOrszagok().init(portfolio);
        return portfolio;
    }

    private <T> T readSection(File dir, String name, Class<T> type) throws Exception {
        File file = new File(dir, name);
        // A missing file gives null, which prepare turns into an empty section.
        return file.isFile() ? xmlMapper.readValue(file, type) : null;
    }

    /**
     * Fills in the empty collections and token strings the model's init methods expect, and drops
     * elements without an id, so that a small portfolio file only needs what it uses.
     */
    private void prepare(Portfolio p) {
        if (p.getHelyek() == null) {
            p.setHelyek(new Helyek());
        }
        if (p.getHelyek().getHelyekList() == null) {
            p.getHelyek().setHelyekList(new ArrayList<>());
        }
        // Every lookup goes by id, so places without one are dropped.
        p.getHelyek().getHelyekList().removeIf(h -> h == null || StringUtils.isBlank(h.getId()));

        if (p.getSzolgaltatasok() == null) {
            p.setSzolgaltatasok(new Szolgaltatasok());
        }
        if (p.getSzolgaltatasok().getSzolgaltatasokList() == null) {
            p.getSzolgaltatasok().setSzolgaltatasokList(new ArrayList<>());
        } else {
            // Copied into a new ArrayList so removeIf below works whatever list the mapper
            // supplied.
            p.getSzolgaltatasok().setSzolgaltatasokList(new ArrayList<>(p.getSzolgaltatasok().getSzolgaltatasokList()));
        }
        p.getSzolgaltatasok().getSzolgaltatasokList().removeIf(s -> s == null || StringUtils.isBlank(s.getId()));
        for (Szolgaltatas s : p.getSzolgaltatasok().getSzolgaltatasokList()) {
            // Blank strings instead of null, so the token lists can be split without null checks.
            s.setValaszthato(StringUtils.defaultString(s.getValaszthato()));
            s.setKizaro(StringUtils.defaultString(s.getKizaro()));
            s.setKotelezoenValaszthato(StringUtils.defaultString(s.getKotelezoenValaszthato()));
        }

        if (p.getTipusok() == null) {
            p.setTipusok(new Tipusok());
        }
        if (p.getTipusok().getTipusokList() == null) {
            p.getTipusok().setTipusokList(new ArrayList<>());
        }
        p.getTipusok().getTipusokList().removeIf(t -> t == null || StringUtils.isBlank(t.getId()));
        for (Tipus t : p.getTipusok().getTipusokList()) {
            t.setHelyek(StringUtils.defaultString(t.getHelyek()));
            t.setSzolgaltatasokBelfold(StringUtils.defaultString(t.getSzolgaltatasokBelfold()));
            t.setSzolgaltatasokKulfold(StringUtils.defaultString(t.getSzolgaltatasokKulfold()));
        }

        if (p.getKivetelek() == null) {
            p.setKivetelek(new Kivetelek());
        }
        if (p.getKivetelek().getKivetelekList() == null) {
            p.getKivetelek().setKivetelekList(new ArrayList<>());
        } else {
            p.getKivetelek().setKivetelekList(new ArrayList<>(p.getKivetelek().getKivetelekList()));
        }
        // Rules have no id, so only null entries are dropped; their file order is kept, which
        // applyKivetelek relies on.
        p.getKivetelek().getKivetelekList().removeIf(Objects::isNull);

        if (p.getDijak() == null) {
            p.setDijak(new Dijak());
        }
        if (p.getDijak().getDijakList() == null) {
            p.getDijak().setDijakList(new ArrayList<>());
        } else {
            p.getDijak().setDijakList(new ArrayList<>(p.getDijak().getDijakList()));
        }
        // Only null entries are dropped; the file order is kept, which calcDij relies on for
        // percentage items.
        p.getDijak().getDijakList().removeIf(Objects::isNull);
        for (Dijak.Dijtetel d : p.getDijak().getDijakList()) {
            d.setTipusok(StringUtils.defaultString(d.getTipusok()));
            d.setHelyek(StringUtils.defaultString(d.getHelyek()));
            d.setSzolgaltatasok(StringUtils.defaultString(d.getSzolgaltatasok()));
        }

        if (p.getOrszagok() == null) {
            p.setOrszagok(new Orszagok());
        }
        if (p.getOrszagok().getOrszagokList() == null) {
            p.getOrszagok().setOrszagokList(new ArrayList<>());
        } else {
            p.getOrszagok().setOrszagokList(new ArrayList<>(p.getOrszagok().getOrszagokList()));
        }
        p.getOrszagok().getOrszagokList().removeIf(o -> o == null || StringUtils.isBlank(o.getIsoKod()));
        for (Orszag o : p.getOrszagok().getOrszagokList()) {
            // Stored trimmed and upper-case, the same form normalizeIsoKod gives the codes looked
            // up against it.
            o.setIsoKod(o.getIsoKod().trim().toUpperCase());
            if (o.getTipusHelyek() == null) {
                o.setTipusHelyek(new ArrayList<>());
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Portfóliók
    // ------------------------------------------------------------------------------------------

    /**
     * Every loaded portfolio, oldest first, as copies holding only id, dueDate, folder, remark and
     * active.
     */
    public List<Portfolio> getPortfolioList() {
        // The copies carry no sections, so the list can be handed out without the cyclic graph.
        List<Portfolio> list = new ArrayList<>();
        for (Portfolio p : portfolios) {
            Portfolio copy = new Portfolio();
            copy.setId(p.getId());
            copy.setDueDate(p.getDueDate());
            copy.setFolder(p.getFolder());
            copy.setRemark(p.getRemark());
            copy.setActive(p.getActive());
            list.add(copy);
        }
        return list;
    }

    /**
     * The portfolio with this id, or null when the id is null or not loaded.
     */
    public Portfolio getPortfolio(Integer idPortfolio) {
        if (idPortfolio == null) {
            return null;
        }
        return portfolioById.get(idPortfolio);
    }

    public PortfolioDto getPortfolioDto(Portfolio portfolio) throws PtmException {
        if (portfolio == null) {
            throw new PtmException("A portfólió nem található.");
        }
        PortfolioDto dto = new PortfolioDto();
        dto.setId(portfolio.getId());
        dto.setDueDate(portfolio.getDueDate());
        dto.setFolder(portfolio.getFolder());
        dto.setRemark(portfolio.getRemark());
        // The section lists are handed out as they are, not copied. A copy from getPortfolioList
        // has no sections and gives empty lists here.
        dto.setHelyekList(portfolio.getHelyek() != null ? portfolio.getHelyek().getHelyekList() : new ArrayList<>());
        dto.setTipusokList(portfolio.getTipusok() != null ? portfolio.getTipusok().getTipusokList() : new ArrayList<>());
        dto.setSzolgaltatasokList(portfolio.getSzolgaltatasok() != null ? portfolio.getSzolgaltatasok().getSzolgaltatasokList() : new ArrayList<>());
        dto.setOrszagokList(portfolio.getOrszagok() != null ? portfolio.getOrszagok().getOrszagokList() : new ArrayList<>());
        return dto;
    }

    /**
     * The tariff in force on the given day: the active portfolio with the latest dueDate not after
     * it. Before the first one the earliest active portfolio is used. A null date means today.
     */
    public Portfolio getPortfolioForDate(Date date) throws PtmException {
        List<Portfolio> active = activePortfolios();
        // The day is taken in the JVM's default time zone, so a Date near midnight can fall on a
        // neighbouring day elsewhere.
        LocalDate day = Instant.ofEpochMilli(date == null ? System.currentTimeMillis() : date.getTime())
                .atZone(ZoneId.systemDefault()).toLocalDate();
        Portfolio result = active.get(0);
        // The list is sorted by dueDate, so the last match is the latest one not after the day.
        // With portfolios due on day 1 and day 10, a date on day 5 gets the first, and day 10 gets
        // the second. On equal dueDates the higher id wins.
        for (Portfolio p : active) {
            if (!LocalDate.parse(p.getDueDate()).isAfter(day)) {
                result = p;
            }
        }
        return result;
    }

    /**
     * The active portfolio with the latest dueDate.
     */
    public Portfolio getLatestPortfolio() throws PtmException {
        List<Portfolio> active = activePortfolios();
        return active.get(active.size() - 1);
    }

    private List<Portfolio> activePortfolios() throws PtmException {
        List<Portfolio> active = portfolios.stream()
                .filter(p -> !Boolean.FALSE.equals(p.getActive()))
                .collect(Collectors.toList());
        // Throws rather than returning an empty list, so callers may take the first or last
        // element without checking.
        if (active.isEmpty()) {
            throw new PtmException(String.format("Nincs betöltött aktív díjszabás (portfólió). Könyvtár: %s",
                    new File(ptmPath).getAbsolutePath()));
        }
        return active;
    }

    /** The portfolio with this id; the latest one when the id is null. */
    private Portfolio requirePortfolio(Integer idPortfolio) throws PtmException {
        if (idPortfolio == null) {
            return getLatestPortfolio();
        }
        // Unlike lookupPortfolio, an unknown id is an error here, with no fall-back to another
        // tariff.
        Portfolio p = getPortfolio(idPortfolio);
        if (p == null) {
            throw new PtmException(String.format("A portfólió nem található. id=%d", idPortfolio));
        }
        return p;
    }

    /**
     * For name lookups only: an unknown id falls back to the latest portfolio.
     */
    private Portfolio lookupPortfolio(Integer idPortfolio) throws PtmException {
        // A null id also falls back to the latest portfolio; with no active portfolio loaded this
        // throws PtmException.
        Portfolio p = getPortfolio(idPortfolio);
        if (p == null) {
            if (idPortfolio != null) {
                log.debug("A portfólió nem található (id={}), a legutolsó díjszabás neveit használom.", idPortfolio);
            }
            p = getLatestPortfolio();
        }
        return p;
    }

    /**
     * The shipment's portfolio. A shipment without one gets today's tariff, and its idPortfolio is
     * set.
     */
    private Portfolio portfolioOf(PtmKuldemeny k) throws PtmException {
        // Side effect: the shipment is tied to today's portfolio, and later calls keep using it
        // even after a newer one takes effect.
        if (k.getIdPortfolio() == null) {
            Portfolio p = getPortfolioForDate(new Date());
            k.setIdPortfolio(p.getId());
            return p;
        }
        return requirePortfolio(k.getIdPortfolio());
    }

    // ------------------------------------------------------------------------------------------
    // Keresések, nevek
    // ------------------------------------------------------------------------------------------

    public Tipus getTipusById(String tipusId, Integer idPortfolio) throws ExceptionTipus, PtmException {
        // Goes through lookupPortfolio, so an unknown portfolio id answers from the latest
        // portfolio.
        return lookupPortfolio(idPortfolio).getTipusok().getTipusById(StringUtils.trim(tipusId));
    }

    /** Type from the latest portfolio. */
    public Tipus getTipusById(String tipusId) throws ExceptionTipus, PtmException {
        return getLatestPortfolio().getTipusok().getTipusById(StringUtils.trim(tipusId));
    }

    public Hely getHelyById(String helyId, Integer idPortfolio) throws ExceptionHely, PtmException {
        return lookupPortfolio(idPortfolio).getHelyek().getHelyById(StringUtils.trim(helyId));
    }

    public Szolgaltatas getSzolgaltatasById(String szolgId, Integer idPortfolio) throws ExceptionSzolgaltatas, PtmException {
        return lookupPortfolio(idPortfolio).getSzolgaltatasok().getSzolgaltatasById(StringUtils.trim(szolgId));
    }

    /**
     * Comma list of service ids to their long names joined with ", ". Unknown ids stay as they
     * are; null or blank gives "".
     */
    public String getSzolgaltatasNevek(String szolgIds, Integer idPortfolio) throws PtmException {
        if (StringUtils.isBlank(szolgIds)) {
            return "";
        }
        Portfolio p = lookupPortfolio(idPortfolio);
        // Example: "A, B" with A's long name "Alpha" and B unknown gives "Alpha, B".
        return splitIds(szolgIds).stream()
                .map(id -> nev(p, id))
                .collect(Collectors.joining(", "));
    }

    /** "típus - hely" with long names; unknown ids stay as they are. Never throws. */
    public String convertTipusHely(String tipus, String hely, Integer idPortfolio) {
        if (StringUtils.isBlank(tipus) && StringUtils.isBlank(hely)) {
            return "";
        }
        String tipusNev = StringUtils.defaultString(StringUtils.trim(tipus));
        String helyNev = StringUtils.defaultString(StringUtils.trim(hely));
        // Any failure, including no active portfolio, is logged and leaves the trimmed ids as the
        // names.
        try {
            Portfolio p = lookupPortfolio(idPortfolio);
            Tipus t = findTipus(p, tipusNev);
            if (t != null && StringUtils.isNotBlank(t.getHosszuNev())) {
                tipusNev = t.getHosszuNev();
            }
            Hely h = findHely(p, helyNev);
            if (h != null && StringUtils.isNotBlank(h.getHosszuNev())) {
                helyNev = h.getHosszuNev();
            }
        } catch (Exception ex) {
            log.warn("Típus/hely név nem határozható meg: {}", ex.getMessage());
        }
        // When only one side is given the result is just that name, with no " - ".
        if (StringUtils.isBlank(helyNev)) {
            return tipusNev;
        }
        if (StringUtils.isBlank(tipusNev)) {
            return helyNev;
        }
        return tipusNev + " - " + helyNev;
    }

    /**
     * The return-receipt return mode as printed in exports. The texts of the codes are not part of
     * the tariff data, so the stored code is printed; a missing one is "-".
     */
    public String convertTvMod(String tvMod) {
        return StringUtils.isBlank(tvMod) ? "-" : tvMod.trim();
    }

    /** Comma list of service ids to the comma list of their EFJ XML tags (latest portfolio). */
    public String convertSzolgIdsToXMLTags(String szolgIds) {
        return convertSzolgIds(szolgIds, Szolgaltatas::getXmlTag);
    }

    /** Comma list of service ids to the comma list of their short names (latest portfolio). */
    public String convertSzolgIdsToXMLRovidNev(String szolgIds) {
        return convertSzolgIds(szolgIds, Szolgaltatas::getRovidNev);
    }

    private String convertSzolgIds(String szolgIds, Function<Szolgaltatas, String> field) {
        if (StringUtils.isBlank(szolgIds)) {
            // null or blank input is returned unchanged, not as "" as in getSzolgaltatasNevek.
            return szolgIds;
        }
        List<String> ids = splitIds(szolgIds);
        Szolgaltatasok szolgaltatasok;
        try {
            szolgaltatasok = getLatestPortfolio().getSzolgaltatasok();
        } catch (PtmException ex) {
            log.warn(ex.getMessage());
            // Without a portfolio the ids come back trimmed and without blanks: " A,,B" gives
            // "A,B".
            return String.join(",", ids);
        }
        return ids.stream()
                .map(id -> {
                    Szolgaltatas s = findSzolgaltatas(szolgaltatasok, id);
                    // An unknown service, or one without this field, gives its own id, so the
                    // output has one entry for each input id.
                    return s == null ? id : StringUtils.defaultIfBlank(field.apply(s), id);
                })
                .collect(Collectors.joining(","));
    }

    // ------------------------------------------------------------------------------------------
    // Választható elemek
    // ------------------------------------------------------------------------------------------

    /**
     * Ids of the active types of the shipment's portfolio; when the shipment belongs to a list
     * type (efjType), only the types of that list.
     */
    public List<String> getValaszthatoTipusok(PtmKuldemeny kuldemeny) throws Exception {
        // portfolioOf may set the shipment's idPortfolio as a side effect.
        Portfolio p = portfolioOf(kuldemeny);
        List<String> result = new ArrayList<>();
        for (Tipus t : p.getTipusok().getTipusokList()) {
            if (Boolean.FALSE.equals(t.getAktiv())) {
                continue;
            }
            // efjTypeOf takes the type's efjTipus first and falls back to PostalUtils by type id.
            if (kuldemeny.getEfjType() != null && kuldemeny.getEfjType() != efjTypeOf(t)) {
                continue;
            }
            result.add(t.getId());
        }
        return result;
    }

    /** Ids of the active destinations the shipment's type may go to. */
    public List<String> getValaszthatoHelyek(PtmKuldemeny kuldemeny) throws Exception {
        Portfolio p = portfolioOf(kuldemeny);
        Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
        List<String> result = new ArrayList<>();
        for (Hely h : tipus.getValaszthatoRendeltetesiHelyek()) {
            // Posting places (FELAD_HELY) are in the same place list but are never offered as
            // destinations.
            if (!Boolean.FALSE.equals(h.getAktiv()) && !Hely.FELAD_HELY.equals(h.getTipus())) {
                result.add(h.getId());
            }
        }
        return result;
    }

    /**
     * Ids of the services that can be chosen now, in sorszam order: the active services of the
     * type for the place, less those excluded by a chosen service and those whose enabling
     * service is not chosen. Chosen services are always listed.
     */
    public List<String> getValaszthatoSzolgaltatasok(PtmKuldemeny kuldemeny) throws Exception {
        Portfolio p = portfolioOf(kuldemeny);
        Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
        List<String> chosen = szolgIds(kuldemeny);
        List<Szolgaltatas> valaszthato = tipus.getValaszthatoSzolgaltatasok(kuldemeny.getHely());
        List<Szolgaltatas> result = new ArrayList<>();
        for (Szolgaltatas s : valaszthato) {
            // Chosen services are listed even when inactive or now excluded, so they can still be
            // shown and removed.
            if (chosen.contains(s.getId())) {
                result.add(s);
                continue;
            }
            if (Boolean.FALSE.equals(s.getAktiv())) {
                continue;
            }
            if (findKizaro(p, s, chosen) != null) {
                continue;
            }
            List<Szolgaltatas> parents = parentsOf(s, valaszthato);
            // A service that appears in another service's valaszthato list is offered only once
            // one of those parents is chosen.
            if (!parents.isEmpty() && parents.stream().noneMatch(parent -> chosen.contains(parent.getId()))) {
                continue;
            }
            result.add(s);
        }
        // Services without a sorszam come last; equal ones keep the type's order, since List.sort
        // is stable.
        result.sort(Comparator.comparing(Szolgaltatas::getSorszam, Comparator.nullsLast(Comparator.naturalOrder())));
        return result.stream().map(Szolgaltatas::getId).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------------------------------
    // Országok
    // ------------------------------------------------------------------------------------------

    public OrszagResp getOrszag(OrszagReq request) throws Exception {
        OrszagResp response = new OrszagResp();
        response.setOrszag(getOrszagByIsoKod(request.getIdPortfolio(), request.getIsoKod()));
        return response;
    }

    /**
     * The addressee's country of a stored shipment: the partner's ISO code, else the partner's
     * legacy country row, else the shipment's own country fields. A country missing from the
     * portfolio is returned with the code only (and no region).
     */
    public Orszag getOrszag(FrankingModel frankingModel) throws Exception {
        Portfolio p = lookupPortfolio(frankingModel.getIdPortfolio());
        PartnerModel partner = frankingModel.getPartnerModel();
        String isoKod = null;
        OrszagokModel legacy = null;
        if (partner != null && StringUtils.isNotBlank(partner.getOrszagIsoKod())) {
            isoKod = partner.getOrszagIsoKod();
        } else if (partner != null && partner.getOrszagkod() != null) {
            legacy = daoOrszagokService.findById(partner.getOrszagkod());
            // legacy is kept only so that a country the portfolio does not know can carry its
            // legacy row.
            isoKod = legacy != null ? legacy.getCode() : null;
        }
        if (StringUtils.isBlank(isoKod) && StringUtils.isNotBlank(frankingModel.getOrszagKod())) {
            isoKod = frankingModel.getOrszagKod();
        }
        if (StringUtils.isBlank(isoKod) && frankingModel.getIdOrszag() != null) {
            legacy = daoOrszagokService.findById(frankingModel.getIdOrszag());
            isoKod = legacy != null ? legacy.getCode() : null;
        }
        if (StringUtils.isBlank(isoKod)) {
            throw new PtmException(String.format("A küldemény címzettjének országa nem állapítható meg (id=%s).", frankingModel.getId()));
        }
        return orszagOrLegacy(p, isoKod, legacy);
    }

    /** Country from the latest portfolio. */
    public Orszag getOrszagByIsoKod(String isoKod) throws Exception {
        return getOrszagByIsoKod(getLatestPortfolio(), isoKod);
    }

    /** Country from the given portfolio, or the latest one when the id is null. */
    public Orszag getOrszagByIsoKod(Integer idPortfolio, String isoKod) throws Exception {
        return getOrszagByIsoKod(lookupPortfolio(idPortfolio), isoKod);
    }

    /** Country from the given portfolio, or the latest one when it is null. */
    public Orszag getOrszagByIsoKod(Portfolio portfolio, String isoKod) throws Exception {
        Portfolio p = portfolio != null ? portfolio : getLatestPortfolio();
        // findOrszag normalises the code, so " hun " finds HU.
        Orszag orszag = findOrszag(p, isoKod);
        if (orszag == null) {
            throw new PtmException(String.format("Az ország nem található. isoKod=\"%s\"", isoKod));
        }
        return orszag;
    }

    /**
     * Country by the id of the legacy orszagok row (PartnerModel.orszagkod).
     */
    public Orszag getOrszagById(Portfolio portfolio, Integer orszagId) throws Exception {
        if (orszagId == null) {
            throw new PtmException("Az ország nincs megadva.");
        }
        OrszagokModel legacy = daoOrszagokService.findById(orszagId);
        if (legacy == null || StringUtils.isBlank(legacy.getCode())) {
            throw new PtmException(String.format("Az ország nem található. id=%d", orszagId));
        }
        return orszagOrLegacy(portfolio != null ? portfolio : getLatestPortfolio(), legacy.getCode(), legacy);
    }

    private Orszag orszagOrLegacy(Portfolio p, String isoKod, OrszagokModel legacy) {
        Orszag orszag = findOrszag(p, isoKod);
        if (orszag != null) {
            return orszag;
        }
        log.warn("Az ország nem szerepel a díjszabásban (portfólió id={}): {}", p.getId(), isoKod);
        // The returned country has only its code, used as both names, and an empty type-place
        // list, so setTipus finds no place through it.
        Orszag result = new Orszag();
        result.setIsoKod(normalizeIsoKod(isoKod));
        result.setNevHu(result.getIsoKod());
        result.setNevEn(result.getIsoKod());
        result.setTipusHelyek(new ArrayList<>());
        result.setLegacyOrszagokModel(legacy);
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // Küldemény
    // ------------------------------------------------------------------------------------------

    /**
     * Status flags of the shipment. The checks and the fee run on a copy, so the shipment itself
     * is not changed; the response carries the checked copy with its fee. A failed check gives
     * isValid=false and the message in error; a matching exception rule only sets its message.
     */
    public KuldemenyStatusResp getStatus(KuldemenyStatusReq request) {
        KuldemenyStatusResp response = new KuldemenyStatusResp();
        PtmKuldemeny k = request != null ? request.getKuldemeny() : null;
        if (k == null) {
            KuldemenyStatus status = new KuldemenyStatus();
            status.setError("A küldemény nincs megadva.");
            response.setKuldemenyStatus(status);
            return response;
        }
        // The checks run on a copy with autoValidateOn forced on, so the status is computed even
        // when the shipment's own autovalidation is off, and the caller's object stays as it was.
        PtmKuldemeny copy = copyOf(k);
        copy.setAutoValidateOn(true);
        boolean valid = true;
        String error = null;
        Portfolio p = null;
        try {
            p = portfolioOf(copy);
            List<String> uzenetek = new ArrayList<>();
            // Rules may change the copy's type, place or services; the flags below are taken from
            // the changed copy. Rule messages land in error but leave isValid true.
            check(copy, p, uzenetek);
            if (!uzenetek.isEmpty()) {
                error = String.join(" ", uzenetek);
            }
        } catch (Exception ex) {
            valid = false;
            error = ex.getMessage();
        }
        String tipus = copy.getTipus();
        String hely = copy.getHely();
        String szolg = copy.getSzolgaltatasokAsString();
        // p stays null when no portfolio could be found; the dutiable flag then uses the type-only
        // rule below.
        Orszag orszag = p != null ? findOrszag(p, copy.getOrszagIsoKod()) : null;
        KuldemenyStatus status = KuldemenyStatus.builder()
                .isValid(valid)
                .isAjanlott(postalUtils.isAjanlott(szolg))
                .isBelfoldi(postalUtils.isBelfoldi(hely))
                .isNemzetkozi(postalUtils.isNemzetkozi(hely))
                .isCsomag(postalUtils.isCsomag(tipus))
                .isElsobbsegi(postalUtils.isElsobbsegi(tipus, szolg))
                .isErteknyilvanitott(postalUtils.isErteknyilvanitott(szolg))
                .isEuropaPluszCsomag(postalUtils.isEuropaPluszCsomag(tipus))
                .isHivatalosIrat(postalUtils.isHivatalosIrat(tipus))
                .isKozonsegesAzonositott(postalUtils.isKozonsegesAzonositott(tipus))
                .isNemzetkoziPostaCsomag(postalUtils.isNemzetkoziPostaCsomag(tipus))
                .isNemzetkoziCsomag(postalUtils.isNemzetkoziCsomag(tipus))
                .isBelfoldiCsomag(postalUtils.isBelfoldiCsomag(tipus))
                .isNyilvantartott(postalUtils.isNyilvantartott(tipus, szolg))
                .isSajatkezbe(postalUtils.isSajatkezbe(szolg))
                .isTertis(postalUtils.isTertis(szolg))
                .isUzletiCsomag(postalUtils.isUzletiCsomag(tipus))
                .isUtanvetes(postalUtils.isUtanvetes(szolg, tipus))
                .isVamkotelesLevel(postalUtils.isVamkotelesLevel(tipus))
                // An international parcel to a country the portfolio does not know counts as
                // dutiable, like a country without a region.
                .isVamkoteles(orszag != null
                        ? postalUtils.isVamkoteles(tipus, orszag)
                        : postalUtils.isVamkotelesLevel(tipus) || postalUtils.isNemzetkoziCsomag(tipus))
                .isCsomagAutomata(postalUtils.isCsomagAutomata(tipus))
                .isPostaPont(postalUtils.isPostaPont(tipus))
                .isPostanMarado(postalUtils.isPostanMarado(tipus))
                .efjType(postalUtils.getEfjType(tipus))
                .error(error)
                .build();
        response.setKuldemenyStatus(status);
        response.setKuldemeny(copy);
        return response;
    }

    /**
     * New shipment for the editor: the defaults of the list type, the request's portfolio (today's
     * tariff when not given), and the franking data when given. Without franking data the type's
     * mandatory services are added. The fee is computed.
     */
    public PtmKuldemeny createKuldemeny(CreateKuldemenyReq request) throws Exception {
        PtmKuldemeny k = new PtmKuldemeny(request != null ? request.getJegyzekTipus() : null);
        Integer idPortfolio = request != null ? request.getIdPortfolio() : null;
        FrankingModel frankingModel = request != null ? request.getFrankingModel() : null;
        Portfolio p;
        if (idPortfolio != null) {
            p = requirePortfolio(idPortfolio);
        } else if (frankingModel != null) {
            p = portfolioForFranking(frankingModel);
        } else {
            p = getPortfolioForDate(new Date());
        }
        k.setIdPortfolio(p.getId());
        // Brings any country code the constructor set to stored form (HUN becomes HU).
        k.setOrszagIsoKod(normalizeIsoKod(k.getOrszagIsoKod()));
        if (frankingModel != null) {
            applyFranking(k, frankingModel, p);
        } else {
            // Only without franking data are the mandatory services added here; stored services
            // are kept as given and recalc checks them.
            normalize(k, p);
        }
        // recalc does nothing unless autoValidateOn is set on the new shipment.
        recalc(k, p);
        return k;
    }

    /**
     * Shipment from a stored (or about to be stored) franking row, with its fee computed. The
     * portfolio is the argument, else the row's, else the one in force on the franking date.
     */
    public PtmKuldemeny createKuldemeny(FrankingModel frankingModel, Integer idPortfolio) throws Exception {
        if (frankingModel == null) {
            throw new PtmException("A küldemény adatai hiányoznak.");
        }
        Portfolio p = idPortfolio != null ? requirePortfolio(idPortfolio) : portfolioForFranking(frankingModel);
        PtmKuldemeny k = new PtmKuldemeny();
        k.setIdPortfolio(p.getId());
        k.setOrszagIsoKod(normalizeIsoKod(k.getOrszagIsoKod()));
        applyFranking(k, frankingModel, p);
        recalc(k, p);
        return k;
    }

    private Portfolio portfolioForFranking(FrankingModel fm) throws PtmException {
        if (fm.getIdPortfolio() != null) {
            return requirePortfolio(fm.getIdPortfolio());
        }
        // A row without a franking date is priced on today's tariff.
        return getPortfolioForDate(fm.getFrankingdate() != null ? fm.getFrankingdate() : new Date());
    }

    /**
     * Copies the franking fields present onto the shipment. Old-style codes are converted when the
     * portfolio does not know them.
     */
    private void applyFranking(PtmKuldemeny k, FrankingModel fm, Portfolio p) throws Exception {
        if (StringUtils.isNotBlank(fm.getTipus())) {
            k.setTipus(convertOld(fm.getTipus().trim(), p.getTipusok().getTipusokList(), PostalUtils::convertOldTipus));
        }
        if (StringUtils.isNotBlank(fm.getHely())) {
            k.setHely(convertOld(fm.getHely().trim(), p.getHelyek().getHelyekList(), PostalUtils::convertOldHely));
        }
        List<String> szolgaltatasok = new ArrayList<>();
        for (String szolg : splitIds(fm.getSzolg())) {
            String id = convertOld(szolg, p.getSzolgaltatasok().getSzolgaltatasokList(), PostalUtils::convertOldSzolg);
            // Repeats are dropped after conversion, so two codes converting to the same id give
            // one service.
            if (StringUtils.isNotBlank(id) && !szolgaltatasok.contains(id)) {
                szolgaltatasok.add(id);
            }
        }
        k.setSzolgaltatasok(szolgaltatasok);
        if (fm.getSuly() != null) {
            k.setSuly(fm.getSuly());
        }
        if (fm.getErteknyilvanitas() != null) {
            k.setErteknyilvanitas(fm.getErteknyilvanitas());
        }
        if (fm.getUtanvetertek() != null) {
            k.setUtanvet(fm.getUtanvetertek());
        }
        // isNumeric is false for null, blank and signed text, so such modes are skipped. The 1-6
        // range of setTvMod is not applied here.
        if (StringUtils.isNumeric(fm.getTvMod())) {
            k.setTvMod(Integer.valueOf(fm.getTvMod()));
        }
        if (fm.getTomegesDarab() != null) {
            k.setOsszevontDarab(fm.getTomegesDarab());
        }
        // 1 means OLK and 0 the post office; any other value, or null, leaves the posting place as
        // it was.
        if (Integer.valueOf(1).equals(fm.getTomegesFeladHely())) {
            k.setFeladasihely(Hely.FELAD_HELY_OLK);
        } else if (Integer.valueOf(0).equals(fm.getTomegesFeladHely())) {
            k.setFeladasihely(Hely.FELAD_HELY_POSTA);
        }
        String isoKod = null;
        PartnerModel partner = fm.getPartnerModel();
        if (partner != null && StringUtils.isNotBlank(partner.getOrszagIsoKod())) {
            isoKod = partner.getOrszagIsoKod();
        } else if (StringUtils.isNotBlank(fm.getOrszagKod())) {
            isoKod = fm.getOrszagKod();
        } else if (partner != null && partner.getOrszagkod() != null && !postalUtils.isBelfoldi(k.getHely())) {
            OrszagokModel legacy = daoOrszagokService.findById(partner.getOrszagkod());
            isoKod = legacy != null ? legacy.getCode() : null;
        }
        if (StringUtils.isNotBlank(isoKod)) {
            k.setOrszagIsoKod(normalizeIsoKod(isoKod));
        } else if (postalUtils.isBelfoldi(k.getHely())) {
            k.setOrszagIsoKod(MAGYARORSZAG);
        }
    }

    /**
     * Weight in grams: 1 to 20000. Beyond the last weight band of the type the fee items reject it
     * with ExceptionDij.
     */
    public void setSuly(PtmKuldemeny kuldemeny, Integer suly)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, ExceptionSuly, PtmException {
        // The range is checked before begin, so a rejected weight changes nothing on the shipment.
        if (suly == null) {
            throw new ExceptionSuly("A súly megadása kötelező.");
        }
        if (suly < 1) {
            throw new ExceptionSuly(String.format("A súly legalább 1 g kell legyen (megadva: %d g).", suly));
        }
        if (suly > 20000) {
            throw new ExceptionSuly(String.format("A súly maximum 20000g lehet (megadva: %d g).", suly));
        }
        Portfolio p = begin(kuldemeny);
        // Set before recalc: when recalc throws, the new weight stays and the fee fields are
        // cleared.
        kuldemeny.setSuly(suly);
        recalc(kuldemeny, p);
    }

    /** Declared value in Ft (null means 0). */
    public void setErteknyilvanitas(PtmKuldemeny kuldemeny, Integer ertek)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        if (ertek != null && ertek < 0) {
            throw new ExceptionDij(String.format("Az értéknyilvánítás nem lehet negatív (megadva: %d).", ertek));
        }
        Portfolio p = begin(kuldemeny);
        // null is stored as 0, not as null.
        kuldemeny.setErteknyilvanitas(ertek == null ? 0 : ertek);
        recalc(kuldemeny, p);
    }

    /** Cash-on-delivery amount in Ft (null means 0). */
    public void setUtanvet(PtmKuldemeny kuldemeny, Integer utanvet)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        if (utanvet != null && utanvet < 0) {
            throw new ExceptionDij(String.format("Az utánvét összege nem lehet negatív (megadva: %d).", utanvet));
        }
        Portfolio p = begin(kuldemeny);
        kuldemeny.setUtanvet(utanvet == null ? 0 : utanvet);
        recalc(kuldemeny, p);
    }

    /** Return-receipt return mode, 1 to 6, or null. */
    public void setTvMod(PtmKuldemeny kuldemeny, Integer tvMod)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        if (tvMod != null && (tvMod < 1 || tvMod > 6)) {
            throw new ExceptionSzolgaltatas(String.format("Hibás tértivevény visszaküldési mód: %d (megadható: 1-6).", tvMod));
        }
        Portfolio p = begin(kuldemeny);
        kuldemeny.setTvMod(tvMod);
        recalc(kuldemeny, p);
    }

    /**
     * Sets the type. When the current place is not open to the new type, the place comes from the
     * country's type-place list, else domestic, else the type's first place. Services the new type
     * does not offer are dropped and its mandatory services added.
     */
    public void setTipus(PtmKuldemeny kuldemeny, String tipusId)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        // The portfolio's own id is stored, not the caller's spelling.
        Tipus tipus = p.getTipusok().getTipusById(StringUtils.trim(tipusId));
        if (Boolean.FALSE.equals(tipus.getAktiv())) {
            throw new ExceptionTipus(String.format("A(z) \"%s\" típus nem választható (nem aktív).", nev(tipus)));
        }
        // A shipment tied to a list type accepts only types of that list.
        if (kuldemeny.getEfjType() != null && kuldemeny.getEfjType() != efjTypeOf(tipus)) {
            throw new ExceptionTipus(String.format("A(z) \"%s\" típus nem választható ebben a jegyzékben (%s).", nev(tipus), kuldemeny.getEfjType()));
        }
        kuldemeny.setTipus(tipus.getId());
        List<Hely> helyek = tipus.getValaszthatoRendeltetesiHelyek();
        String helyId = kuldemeny.getHely();
        // With a domestic current place the country is ignored; otherwise the country's entry for
        // the new type is preferred, but only if the type offers it.
        String orszagHely = postalUtils.isBelfoldi(helyId) ? null : tipusHelyOf(findOrszag(p, kuldemeny.getOrszagIsoKod()), tipus.getId());
        if (orszagHely != null && containsId(helyek, orszagHely)) {
            kuldemeny.setHely(orszagHely);
        } else if (!containsId(helyek, helyId)) {
            if (containsId(helyek, BELFOLD)) {
                kuldemeny.setHely(BELFOLD);
            } else if (!helyek.isEmpty()) {
                kuldemeny.setHely(helyek.get(0).getId());
            }
        }
        // normalize runs before recalc, so dropped and mandatory services are settled before the
        // fee.
        normalize(kuldemeny, p);
        recalc(kuldemeny, p);
    }

    /**
     * Sets the destination; it must be open to the shipment's type. Services not offered there are
     * dropped and the mandatory ones added.
     */
    public void setHely(PtmKuldemeny kuldemeny, String helyId)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        Hely hely = p.getHelyek().getHelyById(StringUtils.trim(helyId));
        if (Boolean.FALSE.equals(hely.getAktiv())) {
            throw new ExceptionHely(String.format("A(z) \"%s\" rendeltetési hely nem választható (nem aktív).", nev(hely)));
        }
        Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
        if (!containsId(tipus.getValaszthatoRendeltetesiHelyek(), hely.getId())) {
            throw new ExceptionHely(String.format("A(z) \"%s\" rendeltetési hely nem választható a(z) \"%s\" típushoz.", nev(hely), nev(tipus)));
        }
        kuldemeny.setHely(hely.getId());
        // Services offered only for the old place are dropped here before the fee.
        normalize(kuldemeny, p);
        recalc(kuldemeny, p);
    }

    /**
     * Sets the destination country (ISO code; HUN is read as HU) and the place the portfolio gives
     * for the shipment's type in that country. Without such an entry Hungary means domestic and a
     * foreign place already set is kept.
     */
    public void setOrszagISOCode(PtmKuldemeny kuldemeny, String isoKod)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        // This check comes after begin, so even a rejected call leaves the service list cleaned
        // and idPortfolio possibly set.
        if (StringUtils.isBlank(isoKod)) {
            throw new ExceptionHely("Az ország nincs megadva.");
        }
        Orszag orszag = findOrszag(p, isoKod);
        if (orszag == null) {
            throw new ExceptionHely(String.format("Az ország nem található. isoKod=\"%s\"", isoKod));
        }
        Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
        // A country listing place P for the type gives P. Without an entry, HU gives BELF and any
        // other country keeps a foreign place already set.
        String helyId = tipusHelyOf(orszag, tipus.getId());
        if (helyId == null) {
            if (MAGYARORSZAG.equals(orszag.getIsoKod())) {
                helyId = BELFOLD;
            } else if (StringUtils.isNotBlank(kuldemeny.getHely()) && !postalUtils.isBelfoldi(kuldemeny.getHely())) {
                helyId = kuldemeny.getHely();
            } else {
                throw new ExceptionHely(String.format("A(z) \"%s\" típushoz nincs rendeltetési hely megadva ebbe az országba: %s.", nev(tipus), orszag.getNevHu()));
            }
        }
        Hely hely = p.getHelyek().getHelyById(helyId);
        if (!containsId(tipus.getValaszthatoRendeltetesiHelyek(), hely.getId())) {
            throw new ExceptionHely(String.format("A(z) \"%s\" típus nem adható fel ebbe az országba: %s (%s).", nev(tipus), orszag.getNevHu(), nev(hely)));
        }
        // Country and place are set together, only after both checks passed.
        kuldemeny.setOrszagIsoKod(orszag.getIsoKod());
        kuldemeny.setHely(hely.getId());
        normalize(kuldemeny, p);
        recalc(kuldemeny, p);
    }

    /**
     * Adds a service offered for the type and place, with the services it makes mandatory. A
     * service excluded by a chosen one is refused.
     */
    public void addSzolgaltatas(PtmKuldemeny kuldemeny, String szolgId)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        if (StringUtils.isBlank(szolgId)) {
            throw new ExceptionSzolgaltatas("A szolgáltatás nincs megadva.");
        }
        Szolgaltatas szolg = p.getSzolgaltatasok().getSzolgaltatasById(szolgId.trim());
        List<String> chosen = kuldemeny.getSzolgaltatasok();
        // Adding a service already chosen only recalculates.
        if (!chosen.contains(szolg.getId())) {
            Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
            if (Boolean.FALSE.equals(szolg.getAktiv())
                    || !containsId(tipus.getValaszthatoSzolgaltatasok(kuldemeny.getHely()), szolg.getId())) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás nem választható a(z) \"%s\" típushoz (%s).",
                        nev(szolg), nev(tipus), kuldemeny.getHely()));
            }
            // Exclusion counts both ways: the new service excluding a chosen one, or a chosen one
            // excluding it.
            Szolgaltatas kizaro = findKizaro(p, szolg, chosen);
            if (kizaro != null) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" és a(z) \"%s\" szolgáltatás kizárja egymást.", nev(szolg), nev(kizaro)));
            }
            chosen.add(szolg.getId());
            // Companions are added without checking them against the type; validate in recalc
            // rejects any the type does not offer.
            addKotelezo(kuldemeny, p);
        }
        recalc(kuldemeny, p);
    }

    /**
     * Removes a service. A service mandatory for the type or for another chosen service cannot be
     * removed; services only selectable together with the removed one go with it.
     */
    public void deleteSzolgaltatas(PtmKuldemeny kuldemeny, String szolgId)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        String id = StringUtils.trim(szolgId);
        List<String> chosen = kuldemeny.getSzolgaltatasok();
        // A blank id or a service not chosen only recalculates.
        if (StringUtils.isNotBlank(id) && chosen.contains(id)) {
            Tipus tipus = p.getTipusok().getTipusById(kuldemeny.getTipus());
            if (containsId(tipus.getKotelezoSzolgaltatasok(kuldemeny.getHely()), id)) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás a(z) \"%s\" típushoz kötelező, nem törölhető.",
                        nev(p, id), nev(tipus)));
            }
            for (String other : chosen) {
                Szolgaltatas s = findSzolgaltatas(p.getSzolgaltatasok(), other);
                // Skipping the removed service itself means a service listing itself as mandatory
                // does not block its own removal.
                if (s != null && !other.equals(id) && containsId(s.getKotelezoSzolgaltatasok(), id)) {
                    throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás nem törölhető, mert a(z) \"%s\" szolgáltatáshoz kötelező.",
                            nev(p, id), nev(s)));
                }
            }
            chosen.remove(id);
            // normalize drops services whose only enabling service was this one and adds back
            // mandatory ones.
            normalize(kuldemeny, p);
        }
        recalc(kuldemeny, p);
    }

    /** Removes every service but the type's mandatory ones. */
    public void clearSzolgaltatasok(PtmKuldemeny kuldemeny)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        // normalize adds back the type's mandatory services and their companions.
        kuldemeny.getSzolgaltatasok().clear();
        normalize(kuldemeny, p);
        recalc(kuldemeny, p);
    }

    /**
     * Switches the automatic check and fee calculation. Switching it on runs them at once; an
     * exception rule's message (ExceptionKivetel) comes after the fee is set.
     */
    public void setAutovalidate(PtmKuldemeny kuldemeny, boolean on)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        // Switching off clears nothing; the fee fields keep their last computed values.
        kuldemeny.setAutoValidateOn(on);
        if (on) {
            Portfolio p = begin(kuldemeny);
            recalc(kuldemeny, p);
        }
    }

    /** Combined piece count for bulk (volume) pricing. */
    public void setOsszevontDarab(PtmKuldemeny kuldemeny, Integer osszevontDarab)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij, PtmException {
        Portfolio p = begin(kuldemeny);
        // No range check here; null and any number are stored as given.
        kuldemeny.setOsszevontDarab(osszevontDarab);
        recalc(kuldemeny, p);
    }

    // ------------------------------------------------------------------------------------------
    // Ellenőrzés és díjszámítás
    // ------------------------------------------------------------------------------------------

    /** The shipment's portfolio, with its service list made a clean, changeable list. */
    private Portfolio begin(PtmKuldemeny k) throws PtmException {
        if (k == null) {
            throw new PtmException("A küldemény nincs megadva.");
        }
        // Every shipment operation starts here: the list is rebuilt trimmed and without repeats,
        // so later add and remove calls work even when the caller's list cannot be changed.
        k.setSzolgaltatasok(szolgIds(k));
        return portfolioOf(k);
    }

    /**
     * While autoValidateOn: exception rules, combination check, fee. When a rule changed the
     * shipment, the rules' messages are thrown last (ExceptionKivetel), after the fee is set. A
     * matching rule that changes nothing (already applied, or message only) does not throw.
     */
    private void recalc(PtmKuldemeny k, Portfolio p)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionKivetel, ExceptionDij {
        // With autoValidateOn off, no rule, check or fee runs, and the fee fields keep their old
        // values.
        if (!k.isAutoValidateOn()) {
            return;
        }
        List<String> uzenetek = new ArrayList<>();
        boolean changed = check(k, p, uzenetek);
        // Messages of rules that changed nothing are dropped here; getStatus calls check directly
        // and shows them all.
        if (changed && !uzenetek.isEmpty()) {
            throw new ExceptionKivetel(String.join(" ", uzenetek));
        }
    }

    /**
     * Exception rules, combination check and fee; returns whether a rule changed the shipment and
     * collects the matching rules' messages. On a failed check the fee fields are cleared.
     */
    private boolean check(PtmKuldemeny k, Portfolio p, List<String> uzenetek)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas, ExceptionDij {
        try {
            // Order matters: a rule may change type, place or services, and validate and calcDij
            // must see the result.
            boolean changed = applyKivetelek(k, p, uzenetek);
            validate(k, p);
            calcDij(k, p);
            return changed;
        } catch (ExceptionHely | ExceptionTipus | ExceptionSzolgaltatas | ExceptionDij | RuntimeException ex) {
            k.setDij(null);
            k.setSulyDij(null);
            k.setSulyHatar(null);
            throw ex;
        }
    }

    /**
     * Type, place and service combination:
     * the place and every service must be open to the type (services per domestic/foreign list),
     * the type's mandatory services and each chosen service's mandatory companions (valaszthato
     * "X*") must be present, no two chosen services may exclude each other (kizaro), a service
     * with a kotelezoenValaszthato list needs one of them, and a service listed in the valaszthato
     * list of other services of the type needs one of those chosen.
     */
    private void validate(PtmKuldemeny k, Portfolio p) throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas {
        Tipus tipus = p.getTipusok().getTipusById(k.getTipus());
        Hely hely = p.getHelyek().getHelyById(k.getHely());
        if (!containsId(tipus.getValaszthatoRendeltetesiHelyek(), hely.getId())) {
            throw new ExceptionHely(String.format("A(z) \"%s\" rendeltetési hely nem választható a(z) \"%s\" típushoz.", nev(hely), nev(tipus)));
        }
        List<String> chosenIds = k.getSzolgaltatasok();
        List<Szolgaltatas> valaszthato = tipus.getValaszthatoSzolgaltatasok(hely.getId());
        List<Szolgaltatas> chosen = new ArrayList<>();
        for (String id : chosenIds) {
            Szolgaltatas s = p.getSzolgaltatasok().getSzolgaltatasById(id);
            if (!containsId(valaszthato, id)) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás nem választható a(z) \"%s\" típushoz (%s).", nev(s), nev(tipus), nev(hely)));
            }
            chosen.add(s);
        }
        for (Szolgaltatas kotelezo : tipus.getKotelezoSzolgaltatasok(hely.getId())) {
            if (!chosenIds.contains(kotelezo.getId())) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás a(z) \"%s\" típushoz kötelező.", nev(kotelezo), nev(tipus)));
            }
        }
        for (Szolgaltatas s : chosen) {
            for (Szolgaltatas kizaro : s.getKizaroSzolgaltatasok()) {
                // A service listing itself among its excluded ones does not count as a conflict.
                if (chosenIds.contains(kizaro.getId()) && !kizaro.getId().equals(s.getId())) {
                    throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" és a(z) \"%s\" szolgáltatás kizárja egymást.", nev(s), nev(kizaro)));
                }
            }
            for (Szolgaltatas kotelezo : s.getKotelezoSzolgaltatasok()) {
                if (!chosenIds.contains(kotelezo.getId())) {
                    throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatáshoz a(z) \"%s\" szolgáltatás kötelező.", nev(s), nev(kotelezo)));
                }
            }
            List<Szolgaltatas> egyike = s.getKotelezoenValaszthatoSzolgaltatasok();
            if (!egyike.isEmpty() && egyike.stream().noneMatch(x -> chosenIds.contains(x.getId()))) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás mellé a következők egyikét kötelező választani: %s.",
                        nev(s), egyike.stream().map(PtmService::nev).collect(Collectors.joining(", "))));
            }
            // Parents are looked for among the type's services for this place only.
            List<Szolgaltatas> parents = parentsOf(s, valaszthato);
            if (!parents.isEmpty() && parents.stream().noneMatch(x -> chosenIds.contains(x.getId()))) {
                throw new ExceptionSzolgaltatas(String.format("A(z) \"%s\" szolgáltatás csak a következők egyikével választható: %s.",
                        nev(s), parents.stream().map(PtmService::nev).collect(Collectors.joining(", "))));
            }
        }
    }

    /**
     * Sums the fee items that apply, in file order, into dij. A weight band table (ertekmezo
     * "suly") also sets sulyDij and sulyHatar; a percentage item takes its percent of sulyDij, so
     * it must come after the weight table. No applicable item is an error.
     */
    private void calcDij(PtmKuldemeny k, Portfolio p) throws ExceptionDij {
        // Cleared first, so a percentage item never uses a weight fee from an earlier calculation.
        k.setSulyDij(null);
        k.setSulyHatar(null);
        int dij = 0;
        int count = 0;
        for (Dijak.Dijtetel dijtetel : p.getDijak().getDijakList()) {
            if (!applies(dijtetel, k, p)) {
                continue;
            }
            if (dijtetel.getDij() == null && dijtetel.getSzazalek() == null && dijtetel.getHatarok() == null) {
                throw new ExceptionDij(String.format("A(z) \"%s\" díjtételnek nincs díja.", dijtetel.getHelp()));
            }
            // For example, a 5 percent item after a weight table giving 1000 adds 50; placed
            // before the table, it finds no sulyDij and fails.
            if (dijtetel.getDij() == null && dijtetel.getSzazalek() != null && k.getSulyDij() == null) {
                throw new ExceptionDij(String.format("A(z) \"%s\" százalékos díjtételhez nincs súlydíj.", dijtetel.getHelp()));
            }
            dij += p.getDijak().getDij(k, dijtetel);
            count++;
        }
        // Counts items, not amounts, so items worth 0 still make a valid fee.
        if (count == 0) {
            throw new ExceptionDij(String.format("Nincs díjtétel a küldeményhez (típus: %s, hely: %s, szolgáltatások: %s).",
                    k.getTipus(), k.getHely(), k.getSzolgaltatasokAsString()));
        }
        // Only reached with at least one applying item; on any throw check clears dij to null.
        k.setDij(dij);
    }

    /**
     * A fee item applies when the shipment's type and place are in its lists (an empty list means
     * any), all its services are chosen and none of its "^" services, its posting place (if any)
     * matches, and its validator (if any) accepts the shipment.
     */
    private boolean applies(Dijak.Dijtetel dijtetel, PtmKuldemeny k, Portfolio p) throws ExceptionDij {
        // Type and place ids must match exactly; they are not trimmed or case-folded here.
        if (!dijtetel.getTipusokList().isEmpty() && !containsId(dijtetel.getTipusokList(), k.getTipus())) {
            return false;
        }
        if (!dijtetel.getHelyekList().isEmpty() && !containsId(dijtetel.getHelyekList(), k.getHely())) {
            return false;
        }
        List<String> chosen = k.getSzolgaltatasok();
        for (Szolgaltatas s : dijtetel.getSzolgaltatasokList()) {
            if (!chosen.contains(s.getId())) {
                return false;
            }
        }
        for (Szolgaltatas s : dijtetel.getTiltottSzolgaltatasokList()) {
            if (chosen.contains(s.getId())) {
                return false;
            }
        }
        // Posting places compare ignoring case; a shipment without a posting place never matches
        // an item that names one.
        if (StringUtils.isNotBlank(dijtetel.getFeladasihely())
                && Utils.getTokens(dijtetel.getFeladasihely()).stream().noneMatch(f -> f.equalsIgnoreCase(k.getFeladasihely()))) {
            return false;
        }
        if (StringUtils.isNotBlank(dijtetel.getValidator())) {
            try {
                // Any validator failure becomes ExceptionDij naming the item, so the fee fails
                // instead of silently skipping the item.
                return validator(dijtetel.getValidator()).isValid(k, p);
            } catch (ExceptionDij ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ExceptionDij(String.format("A(z) \"%s\" díjtétel ellenőrzése (%s) sikertelen: %s",
                        dijtetel.getHelp(), dijtetel.getValidator(), ex.getMessage()));
            }
        }
        return true;
    }

    private ValidatorBaseClass validator(String name) throws Exception {
        // Example: "Abc" is looked up as the validator package name followed by ".Abc";
        // surrounding spaces are trimmed.
        String className = name.trim().contains(".") ? name.trim() : VALIDATOR_PACKAGE + "." + name.trim();
        ValidatorBaseClass validator = validatorCache.get(className);
        // There is no lock: on a first call two threads may each build an instance, and either one
        // can be used afterwards.
        if (validator == null) {
            Class<?> type = Class.forName(className);
            if (!ValidatorBaseClass.class.isAssignableFrom(type)) {
                throw new ExceptionDij(String.format("A(z) %s nem díjtétel validátor.", className));
            }
            // Needs an accessible no-argument constructor; a reflection failure reaches applies
            // and comes out as ExceptionDij.
            validator = (ValidatorBaseClass) type.getDeclaredConstructor().newInstance();
            validatorCache.put(className, validator);
        }
        return validator;
    }

    /**
     * Applies the active exception rules whose condition matches, in file order, and returns their
     * messages. Condition: type and place lists (any when empty), weight above feltetel.suly (when
     * it is over 0), all listed services chosen and no "^" ones, and the SpEL expression spel
     * (evaluated on the shipment) true. Solution: the id mit (the type, the place or a chosen
     * service) is replaced by mire; a blank mire removes the service; a blank mit adds mire.
     */
    private boolean applyKivetelek(PtmKuldemeny k, Portfolio p, List<String> uzenetek)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas {
        boolean changed = false;
        // Rules run in file order, each on the shipment as already changed by the earlier ones.
        for (Kivetel kivetel : p.getKivetelek().getKivetelekList()) {
            // Inactive rules and rules without a condition never fire.
            if (Boolean.FALSE.equals(kivetel.getAktiv()) || kivetel.getFeltetel() == null || !matches(kivetel.getFeltetel(), k)) {
                continue;
            }
            Kivetel.Megoldas megoldas = kivetel.getMegoldas();
            if (megoldas != null) {
                String before = k.getTipus() + "|" + k.getHely() + "|" + k.getSzolgaltatasokAsString();
                applyMegoldas(k, p, StringUtils.trimToEmpty(megoldas.getMit()), StringUtils.trimToEmpty(megoldas.getMire()));
                // Only type, place and services are compared; weight and other fields are not.
                changed |= !before.equals(k.getTipus() + "|" + k.getHely() + "|" + k.getSzolgaltatasokAsString());
                // The message is kept whether or not the solution changed anything.
                if (StringUtils.isNotBlank(megoldas.getUzenet())) {
                    uzenetek.add(megoldas.getUzenet().trim());
                }
            }
        }
        return changed;
    }

    private boolean matches(Kivetel.Feltetel f, PtmKuldemeny k) {
        // A blank part of the condition matches any shipment.
        if (StringUtils.isNotBlank(f.getTipus()) && !Utils.getTokens(f.getTipus()).contains(k.getTipus())) {
            return false;
        }
        if (StringUtils.isNotBlank(f.getHely()) && !Utils.getTokens(f.getHely()).contains(k.getHely())) {
            return false;
        }
        // Strictly above: with suly 2000 a 2000 g shipment does not match and a 2001 g one does. A
        // suly of 0 or below turns the weight test off.
        if (f.getSuly() > 0 && (k.getSuly() == null || k.getSuly() <= f.getSuly())) {
            return false;
        }
        if (StringUtils.isNotBlank(f.getSzolgaltatas())) {
            for (String token : Utils.getTokens(f.getSzolgaltatas())) {
                // "^A" requires A not chosen and "A" requires it chosen; every token must hold.
                boolean tiltott = token.startsWith("^");
                String id = tiltott ? token.substring(1) : token;
                if (k.getSzolgaltatasok().contains(id) == tiltott) {
                    return false;
                }
            }
        }
        if (StringUtils.isNotBlank(f.getSpel())) {
            try {
                // Parsed once per distinct text. A parse error is not cached, so it is logged
                // again on every evaluation.
                Expression expression = spelCache.computeIfAbsent(f.getSpel(), spelParser::parseExpression);
                // Read-only binding with instance methods: the expression can read properties and
                // call methods of the shipment but cannot assign them or refer to types.
                SimpleEvaluationContext context = SimpleEvaluationContext.forReadOnlyDataBinding().withInstanceMethods().build();
                // A null or non-true result means the rule does not match.
                return Boolean.TRUE.equals(expression.getValue(context, k, Boolean.class));
            } catch (Exception ex) {
                log.error("Hibás kivétel feltétel (spel): \"{}\": {}", f.getSpel(), ex.getMessage());
                // A broken expression makes the rule not fire rather than failing the shipment.
                return false;
            }
        }
        return true;
    }

    private void applyMegoldas(PtmKuldemeny k, Portfolio p, String mit, String mire)
            throws ExceptionHely, ExceptionTipus, ExceptionSzolgaltatas {
        if (mit.isEmpty() && mire.isEmpty()) {
            return;
        }
        List<String> chosen = k.getSzolgaltatasok();
        // The branch is chosen by what mit equals now: the type first, then the place, then a
        // chosen service. A type or place with a blank mire is left alone; only services can be
        // removed.
        if (!mit.isEmpty() && mit.equals(k.getTipus()) && !mire.isEmpty()) {
            k.setTipus(p.getTipusok().getTipusById(mire).getId());
            normalize(k, p);
        } else if (!mit.isEmpty() && mit.equals(k.getHely()) && !mire.isEmpty()) {
            k.setHely(p.getHelyek().getHelyById(mire).getId());
            normalize(k, p);
        } else if (!mit.isEmpty() && chosen.contains(mit)) {
            int index = chosen.indexOf(mit);
            // Replacing with a service already chosen just removes mit, so no repeat arises.
            if (mire.isEmpty() || chosen.contains(mire)) {
                chosen.remove(index);
            } else {
                chosen.set(index, p.getSzolgaltatasok().getSzolgaltatasById(mire).getId());
            }
            addKotelezo(k, p);
        } else if (mit.isEmpty()) {
            if (findSzolgaltatas(p.getSzolgaltatasok(), mire) != null) {
                if (!chosen.contains(mire)) {
                    chosen.add(mire);
                    addKotelezo(k, p);
                }
            } else if (findTipus(p, mire) != null) {
                k.setTipus(mire);
                normalize(k, p);
            } else {
                k.setHely(p.getHelyek().getHelyById(mire).getId());
                normalize(k, p);
            }
        }
    }

    /**
     * After a type, place or service change: drops services the type does not offer for the place
     * and those left without their enabling service, then adds the type's mandatory services and
     * the chosen services' mandatory companions.
     */
    private void normalize(PtmKuldemeny k, Portfolio p) throws ExceptionTipus {
        Tipus tipus = p.getTipusok().getTipusById(k.getTipus());
        List<Szolgaltatas> valaszthato = tipus.getValaszthatoSzolgaltatasok(k.getHely());
        List<String> chosen = k.getSzolgaltatasok();
        // First drop everything the type does not offer for this place.
        chosen.removeIf(id -> !containsId(valaszthato, id));
        boolean changed = true;
        // Repeated until nothing changes, because removeIf tests all elements before removing any:
        // if C needs B and B needs A, losing A drops B in one pass and C in the next.
        while (changed) {
            changed = chosen.removeIf(id -> {
                Szolgaltatas s = findSzolgaltatas(p.getSzolgaltatasok(), id);
                List<Szolgaltatas> parents = s == null ? List.of() : parentsOf(s, valaszthato);
                return !parents.isEmpty() && parents.stream().noneMatch(x -> chosen.contains(x.getId()));
            });
        }
        // Mandatory services are added after the drops, so the loop above never removes them, even
        // without their parent.
        for (Szolgaltatas kotelezo : tipus.getKotelezoSzolgaltatasok(k.getHely())) {
            if (!chosen.contains(kotelezo.getId())) {
                chosen.add(kotelezo.getId());
            }
        }
        addKotelezo(k, p);
    }

    /** Adds the mandatory companions ("X*" in valaszthato) of the chosen services. */
    private void addKotelezo(PtmKuldemeny k, Portfolio p) {
        List<String> chosen = k.getSzolgaltatasok();
        // Index loop over a growing list: companions added here are visited too, so chains are
        // followed to the end. A for-each would throw ConcurrentModificationException on add.
        for (int i = 0; i < chosen.size(); i++) {
            Szolgaltatas s = findSzolgaltatas(p.getSzolgaltatasok(), chosen.get(i));
            if (s == null) {
                continue;
            }
            for (Szolgaltatas kotelezo : s.getKotelezoSzolgaltatasok()) {
                if (!chosen.contains(kotelezo.getId())) {
                    chosen.add(kotelezo.getId());
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Segédfüggvények
    // ------------------------------------------------------------------------------------------

    /** The type's services that list s in their valaszthato list (s is selectable only with one of them). */
    private static List<Szolgaltatas> parentsOf(Szolgaltatas s, List<Szolgaltatas> valaszthato) {
        List<Szolgaltatas> parents = new ArrayList<>();
        for (Szolgaltatas candidate : valaszthato) {
            // A service listing itself is not its own parent.
            if (!candidate.getId().equals(s.getId()) && containsId(candidate.getValaszthatoSzolgaltatasok(), s.getId())) {
                parents.add(candidate);
            }
        }
        return parents;
    }

    /** A chosen service that excludes s or that s excludes, or null. */
    private static Szolgaltatas findKizaro(Portfolio p, Szolgaltatas s, List<String> chosen) {
        for (String id : chosen) {
            if (id.equals(s.getId())) {
                continue;
            }
            Szolgaltatas other = findSzolgaltatas(p.getSzolgaltatasok(), id);
            if (other != null && (containsId(s.getKizaroSzolgaltatasok(), id) || containsId(other.getKizaroSzolgaltatasok(), s.getId()))) {
                return other;
            }
        }
        return null;
    }

    /** The place the country's type-place list gives for the type, or null (also without a country). */
    private String tipusHelyOf(Orszag orszag, String tipusId) {
        if (orszag == null) {
            return null;
        }
        for (TipusHely tipusHely : orszag.getTipusHelyek()) {
            // The first matching entry wins; entries with a blank place are skipped.
            if (tipusHely != null && Objects.equals(StringUtils.trim(tipusHely.getIdTipus()), tipusId) && StringUtils.isNotBlank(tipusHely.getHely())) {
                return tipusHely.getHely().trim();
            }
        }
        return null;
    }

    private EfjType efjTypeOf(Tipus t) {
        if (StringUtils.isNotBlank(t.getEfjTipus())) {
            try {
                // Matched by enum name ignoring case and surrounding spaces; an unknown value is
                // logged and the id-based rule is used.
                return EfjType.valueOf(t.getEfjTipus().trim().toUpperCase());
            } catch (IllegalArgumentException ex) {
                log.warn("Ismeretlen efjTipus a(z) {} típusnál: {}", t.getId(), t.getEfjTipus());
            }
        }
        return postalUtils.getEfjType(t.getId());
    }

    private static Orszag findOrszag(Portfolio p, String isoKod) {
        String iso = normalizeIsoKod(isoKod);
        // A portfolio without sections, such as a copy from getPortfolioList, finds nothing
        // instead of failing.
        if (iso == null || p.getOrszagok() == null || p.getOrszagok().getOrszagokList() == null) {
            return null;
        }
        for (Orszag orszag : p.getOrszagok().getOrszagokList()) {
            if (iso.equalsIgnoreCase(orszag.getIsoKod())) {
                return orszag;
            }
        }
        return null;
    }

    /** Trimmed, upper-case; Hungary's legacy "HUN" becomes "HU". */
    private static String normalizeIsoKod(String isoKod) {
        if (StringUtils.isBlank(isoKod)) {
            return null;
        }
        String iso = isoKod.trim().toUpperCase();
        // " hun " gives "HU", "de" gives "DE", and blank gives null.
        return "HUN".equals(iso) ? MAGYARORSZAG : iso;
    }

    private static Tipus findTipus(Portfolio p, String id) {
        return findById(p.getTipusok().getTipusokList(), id);
    }

    private static Hely findHely(Portfolio p, String id) {
        return findById(p.getHelyek().getHelyekList(), id);
    }

    private static Szolgaltatas findSzolgaltatas(Szolgaltatasok szolgaltatasok, String id) {
        return findById(szolgaltatasok.getSzolgaltatasokList(), id);
    }

    /** The first item with this id, or null. */
    private static <T extends PtmObjectBaseClass> T findById(List<T> list, String id) {
        if (id == null || list == null) {
            return null;
        }
        for (T item : list) {
            // Exact, case-sensitive match; callers trim ids beforehand where needed.
            if (item != null && id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    private static boolean containsId(List<? extends PtmObjectBaseClass> list, String id) {
        return findById(list, id) != null;
    }

    /** The id when the portfolio list has it, else its conversion as an old-style code, else the id. */
    private static String convertOld(String id, List<? extends PtmObjectBaseClass> known, UnaryOperator<String> conversion) {
        if (containsId(known, id)) {
            return id;
        }
        String converted = conversion.apply(id);
        // A conversion giving null keeps the code as it was, so it is checked later like any other
        // id.
        return converted != null ? converted : id;
    }

    /** Trimmed, non-blank ids of a comma list. */
    private static List<String> splitIds(String ids) {
        List<String> result = new ArrayList<>();
        if (ids != null) {
            // " A, ,B," gives [A, B].
            for (String id : ids.split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    result.add(id.trim());
                }
            }
        }
        return result;
    }

    /** The shipment's services: trimmed, without blanks and repeats. */
    private static List<String> szolgIds(PtmKuldemeny k) {
        List<String> result = new ArrayList<>();
        if (k.getSzolgaltatasok() != null) {
            for (String id : k.getSzolgaltatasok()) {
                // Repeats are found after trimming, so "A" and " A " count once. A new list is
                // always returned.
                if (StringUtils.isNotBlank(id) && !result.contains(id.trim())) {
                    result.add(id.trim());
                }
            }
        }
        return result;
    }

    private static String nev(PtmObjectBaseClass o) {
        return StringUtils.defaultIfBlank(o.getHosszuNev(), o.getId());
    }

    private static String nev(Portfolio p, String szolgId) {
        Szolgaltatas s = findSzolgaltatas(p.getSzolgaltatasok(), szolgId);
        return s == null ? szolgId : nev(s);
    }

    private static PtmKuldemeny copyOf(PtmKuldemeny k) {
        // Only the fields copied below reach the copy. The service list is built anew, so the copy
        // shares no list with the original.
        PtmKuldemeny copy = new PtmKuldemeny();
        copy.setSuly(k.getSuly());
        copy.setDij(k.getDij());
        copy.setSulyDij(k.getSulyDij());
        copy.setSulyHatar(k.getSulyHatar());
        copy.setErteknyilvanitas(k.getErteknyilvanitas());
        copy.setUtanvet(k.getUtanvet());
        copy.setTipus(k.getTipus());
        copy.setHely(k.getHely());
        copy.setSzolgaltatasok(szolgIds(k));
        copy.setTvMod(k.getTvMod());
        copy.setIdPortfolio(k.getIdPortfolio());
        copy.setOsszevontDarab(k.getOsszevontDarab());
        copy.setFeladasihely(k.getFeladasihely());
        copy.setOrszagIsoKod(k.getOrszagIsoKod());
        copy.setAutoValidateOn(k.isAutoValidateOn());
        copy.setEfjType(k.getEfjType());
        return copy;
    }
}
