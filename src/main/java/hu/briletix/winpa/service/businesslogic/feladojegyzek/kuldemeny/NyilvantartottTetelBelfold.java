/*
 * Concrete subclass whose only addition is the order in which Jackson writes its properties; the
 * address names from cimzettNev to cimzettCimId sit between kezbMod and cimzettEmail.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Inherited properties left out of this list, such as uvOsszeg, enyOsszeg, kezelesiMod and
 * statusz, are written after the listed ones when they are not empty.
 */
@JsonPropertyOrder({"sorszam", "azonosito",
        "alapszolg", "suly", "kulonszolgok", "vakokIrasa", "meret", "kezbMod",
        "cimzettNev","cimzettIrsz","cimzettHely","cimzettKozelebbiCim","cimzettKozteruletNev",
        "cimzettKozteruletJelleg","cimzettHazszam","cimzettEpulet","cimzettLepcsohaz","cimzettEmelet","cimzettAjto","cimzettPostafiok",
        "cimzettCimId", "cimzettEmail", "cimzettTelefon", "dij",
        "sajatAzonosito", "gepreAlkalmassag",
        "tvMod", "tvSajatJelzes",
        "tvVonalkod", "tvVonalkodTipus",
        "hivIratszam", "hivIratFajta", "hivErtesito",
        "krid",
        "vamErtek", "exportEng", "valutanem", "aruTartalom",
        "vamAdatok", "documents"})
public class NyilvantartottTetelBelfold extends NyilvantartottTetel {

}
