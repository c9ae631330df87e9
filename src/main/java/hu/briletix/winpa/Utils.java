/*
 * Static helpers for four jobs: hashing files, parsing XML text into a DOM and querying it with
 * XPath, counting working days forward, and turning JAXB-annotated objects into DOM trees. The DOM
 * trees can then be serialised or run through a stylesheet. The XML pieces chain together:
 * collectionToDom or objectToDom builds a DOMResult, and its node can feed dom2Xml, domSource2Xml
 * or transform. The class has no fields, and the XML methods build fresh factories, contexts and
 * transformers on every call.
 */
package hu.briletix.winpa;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * File, hash, XML and date helpers shared by the services.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * [0] is the folder of the path, [1] the file name in it.
	 */
	public static String[] getFileNameParts(String path) {
		// For "/a/b/c.xml" this gives "/a/b" and "c.xml"; a bare file name gives an empty folder.
		return new String[] { FilenameUtils.getFullPathNoEndSeparator(path), FilenameUtils.getName(path) };
	}

	/**
	 * SHA-256 of the file's content as lower-case hex (64 characters, the size of eki.hash).
	 */
	public static String getFileHash(File file) throws IOException {
		// try-with-resources closes the stream even when hashing fails, and the content is
		// streamed through the digest rather than loaded whole.
		try (InputStream is = new FileInputStream(file)) {
			return DigestUtils.sha256Hex(is);
		}
	}

	public static String getFileHash(String path) throws IOException {
		return getFileHash(new File(path));
	}

	public static Document xml2Dom(String xml) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The factory keeps its JAXP defaults, which include not being namespace-aware.
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			// I/O errors pass through unchanged, while parser setup and SAX parse errors are
			// wrapped below, so callers handle only IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static NodeList selectNodes(Node node, String xpath) throws IOException {
		// The cast holds because NODESET makes the evaluation return a NodeList.
		return (NodeList) xpathValue(node, xpath, XPathConstants.NODESET);
	}

	public static Object xpathValue(Node node, String xpath, QName returnType) throws IOException {
		try {
			// A new XPath is built per call because XPath objects are not thread-safe; the caller
			// casts the result to the type matching returnType, e.g. String for STRING.
			return XPathFactory.newInstance().newXPath().evaluate(xpath, node, returnType);
		} catch (XPathExpressionException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Steps the given number of working days forward, skipping weekends and the given holidays
	 * (none when null).
	 */
	public static LocalDate addBusinessDays(LocalDate date, int days, List<LocalDate> holidays) {
		LocalDate result = date;
		int added = 0;
		// The start day itself is never counted: each pass first moves one day, then counts it
		// only if it is a weekday not found in holidays. Example: a Friday with days = 1 gives the
		// next Monday, or Tuesday when that Monday is listed. Zero or negative days return the
		// date unchanged.
		while (added < days) {
			result = result.plusDays(1);
			boolean weekend = result.getDayOfWeek() == DayOfWeek.SATURDAY || result.getDayOfWeek() == DayOfWeek.SUNDAY;
			if (!weekend && (holidays == null || !holidays.contains(result))) {
				added++;
			}
		}
		return result;
	}

	/**
	 * Marshals the list (JAXB) into a DOM under a root element of the given name.
	 */
	public static <T> DOMResult collectionToDom(List<T> list, Class<T> clazz, String rootName) throws JAXBException, IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(rootName);
			document.appendChild(root);
			// One JAXBContext serves all items of this call.
			Marshaller marshaller = JAXBContext.newInstance(clazz).createMarshaller();
			for (T item : list) {
				// Each item becomes a child of root named after the decapitalised class name, so
				// BookModel items become bookModel elements; an empty list leaves only the root.
				marshaller.marshal(new JAXBElement<>(new QName(decapitalize(clazz.getSimpleName())), clazz, item), root);
			}
			return new DOMResult(document);
		} catch (JAXBException e) {
			// JAXBException keeps its type; other failures, such as a parser configuration error,
			// are wrapped as IOException.
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The raw JAXBElement is needed because getClass() yields Class<? extends Object>, which
	 * cannot match the element's type parameter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static DOMResult objectToDom(Object object) throws JAXBException {
		// With no node given, the marshaller creates a new Document, which getNode() of the
		// returned result exposes.
		DOMResult result = new DOMResult();
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.marshal(new JAXBElement(new QName(decapitalize(object.getClass().getSimpleName())), object.getClass(), object), result);
		return result;
	}

	public static String dom2Xml(Document document, String encoding) throws TransformerException {
		return domSource2Xml(new DOMSource(document), encoding);
	}

	/**
	 * Serialises the DOM, indented, in the given encoding (UTF-8 when null).
	 */
	public static String domSource2Xml(DOMSource source, String encoding) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The text goes to a StringWriter, so the encoding only names the charset in the XML
		// declaration; whoever writes the string out must use the same one.
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding != null ? encoding : "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(source, new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Transforms with the stylesheet, or copies the source unchanged when it is null.
	 */
	public static void transform(Source source, Source xsl, Result result) throws TransformerException {
		TransformerFactory factory = TransformerFactory.newInstance();
		// Without a stylesheet the factory gives an identity transformer, which copies the source
		// to the result.
		Transformer transformer = xsl != null ? factory.newTransformer(xsl) : factory.newTransformer();
		// Set after creation, this overrides any indent setting in the stylesheet's own output
		// element.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(source, result);
	}

	private static String decapitalize(String name) {
		// Only the first character is lower-cased, so "CodeCatModel" becomes "codeCatModel"; an
		// empty name, as an anonymous class has, throws StringIndexOutOfBoundsException.
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
