package hu.briletix.winpa.service.businesslogic.importer;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import javax.xml.stream.XMLInputFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Importer configuration class.
 */
@Configuration
public class ImporterConfig {

    /**
     * Creates a simple xml mapper.
     * @return the importer xml mapper
     */
    @Bean
    XmlMapper xmlMapper() {
        final XMLInputFactory inputFactory = XMLInputFactory.newFactory();
        // Element and attribute names are matched by local name only, so prefixed tags in imported
        // files bind to the same properties as unprefixed ones.
        inputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
        // external entities are never resolved from imported documents
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        // document type definitions are not processed, so declared entities are never expanded
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        final XmlMapper mapper = new XmlMapper(inputFactory);
        // Java property names map to snake_case XML names, e.g. rowLimit is read and written as
        // row_limit.
        mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        // Output is pretty-printed; this affects only writing, not how imports are parsed.
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper;
    }

}
