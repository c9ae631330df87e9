/*
 * Bundles a list of TypeSum rows with two totals, all set through the all-arguments constructor.
 */
package hu.briletix.winpa.report.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TypeSumGroup {
    List<TypeSum> list;
    Integer sumDarab;
    Integer sumDij;
}
