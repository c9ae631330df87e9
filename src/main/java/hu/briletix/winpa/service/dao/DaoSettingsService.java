package hu.briletix.winpa.service.dao;

import hu.briletix.winpa.messages.dao.SettingsSearchReq;
import hu.briletix.winpa.model.SettingsMapper;
import hu.briletix.winpa.model.SettingsModel;

import java.io.InvalidClassException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DaoSettingsService extends CrudService<SettingsModel, SettingsSearchReq> {
	private static final Logger log = LoggerFactory.getLogger(DaoSettingsService.class);

	/**
	 * Prefix added by findByWinpaKey, for example "Timeout" becomes "WinPA.Timeout".
	 */
	private static final String WINPA = "WinPA.";

	private final SettingsMapper mapper;

	public DaoSettingsService(SettingsMapper mapper) throws InvalidClassException {
		super(mapper);
		this.mapper = mapper;
	}

	public void deleteByKey(String key) {
		mapper.deleteByKey(key);
	}

	/**
	 * in case of updating the settings record that is why forUpdate will always be true
	 * @param key is the key of the settings object
	 * @param incrementAmount how much to increment the Integer value of the object
	 * @return returns the new value full object
	 */
	@Transactional
	public SettingsModel incInt(String key, Integer incrementAmount) {
		// The row is read for update so concurrent increments on an existing key are serialised
		// within this transaction.
		SettingsModel settingsModel = findByKey(key, true);
		// A missing key starts at the increment itself, so incInt("n", 5) on an absent key stores
		// "5".
		if (settingsModel == null) { // new entry
			settingsModel = new SettingsModel();
			settingsModel.setKeyName(key);
			settingsModel.setKeyValue(incrementAmount.toString());
			mapper.insert(settingsModel);
		} else {
			// update entry
			int newValue = Integer.parseInt(settingsModel.getKeyValue()) + incrementAmount;
			settingsModel.setKeyValue(Integer.toString(newValue));
			mapper.update(settingsModel);
		}
		return settingsModel;
	}

	/**
	 * Returns the value after the increment, for example stored 7 and increment 1 gives 8.
	 */
	@Transactional
	public int incrementAndGetInt(String key, Integer incrementAmount) {
		SettingsModel settingsModel = incInt(key, incrementAmount);
		return Integer.parseInt(settingsModel.getKeyValue());
	}


	public List<SettingsModel> getList(String keyPart) {
		return mapper.getList(keyPart);
	}

	public SettingsModel findByWinpaKey(String key) {
		return findByKey(WINPA + key, false);
	}

	public SettingsModel findByKey(String key) {
		return findByKey(key, false);
	}

	public SettingsModel findByKey(String key, boolean forUpdate) {
        return mapper.findByKey(key, forUpdate);
	}

}
