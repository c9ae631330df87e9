package hu.briletix.winpa.service.businesslogic.kuldemeny;

import hu.briletix.winpa.messages.Response;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Answer of a paged search: the rows of the page and, when counted, the number of matching rows.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchResponse<T> extends Response {
    /**
     * Null when the matching rows were not counted; objectList then still holds the rows of the
     * page.
     */
    private Integer count;
    /**
     * Starts as an empty list, so an answer with no rows set still carries a list, not null.
     */
    private List<T> objectList = new ArrayList<>();
}
