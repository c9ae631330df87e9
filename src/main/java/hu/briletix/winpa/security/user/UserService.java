/*
 * Wraps DaoUserService for user reads and writes, adding role checks, an auth-mode guard and audit
 * logging with the current user's name from SecurityService. The read methods null the password on
 * every returned model before it leaves the service. When app.auth.mode is "ad", the request-based
 * insert and update and both delete methods refuse to run by throwing DisabledException; the
 * default mode is dao.
 */
package hu.briletix.winpa.security.user;

import hu.briletix.winpa.messages.dao.DaoDeleteAllReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.UserSearchReq;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoUserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.DisabledException;
import org.springframework.stereotype.Service;

@Service
public class UserService {

	private static final Logger log = LoggerFactory.getLogger(UserService.class);

	private static final String FORBIDDEN_MSG = "A művelet a környezeti bellítások (AD) miatt tiltott.";

	@Autowired
	DaoUserService daoUserService;

	@Autowired
	SecurityService securityService;

	@Value("${app.auth.mode:dao}")
	private String authMode;

	/**
	 * Clears the password on the returned model; a missing user yields null.
	 */
	public UserModel findById(Integer id) {
		UserModel result = daoUserService.findById(id);
		if (result != null) {
			result.setPassword(null);
		}
		return result;
	}

	public UserModel findByName(String username) {
		UserModel result = daoUserService.findByName(username);
		if (result != null) {
			result.setPassword(null);
		}
		return result;
	}

	public UserModel findByNameInAllRecords(String username) {
		UserModel result = daoUserService.findByNameInAllRecords(username);
		if (result != null) {
			result.setPassword(null);
		}
		return result;
	}

	/**
	 * Unlike the request-based overload, this one has no role requirement and no auth-mode check.
	 */
	public Integer insert(UserModel model) throws DaoException {
		Integer result = daoUserService.insert(model);
		log.info("({}) NEW User inserted: {}", securityService.getCurrentUserName(), model.getUsername());
		return result;
	}

	public UserModel update(UserModel model) throws DaoException {
		UserModel result = daoUserService.update(model);
		// Logs the submitted username next to the one on the returned model.
		log.info("({}) User MODIFIED: {} ({})", securityService.getCurrentUserName(), model.getUsername(), result.getUsername());
		return result;
	}

	@PreAuthorize("hasRole('ADMIN')")
	public void deleteById(Integer id) throws DaoException {
		// users are managed by AD in this mode
		if ("ad".equals(authMode)) {
			// This check comes before the self-delete test, so in ad mode every delete gets the
			// environment message.
			throw new DisabledException(FORBIDDEN_MSG);
		}
		// The comparison uses equals, so a null id throws here before any DAO call, and an admin
		// asking to delete their own id gets DisabledException.
		if (id.equals(securityService.getCurrentUserId())) {
			throw new DisabledException("Felhasználó önmaga által nem törölhető.");
		}
		daoUserService.deleteById(id);
		log.info("({}) User DELETED: {}", securityService.getCurrentUserName(), id);
	}

	@PreAuthorize("hasRole('ADMIN')")
	public Integer deleteAll(DaoDeleteAllReq<UserModel> request) {
		if ("ad".equals(authMode)) {
			throw new DisabledException(FORBIDDEN_MSG);
		}
		// the current user never deletes itself
		request.getIdList().remove(securityService.getCurrentUserId());
		// The request's list was changed in place above, so the DAO call and the log line both see
		// it after that removal.
		Integer result = daoUserService.deleteAll(request);
		log.info("({}) Users DELETED: {}", securityService.getCurrentUserName(), request.getIdList());
		return result;
	}

	@PreAuthorize("hasRole('ADMIN')")
	public Integer insert(DaoInsertUpdateReq<UserModel> request) throws DaoException {
		if ("ad".equals(authMode)) {
			throw new DisabledException(FORBIDDEN_MSG);
		}
		Integer result = daoUserService.insert(request);
		log.info("({}) NEW User inserted: {}", securityService.getCurrentUserName(), request.getModel().getUsername());
		return result;
	}

	@PreAuthorize("hasRole('ADMIN')")
	public UserModel update(DaoInsertUpdateReq<UserModel> request) throws DaoException {
		if ("ad".equals(authMode)) {
			throw new DisabledException(FORBIDDEN_MSG);
		}
		UserModel result = daoUserService.update(request);
		log.info("({}) User MODIFIED: {} ({})", securityService.getCurrentUserName(), request.getModel().getUsername(), result.getUsername());
		return result;
	}

	public List<UserModel> search(UserSearchReq request) {
		List<UserModel> result = daoUserService.search(request);
		// The password is cleared on every row; an empty result passes through unchanged.
		result.forEach(m -> m.setPassword(null));
		return result;
	}

	public Integer searchCount(UserSearchReq request) {
		// Returns the DAO count with no filtering, so rows the controller later hides are still
		// counted.
		return daoUserService.searchCount(request);
	}

}
