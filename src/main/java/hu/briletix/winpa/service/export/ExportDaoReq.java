package hu.briletix.winpa.service.export;

import hu.briletix.winpa.messages.dao.SearchRequest;

import lombok.Data;

/**
 * Generic CSV export: model names the DAO ("dao" + model + "Service"), the flat DTO and the
 * optional export strategy; searchRequest is that DAO's search request.
 */
@Data
public class ExportDaoReq {
    /**
     * Joined into the bean name as given, so the letter case must match the DAO bean.
     */
    private String model;
    private SearchRequest searchRequest;
}
