/*
 * Serializable response for GDPR searches that adds result items, a zipped data file held as a
 * String, and statistics to the inherited response fields, with Lombok equality also comparing
 * parent fields.
 */
package hu.briletix.winpa.service.businesslogic.gdpr;

import hu.briletix.winpa.messages.dao.SearchResponse;
import hu.briletix.winpa.model.GdprModel;
import hu.briletix.winpa.model.GdprStatModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GdprSearchResp extends SearchResponse implements Serializable {

    private List<GdprModel> items;
    private String zippedDataFile;
    private GdprStatModel gdprStat;

}
