/*
 * Builds and saves the international parcel form of a franking record, with the customs
 * declaration part handed to VamaruNyilatkozatService. getDto starts from the declaration dto,
 * overlays the stored franking's fields and adds derived extras. updateDto applies one dto to a
 * batch of frankings and reports each id as succeeded or failed. delete clears both the
 * declaration and the parcel data, and generateRagszam fills the dto with a barcode image.
 */
package hu.briletix.winpa.service.businesslogic.forms.nemzetkozicsomag;

import hu.briletix.winpa.messages.OkFailListResponse;
import hu.briletix.winpa.model.FrankingModel;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.GetVamaruNyilatkozatDtoReq;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatDto;
import hu.briletix.winpa.service.businesslogic.forms.vamarunyilatkozat.VamaruNyilatkozatService;
import hu.briletix.winpa.service.businesslogic.licence.LicenceService;
import hu.briletix.winpa.service.businesslogic.ptm.PostalUtils;
import hu.briletix.winpa.service.businesslogic.ragszam.Format;
import hu.briletix.winpa.service.businesslogic.ragszam.GenerateRagszamBarcodeReq;
import hu.briletix.winpa.service.businesslogic.ragszam.GenerateRagszamBarcodeResp;
import hu.briletix.winpa.service.businesslogic.ragszam.RagszamService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoFrankingService;
import hu.briletix.winpa.service.list.GetListReq;
import hu.briletix.winpa.service.list.ListService;
import hu.briletix.winpa.service.list.RemoveListReq;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class NemzetkoziCsomagService {

    @Autowired
    LicenceService licenceService;
    @Autowired
    ModelMapper modelMapper;
    @Autowired
    VamaruNyilatkozatService vamaruNyilatkozatService;
    @Autowired
    RagszamService ragszamService;
    @Autowired
    DaoFrankingService daoFrankingService;
    @Autowired
    PostalUtils pu;
    @Autowired
    ListService listService;

    /** Maps only the dto's non-null fields onto the stored franking. */
    private final ModelMapper skipNullMapper = new ModelMapper();
    {
        // Runs in an instance initializer, so the flag is set once per service instance; using a
        // separate mapper leaves the injected modelMapper's configuration unchanged.
        skipNullMapper.getConfiguration().setSkipNullEnabled(true);
    }


    /**
     * Order matters: the franking is mapped after the declaration dto, so its matching fields win,
     * and the extras are set last so they override both. The send date is always the current time,
     * not a stored value.
     */
    public NemzetkoziCsomagDto getDto(GetNemzetkoziCsomagDtoReq request) throws Exception {

        // Vámárunyilatkozat DTO lekérése
        GetVamaruNyilatkozatDtoReq getVamaruNyilatkozatDtoReq = new GetVamaruNyilatkozatDtoReq();
        getVamaruNyilatkozatDtoReq.setIdFranking(request.getIdFranking());
        getVamaruNyilatkozatDtoReq.setLegacyRequest(request.getLegacyRequest());
        VamaruNyilatkozatDto vamaruNyilatkozatDto = vamaruNyilatkozatService.getDto(getVamaruNyilatkozatDtoReq);
        // DTO kibővítése a "törzsadatokkal"
        NemzetkoziCsomagDto dto = modelMapper.map(vamaruNyilatkozatDto, NemzetkoziCsomagDto.class);
        // Franking entitás lekérése
        FrankingModel f = daoFrankingService.findById(request.getIdFranking());
        // A CN23-hoz tartozó szállítási adatok mapelése a DTO-hoz
        modelMapper.map(f, dto);
        // Extrák
        dto.setElsobbsegi(pu.isElsobbsegi(f.getTipus(), f.getSzolg()));
        // Null amounts stay null rather than becoming 0; for example, an utanvetertek of 1500
        // becomes 1500.0f.
        dto.setUtanvetel(f.getUtanvetertek() != null ? f.getUtanvetertek().floatValue() : null);
        dto.setErteknyilvanitas(f.getErteknyilvanitas() != null ? f.getErteknyilvanitas().floatValue() : null);
        dto.setFeladasDatuma(new Date());

        return dto;
    }


    @Transactional
    public OkFailListResponse updateDto(UpdateNemzetkoziCsomagDtoReq request) throws Exception {
        OkFailListResponse response = new OkFailListResponse();

        // a lista azonosítója alapján lekérjük a lista elemeit
        if (! StringUtils.isBlank(request.getUuidList())) {
            ArrayList<Integer> idList = new ArrayList<>();
            // Ids in the stored list are strings. A non-numeric one throws NumberFormatException
            // here, before the list is removed.
            listService.getList(new GetListReq(request.getUuidList())).getList().forEach(id -> idList.add(Integer.valueOf(id)));
            // lista törlése
            listService.removeList(new RemoveListReq(request.getUuidList()));
            // Replaces any idFrankingList sent with the request.
            request.setIdFrankingList(idList);
        }

        // ha a frankingok listája null, akkor csak a DTO-ban szereplő franking id lesz módosítva
        if (request.getIdFrankingList() == null) {
            request.setIdFrankingList(new ArrayList<>());
            request.getIdFrankingList().add(request.getDto().getIdFranking());
        }

        response.setFailed(new ArrayList<>());
        response.setSucceeded(new ArrayList<>());
        // Every id starts as failed and moves to succeeded only after its update completes, so
        // failed lists exactly the ids not updated.
        response.getFailed().addAll(request.getIdFrankingList());

        // a listában szereplő idFranking alapján lekérdezzük a frankingokat
        List<FrankingModel> frankingList = daoFrankingService.selectByIds(request.getIdFrankingList());

        // ha valamelyik nem nemzetközi csomag, akkor hibát dobunk
        if (frankingList.stream().filter(i -> !pu.isNemzetkoziCsomag(i.getTipus())).count() > 0) {
            // This is thrown before any update, so one non-international franking stops the whole
            // batch. Ids with no stored franking are not in frankingList, so they pass this check
            // and fail later in the loop.
            throw new IllegalArgumentException("A módosítás csak nemzetközi csomagok esetén hajtható végre");
        }

        NemzetkoziCsomagDto dto = request.getDto();

        // a sikertelen elemeken megyünk végig; a sikeresen módosított elem átkerül a sikeresek közé
        for (int i = 0; i < response.getFailed().size();) {
            // The index only advances on failure, because a success removes the element at i and
            // shifts the next one into it. For example, with failed [5,7,9] and 7 failing: 5
            // moves, 7 fails so i becomes 1, then 9 moves, leaving failed [7] and succeeded [5,9].
            // The same dto is reused, with its idFranking rewritten for each id.
            dto.setIdFranking(response.getFailed().get(i));
            try {
                vamaruNyilatkozatService.updateCn23(dto, request.getLegacyRequest());
                // get() throws NoSuchElementException for an id that selectByIds did not return,
                // and the catch keeps that id among the failed.
                FrankingModel frankingModel = frankingList.stream().filter(f -> f.getId().equals(dto.getIdFranking())).findFirst().get();
                // These fields are cleared before mapping onto the entity, and null fields are not
                // mapped, so values derived for display (priority, declared value, cash on
                // delivery, type) are not written back; they stay null for later ids too.
                dto.setElsobbsegi(null);
                dto.setErteknyilvanitas(null);
                dto.setUtanvetel(null);
                dto.setTipus(null);
                skipNullMapper.map(dto, frankingModel);
                daoFrankingService.update(frankingModel);
                response.getSucceeded().add(response.getFailed().remove(i));
            } catch (Exception e) {
                // nem volt sikeres, a sikertelenek között marad
                i++;
                log.error(e.getMessage(), e);
                response.getErrors().add(e.getMessage());
            }
        }

        return response;
    }
    /**
     * Clears the customs declaration first, then loads the franking, clears its international
     * parcel data and saves it, all within one transaction.
     */
    @Transactional
    public void delete(NemzetkoziCsomagDto dto) throws DaoException {
        vamaruNyilatkozatService.delete(dto);
        FrankingModel franking = daoFrankingService.findById(dto.getIdFranking());
        franking.deleteNemzetkoziCsomagAdatok();
        daoFrankingService.update(franking);
    }
    /**
     * Fills the dto in place from its ragszam with the human-readable number and a Base64 PNG
     * barcode; the method returns nothing, so the caller reads both from the same dto.
     */
    public void generateRagszam(NemzetkoziCsomagDto dto) throws Exception {
        GenerateRagszamBarcodeReq request = new GenerateRagszamBarcodeReq(dto.getRagszam(), Format.PNG);
        GenerateRagszamBarcodeResp response = ragszamService.generateBarcode(request);
        dto.setHumanReadableRagszam(response.getRagszamHumanReadable());
        dto.setRagszamPngBase64(response.getImageBase64());
    }
}
