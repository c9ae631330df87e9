/*
 * Base for JSON-loaded objects that share an id, an active flag, names, an XML tag and help text.
 * Lombok generates the accessors, equals, hashCode and toString. Portfolio is never read from or
 * written to JSON and is set through init.
 */
package hu.briletix.winpa.service.businesslogic.ptm;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

@Data
public class PtmObjectBaseClass {

    @JsonIgnore
    Portfolio portfolio;

    @JsonAlias("id")
    private String id;
    @JsonAlias("aktiv")
    private Boolean aktiv;
    @JsonAlias("rovidNev")
    private String rovidNev;
    @JsonAlias("hosszuNev")
    private String hosszuNev;
    @JsonAlias("xmlTag")
    private String xmlTag;
    @JsonAlias("help")
    private String help;

    /**
     * Declared to throw Exception, so callers of init must handle it.
     */
    public void init(Portfolio portfolio) throws Exception {
        this.portfolio = portfolio;
    }
}
