/*
 * Keeps an in-memory list of postal service points parsed from an XML file and answers filtered
 * searches against it. The first search triggers a lazy load. Loading hashes the file with SHA-256
 * and compares the hash with the checksum stored in settings; only when they differ are the
 * postinfo table and the stored checksum rewritten. After each parse, the database-generated IDs
 * are copied back into the DTOs by matching XML IDs, all under one shared lock.
 */
package hu.briletix.winpa.postal;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import hu.briletix.winpa.messages.dao.SettingsSearchReq;
import hu.briletix.winpa.model.PostInfoMapper;
import hu.briletix.winpa.model.PostInfoModel;
import hu.briletix.winpa.model.SettingsModel;
import hu.briletix.winpa.service.dao.DaoException;
import hu.briletix.winpa.service.dao.DaoSettingsService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PostalService {
	private static final Logger log = LoggerFactory.getLogger(PostalService.class);

	/**
	 * Used only as a monitor; init and loadPostInfoFromFile both synchronize on it, which works
	 * because Java intrinsic locks are reentrant.
	 */
	private final Object lock = new Object[0];

	/**
	 * This is a relative path, so it resolves against the process working directory.
	 */
	private static final File postInfoFile = new File("postInfo", "PostInfo.xml");
	private static final String POSTINFO_CHECKSUM = "POSTINFO_CHECKSUM";
	/**
	 * Cached parse result; it stays null until the first successful load.
	 */
	private PostInfoDto postInfo;

	@Autowired
	XmlMapper xmlMapper;

	@Autowired
	DaoSettingsService daoSettingsService;

	@Autowired
	PostInfoMapper postInfoMapper;

	public List<PostInfoDto.Post> search(SearchPostReq request) throws IOException, DaoException {
		init();
		// The service point type is mandatory; every other filter is optional.
		if(request.getServicePointType() == null || StringUtils.isBlank(request.getServicePointType().toString())) {
			throw new IllegalArgumentException("Nem megfelelő érték. Csak (PM/PP/CS) elfogadott.");
		}

		List<PostInfoDto.Post> result = postInfo.getPosts().stream()
				.filter(post -> request.getServicePointType().equals(post.getServicePointType()))
				.collect(Collectors.toList());

		/* Apply filters */
		result = applyRequestFilters(result, request);

		return result;
	}

	private List<PostInfoDto.Post> applyRequestFilters(List<PostInfoDto.Post> result, SearchPostReq request) {
		// The filters run in sequence, each narrowing the previous result, and a blank criterion
		// is skipped. String.matches needs the whole name to match, so nameRegEx "Buda" rejects
		// "Budapest 1" while "Buda.*" accepts it.
		if(!StringUtils.isBlank(request.getNameRegEx())) {
			result = result.stream().filter(post -> post.getName().matches(request.getNameRegEx()))
					.collect(Collectors.toList());
		}

		if(!StringUtils.isBlank(request.getNameContains())) {
			result = result.stream().filter(post -> post.getName().toLowerCase()
							.contains(request.getNameContains().toLowerCase()))
					.collect(Collectors.toList());
		}

		if(!StringUtils.isBlank(request.getAddressContains())) {
			// Joins name, zip code, city, street name, street type and house number with single
			// spaces and lowercases the result, so "1011 budapest" matches a post with zip 1011 in
			// Budapest.
			result = result.stream()
					.filter(post -> post.getName().concat(" ")
										.concat(post.getZipCode().toString()).concat(" ")
										.concat(post.getCity()).concat(" ")
										.concat(post.getStreet().getName()).concat(" ")
										.concat(post.getStreet().getType()).concat(" ")
										.concat(post.getStreet().getHouseNumber()).toLowerCase()
									.contains(request.getAddressContains().toLowerCase()))
					.collect(Collectors.toList());
		}

		return result;
	}

	public void init() throws IOException, DaoException {
		synchronized (lock) {
			if(postInfo == null) {
				loadPostInfoFromFile();
			}
		}
	}

	private void loadPostInfoFromFile() throws IOException, DaoException {
		synchronized (lock) {
			if(postInfoFile.exists() == false || postInfoFile.canRead() == false) {
				throw new IOException("A postai szolgáltatóhelyek információit tartalmazó állomány"
						+ " nem található/olvasható");
			}

			log.debug("Load postinfo XML data");
			String sha256hex;
			try (InputStream in = Files.newInputStream(postInfoFile.toPath())) {
				sha256hex = DigestUtils.sha256Hex(in);
			}

			SettingsSearchReq ssr = new SettingsSearchReq();
			ssr.setKeyName(POSTINFO_CHECKSUM);
			List<SettingsModel> settingsModelList = daoSettingsService.search(ssr);
			SettingsModel settingsModel;
			if(!settingsModelList.isEmpty()) {
				settingsModel = settingsModelList.get(0);
			} else {
				settingsModel = new SettingsModel();
				settingsModel.setKeyName(POSTINFO_CHECKSUM);
			}

			// Parses when nothing is cached, the cache is empty or the hash differs from the
			// stored value. A missing stored value never equals the hash, so the first run counts
			// as changed.
			if(postInfo == null || postInfo.getPosts().isEmpty()
					|| ! sha256hex.equals(settingsModel.getKeyValue())) { // Load only if not already loaded or file changed
				log.debug("Load new data from XML file");
				postInfo = xmlMapper.readValue(Files.newInputStream(postInfoFile.toPath()), PostInfoDto.class);

				if(! sha256hex.equals(settingsModel.getKeyValue())) { // Update postinfo table only if file changed
					log.debug("Store data to DB");
					postInfoMapper.deleteAll();
					// Store every record in DB, then select them back with auto-generated ID
					postInfo.getPosts().forEach(post ->
							postInfoMapper.insert(new PostInfoModel(post.getIdXml(), post.getZipCode(),
									post.getCity(), post.getName())));
				}

				if(! sha256hex.equals(settingsModel.getKeyValue())) { // Update checksum only if file changed
					log.debug("Save new checksum");
					settingsModel.setKeyValue(sha256hex);
					// A new settings row is inserted when the search found none; otherwise the
					// existing row is updated.
					if(settingsModelList.isEmpty()) {
						daoSettingsService.insert(settingsModel);
					} else {
						daoSettingsService.update(settingsModel);
					}
				}

				/* Resolve IDs in DTO */
				log.debug("Read IDs from DB to DTOs");
				// IDs are resolved after every parse, even when the table was not rewritten, so
				// the DTO IDs come from the current table rows.
				List<PostInfoModel> postInfoModels = postInfoMapper.selectAll();
				postInfo.getPosts().forEach(post ->
					post.setId(postInfoModels.stream()
							.filter(pi -> pi.getIdXml().equals(post.getIdXml())).findFirst().orElse(null)
							.getId()));
			}
		}
	}

	/**
	 * Parsing first means a malformed upload throws before the move and the current file stays in
	 * place; a changed file then gets a new hash, so loading rewrites the table and the checksum.
	 */
	public void replacePostInfo(File tmpFile) throws IOException, DaoException {
		/* Validate data before move */
		xmlMapper.readValue(Files.newInputStream(tmpFile.toPath()), PostInfoDto.class);

		/* Replace temporary with application's copy */
		Files.move(tmpFile.toPath(), postInfoFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

		/* Load and refresh memory representation */
		loadPostInfoFromFile();
	}
}
