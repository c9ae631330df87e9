/*
 * Holds a franking, a FeladojegyzekekModel and six Boolean flags; Lombok @Data generates its
 * accessors, equals, hashCode and toString, and it has no logic of its own.
 */
package hu.briletix.winpa.service.businesslogic.forms.nemzetkozitertiveveny;

import hu.briletix.winpa.model.FeladojegyzekekModel;
import hu.briletix.winpa.model.FrankingModel;

import lombok.Data;

@Data
public class NemzetkoziTertivevenyDto {
    FrankingModel model;
    FeladojegyzekekModel jegyzek;
    Boolean isLevel;
    Boolean isCsomag;
    Boolean isAjanlott;
    Boolean isElsobbsegi;
    Boolean isErteknyilvanitas;
    Boolean isPostautalvany;
}
