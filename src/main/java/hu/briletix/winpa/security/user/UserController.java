/*
 * Exposes user administration as POST endpoints under two base paths and hands each call to
 * UserService. Every handler catches any exception and lets ResponseHelper record it in a
 * LogMessage and mark the response as an error. It still returns a normal response object, so
 * failures reach the client in the body. The admin-only endpoints carry @PreAuthorize, search has
 * none here, and the role list is built in the controller itself.
 */
package hu.briletix.winpa.security.user;

import hu.briletix.winpa.controller.ResponseHelper;
import hu.briletix.winpa.core.WinpaException;
import hu.briletix.winpa.messages.Response;
import hu.briletix.winpa.messages.dao.DaoDeleteReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateReq;
import hu.briletix.winpa.messages.dao.DaoInsertUpdateResp;
import hu.briletix.winpa.messages.dao.DaoSearchResp;
import hu.briletix.winpa.messages.dao.UserSearchReq;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.security.SecurityService;
import hu.briletix.winpa.security.auth.Role;
import hu.briletix.winpa.service.system.LogMessage;

import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"api/private/dao/user", "api/public/security/user"})
public class UserController {

	private static final Logger log = LoggerFactory.getLogger(UserController.class);

	@Autowired
	private UserService userService;

	@Autowired
	ResponseHelper responseHelper;

	@PreAuthorize("hasRole('ADMIN')")
	@PostMapping("insert")
	public DaoInsertUpdateResp insert(@RequestBody DaoInsertUpdateReq<UserModel> request) throws Exception {
		DaoInsertUpdateResp response = new DaoInsertUpdateResp();

		try {
			// On failure no id is set; the caught exception is turned into error fields on the
			// response.
			response.setId(userService.insert(request));

		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Felhasználó hozzáadása sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}

		return response;
	}

	@PreAuthorize("hasRole('ADMIN')")
	@PostMapping("update")
	public Response update(@RequestBody DaoInsertUpdateReq<UserModel> request) {
		Response response = new Response();
		try {
			// This runs before the service call, so an over-long password, for example 41
			// characters, fails with code USER-PW without reaching the DAO; a null password
			// passes.
			if (request.getModel().getPassword() != null && request.getModel().getPassword().length() > 40) {
				throw new WinpaException("USER-PW", "A jelszó hossza maximum 40 karakter lehet.");
			}
			UserModel model = userService.update(request);
			response.setObject(model);
		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Felhasználó módosítása sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PreAuthorize("hasRole('ADMIN')")
	@PostMapping("delete")
	public Response delete(@RequestBody DaoDeleteReq request) {
		Response response = new Response();
		try {
			// The service refuses self-deletion and the ad auth mode; those errors arrive here
			// like any other exception.
			userService.deleteById(request.getId());
		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Felhasználó törlése sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PostMapping("search")
	public DaoSearchResp<UserModel> search(@RequestBody UserSearchReq request) {
		DaoSearchResp<UserModel> response = new DaoSearchResp<>();
		try {
			// Page 0 gets the total from a separate count query, while later pages report only the
			// size of the returned page after filtering; a null page makes equals throw, and the
			// catch turns that into an error response.
			if (request.getParams().getPage().equals(0)) {
				response.setCount(userService.searchCount(request));
			}
			List<UserModel> results = userService.search(request);
			// this account is never listed
			results.removeIf(user -> SecurityService.TECHNICAL_USER_NAME.equals(user.getUsername()));
			response.setObjectList(results);
			// For example, a later page returning 20 rows, one of them the technical user, reports
			// a count of 19.
			if (!request.getParams().getPage().equals(0)) {
				response.setCount(response.getObjectList().size());
			}
		} catch (Exception ex) {
			LogMessage logMessage = responseHelper.setupLogMessageAndErrorResponse("Felhasználók lekérdezése sikertelen.", response, ex);
			log.error(logMessage.toString(), ex);
		}
		return response;
	}

	@PreAuthorize("hasRole('ADMIN')")
	@PostMapping("roles")
	public Response roles() {
		Response response = new Response();

		// LinkedHashMap keeps insertion order, so the client receives the roles in the order
		// listed, each with its display label.
		LinkedHashMap<Role, String> roles = new LinkedHashMap<>();
		roles.put(Role.ROLE_ADMIN, "Adminisztrátor");
		roles.put(Role.ROLE_USER, "Felhasználó");
		roles.put(Role.ROLE_IKTATO, "Iktató");

		roles.put(Role.ROLE_LIMITED_USER, "Korlátozott felhasználó");
		roles.put(Role.ROLE_PRIVATE_USER, "Privát felhasználó");
		roles.put(Role.ROLE_LIMITED_IKTATO, "Korlátozott iktató");
		roles.put(Role.ROLE_PRIVATE_IKTATO, "Privát iktató");

		response.setObject(roles);

		return response;
	}

}
