/*
 * Classifies postal items by a type code, a destination code and a service string, and converts
 * older type, destination and service codes to current ones. Most checks are list lookups or
 * substring tests on the service string, so one service string can carry several codes and each
 * check looks only for its own. Broader rules, such as registration, required address data and
 * customs liability, are built by combining the simple checks. The Spring bean holds only fixed
 * lists and a compiled pattern. The conversion maps and the franking-time helper are static and
 * need no instance.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;
import hu.briletix.winpa.service.businesslogic.ptm.kuldemeny.orszag.Orszag;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PostalUtils {

    /**
     * Holder for service code constants; it is abstract with a package-private constructor, so it
     * is never instantiated and can only be subclassed inside this package.
     */
    public abstract static class Szolgaltatasok {
        public static final String K_FEL = "K_FEL";

        Szolgaltatasok() {}
    }

    /**
     * Type codes whose values equal their names; being compile-time constants, they can serve as
     * case labels in the switches below.
     */
    public abstract static class Tipusok {

        public static final String A_111_LEV = "A_111_LEV"; // Hazai levél
        public static final String A_122_ECS = "A_122_ECS"; // Nemzetközi elsőbbségi csomag
        public static final String A_177_MPC = "A_177_MPC"; // Belföldi csomag
        public static final String A_121_CSG = "A_121_CSG"; // Nemzetközi nem elsőbbségi csomag
        public static final String A_176_NKP = "A_176_NKP";
        public static final String A_176_NET = "A_176_NET";
        public static final String A_175_UZL = "A_175_UZL";
        public static final String A_123_EUP = "A_123_EUP"; // Európa-pluszcsomag
        public static final String A_125_HAR = "A_125_HAR";
        public static final String A_13_EMS = "A_13_EMS";   // EMS gyorspostai csomag

        public static final String A_111_LER = "A_111_LER";
        public static final String A_114_KRK = "A_114_KRK";
        public static final String A_117_ULR = "A_117_ULR";
        public static final String A_114_UDR = "A_114_UDR";
        public static final String A_14_LEV = "A_14_LEV"; // Vámköteles levél
        public static final String A_14_NYT = "A_14_NYT"; // Vámköteles nyomtatvány
        public static final String A_15_HIV = "A_15_HIV";

        public static final String MPL_UCSG_AT = "MPL_UCSG_AT"; // Csomagautomata
        public static final String MPL_UCSG_P1 = "MPL_UCSG_P1";
        public static final String MPL_UCSG_P2 = "MPL_UCSG_P2";
        public static final String MPL_UCSG_PM = "MPL_UCSG_PM"; // Postán marad
        public static final String MPL_UCSG_H1 = "MPL_UCSG_H1";
        public static final String MPL_UCSG_H2 = "MPL_UCSG_H2";
        public static final String MPL_UCSG_PP1 = "MPL_UCSG_PP1"; // Postapont - I
        public static final String MPL_UCSG_PP2 = "MPL_UCSG_PP2"; // Postapont - II
        public static final String MPL_UCSG_PP = "MPL_UCSG_PP"; // Postapont

        Tipusok() {}
    }

    /**
     * Domestic package types, including the bare prefix "MPL_UCSG", which has no constant.
     * Arrays.asList gives a fixed-size list whose contains(null) returns false, so a null type
     * simply fails the check.
     */
    List<String> belfoldiCsomagTipusok = Arrays.asList(
            Tipusok.A_177_MPC,
            Tipusok.A_176_NKP,
            Tipusok.A_176_NET,
            Tipusok.A_175_UZL,
            Tipusok.MPL_UCSG_H1,
            "MPL_UCSG",
            Tipusok.MPL_UCSG_H2,
            Tipusok.MPL_UCSG_P1,
            Tipusok.MPL_UCSG_P2,
            Tipusok.MPL_UCSG_PM,
            Tipusok.MPL_UCSG_PP1,
            Tipusok.MPL_UCSG_PP2,
            Tipusok.MPL_UCSG_PP,
            Tipusok.MPL_UCSG_AT
    );
    List<String> nemzetkoziCsomagTipusok = Arrays.asList(
            Tipusok.A_121_CSG,
            Tipusok.A_122_ECS,
            Tipusok.A_123_EUP,
            Tipusok.A_125_HAR,
            Tipusok.A_13_EMS
    );
    /**
     * Subset of the international package types that also appears in isNemzetkoziPostaCsomag.
     */
    List<String> nemzetkoziMPLCsomagTipusok = Arrays.asList(
            Tipusok.A_121_CSG,
            Tipusok.A_122_ECS
    );
    List<String> kozonsegesAzonositottTipusok = Arrays.asList(
            Tipusok.A_111_LER,
            Tipusok.A_114_KRK,
            Tipusok.A_117_ULR,
            Tipusok.A_114_UDR,
            Tipusok.A_14_LEV
    );
    /**
     * The alternation limits group 1 to exactly four values, which getIdoAblak translates into
     * time windows.
     */
    private final Pattern patternIdoAblak = Pattern.compile("MPL_UZLETI_CS_IDO_(0709|0812|1216|1720)");

    /**
     * Static, shared maps filled once in the static block below. A lookup returns null for an
     * unknown code and "" for a known code that has no service equivalent, such as "Normál" or
     * "HIV".
     */
    static HashMap<String, String> convMapSzolg = new HashMap<>();
    static HashMap<String, String> convMapHely = new HashMap<>();
    static HashMap<String, String> convMapTipus = new HashMap<>();

    static {
        convMapSzolg.put("AJ", "K_AJN"); // Ajánlott
        convMapSzolg.put("EXP", "K_PRI"); // Elsőbbségi
        convMapSzolg.put("E-ÉRT", "K_EFF");
        convMapSzolg.put("E-ELO", "K_EFC");
        convMapSzolg.put("TV", "K_TEV"); // Tértivevényes
        convMapSzolg.put("SK", "K_SKZ"); // Saját kezébe
        convMapSzolg.put("Normál", "");
        convMapSzolg.put("Normal", "");
        convMapSzolg.put("UV", "K_UVT"); // Utánvételes
        convMapSzolg.put("ÉRTÉKNY", "K_ENY"); // Értéknyilvánított
        convMapSzolg.put("LEZÁR", "K_LEZ");
        convMapSzolg.put("HIV", ""); // Hivatalos irat

        convMapHely.put("BELFOLD", "BELF"); // Belföld
        convMapHely.put("EKULF", "E_KULF");

        convMapTipus.put("SZL", Tipusok.A_111_LEV);
        convMapTipus.put("EL", Tipusok.A_111_LEV);
        convMapTipus.put("SZL_EL", Tipusok.A_111_LEV);
        convMapTipus.put("EL_EL", Tipusok.A_111_LEV);
        convMapTipus.put("NYOMT", Tipusok.A_111_LEV);
        convMapTipus.put("DM", Tipusok.A_111_LEV);
        convMapTipus.put("KL", Tipusok.A_111_LEV);
        convMapTipus.put("CS", Tipusok.A_177_MPC);
        convMapTipus.put("SZAMLALEV", Tipusok.A_111_LEV);
    }

    /**
     * Example: "CS" gives A_177_MPC, "KL" gives A_111_LEV, and an unlisted code gives null.
     */
    public static String convertOldTipus(String tipus) {
        return convMapTipus.get(tipus);
    }

    public static String convertOldHely(String hely) {
        return convMapHely.get(hely);
    }

    public static String convertOldSzolg(String szolg) {
        return convMapSzolg.get(szolg);
    }

    public boolean isKozonsegesAzonositott(String tipus) {
        return kozonsegesAzonositottTipusok.contains(tipus);
    }

    /**
     * An item counts as registered if its services include K_AJN, or if its type is any package,
     * an identified ordinary item or a customs letter.
     */
    public boolean isNyilvantartott(String tipus, String szolgaltatasok) {
        return isAjanlott(szolgaltatasok) || isCsomag(tipus) || isKozonsegesAzonositott(tipus) || isVamkotelesLevel(tipus);
    }

    public boolean isNemzetkoziCsomag(String tipus) {
        return nemzetkoziCsomagTipusok.contains(tipus);
    }

    public boolean isNemzetkoziMPLCsomag(String tipus) {
        return nemzetkoziMPLCsomagTipusok.contains(tipus);
    }

    public boolean isBelfoldiCsomag(String tipus) {
        return belfoldiCsomagTipusok.contains(tipus);
    }

    /**
     * Only the exact code "BELF" is domestic, so null or any other value, including an unconverted
     * "BELFOLD", counts as international.
     */
    public boolean isNemzetkozi(String hely) {
        return !isBelfoldi(hely);
    }

    /**
     * Same conditions as isNyilvantartott, with the international post package check added to the
     * list.
     */
    public boolean isCimadatKotelezo(String tipus, String szolgaltatasok) {
        return isAjanlott(szolgaltatasok) || isKozonsegesAzonositott(tipus) || isVamkotelesLevel(tipus) || isCsomag(tipus) || isNemzetkoziPostaCsomag(tipus);
    }

    public boolean isVamkotelesLevel(String tipus) {
        // List.of(...).contains(null) throws NullPointerException, so null is rejected here first.
        if (tipus == null) {
            return false;
        }
        return List.of(Tipusok.A_14_LEV, Tipusok.A_14_NYT).contains(tipus);
    }

    public boolean isVamkoteles(String tipus, Orszag orszag) {
        // && binds tighter than ||. A customs letter is therefore liable for any country, and
        // orszag is not read at all. An international package is liable only when its country is
        // outside the EU. Example: A_122_ECS to an EU country gives false.
        return isVamkotelesLevel(tipus) || isNemzetkoziCsomag(tipus) && isVamkoteles(orszag);
    }

    private boolean isEU(Orszag orszag) {
        // orszag must not be null, because getRegio is called on it directly.
        return Orszag.Regio.EU.equals(orszag.getRegio());
    }

    public boolean isCsomag(String tipus) {
        return isBelfoldiCsomag(tipus) || isNemzetkoziCsomag(tipus);
    }

    public boolean isUzletiCsomag(String tipus) {
        // Prefix test, so the bare "MPL_UCSG" and every MPL_UCSG_* type match; null or blank gives
        // false.
        return StringUtils.isNotBlank(tipus) && tipus.startsWith("MPL_UCSG");
    }

    public boolean isHivatalosIrat(String tipus) {
        return Tipusok.A_15_HIV.equals(tipus);
    }

    public boolean isBelfoldi(String hely) {
        return "BELF".equals(hely);
    }

    public boolean isErteknyilvanitott(String szolgaltatasok) {
        // Substring match, so "K_ENY" anywhere in a combined service string is found;
        // StringUtils.contains returns false for a null string.
        return StringUtils.contains(szolgaltatasok, "_ENY");
    }

    public boolean isTertis(String szolgaltatasok) {
        return StringUtils.contains(szolgaltatasok, "_TEV");
    }

    public boolean isSajatkezbe(String szolgaltatasok) {
        return StringUtils.contains(szolgaltatasok, "K_SKZ");
    }

    public boolean isUtanvetes(String szolgaltatasok, String tipus) {
        // Cash on delivery is recognised either by the service code or by the literal type
        // "K_FKK".
        return StringUtils.contains(szolgaltatasok, "_UVT") || "K_FKK".equals(tipus);
    }

    public boolean isAjanlott(String szolgaltatasok) {
        return StringUtils.contains(szolgaltatasok, "K_AJN");
    }

    public boolean isElsobbsegi(String tipus, String szolgaltatasok) {
        // A_122_ECS counts as priority even when K_PRI is absent.
        return StringUtils.contains(szolgaltatasok, "K_PRI") || Tipusok.A_122_ECS.equals(tipus);
    }

    public boolean isNemzetkoziPostaCsomag(String tipus) {
        if (tipus == null) {
            return false;
        }
        return List.of(Tipusok.A_121_CSG, Tipusok.A_122_ECS).contains(tipus);
    }

    public boolean isEuropaPluszCsomag(String tipus) {
        return StringUtils.contains(Tipusok.A_123_EUP, tipus);
    }

    public boolean isRagszamos(String tipus, String szolgaltatasok) {
        return isNyilvantartott(tipus, szolgaltatasok);
    }

    public boolean isFixNaponKezbesitendo(String szolgaltatasok) {
        return StringUtils.contains(szolgaltatasok, "K_FNK");
    }

    /**
     * International is checked before domestic. A null or unlisted type falls through to LEVEL.
     */
    public EfjType getEfjType(String tipus) {
        if (isNemzetkoziCsomag(tipus)) {
            return EfjType.NEMZ_CSOMAG;
        } else if (isBelfoldiCsomag(tipus)) {
            return EfjType.BELF_CSOMAG;
        } else {
            return EfjType.LEVEL;
        }
    }

    public String getOrzesiIdo(String tipus, String szolgaltatasok) {
        // Only A_177_MPC and the MPL_UCSG_* constants get a retention period; every other type,
        // including A_176_NKP and the bare "MPL_UCSG", gives null. A switch on a null type throws
        // NullPointerException.
        switch (tipus) {
            case Tipusok.A_177_MPC:
            case Tipusok.MPL_UCSG_P1:
            case Tipusok.MPL_UCSG_P2:
            case Tipusok.MPL_UCSG_PM:
            case Tipusok.MPL_UCSG_H1:
            case Tipusok.MPL_UCSG_H2:
            case Tipusok.MPL_UCSG_PP1:
            case Tipusok.MPL_UCSG_PP2:
            case Tipusok.MPL_UCSG_PP:
            case Tipusok.MPL_UCSG_AT:
                if (StringUtils.contains(szolgaltatasok, "MPL_UZLETI_CS_ORZ")) {
                    return getOrzesiIdo(szolgaltatasok);
                } else {
                    return "5";
                }
            default:
                return null;
        }
    }

    private String getOrzesiIdo(String szolgaltatasok) {
        // Keeps only the digits after the marker; for example, "K_AJN,MPL_UZLETI_CS_ORZ_10"
        // becomes "10".
        return szolgaltatasok.replaceAll(".*?MPL_UZLETI_CS_ORZ_(\\d+).*", "$1");
    }

    public String getIdoAblak(String szolgaltatasok) {

        // A null service string makes matcher throw NullPointerException. find takes the first
        // match anywhere in the string; for example, "K_AJN MPL_UZLETI_CS_IDO_0812" gives
        // "08:00-12:00".
        Matcher matcherIdoAblak = patternIdoAblak.matcher(szolgaltatasok);

        if (matcherIdoAblak.find()) {
            return switch (matcherIdoAblak.group(1)) {
                case "0709" -> "07:00-09:00";
                case "0812" -> "08:00-12:00";
                case "1216" -> "12:00-16:00";
                case "1720" -> "17:00-20:00";
                // Cannot be reached while the pattern's alternation lists the same four values.
                default -> throw new IllegalStateException("Unexpected value: " + matcherIdoAblak.group(1));
            };
        }
        return null;
    }

    public String getKezbesitesModja(String tipus) {
        String kezbesitesModja;
        // A null type throws NullPointerException here; any type not listed gives null.
        switch (tipus) {
            case Tipusok.A_177_MPC:
            case Tipusok.MPL_UCSG_H1:
            case Tipusok.MPL_UCSG_H2:
                // HA = Ház címére, PM = Postán marad, PP = Posta Pont vagy CS = Csomagautomata
                kezbesitesModja = "HA";
                break;
            case Tipusok.MPL_UCSG_P1:
            case Tipusok.MPL_UCSG_P2:
            case Tipusok.MPL_UCSG_PM:
                kezbesitesModja = "PM";
                break;
            case Tipusok.MPL_UCSG_PP1:
            case Tipusok.MPL_UCSG_PP2:
            case Tipusok.MPL_UCSG_PP:
                kezbesitesModja = "PP";
                break;
            case Tipusok.MPL_UCSG_AT:
                kezbesitesModja = "CS";
                break;
            default:
                kezbesitesModja = null;
        }
        return kezbesitesModja;
    }


    public static Date generateWinPAFrankingTime() {
        // Combines the fixed calendar date with the current local time of day, so only the time
        // portion varies. Timestamp.valueOf interprets it in the JVM default time zone.
        LocalDateTime localDateTime = LocalDateTime.of(LocalDate.of(1899, Month.DECEMBER, 30), LocalTime.now());
        return Timestamp.valueOf(localDateTime);
    }

    public boolean isPostaPont(String tipus) {
        return Tipusok.MPL_UCSG_PP.equals(tipus);
    }

    public boolean isCsomagAutomata(String tipus) {
        return Tipusok.MPL_UCSG_AT.equals(tipus);
    }

    public boolean isPostanMarado(String tipus) {
        return Tipusok.MPL_UCSG_PM.equals(tipus);
    }

    /**
     * Inverse of isEU, so orszag must not be null; any region other than EU is liable.
     */
    public boolean isVamkoteles(Orszag orszag) {
        return !isEU(orszag);
    }
}
