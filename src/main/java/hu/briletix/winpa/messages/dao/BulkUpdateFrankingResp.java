/*
 * Holds the FrankingModel items returned after a bulk update; @Data gives accessors, and equality
 * also compares the inherited Response state.
 */
package hu.briletix.winpa.messages.dao;

import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.model.FrankingModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BulkUpdateFrankingResp extends Response {
    List<FrankingModel> updatedItems;
}
