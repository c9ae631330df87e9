/*
 * Thin pass-through to IrszamMapper. search returns the rows of its union query and searchCount
 * returns that query's count, with no filtering, paging or caching added here.
 */
package hu.briletix.winpa.service.businesslogic.irszam;

import hu.briletix.winpa.messages.dao.IrszamSearchReq;
import hu.briletix.winpa.model.IrszamMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IrszamService {
    private static final Logger log = LoggerFactory.getLogger(IrszamService.class);

    @Autowired
    private IrszamMapper irszamMapper;

    public List<IrszamDto> search(IrszamSearchReq request) {
        return irszamMapper.unionSearch(request);
    }

    public Integer searchCount(IrszamSearchReq request) {
        return irszamMapper.unionSearchCount(request);
    }

}
