/*
 * A thin data-access layer over GdprMapper: every method passes its arguments straight to the
 * injected mapper and returns the mapper's result unchanged. All row selection, date-window
 * filtering and counting therefore live in the mapper's statements, not here. The calls cover
 * several kinds of work: reading archived or to-be-archived rows, counting, deleting by id,
 * writing a caller-supplied UUID string over names, rewriting names over a period, and update or
 * deleteRemovable calls that share the word removable. The class holds no state besides the mapper
 * and declares no transaction, so grouping several of these calls into one unit of work is up to
 * the caller.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.model.GdprKuldemenyModel;
import hu.briletix.winpa.model.GdprMapper;
import hu.briletix.winpa.model.GdprModel;
import hu.briletix.winpa.service.businesslogic.gdpr.GdprLimitedSearchRequest;
import hu.briletix.winpa.service.businesslogic.gdpr.GdprSearchReq;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoGdprService {
	
	/**
	 * Injected by field; each public method makes exactly one call on it, except
	 * deleteRemovableVamaruDatas, which makes three.
	 */
	@Autowired
	private GdprMapper gdprMapper;
	
	public List<GdprModel> selectArchivedDataFromFranking(GdprSearchReq gdprSearchReq){
		return gdprMapper.selectArchivedDataFromFranking(gdprSearchReq);
	}
	
	public List<GdprModel> selectArchivedDataFromIktato(GdprSearchReq gdprSearchReq){
		return gdprMapper.selectArchivedDataFromIktato(gdprSearchReq);
	}
	
	public List<GdprKuldemenyModel> selectArchivedBulkDataFromFranking(GdprSearchReq gdprSearchReq){
		return gdprMapper.selectArchivedBulkDataFromFranking(gdprSearchReq);
	}

	public Integer selectCountIdFromIktato() {
		return gdprMapper.selectCountIdFromIktato();
	}

	public Integer deleteBulkFromFrankingBetweenDate(GdprSearchReq gdprSearchReq) {
		return gdprMapper.deleteBulkFromFrankingBetweenDate(gdprSearchReq);
	}

	public Integer deleteFromIktato() {
		return gdprMapper.deleteFromIktato();
	}
	
	public Integer deleteFromFrankingById(Integer frankingId) {
		return gdprMapper.deleteFromFrankingById(frankingId);
	}

	public Integer deleteFromEkiByIdFranking(Integer frankingId) {
		return gdprMapper.deleteFromEkiByIdFranking(frankingId);
	}
	
	public Integer deleteFromTertikByIdFranking(Integer idFranking) {
		return gdprMapper.deleteFromTertikByIdFranking(idFranking);
	}

	public Integer deleteFromIktatoById(Integer iktatoId) {
		return gdprMapper.deleteFromIktatoById(iktatoId);
	}

	public Integer deleteFromPartnerById(Integer partnerId) {
		return gdprMapper.deleteFromPartnerById(partnerId);
	}

	public Integer deleteFromIktatoByFrankingId(Integer frankingId) {
		return gdprMapper.deleteFromIktatoByFrankingId(frankingId);
	}


	public Integer selectOneFromIktatoBySaveDate(LocalDateTime saveDateStart,
			LocalDateTime saveDateEnd) {
		return gdprMapper.selectOneFromIktatoBySaveDate(saveDateStart, saveDateEnd);
	}

	/**
	 * Returns a list, while the NotBetween variants below return a single Integer for a partner
	 * and date window.
	 */
	public List<Integer> selectFrankingWherePartnerMoreThanOnce(Integer id,
			LocalDateTime startDate, LocalDateTime endDate) {
		return gdprMapper.selectFrankingWherePartnerMoreThanOnce(id, startDate, endDate);
	}

	public Integer selectFrankingWherePartnerMoreThanOnceNotBetweenDate(Integer partnerId,
			LocalDateTime minDate, LocalDateTime maxDate) {
		return gdprMapper.selectFrankingWherePartnerMoreThanOnceNotBetweenDate(partnerId, minDate, maxDate);
	}

	public Integer selectFromFrankingWherePartnerMoreThanOnceNotBetweenFrankingDateLimit(
			Integer partnerId, LocalDateTime minDatum, LocalDateTime maxDatum) {
		return gdprMapper
				.selectFromFrankingWherePartnerMoreThanOnceNotBetweenFrankingDateLimit(partnerId, minDatum, maxDatum);
	}

	public Integer updatePartnerSetDeadRemovable(Integer cimzettId) {
		return gdprMapper.updatePartnerSetDeadRemovable(cimzettId);
	}

	public Integer deleteRemovableItemsFromPartner() { return gdprMapper.deleteRemovableItemsFromPartner(); }

	/**
	 * The public name differs from the mapper method it calls, selectPartnerWhereDeadR, so search
	 * for that name when tracing the query.
	 */
	public List<Integer> selectPartnerWhereDeadRemovable(){ return gdprMapper.selectPartnerWhereDeadR(); }

	public Integer selectFromIktatoWherePartnerMoreThanOnceNotBetweenSaveDateLimit(
			Integer cimzettId, LocalDateTime minDate, LocalDateTime maxDate) {
		return gdprMapper.selectFromIktatoWherePartnerMoreThanOnceNotBetweenSaveDateLimit(cimzettId, minDate, maxDate);
	}
	
	/**
	 * The uuid is written exactly as the caller passes it; this class neither generates nor checks
	 * it, so the caller decides whether the same value is reused for the partner, tertik and eki
	 * rows.
	 */
	public Integer updatePartnerSetNameToUUID(String uuid, Integer partnerId) {
		return gdprMapper.updatePartnerSetNameToUUID(uuid, partnerId);
	}

	public Integer updateTertikSetAtvevoNevToUUID(String uuid, Integer frankingId) {
		return gdprMapper.updateTertikSetAtvevoNevToUUID(uuid, frankingId);
	}

	public Integer updateEkiSetCimzettNevToUUID(String uuid, Integer frankingId) {
		return gdprMapper.updateEkiSetCimzettNevToUUID(uuid, frankingId);
	}

	public Integer updatePartnersToRemovableByPeriod(GdprSearchReq gdprSearchReq) {
		return gdprMapper.updatePartnersToRemovableByPeriod(gdprSearchReq);
	}

	public List<GdprModel> selectDataToArchiveLimitedRows(
			GdprLimitedSearchRequest gdprLimitedRequest) {
		return gdprMapper.selectDataToArchiveLimitedRows(gdprLimitedRequest);
	}

	/**
	 * The whole id list goes to the mapper in one call, and the mapper's result, if any, is not
	 * returned.
	 */
	public void updateFrankingToRemovable(List<Integer> rIds) {
		gdprMapper.updateFrankingToRemovable(rIds);
	}

	public Integer deleteRemovableEkis() { return gdprMapper.deleteRemovableEkis(); }

	public Integer deleteRemovableTertiks() { return gdprMapper.deleteRemovableTertiks(); }

	public Integer deleteRemovableFrankings() { return gdprMapper.deleteRemovableFrankings(); }

	public Integer deleteRemovablePartners() { return gdprMapper.deleteRemovablePartners(); }

	/**
	 * Runs three deletes in a fixed order (dokumentum, then adat, then CN23) and returns only the
	 * count from the last one. The first two counts are dropped, and keep this order when changing
	 * it.
	 */
	public Integer deleteRemovableVamaruDatas() {
		gdprMapper.deleteRemovableVamDokumentum();
		gdprMapper.deleteRemovableVamAdat();
		return gdprMapper.deleteRemovableVamCN23();
	}

	public void updateFrankingByIdToRemovable(Integer id) { gdprMapper.updateFrankingByIdToRemovable(id); }

	public int selectCountOfArchiveRows(GdprLimitedSearchRequest gdprLimitedRequest) {
		return gdprMapper.selectCountOfArchiveRows(gdprLimitedRequest);
	}

	public Integer deleteRemovableTransferBookItems() {
		return gdprMapper.deleteRemovableTransferBookItems();
	}

	public Integer deleteRemovableTransferBooks() {
		return gdprMapper.deleteRemovableTransferBooks();
	}

	public Integer deleteRemovableFeladojegyzekek() {
		return gdprMapper.deleteRemovableFeladojegyzekek();
	}

	/**
	 * Period-based counterparts of the per-id UUID updates above; the request object carries the
	 * range to the mapper.
	 */
	public Integer updatePartnersAnonimizeNamesByPeriod(GdprSearchReq gdprSearchReq) {
		return gdprMapper.updatePartnersAnonimizeNamesByPeriod(gdprSearchReq);
	}

	public Integer updateTertikAnonimizeNamesByPeriod(GdprSearchReq gdprSearchReq) {
		return gdprMapper.updateTertikAnonimizeNamesByPeriod(gdprSearchReq);
	}

	public Integer updateEkiAnonimizeNamesByPeriod(GdprSearchReq gdprSearchReq) {
		return gdprMapper.updateEkiAnonimizeNamesByPeriod(gdprSearchReq);
	}
}
