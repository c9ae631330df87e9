/*
 * Holds a year, a main number and a sub number, and toString renders them as year/main/sub.
 */
package hu.briletix.winpa.service.iktatoszam;

import lombok.Data;

@Data
public class Iktatoszam {

    Integer ev;
    Integer foszam;
    Integer alszam;

    @Override
    public String toString() {
        return String.format("%d/%d/%d", getEv(), getFoszam(), getAlszam());
    }

}
