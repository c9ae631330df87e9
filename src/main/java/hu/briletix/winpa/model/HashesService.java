/*
 * Spring service that passes hash lookups and inserts straight to HashesMapper, with no checks or
 * changes to the arguments or results.
 */
package hu.briletix.winpa.model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HashesService {

    @Autowired
    private HashesMapper hashesMapper;

    public HashesModel selectFromHashesByHash(String hash) {
        return hashesMapper.selectFromHashesByHash(hash);
    }

    public Integer insert(HashesModel hashesModel) {
        return hashesMapper.insert(hashesModel);
    }
}
