/*
 * MyBatis mapper for the GDPR clean-up data, where each method runs the mapped statement of the
 * same name. The methods fall into three groups: selects that fetch archive rows and counts,
 * updates that mark rows as removable or overwrite names with a UUID string, and deletes that
 * remove rows by id or remove all marked rows. Where an update or delete returns Integer, MyBatis
 * fills it with the number of affected rows. The interface does not fix the order of calls, so
 * callers must run marking updates before the matching deleteRemovable methods.
 */
package hu.briletix.winpa.model;

import hu.briletix.winpa.service.businesslogic.gdpr.GdprLimitedSearchRequest;
import hu.briletix.winpa.service.businesslogic.gdpr.GdprSearchReq;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GdprMapper {

    List<GdprModel> selectArchivedDataFromFranking(GdprSearchReq searchReq);

    List<GdprModel> selectArchivedDataFromIktato(GdprSearchReq searchReq);

    List<GdprKuldemenyModel> selectArchivedBulkDataFromFranking(GdprSearchReq searchReq);

    Integer selectCountIdFromIktato();

    Integer deleteBulkFromFrankingBetweenDate(GdprSearchReq searchReq);

    Integer deleteFromIktato();

    Integer deleteFromFrankingById(Integer id);

    Integer deleteFromEkiByIdFranking(Integer frankingId);

    Integer deleteFromTertikByIdFranking(Integer frankingId);

    Integer deleteFromIktatoById(Integer id);

    Integer deleteFromPartnerById(Integer id);

    Integer deleteFromIktatoByFrankingId(Integer frankingId);

    Integer selectOneFromIktatoBySaveDate(LocalDateTime from, LocalDateTime to);

    List<Integer> selectFrankingWherePartnerMoreThanOnce(Integer partnerId, LocalDateTime from, LocalDateTime epoch);

    Integer selectFrankingWherePartnerMoreThanOnceNotBetweenDate(Integer partnerId, LocalDateTime from, LocalDateTime epoch);

    Integer selectFromFrankingWherePartnerMoreThanOnceNotBetweenFrankingDateLimit(Integer partnerId, LocalDateTime from, LocalDateTime epoch);

    Integer updatePartnerSetDeadRemovable(Integer partnerId);

    Integer deleteRemovableItemsFromPartner();

    List<Integer> selectPartnerWhereDeadR();

    Integer selectFromIktatoWherePartnerMoreThanOnceNotBetweenSaveDateLimit(Integer partnerId, LocalDateTime from, LocalDateTime epoch);

    Integer updatePartnerSetNameToUUID(String uuid, Integer id);

    Integer updateTertikSetAtvevoNevToUUID(String uuid, Integer id);

    Integer updateEkiSetCimzettNevToUUID(String uuid, Integer id);

    Integer updatePartnersToRemovableByPeriod(GdprSearchReq frame);

    List<GdprModel> selectDataToArchiveLimitedRows(GdprLimitedSearchRequest request);

    /**
     * MyBatis exposes a single List argument to the statement under the names list and collection,
     * so the statement can loop over the franking ids.
     */
    Integer updateFrankingToRemovable(List<Integer> frankings);

    Integer deleteRemovableEkis();

    Integer deleteRemovableTertiks();

    Integer deleteRemovableFrankings();

    Integer deleteRemovablePartners();

    /**
     * Returns void, so the number of deleted rows is not reported, unlike the Integer-returning
     * deletes.
     */
    void deleteRemovableVamDokumentum();

    void deleteRemovableVamAdat();

    Integer deleteRemovableVamCN23();

    void updateFrankingByIdToRemovable(Integer idFranking);

    /**
     * The return type is primitive int, so MyBatis throws a BindingException if the statement
     * yields null.
     */
    int selectCountOfArchiveRows(GdprLimitedSearchRequest request);

    Integer deleteRemovableTransferBookItems();

    Integer deleteRemovableTransferBooks();

    Integer deleteRemovableFeladojegyzekek();

    Integer updatePartnersAnonimizeNamesByPeriod(GdprSearchReq frame);

    Integer updateTertikAnonimizeNamesByPeriod(GdprSearchReq frame);

    Integer updateEkiAnonimizeNamesByPeriod(GdprSearchReq frame);

}
