package hu.briletix.winpa.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One applied database update. The id is the update's own number, given by the caller.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UpdatesModel extends Model {
    String description;

    /**
     * True, so the id the caller sets is kept rather than generated.
     */
    @Override
    public boolean isIdUserGenerated() {
        return true;
    }
}
