/*
 * Locates the ini file and parses it afresh on every getWinPAIni call, so edits show up without a
 * restart; read errors become UncheckedIOException.
 */
package hu.briletix.winpa.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.ini4j.Ini;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The desktop program's ini file (app.winpa.ini), read on each call.
 */
@Component
public class WinPAConfig {

	/**
	 * A relative path resolves against the process's working directory.
	 */
	@Value("${app.winpa.ini:config/winpa.ini}")
	String winPAIniPath;

	public File getWinPAIniFile() {
		return new File(winPAIniPath).getAbsoluteFile();
	}

	public Ini getWinPAIni() {
		try {
			return new Ini(getWinPAIniFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
