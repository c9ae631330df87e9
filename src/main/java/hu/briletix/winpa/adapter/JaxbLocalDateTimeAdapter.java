/*
 * Converts between LocalDateTime and text that puts a space, not the ISO "T", between date and
 * time; null maps to null.
 */
package hu.briletix.winpa.adapter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Timestamps in the forms' XML as yyyy-MM-dd HH:mm:ss.
 */
public class JaxbLocalDateTimeAdapter extends XmlAdapter<String, LocalDateTime> {

	/**
	 * Immutable and thread-safe, so one instance is shared; marshal drops fractions of a second,
	 * and text containing "T" fails to parse.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	public LocalDateTime unmarshal(String value) {
		return value == null ? null : LocalDateTime.parse(value, FORMATTER);
	}

	@Override
	public String marshal(LocalDateTime value) {
		return value == null ? null : value.format(FORMATTER);
	}
}
