/*
 * Subclass of KozonsegesTetel that only sets a Jackson property order, which differs from
 * KozonsegesTetelBelfold's.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Puts viszonylat and orszagkod right after alapszolg and omits gepreAlkalmassag, so Jackson
 * places that property after these if it exists.
 */
@JsonPropertyOrder({
    "sorszam",
    "alapszolg",
    "viszonylat",
    "orszagkod",
    "suly",
    "darab",
    "kulonszolgok",
    "vakokIrasa",
    "meret",
    "dij",
    "potlapszam",
})
public class KozonsegesTetelKulfold extends KozonsegesTetel {}
