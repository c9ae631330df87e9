/*
 * Checks that after DataStoreService.operate fails with an IOException on a file holding plain
 * text, the same instance can still store and read a value in that file once it is emptied.
 */
package hu.briletix.winpa.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataStoreServiceTest {

	@TempDir
	Path tmp;

	@Test
	void aStoreThatCannotBeReadIsReleasedForTheNextOperation() throws Exception {
		Path store = tmp.resolve("server.store");
		Files.writeString(store, "nem tárolt adat");
		DataStoreService service = new DataStoreService();
		assertThatThrownBy(() -> service.operate(store.toString(), data -> null)).isInstanceOf(IOException.class);

		// An empty file is accepted as a store with no data, so the value put in one call is read
		// back by the next.
		Files.write(store, new byte[0]);
		service.operate(store.toString(), data -> data.put("kulcs", "érték"));
		assertThat(service.operate(store.toString(), data -> data.get("kulcs"))).isEqualTo("érték");
	}
}
