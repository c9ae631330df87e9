/*
 * Data access for EkiModel rows. search and searchCount apply the privileges ACL filter, and extra
 * mapper queries serve export, refactoring selection, a full wipe and lookup by hash.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.EkiSearchReq;
import hu.briletix.winpa.model.EkiMapper;
import hu.briletix.winpa.model.EkiModel;
import hu.briletix.winpa.security.acl.privilege.PrivilegesService;
import hu.briletix.winpa.service.businesslogic.importer.eki.EkiExportReq;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DaoEkiService extends CrudService<EkiModel, EkiSearchReq> {
    /**
     * Field-injected, unlike the mapper, which comes through the constructor.
     */
    @Autowired
    PrivilegesService privilegesService;

    EkiMapper mapper;

    public DaoEkiService(EkiMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    public List<EkiModel> selectEkiForExport(EkiExportReq request) {
        return mapper.selectForExport(request);
    }

    public void setEkiExportedStamp(Integer id) {
        mapper.setExportedStamp(id);
    }

    public List<EkiModel> selectForRefactoring() {
        return mapper.selectForRefactoring();
    }

    /**
     * Overload with no request: unlike the inherited deleteAll, it takes no id list and calls the
     * mapper's deleteAll.
     */
    public void deleteAll() {
        mapper.deleteAll();
    }

    public EkiModel getEkiByHash(String hash) {
        EkiSearchReq ekiSearchReq = new EkiSearchReq();
        ekiSearchReq.setHash(hash);
        // Calls the mapper directly, so unlike search it sets no ACL filter or database version on
        // the request. Returns the first match, or null.
        List<EkiModel> ekiList = mapper.search(ekiSearchReq);

        if (ekiList.isEmpty()) {
            return null;
        } else {
            return ekiList.get(0);
        }
    }

    @Override
    public List<EkiModel> search(EkiSearchReq request) {
        privilegesService.setAclFilterOn(request);
        return super.search(request);
    }

    @Override
    public Integer searchCount(EkiSearchReq request) {
        privilegesService.setAclFilterOn(request);
        return super.searchCount(request);
    }
}
