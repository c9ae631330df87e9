/*
 * Concrete subclass that only fixes Jackson's property order, with orszagkod after alapszolg and a
 * second address block from cimzettNev2 to cimzettKozelebbiCim2 before dij; the tv and hiv
 * properties are not listed, so they come after the listed ones.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({"sorszam", "azonosito",
        "alapszolg", "orszagkod", "suly", "kulonszolgok", "vakokIrasa", "meret",
        "cimzettNev", "cimzettIrsz", "cimzettHely", "cimzettKozelebbiCim","cimzettEmail","cimzettTelefon",
        "cimzettNev2", "orszagkod2", "cimzettIrsz2", "cimzettHely2","cimzettKozelebbiCim2",
        "dij",
        "potlapszam", "sajatAzonosito",
        "vamErtek","exportEng","valutanem", "aruTartalom","vamAdatok",
        "documents"})
public class NyilvantartottTetelKulfold extends NyilvantartottTetel {

}
