/*
 * Maps an XML document of postal service points onto Java objects through Jackson XML annotations,
 * with Lombok @Data supplying accessors, equals, hashCode and toString. The root carries a
 * timestamp attribute and a flat run of post elements. Each post nests a street, GPS coordinates,
 * working hours split into days with up to two opening ranges, and a service point type. Two
 * nested deserializers adapt non-standard text: one reads "1"/"0" as a Boolean, the other accepts
 * decimal commas in floats.
 */
package hu.briletix.winpa.postal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import lombok.Data;

import java.io.IOException;
import java.util.Date;
import java.util.List;

@Data
public class PostInfoDto {
    /**
     * Without wrapping, each post element sitting directly under the root becomes one list entry,
     * with no enclosing list element expected.
     */
    @JacksonXmlProperty(localName = "post")
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<Post> posts;
    @JacksonXmlProperty(isAttribute = true)
    Date timestamp;
    @Data
    public static class Post {
        /**
         * Binds to the name "id", while idXml binds to "ID"; XML names are case-sensitive, so
         * these read two different inputs.
         */
        private Integer id;
        /**
         * The isPostPoint attribute holds "1" or "0" text, which the custom deserializer turns
         * into a Boolean.
         */
        @JacksonXmlProperty(isAttribute = true,localName = "isPostPoint")
        @JsonDeserialize(using = NumericBooleanDeserializer.class)
        private Boolean postPoint;
        @JacksonXmlProperty(isAttribute = true,localName = "zipCode")
        private Integer zipCode;
        @JacksonXmlProperty(localName = "ID")
        private Integer idXml;
        private String name;
        private String city;
        private Street street;
        @JacksonXmlProperty(localName = "gpsData")
        private GPSData gpsData;
        @JacksonXmlProperty(localName = "phoneArea")
        private String phoneArea;
        @JacksonXmlProperty(localName = "workingHours")
        private WorkingHours workingHours;
        private String description;
        private String email;
        /**
         * Element text is matched against the constant names PM, PP and CS.
         */
        @JacksonXmlProperty(localName = "ServicePointType")
        private ServicePointType servicePointType;
        private Integer serviceProvider;
        private String district;
    }
    @Data
    public static class Street {
        private String name;
        private String type;
        @JacksonXmlProperty(localName = "houseNumber")
        private String houseNumber;
    }
    @Data
    private static class GPSData {
        @JacksonXmlProperty(localName = "EOVx")
        private Integer eovX;
        @JacksonXmlProperty(localName = "EOVy")
        private Integer eovY;
        /**
         * Coordinates may arrive with a comma as decimal separator, so FloatDeserializer is used
         * instead of the default float parsing.
         */
        @JacksonXmlProperty(localName = "WGSLat")
        @JsonDeserialize(using = FloatDeserializer.class)
        private Float wgsLat;
        @JacksonXmlProperty(localName = "WGSLon")
        @JsonDeserialize(using = FloatDeserializer.class)
        private Float wgsLon;
    }
    @Data
    private static class WorkingHours {
        @JacksonXmlProperty(isAttribute = true)
        private String culture;
        /**
         * Every days element directly under workingHours is collected into this list, in document
         * order.
         */
        @JacksonXmlElementWrapper(useWrapping = false)
        private List<Days> days;
    }
    @Data
    public static class Days {
        private String day;
        @JacksonXmlProperty(localName = "From1")
        private String from1;
        @JacksonXmlProperty(localName = "To1")
        private String to1;
        @JacksonXmlProperty(localName = "From2")
        private String from2;
        @JacksonXmlProperty(localName = "To2")
        private String to2;
    }
    public enum ServicePointType {PM, PP, CS}
    public static class NumericBooleanDeserializer extends JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
            // "1" gives TRUE and "0" gives FALSE; any other text, such as "true", yields null
            // instead of an error.
            return "1".equals(p.getText()) ? Boolean.TRUE : ("0".equals(p.getText()) ? Boolean.FALSE : null);
        }
    }
    public static class FloatDeserializer extends JsonDeserializer<Float> {
        @Override
        public Float deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
            String text = p.getText();
            // "47,4979" becomes "47.4979" and parses to 47.4979f; non-numeric text makes
            // parseFloat throw NumberFormatException.
            return Float.parseFloat(text.contains(",") ? text.replace(',', '.') : text);
        }
    }
}
