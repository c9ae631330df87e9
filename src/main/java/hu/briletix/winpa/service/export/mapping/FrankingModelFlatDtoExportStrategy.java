/*
 * Export strategy for FrankingModelFlatDto that, beyond the annotation formats, fills derived text
 * columns: TeljesTipus, TeljesCim, Tertiveveny, Koltseghely, Szolgaltatasok and RagszamFormatted.
 * Its services come from the Spring context in the no-arg constructor, which ExportService calls
 * reflectively, so the context must be running before an instance is made.
 */
package hu.briletix.winpa.service.export.mapping;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.model.FrankingModelFlatDto;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ptm.PtmService;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamException;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoException;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

public class FrankingModelFlatDtoExportStrategy extends BaseExportStrategy<FrankingModelFlatDto> {

    private final PtmService ptmService;

    private final PostalUtils pu;

    private final RagszamService ragszamService;

    public FrankingModelFlatDtoExportStrategy() {
        super(FrankingModelFlatDto.class);
        this.ptmService = SpringContext.getApplicationContext().getBean(PtmService.class);
        this.pu = SpringContext.getApplicationContext().getBean(PostalUtils.class);
        this.ragszamService = SpringContext.getApplicationContext().getBean(RagszamService.class);
    }

    @Override
    public void applyFormats(FrankingModelFlatDto dto) {
        // Copied before super.applyFormats so that formatted columns reading frankingtime see the
        // date value.
        dto.setFrankingtime(dto.getFrankingdate());
        super.applyFormats(dto);
        dto.setTeljesTipus(ptmService.convertTipusHely(dto.getTipus(), dto.getHely(), dto.getIdPortfolio()));
        // Default country name; it is replaced only when both the postcode and the ISO code are
        // present and the lookup succeeds, and any lookup failure keeps the default.
        String orszag = "Magyarország";
        try {
            orszag = StringUtils.isNotBlank(dto.getPartnerIrsz()) && StringUtils.isNotBlank(dto.getPartnerOrszagIsoKod())
                    ? ptmService.getOrszagByIsoKod(dto.getIdPortfolio(), dto.getPartnerOrszagIsoKod()).getNevHu()
                    : "Magyarország";
        } catch (Exception e) {
            // mute exception
        }
        // Joins the non-blank trimmed parts with fixed separators, then trims and appends the
        // country only when a postcode exists. Postcode "1011", town "Budapest", name "Fő", type
        // "utca" and number "1" give "1011 Budapest, Fő utca 1. / Magyarország". Floor and door
        // get their suffix only when they match the digit patterns; otherwise they are appended
        // with no trailing space.
        dto.setTeljesCim(""
                .concat(StringUtils.isNotBlank(dto.getPartnerIrsz()) ? dto.getPartnerIrsz().trim().concat(" ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerTelepules()) ? dto.getPartnerTelepules().trim().concat(", ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerKozelebbiCim()) ? dto.getPartnerKozelebbiCim().trim().concat(" ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerKozteruletJelleg()) ? dto.getPartnerKozteruletJelleg().trim().concat(" ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerHazszam()) ? (dto.getPartnerHazszam().trim().endsWith(".") ? dto.getPartnerHazszam().trim() : dto.getPartnerHazszam().trim().concat(".")).concat(" ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerEpulet()) ? dto.getPartnerEpulet().trim().concat(" ép. ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerLepcsohaz()) ? dto.getPartnerLepcsohaz().trim().concat(" lh. ") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerEmelet()) ? dto.getPartnerEmelet().trim().concat(dto.getPartnerEmelet().trim().matches("^[0-9.xXiIVv]*$") ? " em. " : "") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerAjto()) ? dto.getPartnerAjto().trim().concat(dto.getPartnerAjto().trim().matches("^[\\d.]*$") ? " aj. " : "") : "")
                .concat(StringUtils.isNotBlank(dto.getPartnerPostafiok()) ? "pf: ".concat(dto.getPartnerPostafiok().trim()) : "")
                .trim()
                .concat(StringUtils.isNotBlank(dto.getPartnerIrsz()) ? " / ".concat(orszag) : "")
        );
        // Empty unless the service is tertis. For official documents it gives "TV:" followed by
        // nine fields, each followed by " | ", or "-" with no separator when null, then the
        // converted tvMod. Dates are written as yyyy-mm-dd, so only tvSajatJelzes "A1" gives
        // "TV:A1 | --------" plus the mode. Other documents get tvSajatJelzes or "-", plus " |
        // mode" only when belfoldi.
        dto.setTertiveveny(pu.isTertis(dto.getSzolg())
                ? "TV:".concat(pu.isHivatalosIrat(dto.getTipus())
                ? (dto.getTvSajatJelzes() != null ? dto.getTvSajatJelzes().concat(" | ") : "-")
                .concat(dto.getTvHivIratszam() != null ? dto.getTvHivIratszam().concat(" | ") : "-")
                .concat(dto.getTvHivIratFajta() != null ? dto.getTvHivIratFajta().concat(" | ") : "-")
                .concat(dto.getTvHivIratErtesito() != null ? dto.getTvHivIratErtesito().concat(" | ") : "-")
                .concat(dto.getTertikDatumVissza() != null ? String.format("%tY-%<tm-%<td", dto.getTertikDatumVissza()).concat(" | ") : "-")
                .concat(dto.getTertikDatumAtvet() != null ? String.format("%tY-%<tm-%<td", dto.getTertikDatumAtvet()).concat(" | ") : "-")
                .concat(dto.getTertikAtvevoNev() != null ? dto.getTertikAtvevoNev().concat(" | ") : "-")
                .concat(dto.getTertikKezbesitve$() != null ? dto.getTertikKezbesitve$().concat(" | ") : "-")
                .concat(dto.getTertikVisszakuldesOka$() != null ? dto.getTertikVisszakuldesOka$().concat(" | ") : "-")
                .concat(ptmService.convertTvMod(dto.getTvMod()))
                : (dto.getTvSajatJelzes() != null ? dto.getTvSajatJelzes() : "-")
                .concat(pu.isBelfoldi(dto.getHely()) ? " | ".concat(ptmService.convertTvMod(dto.getTvMod())) : "")
        ) : "") ;
        // Formed as "<division name> / <depart name>".
        dto.setKoltseghely(dto.getDivisionName$().concat(" / ").concat(dto.getDepartNev()));
        dto.setSzolgaltatasok(ptmService.convertSzolgIdsToXMLRovidNev(dto.getSzolg()));
        try {
            // When parsing or the ragszam service fails, the raw ragszam is exported instead.
            dto.setRagszamFormatted(ragszamService.createRagszam(dto.getRagszam()).getFormattedString());
        } catch (ParseException | RagszamException | DaoException e) {
            dto.setRagszamFormatted(dto.getRagszam());
        }

    }
}
