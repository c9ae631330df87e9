/*
 * Keeps one key/value map per file, persisted with Java serialization. Access is serialized across
 * threads by the object's monitor and across processes by an exclusive OS file lock. operate looks
 * up or creates one FileDataStore per path. It then opens and locks that file, loads the map,
 * applies the callback, saves the map and closes, all under that store's monitor. Each save also
 * writes an indented JSON copy next to the store file.
 */
package hu.briletix.winpa.security;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.function.Function;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DataStoreService {

    /**
     * Used by the single-argument operate. When the property is absent this falls back to
     * store/server.store, relative to the working directory.
     */
    @Value("${security.store.file:store/server.store}")
    private String serverStorePath;

    /**
     * Holds one FileDataStore per path, so every caller on the same path synchronizes on the same
     * instance. Entries are added by getFileDataStore and never removed.
     */
    private HashMap<String, FileDataStore> fileDataStores = new HashMap<>();

    @Data
    private final class FileDataStore {
        private final ObjectMapper objectMapper = JsonMapper.builder().build();
        private final String filePath;
        /**
         * These three are set by open and cleared by close, so load and save must only run between
         * those two calls.
         */
        private RandomAccessFile storeFile;
        private FileChannel fileChannel;
        private FileLock fileLock;

        /**
         * Only ensures that the parent directory exists. The file itself is created when open uses
         * "rw" mode.
         */
        FileDataStore(String filePath) throws IOException {
            this.filePath = filePath;
            // Mappa létrehozás, ha esetleg nem létezik
            File _storeFile = new File(this.filePath);
            // exists() is checked first, because mkdirs returns false for a folder that is already
            // there and that case must not throw.
            if (!_storeFile.getParentFile().exists() && !_storeFile.getParentFile().mkdirs()) {
                throw new IOException("Mappák létrehozása sikertelen: ".concat(this.filePath));
            }
        }

        /**
         * Retries every 100 ms until opening and locking succeed, so a failing open or lock keeps
         * the caller waiting with no limit.
         */
        public void open() {
            boolean locked = false;
            do {
                try {
                    storeFile = new RandomAccessFile(filePath, "rw");
                    fileChannel = storeFile.getChannel();
                    fileLock = fileChannel.lock(); // Acquire an exclusive lock on this file.
                    locked = true;
                } catch (IOException e) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        // Ignore
                    }
                }
            } while (!locked);
        }

        /**
         * Deserializes the whole file into a map, and an empty file, as after first creation,
         * yields an empty map. The finally only turns null into an empty map; an exception still
         * reaches the caller.
         */
        public HashMap<String, Object> load() throws IOException, ClassNotFoundException {
            HashMap<String, Object> dataStore = null;
            try {
                if (fileChannel.size() > 0) {
                    fileChannel.position(0);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The buffer is sized to the whole file, so a single read normally fills it.
                    ByteBuffer buffer = ByteBuffer.allocate((int) fileChannel.size());
                    while (fileChannel.read(buffer) > 0) {
                        baos.write(buffer.array());
                        buffer.clear();
                    }
                    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
                    dataStore = (HashMap<String, Object>) ois.readObject();
                    ois.close();
                    // Rewinds the channel so that the save that follows writes from offset 0.
                    fileChannel.position(0);
                }
            } finally {
                if (dataStore == null) {
                    dataStore = new HashMap<>();
                }
            }
            return dataStore;
        }

        /**
         * Serializes into memory first, so the final length is known before the file is touched.
         */
        public void save(HashMap<String, Object> data) throws IOException {
            fileChannel.position(0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
            // The JSON copy goes to a separate file at filePath plus ".json", written through a
            // new File rather than the locked channel.
            objectMapper.writeValue(new File(filePath + ".json"), data);
            ObjectOutputStream ous = new ObjectOutputStream(baos);
            ous.writeObject(data);
            ous.flush();
            ous.close();
            // Truncates when the new data is shorter. For example, with an old file of 500 bytes
            // and new data of 320, it cuts to 320 so no stale trailing bytes are left for load to
            // read.
            if (fileChannel.size() > baos.size()) {
                fileChannel.truncate(baos.size());
            }
            // On a short write, it rewinds and writes the whole array again from offset 0.
            while (fileChannel.write(ByteBuffer.wrap(baos.toByteArray())) != baos.size()) {
                fileChannel.position(0);
            }
        }

        /**
         * Releases the lock before closing the channel, then nulls the fields so the next open
         * starts fresh.
         */
        public void close() throws IOException {
            if (fileLock.isValid()) {
                fileLock.close();
            }
            fileLock = null;
            if (fileChannel.isOpen()) {
                fileChannel.close();
            }
            fileChannel = null;
            storeFile.close();
            storeFile = null;
        }
    }

    public Object operate(Function<HashMap<String, Object>, Object> operation)
            throws ClassNotFoundException, IOException {
        return operate(serverStorePath, operation);
    }

    /**
     * Synchronized so that two threads asking for the same new path get one shared instance.
     */
    private synchronized FileDataStore getFileDataStore(String filePath) throws IOException {
        FileDataStore dataStore = fileDataStores.get(filePath);
        if (dataStore == null) {
            dataStore = new FileDataStore(filePath);
            fileDataStores.put(filePath, dataStore);
        }
        return dataStore;
    }

    /**
     * The callback mutates the loaded map, and the map is always saved afterwards, even when
     * nothing changed; if loading or the callback throws, nothing is saved but the lock is still
     * released.
     */
    public Object operate(String filePath, Function<HashMap<String, Object>, Object> operation)
            throws IOException, ClassNotFoundException {
        FileDataStore dataStore = getFileDataStore(filePath);
        Object returnValue;
        // The per-path monitor stops threads from interleaving their use of the shared channel
        // fields. The file lock taken in open covers other processes.
        synchronized (dataStore) {
            dataStore.open();
            try {
                HashMap<String, Object> data = dataStore.load();
                returnValue = operation.apply(data);
                dataStore.save(data);
            } finally {
                dataStore.close();
            }
        }
        return returnValue;
    }
}
