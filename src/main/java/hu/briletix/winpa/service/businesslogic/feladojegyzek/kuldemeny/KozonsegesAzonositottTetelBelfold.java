/*
 * Fixes the order in which the inherited item properties are serialized. The recipient address is
 * written as separate street, house number, building, floor and door parts, and no customs fields
 * are listed.
 */
package hu.briletix.winpa.service.businesslogic.feladojegyzek.kuldemeny;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonPropertyOrder({
	"sorszam",
	"alapszolg",
	"azonosito",
	"cimzettNev",
	"cimzettIrsz",
	"cimzettHely",
	"cimzettKozelebbiCim",
	"cimzettKozteruletNev",
	"cimzettKozteruletJelleg",
	"cimzettHazszam",
	"cimzettEpulet",
	"cimzettLepcsohaz",
	"cimzettEmelet",
	"cimzettAjto",
	"cimzettPostafiok",
	"cimzettCimId",
	"suly",
	"kulonszolgok",
	"vakokIrasa",
	"meret",
	"dij",
	"gepreAlkalmassag"
})
public class KozonsegesAzonositottTetelBelfold extends KozonsegesAzonositottTetel {
}
