/*
 * Converts between Date and yyyy-MM-dd text in the default time zone, mapping null to null; a new
 * SimpleDateFormat per call avoids sharing that non-thread-safe class.
 */
package hu.briletix.winpa.adapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Dates in the forms' XML as yyyy-MM-dd.
 */
public class JaxbDateAdapter extends XmlAdapter<String, Date> {

	private static final String PATTERN = "yyyy-MM-dd";

	@Override
	public Date unmarshal(String value) throws Exception {
		return value == null ? null : new SimpleDateFormat(PATTERN).parse(value);
	}

	@Override
	public String marshal(Date value) {
		return value == null ? null : new SimpleDateFormat(PATTERN).format(value);
	}
}
