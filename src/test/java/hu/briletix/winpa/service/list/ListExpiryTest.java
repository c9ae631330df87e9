/*
 * Checks that removing expired lists drops only a list whose creation date lies beyond the expiry,
 * while a list added at the same moment keeps its content.
 */
package hu.briletix.winpa.service.list;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ListExpiryTest {

	@Autowired
	ListService listService;

	@Test
	void onlyListsOlderThanTheExpiryAreDropped() {
		// Both lists are created now and only the first is aged afterwards, so the second shows
		// the sweep does not simply drop everything.
		String old = listService.addList(new AddListReq(List.of("1"))).getUuid();
		String fresh = listService.addList(new AddListReq(List.of("2"))).getUuid();
		// app.list-cache-expire defaults to 3600 s
		listService.listDataMap.get(old).creationDate = listService.listDataMap.get(old).creationDate.minusSeconds(3601);
		listService.removeExpiredLists();
		// A dropped uuid still answers, but with a null list instead of an error.
		assertThat(listService.getList(new GetListReq(old)).getList()).isNull();
		assertThat(listService.getList(new GetListReq(fresh)).getList()).containsExactly("2");
	}
}
