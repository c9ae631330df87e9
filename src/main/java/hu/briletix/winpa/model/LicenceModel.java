package hu.briletix.winpa.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import hu.briletix.winpa.security.auth.Role;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The customer's licence, read from licence.xml by the snake_case XmlMapper (element names are the
 * snake_case of the fields, e.g. ervenyes_ig). Dates are ISO dates (yyyy-MM-dd); a licence is
 * valid through the whole day of ervenyes_ig. A missing or unreadable date counts as expired.
 * <pre>
 * &lt;licence&gt;
 *   &lt;ervenyes_ig&gt;2030-12-31&lt;/ervenyes_ig&gt;
 *   &lt;licenszek&gt;
 *     &lt;api&gt;
 *       &lt;ervenyes_ig&gt;2030-12-31&lt;/ervenyes_ig&gt;
 *       &lt;authorities&gt;&lt;authority&gt;ROLE_API_USER&lt;/authority&gt;&lt;/authorities&gt;
 *     &lt;/api&gt;
 *   &lt;/licenszek&gt;
 *   &lt;megallapodasok&gt;
 *     &lt;megallapodas&gt;
 *       &lt;id&gt;...&lt;/id&gt;&lt;szama&gt;...&lt;/szama&gt;
 *       &lt;ugyfel&gt;&lt;azonosito/&gt;&lt;nev/&gt;&lt;irsz/&gt;&lt;telepules/&gt;&lt;cim/&gt;&lt;/ugyfel&gt;
 *       &lt;postak&gt;&lt;posta&gt;&lt;nev/&gt;&lt;/posta&gt;&lt;/postak&gt;
 *     &lt;/megallapodas&gt;
 *   &lt;/megallapodasok&gt;
 * &lt;/licence&gt;
 * </pre>
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenceModel {

    /**
     * Static, because isPastValidity is static and also logs for ApiLicence.
     */
    private static final Logger log = LoggerFactory.getLogger(LicenceModel.class);

    /**
     * Last day of validity of the licence.
     */
    private String ervenyesIg;

    /**
     * Starts non-null, so getLicenszek() is usable even without a licenszek element; its api is
     * then null.
     */
    private Licenszek licenszek = new Licenszek();

    /**
     * The list items are megallapodas elements inside megallapodasok. Without the wrapper element,
     * the list stays empty.
     */
    @JacksonXmlElementWrapper(localName = "megallapodasok")
    @JacksonXmlProperty(localName = "megallapodas")
    private List<Megallapodas> megallapodasok = new ArrayList<>();

    /**
     * True when the licence is past its last day of validity (or has no valid date).
     */
    public boolean hasExpired() {
        // "licenc" only names the licence in the log text.
        return isPastValidity(ervenyesIg, "licenc");
    }

    /**
     * True when today is after the given last valid day; a missing or unreadable date is treated
     * as expired.
     */
    static boolean isPastValidity(String lastValidDay, String what) {
        LocalDate validUntil = parseDate(lastValidDay);
        if (validUntil == null) {
            // Logs the raw value as it was read, then treats the licence as expired.
            log.error("A(z) {} érvényességi ideje hiányzik vagy hibás: {}", what, lastValidDay);
            return true;
        }
        // isAfter keeps the last day itself valid. With a last day of the 31st, the licence is
        // valid all of the 31st and expired from the 1st. LocalDate.now() uses the system time
        // zone.
        return LocalDate.now().isAfter(validUntil);
    }

    private static LocalDate parseDate(String value) {
        // Null, empty and whitespace-only values all yield null, which counts as expired.
        if (value == null || value.isBlank()) {
            return null;
        }
        // Trimmed because XML text can carry surrounding whitespace and newlines.
        String text = value.trim();
        try {
            // The ISO date is tried first. An ISO date-time such as yyyy-MM-ddTHH:mm is accepted
            // next with its time dropped. Anything else yields null.
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(text).toLocalDate();
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    /**
     * The licensed modules.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Licenszek {
        /**
         * HTTP API licence; null when the API is not licensed.
         */
        private ApiLicence api;
    }

    /**
     * HTTP API licence: the API roles it grants until its last valid day.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ApiLicence {
        private String ervenyesIg;

        /**
         * Defaults to an empty list. Each authority element becomes one Role.
         */
        @JacksonXmlElementWrapper(localName = "authorities")
        @JacksonXmlProperty(localName = "authority")
        private List<Role> authorities = new ArrayList<>();

        public boolean isExpired() {
            // Checked against the API's own ervenyes_ig, independent of the licence's date.
            return isPastValidity(ervenyesIg, "HTTP API licenc");
        }
    }

    /**
     * A postal agreement of the customer.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Megallapodas {
        private String id;
        private String szama;
        private Ugyfel ugyfel;

        /**
         * Each posta element inside postak becomes one entry. Without the wrapper element, the
         * list stays empty.
         */
        @JacksonXmlElementWrapper(localName = "postak")
        @JacksonXmlProperty(localName = "posta")
        private List<Posta> postak = new ArrayList<>();
    }

    /**
     * The customer (sender) of an agreement.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ugyfel {
        private String azonosito;
        private String nev;
        private String irsz;
        private String telepules;
        private String cim;
    }

    /**
     * A post office of an agreement.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Posta {
        private String nev;
    }
}
