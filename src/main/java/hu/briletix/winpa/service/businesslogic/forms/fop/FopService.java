package hu.briletix.winpa.service.businesslogic.forms.fop;

import jakarta.annotation.PostConstruct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Generates PDF and other FOP output documents from XML sources using XSL/FO
 * templates.
 */
@Service
public class FopService {
	private static final Logger log = LoggerFactory.getLogger(FopService.class);

	private FopFactory fopFactory = null;

	@Value("${app.fop.conf}")
	String fopConfPath;

	/**
	 * Runs once after injection; the null check keeps a second call from rebuilding the factory.
	 */
	@PostConstruct
	private void init() throws SAXException, IOException, ConfigurationException {
		if (fopFactory == null) {
			File fopConfigFile = new File(fopConfPath);
			// Resolved against the process working directory, so templates are found only when the
			// application starts from the folder containing "xslt".
			File f = new File(new File("").getAbsoluteFile(), "xslt");
			log.debug("{} -> {}", f.toString(), f.toURI().toString());
			String baseUri = f.toURI().toString()
				.replaceAll("^file:\\/\\/(.*)$", "$1")
				.replaceAll("^file:(.*)$", "$1");

			log.debug("Base URI: {}", baseUri);
			// The configured <base> is replaced with the local xslt directory in a temporary copy
			File tempFopConfigFile = File.createTempFile("fop", ".xconf");
			// quoteReplacement keeps backslashes or dollar signs in a path from being read as
			// regex group references; only the first base element pair on each match is rewritten,
			// lazily.
			FileUtils.writeStringToFile(tempFopConfigFile, FileUtils.readFileToString(fopConfigFile, "UTF-8")
					.replaceAll("(\\<base\\>).*?(\\<\\/base\\>)", "$1" + Matcher.quoteReplacement(baseUri) + "$2"),
					"UTF-8");
			this.fopFactory = FopFactory.newInstance(tempFopConfigFile);

		}
	}

	/**
	 * Converts an DOM to a PDF file using an XSL file.
	 * 
	 * @param xslTemplate The name of the XSL file to be used in the process.
	 * @param params      Parameters to be passed to the XSL
	 * @param source      The input XML to be transformed to PDF.
	 * @return The ByteArrayOutputStream instance that holds the generated PDF file.
	 * @throws FOPException
	 * @throws TransformerException
	 * @throws IOException
	 */
	public ByteArrayOutputStream domToPdf(String xslTemplate, HashMap<String, Object> params, DOMSource source)
			throws FOPException, TransformerException, IOException {
		// The factory is null until init has run, so calling this before Spring initialisation
		// fails.
		FOUserAgent userAgent = this.fopFactory.newFOUserAgent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, out);
			TransformerFactory factory = TransformerFactory.newInstance();
			// The template path is relative to the working directory, matching the base set in
			// init.
			Transformer transformer = factory.newTransformer(new StreamSource(new File("xslt/", xslTemplate)));

			// A null params map throws here, unlike generateDocument which accepts null.
			for (String key : params.keySet()) {
				transformer.setParameter(key, params.get(key));
			}
			// Set after caller parameters, so a caller-supplied versionParam is always overwritten
			// with "2.0".
			transformer.setParameter("versionParam", "2.0");
			
			Result res = new SAXResult(fop.getDefaultHandler());

			transformer.transform(source, res);
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its contents, so the returned
			// buffer stays readable even after the finally block.
			out.close();
		}
		return out;
	}

	/**
	 * Converts an XSL-FO document to a PDF file.
	 * 
	 * @param source The XSL-FO input to be rendered to PDF.
	 * @return The ByteArrayOutputStream instance that holds the generated PDF file.
	 * @throws FOPException
	 * @throws TransformerException
	 * @throws IOException
	 */
	public ByteArrayOutputStream foToPdf(StreamSource source)
			throws FOPException, TransformerException, IOException {
		FOUserAgent userAgent = this.fopFactory.newFOUserAgent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This variable is never assigned or read.
		Exception exception = null;
		try {
			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, out);
			TransformerFactory factory = TransformerFactory.newInstance();
			// An identity transformer: the input is already XSL-FO and is passed to FOP unchanged.
			Transformer transformer = factory.newTransformer();

			Result res = new SAXResult(fop.getDefaultHandler());

			transformer.transform(source, res);
		} finally {
			out.close();
		}
		return out;
	}
	
	/**
	 * Writes to the caller's stream in any FOP output format and closes that stream even on
	 * failure, so callers must not reuse it afterwards.
	 */
	public void generateDocument(Source source, String xslTemplate, HashMap<String, Object> params, String outputFormat, OutputStream result)
			throws FOPException, TransformerException, IOException {
		FOUserAgent userAgent = this.fopFactory.newFOUserAgent();
		try {
			Fop fop = fopFactory.newFop(outputFormat, userAgent, result);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(new File("xslt", xslTemplate)));

			if (params != null) {
				for (String key : params.keySet()) {
					transformer.setParameter(key, params.get(key));
				}
			}
			transformer.setParameter("versionParam", "2.0");
			Result res = new SAXResult(fop.getDefaultHandler());

			transformer.transform(source, res);
		} finally {
			result.close();
		}
	}
}
