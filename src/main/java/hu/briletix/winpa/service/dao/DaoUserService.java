/*
 * Stores and checks user records on top of the generic CRUD service, using the user mapper both
 * through the base class and directly for name lookups, authority rows and test-user deletion.
 * Insert and update first look the username up to reject clashes, hash the password when needed,
 * call the base write, then remove and reinsert the model's authority rows. Both writes are
 * transactional, so the user row and its authority rows are written in one transaction.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.UserSearchReq;
import hu.briletix.winpa.model.UserMapper;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.auth.Role;

import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DaoUserService extends CrudService<UserModel, UserSearchReq> {

    /**
     * Messages carried by the DaoException thrown from insert and update: USED_USERNAME when the
     * name clashes, USER_NOT_FOUND when update finds no record with that name.
     */
    private static final String USED_USERNAME = "A belépési név már foglalt, válasszon másikat!";
    private static final String USER_NOT_FOUND = "A megadott belépési névvel nem található felhasználó.";

    /**
     * Kept beside the base class's copy so the user-specific mapper methods can be called without
     * a cast.
     */
    UserMapper mapper;

    public DaoUserService(UserMapper mapper) {
        super(mapper);
        this.mapper = mapper;
    }

    /**
     * Replaces the model's password in place with its encoded form; an empty password is left
     * unchanged.
     */
    private void encodeUserPassword(final UserModel model) {
        if (!model.isPasswordEmpty()) {
            model.setPassword(model.encodePassword(model.getPassword()));
        }
    }

    /**
     * Passes false as the mapper flag, unlike findByNameInAllRecords; insert uses this variant for
     * its clash check.
     */
    public UserModel findByName(String username) {
        return mapper.findByName(username, false);
    }

    public UserModel findByNameInAllRecords(String username) {
        return mapper.findByName(username, true);
    }

    @Override
    public UserModel findById(Integer id) {
        return mapper.findById(id);
    }

    /**
     * Builds a live, admin-flagged user with id -1, a fixed display name and only ROLE_ADMIN,
     * inserts it and then its authority rows. No password is set.
     */
    @Transactional
    public UserModel createTechnicalUser(String name) {
        UserModel userModel = new UserModel();
        userModel.setAdmin("T");
        userModel.setDead(State.LIVE.getState());
        userModel.setIdUser(-1);
        userModel.setUsername(name);
        userModel.setName1("Technical User");
        userModel.setRoles(new HashSet<>(Collections.singleton(Role.ROLE_ADMIN)));
        mapper.insert(userModel);
        // Runs after mapper.insert so the authority rows follow the stored user row.
        mapper.insertUnsetAuthorities(userModel);
        return userModel;
    }

    @Override
    @Transactional
    public Integer insert(UserModel model) throws DaoException {
        // A name that already exists makes the insert fail before anything is written.
        UserModel userModel = findByName(model.getUsername());
        if (userModel != null) {
            throw new DaoException(DaoUserService.USED_USERNAME);
        } else {
            // Encoding happens before the base insert so the stored value is the encoded one.
            encodeUserPassword(model);
            final Integer result = super.insert(model);
            // Removing first and then inserting replaces the whole authority set, so repeated
            // saves do not add duplicate rows.
            mapper.removeUnsetAuthorities(model);
            mapper.insertUnsetAuthorities(model);
            return result;
        }
    }

    @Override
    @Transactional
    public UserModel update(UserModel model) throws DaoException {
        // The record must already exist under this username with the same id; a different id means
        // a clash, and no record means not found, so an update cannot move a user to a username
        // that is not yet stored.
        UserModel userModel = findByNameInAllRecords(model.getUsername());
        if (userModel != null && !userModel.getId().equals(model.getId())) {
            throw new DaoException(DaoUserService.USED_USERNAME);
        } else if (userModel == null) {
            throw new DaoException(DaoUserService.USER_NOT_FOUND);
        } else {
            // A blank password is passed on as given and not encoded.
            if (!StringUtils.isBlank(model.getPassword())) {
                try {
                    // Values of up to 40 characters are treated as new plain text and encoded.
                    if (model.getPassword().length() <= 40) {
                        encodeUserPassword(model);
                    } else {
                        // A longer value that decodes as Base64 and equals the stored password is
                        // the stored value sent back, so it is kept as is; if it differs, it is
                        // encoded. For example, a 60-character value identical to the stored one
                        // is written unchanged.
                        Base64.getDecoder().decode(model.getPassword());
                        if (!model.getPassword().equals(userModel.getPassword())) {
                            encodeUserPassword(model);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the decode fails, for example on a long value containing '!',
                    // which is then encoded like plain text.
                    encodeUserPassword(model);
                }
            }
            userModel = super.update(model);
            // Same remove-then-insert order as in insert, replacing the authority set after the
            // user row is updated.
            mapper.removeUnsetAuthorities(model);
            mapper.insertUnsetAuthorities(model);
            return userModel;
        }
    }

    public void deleteTestUser(UserModel model) {
        mapper.deleteTestUser(model);
    }

    @Override
    public Integer insert(DaoInsertUpdateReq<UserModel> request) throws DaoException {
        return super.insert(request);
    }

    @Override
    public UserModel update(DaoInsertUpdateReq<UserModel> request) throws DaoException {
        return super.update(request);
    }
}
