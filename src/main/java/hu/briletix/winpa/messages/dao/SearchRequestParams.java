/*
 * Paging and sorting parameters whose page and maxPerPage bounds Jakarta Validation enforces only
 * when a validator checks the object.
 */
package hu.briletix.winpa.messages.dao;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SearchRequestParams {
    private String databaseVersion;
    @NotNull
    @Min(value = 0, message = "0 vagy nagyobb számnak kell lennie.")
    private Integer page;
    @NotNull
    @Positive(message="pozitív egész számnak kell lennie")
    private Integer maxPerPage;
    private String orderBy;
    private String ascending;

    public SearchRequestParams() {
        page = 0;
        maxPerPage = 0;
    }
}
