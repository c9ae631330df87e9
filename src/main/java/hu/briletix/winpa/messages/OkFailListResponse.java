/*
 * Response extended with two integer lists separating succeeded from failed items;
 * Lombok-generated equality also compares the inherited Response fields.
 */
package hu.briletix.winpa.messages;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class OkFailListResponse extends Response {
    private List<Integer> succeeded;
    private List<Integer> failed;
}
