/*
 * Data access for feladójegyzék lists, adding checks and cascades around CrudService. insert
 * requires a portfolio id and a non-blank name before the base insert. update forbids changing the
 * type once franking rows belong to the list. Both delete paths also remove the list's franking
 * rows.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.FeladojegyzekSearchReq;
import hu.briletix.winpa.messages.dao.FrankingSearchReq;
import hu.briletix.winpa.model.FeladojegyzekekMapper;
import hu.briletix.winpa.model.FeladojegyzekekModel;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DaoFeladojegyzekekService extends CrudService<FeladojegyzekekModel, FeladojegyzekSearchReq> {

    FeladojegyzekekMapper mapper;

    public DaoFeladojegyzekekService(FeladojegyzekekMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    @Override
    public Integer insert(FeladojegyzekekModel model) throws DaoException {
        if (model.getIdPortfolio() == null) {
            throw new DaoException("Érvénytelen portfólió (" + model.getIdPortfolio() + ")");
        }
        // isBlank rejects null, empty and whitespace-only names.
        if (StringUtils.isBlank(model.getJegyzekNev())) {
            throw new DaoException("A jegyzék neve nem lehet üres");

        }
        // super.insert then applies the primary key rules, bean validation and stamping.
        return super.insert(model);
    }

    /**
     * A jegyzék típusa nem módosítható, ha már van hozzá rendelve küldemény.
     *
     * @param model
     */
    @Override
    public FeladojegyzekekModel update(FeladojegyzekekModel model) throws DaoException {
        FrankingSearchReq frankingSearchReq = new FrankingSearchReq();
        frankingSearchReq.setIdFeladojegyzek(model.getId());
        FeladojegyzekekModel oldModel = mapper.findById(model.getId());

        // The type may change only while the list has no franking rows; e.g. changing it with 2
        // rows throws, and with 0 rows it passes.
        if (!model.getTipus().equals(oldModel.getTipus()) && mapper.countFrankingIdsForJegyzek(model.getId()) > 0) {
            throw new DaoException("A jegyzék típusa nem módosítható, ha már van benne küldemény.");
        }

        if (StringUtils.isBlank(model.getJegyzekNev())) {
            throw new DaoException("A jegyzék neve nem lehet üres.");
        }

        return super.update(model);
    }

    /**
     * Meg kell szüntetni a hozzátartozó küldemény rekordot is
     *
     * @param id a törlendő jegyzék lista primary kulcsa
     *
     */
    @Override
    public void deleteById(Integer id) throws DaoException {
        // The base delete runs first, so a missing id throws before any franking rows are removed.
        super.deleteById(id);
        mapper.deleteFrankingByJegyzekId(id);
    }

    /**
     * Meg kell szüntetni a hozzátartozó küldemény rekordokat is
     *
     * @param request az Id-kat tartalmazó lista
     * @return a törlendő Id-k száma
     */
    @Override
    public Integer deleteAll(DaoDeleteAllReq<FeladojegyzekekModel> request) {
        // Skips the base loop and deletes each list together with its franking rows. Returns the
        // id count regardless of how many rows existed.
        for (Integer id : request.getIdList()) {
            mapper.deleteById(id);
            mapper.deleteFrankingByJegyzekId(id);
        }
        return request.getIdList().size();
    }
}
