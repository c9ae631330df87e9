/*
 * Exposes UserModel records over REST under api/private/dao/user. Every endpoint is inherited from
 * DaoController, which receives DaoUserService to delegate to.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.UserSearchReq;
import hu.briletix.winpa.model.UserModel;
import hu.briletix.winpa.service.dao.DaoUserService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "api/private/dao/user")
public class DaoUserController extends DaoController<UserModel, UserSearchReq>{

    public DaoUserController(DaoUserService service) {
        super(service);
    }
}
