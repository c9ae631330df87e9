/*
 * Generic base for table DAOs: each subclass passes in a mapper, and this class wraps the mapper
 * calls with rules. insert and update run the Jakarta Validator taken from the Spring context,
 * stamp the time and default the user id from the security service. insert also enforces who
 * supplies the primary key and marks the row live. search adds the configured database version to
 * the request. The class-level @Transactional also rolls back on the checked DaoException.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.config.SpringContext;
import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.SearchRequest;
import hu.briletix.winpa.messages.dao.UpdateStateReq;
import hu.briletix.winpa.model.CrudMapper;
import hu.briletix.winpa.model.Model;
import hu.briletix.winpa.security.SecurityService;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ValidationException;
import jakarta.validation.Validator;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * Alapértelmezett CrudService osztály.
 *
 * @param <T>
 *              a tábla egy sorát tartalmazó pojo osztály
 * @param <K>
 *              a kereséshez használt *SearchReq osztály
 */
@Transactional(rollbackFor = DaoException.class)
public class CrudService<T extends Model, K extends SearchRequest> {

    /**
     * Protected so subclasses can cast it to their concrete mapper type for extra queries.
     */
    protected CrudMapper<T, K> mapper;

    /**
     * Looks the security bean up by name on every call through the static SpringContext, so an
     * application context must already be started.
     */
    private Integer getCurrentUserId() throws BeansException, DaoException {
        return SpringContext
            .getApplicationContext()
            .getBean("securityService", SecurityService.class)
            .getCurrentUserId();
    }

    public CrudService(CrudMapper<T, K> mapper) {
        this.mapper = mapper;
    }

    private void validate(Object model) {
        ApplicationContext context = SpringContext.getApplicationContext();
        Validator validator = context.getBean(Validator.class);

        // validate the object
        Set<ConstraintViolation<Object>> constraints = validator.validate(model);

        if (!constraints.isEmpty()) {
            throw new ValidationException(constraints.toString());
        }
    }

    /**
     * Felvisz egy új rekordot a táblába
     *
     * @param model
     *              a pojo, amit felvisz az adatbázisba
     * @return a pojo id értékét adja vissza. ha az indexelt mező id, akkor hasznos lehet, de persze visszadja egyébként is
     * @throws DaoException
     *                      több okból kerülhet ide. pl a main pkey id null
     */
    public Integer insert(T model) throws DaoException {
        // Key rule: models with user-generated ids must arrive with an id, and all others must
        // arrive without one; e.g. id 5 on a database-generated model is rejected.
        if (model.isIdUserGenerated()) {
            if (model.getId() == null) {
                throw new DaoException("Primary key (id) must be provided, but now it is null.");
            }
        } else if (model.getId() != null) {
            throw new DaoException("Primary key (id) must be null.");
        }

        // main validation is done here
        validate(model);

        // Every insert stamps the current time and sets dead to "F" (State.LIVE), overwriting
        // whatever values the caller set.
        model.setStamp(new Date());
        model.setDead(State.LIVE.getState());

        // The owner is defaulted only for models that have the field, and it stays null when no
        // current user id is available.
        if (model.hasIdUserField() && model.getIdUser() == null) {
            Integer currentUserId = getCurrentUserId();
            if (currentUserId != null) {
                model.setIdUser(currentUserId);
            }
        }

        mapper.insert(model);
        // Returns the id the model holds after mapper.insert; for generated keys this depends on
        // the mapper writing the key back into the model.
        return model.getId();
    }

    public T update(T model) throws DaoException {
        // validate the object
        validate(model);

        Integer currentUserId = getCurrentUserId();

        model.setStamp(new Date());

        if (model.getIdUser() == null) {
            model.setIdUser(currentUserId);
        }

        // Zero affected rows means the id does not exist, e.g. "No record (BookModel) with id: 5".
        if (mapper.update(model) == 0) {
            throw new DaoException(String.format("No record (%s) with id: %d", model.getClass().getSimpleName(), model.getId()));
        }

        return model;
    }

    public void deleteById(Integer id) throws DaoException {
        if (mapper.deleteById(id) == 0) {
            throw new DaoException(String.format("No record with id: %d", id));
        }
    }

    public List<T> search(K request) {
        // Defaults to an empty string when app.database.version is not set. searchCount does not
        // set this parameter.
        String databaseVersion = SpringContext.getApplicationContext().getEnvironment().getProperty("app.database.version", "");
        request.getParams().setDatabaseVersion(databaseVersion);

        return mapper.search(request);
    }

    public Integer searchCount(K request) {
        return mapper.searchCount(request);
    }

    public T findById(Integer id) throws DaoException {
        return mapper.findById(id);
    }

    public enum State {
        LIVE("F"),
        MODIFIED("M"),
        DELETED("D");

        private String state;

        private State(String state) {
            this.state = state;
        }

        public String getState() {
            return state;
        }
    }

    private void checkRequest(DaoInsertUpdateReq<T> request) throws DaoException {
        if (request.getModel() == null) {
            throw new DaoException(("A 'model' mező nem lehet üres (null)!"));
        }
    }

    public Integer insert(DaoInsertUpdateReq<T> request) throws DaoException {
        checkRequest(request);
        return insert(request.getModel());
    }

    public T update(DaoInsertUpdateReq<T> request) throws DaoException {
        checkRequest(request);
        update(request.getModel());
        return request.getModel();
    }

    /**
     * Chooses by id alone: a null id inserts and anything else updates, so a model with a
     * user-generated id always goes to update.
     */
    public void save(T model) throws DaoException {
        if (model.getId() == null) {
            insert(model);
        } else {
            update(model);
        }
    }

    public void save(DaoInsertUpdateReq<T> request) throws DaoException {
        save(request.getModel());
    }

    /**
     * Deletes one id at a time and returns the list size, not the number of rows removed; ids [3,
     * 4, 99] give 3 even if 99 does not exist.
     */
    public Integer deleteAll(DaoDeleteAllReq<T> request) {
        for (Integer id : request.getIdList()) {
            mapper.deleteById(id);
        }
        return request.getIdList().size();
    }

    /**
     * A rekord state-jét 'M'-re állítja
     *
     * @param model
     *              a pojo, aminek az állapotát módosítani kell 'M'-re
     */
    public Integer updateStateModified(T model) {
        // Sets the state column to "M" for the model's id and returns the mapper's result.
        return mapper.updateState(
            new UpdateStateReq(model.getId(), State.MODIFIED.getState()));
    }

}
