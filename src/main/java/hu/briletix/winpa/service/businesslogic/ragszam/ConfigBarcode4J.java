package hu.briletix.winpa.service.businesslogic.ragszam;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Barcode4J settings read from an XML file that holds one or more named barcode configurations:
 * <pre>
 * &lt;barcodes&gt;
 *   &lt;barcode name="ragszám vonalkód"&gt;
 *     &lt;code128&gt;
 *       &lt;height&gt;15mm&lt;/height&gt;
 *       &lt;module-width&gt;0.3mm&lt;/module-width&gt;
 *       &lt;human-readable&gt;&lt;placement&gt;bottom&lt;/placement&gt;&lt;/human-readable&gt;
 *     &lt;/code128&gt;
 *   &lt;/barcode&gt;
 * &lt;/barcodes&gt;
 * </pre>
 * A {@code barcode} element is what Barcode4J's {@code ConfigurationUtil.buildConfiguration} takes:
 * its first child names the symbology, and that child's children are the symbology settings.
 * The root element may be named freely; the {@code barcode} elements are found at any depth.
 * The nodes returned belong to the loaded document, so changing them (e.g. the placement text)
 * changes this configuration.
 */
public class ConfigBarcode4J {

  private static final Logger log = LoggerFactory.getLogger(ConfigBarcode4J.class);

  public static final String BARCODE_ELEMENT = "barcode";
  public static final String NAME_ATTRIBUTE = "name";

  /**
   * Null until the first successful load; a failed parse keeps whatever was loaded before.
   */
  private Document document;

  /**
   * Reads the XML configuration and closes the stream.
   *
   * @param inputStream the configuration, e.g. a classpath resource; null when the resource is missing
   * @throws IOException when the stream is null or cannot be read
   * @throws SAXException when the XML is malformed
   * @throws ParserConfigurationException when no XML parser is available
   */
  public void load(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
    if (inputStream == null) {
      throw new IOException("A vonalkód konfiguráció nem található.");
    }
    // The stream is closed here even when parsing fails, so callers must not reuse it.
    try (InputStream in = inputStream) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Needed for getElementsByTagNameNS to match and for getLocalName to be set on parsed
      // elements.
      factory.setNamespaceAware(true);
      factory.setIgnoringComments(true);
      // A plain settings file: no DOCTYPE and no external entities are read.
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // Any DOCTYPE makes parse throw SAXException; a parser without this feature fails here with
      // ParserConfigurationException.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(in);
      // Merges adjacent text nodes so the text of each setting is a single node.
      document.getDocumentElement().normalize();
    }
  }

  /**
   * Returns the {@code barcode} element whose {@code name} attribute equals the given name.
   *
   * @param name the configuration name, e.g. "ragszám vonalkód"
   * @return the {@code barcode} element, the node to hand to Barcode4J
   * @throws ConfigurationException when nothing is loaded or no configuration has this name
   */
  public Node getBarcodeConfigNode(String name) throws ConfigurationException {
    if (document == null) {
      throw new ConfigurationException("A vonalkód konfiguráció nincs betöltve.");
    }
    // Searched in document order at any depth; with duplicate names the first one wins.
    NodeList barcodes = document.getElementsByTagNameNS("*", BARCODE_ELEMENT);
    for (int i = 0; i < barcodes.getLength(); i++) {
      Element barcode = (Element) barcodes.item(i);
      // An element without a name attribute never matches, and a null name matches nothing.
      if (barcode.hasAttribute(NAME_ATTRIBUTE) && barcode.getAttribute(NAME_ATTRIBUTE).equals(name)) {
        return barcode;
      }
    }
    throw new ConfigurationException(String.format("Nem található \"%s\" nevű vonalkód konfiguráció.", name));
  }

  /**
   * Walks child elements from the base node along a slash separated path of element names,
   * e.g. "code128/human-readable/placement", taking the first matching child at each step.
   *
   * @param base the starting node
   * @param relPath the relative path; blank returns the base
   * @return the element found, or null when the base is null or a step has no such child
   */
  public Node getNodeByPath(Node base, String relPath) {
    if (base == null) {
      return null;
    }
    if (relPath == null || relPath.isBlank()) {
      return base;
    }
    Node current = base;
    // Empty steps from leading or doubled slashes are skipped, so "/code128//placement" walks the
    // same as "code128/placement".
    for (String step : relPath.split("/")) {
      if (step.isEmpty()) {
        continue;
      }
      current = getChildElement(current, step);
      if (current == null) {
        log.debug("Nincs '{}' elem a vonalkód konfigurációban ({}).", step, relPath);
        return null;
      }
    }
    return current;
  }

  private Node getChildElement(Node parent, String name) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Matches only direct children by local name, ignoring namespace; text and comment nodes are
      // passed over.
      if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(elementName(child))) {
        return child;
      }
    }
    return null;
  }

  private String elementName(Node node) {
    // Nodes made without namespace support have no local name, so the qualified name, prefix
    // included, is used.
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }

}
