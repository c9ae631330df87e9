/*
 * Bundles boolean classification flags with a type value, a closing date and an error text. Lombok
 * generates the accessors, equals, hashCode, toString, a builder and both constructors, so the
 * class holds no logic of its own.
 */
package hu.briletix.winpa.service.businesslogic.ptm.kuldemeny;

import hu.briletix.winpa.service.businesslogic.feladojegyzek.EfjType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * For boolean fields named with an is prefix, Lombok drops the prefix in the accessors (isValid
 * gets isValid() and setValid()), while the builder methods keep the full field name.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KuldemenyStatus {
    /**
     * Every flag left unset through the builder or the no-argument constructor starts as false.
     */
    private boolean isValid;
    private boolean isAjanlott;
    private boolean isBelfoldi;
    private boolean isNemzetkozi;
    private boolean isCsomag;
    private boolean isElsobbsegi;
    private boolean isErteknyilvanitott;
    private boolean isEuropaPluszCsomag;
    private boolean isHivatalosIrat;
    private boolean isKozonsegesAzonositott;
    private boolean isNemzetkoziPostaCsomag;
    private boolean isNemzetkoziCsomag;
    private boolean isBelfoldiCsomag;
    private boolean isNyilvantartott;
    private boolean isSajatkezbe;
    private boolean isTertis;
    private boolean isUzletiCsomag;
    private boolean isUtanvetes;
    private boolean isVamkotelesLevel;
    private boolean isVamkoteles;
    private boolean isCsomagAutomata;
    private boolean isPostaPont;
    private boolean isPostanMarado;

    private EfjType efjType;
    private Date efjLezaras;

    /**
     * Starts as null unless set, and nothing here keeps it consistent with isValid.
     */
    private String error;
}
