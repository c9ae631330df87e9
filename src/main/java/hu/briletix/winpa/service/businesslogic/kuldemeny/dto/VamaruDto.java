/*
 * Groups one CN23 DTO with two DTO lists; Lombok @Data supplies accessors and value equality.
 */
package hu.briletix.winpa.service.businesslogic.kuldemeny.dto;

import java.util.List;

import lombok.Data;

@Data
public class VamaruDto {
    private VamaruCn23ModelDto cn23Adatok;
    private List<VamaruVamadatModelDto> vamAdatok;
    private List<VamaruDokumentumModelDto> dokumentumok;
}
