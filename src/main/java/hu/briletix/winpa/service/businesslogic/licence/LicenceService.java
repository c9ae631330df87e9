/*
 * Reads the licence from a password-protected zip archive, parses its XML into a LicenceModel and
 * caches the result per file path so later calls reuse it. The no-argument loadFromFile picks the
 * configured file, or config/licence.dat if that is missing, and getLicence delegates to it. The
 * API-authority and agreement lookups both start from getLicence. The cache is created in init, so
 * the post-construct step must run before any load.
 */
package hu.briletix.winpa.service.businesslogic.licence;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.model.LicenceModel;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.lingala.zip4j.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Service;

@Service
public class LicenceService {

    private static final Logger log = LoggerFactory.getLogger( LicenceService.class );

    @Autowired
    XmlMapper xmlMapper;

    @Value("${app.licence.file}")
    private File licenceFile;

    /**
     * Keyed by File.toString(), so one file named by different path spellings is read and cached
     * once per spelling.
     */
    ConcurrentHashMap<String, LicenceModel> loadedLicenceFiles;

    @PostConstruct
    public void init() {
        loadedLicenceFiles = new ConcurrentHashMap<>();
    }

    public LicenceModel loadFromFile( File file ) throws JsonProcessingException, IOException {
        LicenceModel licenceModel;
        // On a cache hit no file is touched, so changes to the archive after its first load are
        // not seen.
        if( !loadedLicenceFiles.containsKey(file.toString()) ) {
            log.info("Reading licence file: {}", file.getAbsolutePath());
            ZipFile zipFile = new ZipFile(file, "LICENCE_ZIP_PASSWORD".toCharArray());
            String extractDir = System.getProperty("java.io.tmpdir");
            File licFile = new File(extractDir + "/licence.xml");
            // Deleting a leftover licence.xml first makes readValue fail, rather than parse an
            // older extraction, if this archive has no licence.xml.
            if (licFile.exists()) {
                Files.delete(licFile.toPath());
            }
            zipFile.extractAll(extractDir);
            licenceModel = xmlMapper.readValue(licFile, LicenceModel.class);
            loadedLicenceFiles.put( file.toString(), licenceModel );
            log.debug(licenceModel.toString());
        } else {
            licenceModel = loadedLicenceFiles.get(file.toString());
        }
        return licenceModel;
    }

    public LicenceModel loadFromFile() throws JsonProcessingException, IOException {
        // The field itself is replaced, so later calls go straight to config/licence.dat without
        // logging again, unless that file is also missing.
        if( !licenceFile.exists() ) {
            log.error("Missing licence file: {}", licenceFile);
            licenceFile = new File("config/licence.dat");
        }
        return loadFromFile( licenceFile );
    }

    public LicenceModel getLicence() throws JsonProcessingException, IOException {
        return loadFromFile();
    }

    public HashSet<GrantedAuthority> getApiAuthorities() throws IOException {
        LicenceModel.ApiLicence apiLicence = getLicence().getLicenszek().getApi();
        Set<GrantedAuthority> apiAuthorities = new HashSet<GrantedAuthority>();
        // A missing API section yields an empty set, while an expired one throws instead of
        // returning nothing.
        if( apiLicence != null ) {
            if (apiLicence.isExpired()) {
                throw new AuthorizationServiceException("A HTTP API licenc lejárt!");
            } else {
                apiAuthorities = apiLicence.getAuthorities().stream()
                        .map( role -> new SimpleGrantedAuthority(role.getAuthority()) )
                        .collect(Collectors.toSet());
            }
        }
        // Copies into a HashSet because Collectors.toSet does not promise that concrete type.
        return new HashSet<>(apiAuthorities);
    }

    public LicenceModel.Megallapodas getMegallapodas( String megallapodasSzam, String id ) throws IOException, LicenceException {
        // Objects.equals lets a null id match only entries whose id is null, whereas getSzama must
        // be non-null on every entry.
        List<LicenceModel.Megallapodas> results = getLicence().getMegallapodasok().stream()
                .filter(m -> m.getSzama().equals(megallapodasSzam) && Objects.equals(id, m.getId()))
                .toList();
        // Exactly one match is required: several mean a broken configuration and none means the
        // agreement is absent.
        if( results.size() > 1 ) {
            throw new LicenceException("Hibás megállapodás konfiguráció: több azonos megállapodás.");
        }
        if( results.isEmpty() ) {
            throw new LicenceException(String.format("A megállapodás nem található: szama=%s, id=%s", megallapodasSzam, id));
        }
        return results.get(0);
    }
}
