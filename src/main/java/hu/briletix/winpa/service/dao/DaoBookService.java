/*
 * Data access for BookModel rows through BookMapper, using only the generic CrudService
 * operations.
 */
package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.BookSearchReq;
import hu.briletix.winpa.model.BookMapper;
import hu.briletix.winpa.model.BookModel;

import org.springframework.stereotype.Service;

@Service
public class DaoBookService extends CrudService<BookModel, BookSearchReq> {

    public DaoBookService(BookMapper mapper) {
        super(mapper);
    }

}
