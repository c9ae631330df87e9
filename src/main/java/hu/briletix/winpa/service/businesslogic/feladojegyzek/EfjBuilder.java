/*
 * Collects EfjException instances in a list exposed through a Lombok getter.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class EfjBuilder {

    @Getter
    private List<EfjException> exceptionList = new ArrayList<>();
}
