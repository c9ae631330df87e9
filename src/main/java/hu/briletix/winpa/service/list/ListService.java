/*
 * Keeps submitted string lists in an in-memory concurrent map keyed by random UUIDs, and stamps
 * each entry when it is created. addList stores a list and returns its key, getList reads it and
 * removeList drops it. A scheduled job evicts entries older than app.list-cache-expire seconds
 * (default 3600). It runs with a fixed delay of app.list-cache-schedule milliseconds (default
 * 1000). Entries are lost on restart.
 */
package hu.briletix.winpa.service.list;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ListService {

    ConcurrentHashMap<String, ListData> listDataMap = new ConcurrentHashMap<>();

    @Value("${app.list-cache-expire:3600}")
    private Long listCacheExpire;

    public AddListResp addList(AddListReq request) {
        ListData listData = new ListData(LocalDateTime.now(), request.getList());

        String uuid = UUID.randomUUID().toString();

        listDataMap.put(uuid, listData);

        AddListResp response = new AddListResp();
        response.setUuid(uuid);
        return response;
    }

    public GetListResp getList(GetListReq request) {
        GetListResp response = new GetListResp();
        ListData listData = listDataMap.get(request.getUuid());
        // An unknown or evicted UUID leaves the response list unset rather than failing.
        if (listData != null) {
            response.setList(listData.getList());
        }

        return response;
    }

    public void removeList(RemoveListReq request) {
        listDataMap.remove(request.getUuid());
    }

    @Scheduled(fixedDelayString = "${app.list-cache-schedule:1000}")
    void removeExpiredLists() {
        listDataMap.forEach((uuid, listData) -> {
            // With the default 3600 seconds, an entry created at 10:00 is removed by the first run
            // after 11:00. Removing during forEach is allowed by ConcurrentHashMap's weakly
            // consistent traversal.
            if (listData.getCreationDate().plusSeconds(listCacheExpire).isBefore(LocalDateTime.now())) {
                listDataMap.remove(uuid);
            }
        });
    }

    @Data
    @AllArgsConstructor
    class ListData {
        public LocalDateTime creationDate;

        public List<String> list;
    }
}
