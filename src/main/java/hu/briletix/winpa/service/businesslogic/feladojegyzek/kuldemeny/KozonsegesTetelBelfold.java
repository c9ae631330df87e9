/*
 * Subclass of KozonsegesTetel that only fixes the order in which Jackson writes its properties.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Jackson writes the listed properties first in this order, then any unlisted ones.
 */
@JsonPropertyOrder({
    "sorszam",
    "alapszolg",
    "suly",
    "darab",
    "kulonszolgok",
    "vakokIrasa",
    "meret",
    "dij",
    "potlapszam",
    "gepreAlkalmassag"
})
public class KozonsegesTetelBelfold extends KozonsegesTetel {}
