/*
 * Exposes the generic insert, update, delete, deleteAll and search endpoints for BookModel under
 * /api/private/dao/book, passing every operation to DaoBookService through DaoController.
 */
package hu.briletix.winpa.controller.dao;

import hu.briletix.winpa.messages.dao.BookSearchReq;
import hu.briletix.winpa.model.BookModel;
import hu.briletix.winpa.service.dao.DaoBookService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/private/dao/book")
public class DaoBookController extends DaoController<BookModel, BookSearchReq> {

    public DaoBookController(DaoBookService service) {
        super(service);
    }
    
}
