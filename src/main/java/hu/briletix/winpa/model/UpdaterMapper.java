package hu.briletix.winpa.model;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.cursor.Cursor;

/**
 * Adatbáziskarbantartáshoz szükséges DaO osztály
 */

@Mapper
public interface UpdaterMapper {

    /**
     *
     * @return Egy HashMapokból álló collection, amelynek elemei a nem törölt, de törölt országhoz kötött partnerekre vonatkoznak
     *         (partner ID, ország ID, országkód).
     */
    @Select("SELECT p.id AS PARTNER_ID, p.orszagkod AS ORSZAG_ID, o.code AS ORSZAG_KOD "
            + "FROM partner p JOIN orszagok o ON o.id = p.orszagkod "
            + "WHERE p.dead = 'F' AND o.dead = 'T'")
    Cursor<Map<String, Object>> getPartnerekWhereOrszagIsDead();

    /**
     *
     * @return Az éppen az adatbázisban aktív Magyarország (HUN) kódú ország rekordja.
     */
    @Select("SELECT * FROM orszagok WHERE code = 'HUN' AND dead = 'F'")
    OrszagokModel getHunLive();

    /**
     *
     * @return Egy lista, amelynek tartalmai a Magyarország (HUN) kódú, de nem aktív státuszú országok rekordjai.
     */
    @Select("SELECT * FROM orszagok WHERE code = 'HUN' AND dead <> 'F'")
    List<OrszagokModel> getHunDead();

    /**
     *
     * @param oldIds A régi Magyarország ország-ID-t tartalmazó lista String formája
     * @param newId Az új ország ID-ja
     * @return A sikeresen módosított rekordok darabszáma
     */
    @Update("UPDATE partner SET orszagkod = #{newId} "
            + "WHERE dead = 'F' AND orszagkod IN (${oldIds})")
    Integer updateHunPartner(String oldIds, Integer newId);

    /**
     *
     * @return A "batch" tábla nem törölt rekordjainak darabszáma
     */
    @Select("SELECT COUNT(id) FROM batch WHERE dead = 'F'")
    Integer recordCount();

    /**
     *
     * @return A "batch" tábla nem törölt rekordjai
     */
    @Select("SELECT * FROM batch WHERE dead = 'F'")
    Cursor<Map<String, Object>> getRecord();

    /**
     * Megadott ID értékű rekordok törlése a "batch" táblából
     * @param id A törlendő rekord ID-ja
     */
    @Delete("DELETE FROM batch WHERE id = ${id}")
    void deleteBatchRecord(Integer id);

    /**
     * A "batch" tábla összes rekordjának a törlése
     */
    @Delete("DELETE FROM batch")
    void deleteAllBatchRecords();

    /**
     * A 'franking' táblában azoknál a rekordoknál, amelyeknél a 'darabszám' adat nincs megadva, 1-re állítja az értéket.
     */
    @Update("UPDATE franking SET darabszam = 1 WHERE darabszam IS NULL")
    void updateFrankingDarabszamTo1();

    /**
     * Törli a grid elrendezés beállításait, hogy a megadott úgy jelenjen meg, ahogy definiálva van.
     *
     * @param gridName a rács neve, amelyet a beállítás kulcsa tartalmaz
     */
    @Update("<script><bind name=\"gridNamePattern\" value=\"'%' + gridName + '%'\"/>"
            + "DELETE FROM settings WHERE key_name LIKE #{gridNamePattern};</script>")
    void resetGridColumns(String gridName);

    /**
     * Az országok táblából kigyűjti az összes rekord ország ID-ját
     *
     * @return a kigyűjtött ID értékeket tartalmazó Integer elemű lista
     */
    @Select("SELECT id FROM orszagok")
    List<Integer> selectOrszagokIds();

    /**
     * Az importált, _TEV szolgáltatású, tv_mod nélküli élő franking rekordok tv_mod mezőjét beállítja.
     *
     * @param tvMod a beírandó érték, változtatás nélkül kerül az SQL-be
     */
    @Update("UPDATE franking SET tv_mod = ${tvMod} "
            + "WHERE dead = 'F' AND import_allapot = '1' AND s_szolg LIKE '%_TEV%' AND (tv_mod IS NULL OR tv_mod = '')")
    void updateFrankingImportTvMod(String tvMod);

    /**
     * A megadott irányú, még migrációs állapot nélküli iktatási rekordok száma
     *
     * @param iktatoIrany az iktatás iránya
     * @return a rekordok darabszáma
     */
    @Select("SELECT COUNT(id) FROM iktato i WHERE i.direction = #{direction} AND migration_state IS NULL")
    Integer getIktatoRecordCount(String iktatoIrany);

    /**
     * Visszaadja a bejövőnek bejegyzett migrálandó rekordokat
     */
    List<Map<String, Object>> getIktatoBejovoRecords(Integer limit);
    /**
     * Visszaadja a belsőnek bejegyzett migrálandó rekordokat
     */
    List<Map<String, Object>> getIktatoBelsoRecords(Integer limit);
    /**
     * Visszaadja a kimenőnek bejegyzett migrálandó rekordokat
     */
    List<Map<String, Object>> getIktatoKimenoRecords(Integer limit);

    /**
     * Beállítja az iktatási rekord migrációs állapotát
     * @param state A migrációs állapot
     * @param id Az iktatási rekord id-ja
     */
    @Update("UPDATE iktato SET migration_state = #{state} WHERE id = #{id}")
    void setMigrationState(Integer state, Integer id);

    /**
     * Ahol a franking rekord id_user mezője üres, a userid értékével tölti ki
     */
    @Update("UPDATE franking SET id_user = userid WHERE id_user IS NULL")
    void updateUserIds();

    /**
     * Az irány nélküli franking rekordok ikt_direction mezőjét 2-re állítja
     */
    @Update("UPDATE franking SET ikt_direction = 2 WHERE ikt_direction IS NULL")
    void updateIktIranyAfterMigration();

    /**
     * @return változások száma
     */
    Integer updateFrankingdateAfterMigration();

    /**
     * Unannotated methods from here on need statements in MyBatis XML under this interface's
     * namespace, or binding fails at call time.
     */
    void copyFrankingRagszamBeforeMigration();

    /**
     * The copy above is listed first so the ragszam value is kept before this update changes it.
     */
    void updateFrankingRagszamBeforeMigration();

    /**
     * Paired with the pre-migration copy; this run after migration reads what that step stored.
     */
    void copyFrankingRagszamAfterMigration();

    /**
     * Like the other AfterMigration methods, meant to run once migration has finished.
     */
    void updateFrankingEpostFeladoErtcimAfterMigration();

    /**
     * Also has no annotation, so its SQL must be defined in XML.
     */
    void updateTavoliKliensekKimenoLevelei();

    /**
     * Partner rows may point at countries whose ISO code changes during migration, so this runs
     * after it.
     */
    void updatePartnerOrszagIsoKodAfterMigration();
}
