/*
 * Fixes the order in which the item properties are serialized. Addresses are one-line, contact
 * data and a second address group follow, and customs value, currency, goods and document lists
 * come last.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
	"sorszam",
	"alapszolg",
	"azonosito",
	"orszagkod",
	"cimzettNev",
	"cimzettIrsz",
	"cimzettHely",
	"cimzettKozelebbiCim",
	"cimzettEmail",
	"cimzettTelefon",
	"cimzettNev2",
	"orszagkod2",
	"cimzettIrsz2",
	"cimzettHely2",
	"cimzettKozelebbiCim2",
	"suly",
	"kulonszolgok",
	"vakokIrasa",
	"meret",
	"dij",
	"potlapszam",
	"vamErtek",
	"exportEng",
	"valutanem",
	"aruTartalom",
	"vamAdatok",
	"documents"
})
public class KozonsegesAzonositottTetelKulfold extends KozonsegesAzonositottTetel {
}
