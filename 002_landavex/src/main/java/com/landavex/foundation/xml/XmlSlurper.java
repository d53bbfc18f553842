package com.landavex.foundation.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * A helper class for xml parsing.
 * </p>
 */
public final class XmlSlurper {

	/**
	 * <p>
	 * Construct new instance.
	 * </p>
	 * 
	 * @throws ParserConfigurationException in case the XML parser could not be created
	 */
	public XmlSlurper() throws ParserConfigurationException {
		// The builder and XPath object are made once per instance and reused by every parse and
		// query; each instance holds one document at a time.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, node names keep their prefix as written, e.g. "ns:root",
		// which is why getRootName strips everything up to the colon.
		factory.setNamespaceAware(false);
		// keep external entities and DTDs from being loaded
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Factory features only affect builders created after they are set, so the builder must be
		// created after the three calls above.
		m_builder = factory.newDocumentBuilder();

		XPathFactory xpathfactory = XPathFactory.newInstance();
		m_xpath = xpathfactory.newXPath();
	}

	/**
	 * <p>
	 * Parse the xml from a stream.
	 * </p>
	 * 
	 * @param is xml input stream
	 * @throws SAXException for xml parsing errors
	 * @throws IOException for I/O errors
	 */
	public void parse(InputStream is) throws SAXException, IOException {

		assert is != null : "Parameter 'is' of method 'parse' must not be null";

		// A failed parse throws before the assignment, so the previously parsed document, if any,
		// stays current.
		m_document = m_builder.parse(is);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Parse the xml from a string.
	 * </p>
	 * 
	 * @param string a xml string
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(String string) throws SAXException, IOException {

		// The empty check runs only with assertions enabled; otherwise an empty string reaches the
		// parser unchecked.
		assert string != null && string.length() > 0 : "Parameter 'string' of method 'parse' must not be empty";

		m_document = m_builder.parse(new InputSource(new StringReader(string)));
	}

	// ------------------------------------------------------------------

	public void printDocument(OutputStream out) throws IOException, TransformerException {

		assert out != null : "Parameter 'out' of method 'printDocument' must not be null";
		assert m_document != null : "Call method parse first";

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// "no" means the XML declaration is written, not omitted.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Sets four spaces per nesting level; INDENT alone does not fix the amount.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		// The writer encodes with the same charset the declaration names, so the bytes match the
		// declared encoding.
		transformer.transform(new DOMSource(m_document), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the root name for the xml document
	 * </p>
	 * 
	 * @return the root name
	 */
	public String getRootName() {

		assert m_document != null : "Call method parse first";

		Node rootNode = getRootNode();
		String nodeName = rootNode.getNodeName();

		// "ns:root" gives "root"; a name without a prefix is returned unchanged.
		return stripNamespace(nodeName);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the root node.
	 * </p>
	 * 
	 * @return the root node
	 */
	public Node getRootNode() {

		assert m_document != null : "Call method parse first";

		try {
			return getNode("/*");
		} catch (XPathExpressionException xpee) {

			// The expression is a constant, so this branch is not expected; with assertions
			// disabled the method falls through and returns null.
			assert false : "Illegal XPath expression" + xpee.getMessage();
		}

		return null;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get a string.
	 * </p>
	 * 
	 * @param parent the parent node
	 * @param xpath the xpath expression for the string
	 * @return the string for the xpath expression
	 * @throws XPathExpressionException
	 */
	public String getString(Node parent, String xpath) throws XPathExpressionException {

		assert parent != null : "Parameter 'parent' of method 'getString' must not be null";
		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getString' must not be empty";
		assert m_document != null : "Call method parse first";

		// A relative expression is resolved against parent. Yields the string value of the first
		// match in document order, or "" when nothing matches.
		return (String) compileXpath(xpath).evaluate(parent, XPathConstants.STRING);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get a string.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the string
	 * @return the string for the xpath expression
	 * @throws XPathExpressionException
	 */
	public String getString(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getString' must not be empty";
		assert m_document != null : "Call method parse first";

		// Evaluated from the document node, so absolute and relative expressions both start at the
		// top.
		return getString(m_document, xpath);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get integer value for the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the integer
	 * @return the integer value for the xpath expression
	 * @throws XPathExpressionException
	 */
	public int getInteger(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getInteger' must not be empty";
		assert m_document != null : "Call method parse first";

		// NUMBER gives NaN for no match or non-numeric text, and NaN.intValue() is 0. Fractions
		// truncate toward zero ("3.7" gives 3, "-3.7" gives -3); values beyond int range clamp to
		// Integer.MAX_VALUE or MIN_VALUE.
		Double result = (Double) compileXpath(xpath).evaluate(m_document, XPathConstants.NUMBER);

		return result.intValue();
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get boolean value for the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the boolean
	 * @return the boolean value for the xpath expression
	 * @throws XPathExpressionException
	 */
	public boolean getBoolean(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getBoolean' must not be empty";
		assert m_document != null : "Call method parse first";

		// A node-set converts to true whenever it is non-empty, so an element whose text is
		// "false" still gives true.
		return (Boolean) compileXpath(xpath).evaluate(m_document, XPathConstants.BOOLEAN);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the node which matches the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the node
	 * @return the node which matches the xpath expression
	 * @throws XPathExpressionException
	 */
	private Node getNode(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getNode' must not be empty";
		assert m_document != null : "Call method parse first";

		// NODE gives the first match in document order, or null when nothing matches.
		return (Node) compileXpath(xpath).evaluate(m_document, XPathConstants.NODE);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the element which matches the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the element
	 * @return the element which matches the xpath expression
	 * @throws XPathExpressionException
	 */
	public Element getElement(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getElement' must not be empty";
		assert m_document != null : "Call method parse first";

		// Returns null when nothing matches; throws ClassCastException when the first match is not
		// an element, e.g. an attribute.
		return (Element) compileXpath(xpath).evaluate(m_document, XPathConstants.NODE);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get nodes which match the xpath expression.
	 * </p>
	 * 
	 * @param parent the parent element
	 * @param xpath the xpath expression for the nodes
	 * @return the nodes which match the xpath expression
	 * @throws XPathExpressionException
	 */
	private NodeList getNodeList(Node parent, String xpath) throws XPathExpressionException {

		assert parent != null : "Parameter 'parent' of method 'getNodeList' must not be null";
		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getNodeList' must not be empty";
		assert m_document != null : "Call method parse first";

		// Nodes in the returned list are live nodes of m_document, not copies.
		return (NodeList) compileXpath(xpath).evaluate(parent, XPathConstants.NODESET);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get nodes which match the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the nodes
	 * @return the nodes which match the xpath expression
	 * @throws XPathExpressionException
	 */
	private NodeList getNodeList(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getNodeList' must not be empty";
		assert m_document != null : "Call method parse first";

		return (NodeList) compileXpath(xpath).evaluate(m_document, XPathConstants.NODESET);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the elements which match the xpath expression.
	 * </p>
	 * 
	 * @param parent the parent element
	 * @param xpath the xpath expression for the elements
	 * @return the elements which match the xpath expression
	 * @throws XPathExpressionException
	 */
	public List<Element> getElementList(Node parent, String xpath) throws XPathExpressionException {

		assert parent != null : "Parameter 'parent' of method 'getElementList' must not be null";
		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getElementList' must not be empty";
		assert m_document != null : "Call method parse first";

		List<Element> result = new ArrayList<Element>();

		NodeList nodeList = getNodeList(parent, xpath);

		for (int i = 0; i < nodeList.getLength(); i++) {
			// Deep copies, so callers can change the returned elements without touching
			// m_document. Document order is kept. A non-element match throws ClassCastException.
			result.add((Element) nodeList.item(i).cloneNode(true));
		}

		return result;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get the elements which match the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression for the elements
	 * @return the elements which match the xpath expression
	 * @throws XPathExpressionException
	 */
	public List<Element> getElementList(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'getElementList' must not be empty";
		assert m_document != null : "Call method parse first";

		List<Element> result = new ArrayList<Element>();

		NodeList nodeList = getNodeList(xpath);

		for (int i = 0; i < nodeList.getLength(); i++) {
			result.add((Element) nodeList.item(i).cloneNode(true));
		}

		return result;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get all nodes which have an id.
	 * </p>
	 * 
	 * @return a list of xml nodes
	 */
	public List<Element> getAllIdNodes() {

		assert m_document != null : "Call method parse first";

		List<Element> result = new ArrayList<Element>();

		try {
			NodeList nodes = getNodeList("//*[@id]");

			for (int i = 0; i < nodes.getLength(); i++) {

				// Deep copy, as in getElementList, so callers never receive nodes attached to
				// m_document.
				result.add((Element) nodes.item(i).cloneNode(true));
			}

			return result;
		} catch (XPathExpressionException xpee) {

			assert false : "Illegal XPath expression" + xpee.getMessage();
		}

		return result;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Get all ids.
	 * </p>
	 * 
	 * @return a list of ids.
	 */
	public List<String> getAllIds() {

		assert m_document != null : "Call method parse first";

		List<String> result = new ArrayList<String>();

		for (Element node : getAllIdNodes()) {
			// Every node here passed the [@id] filter, so each entry is an actual attribute value,
			// not a missing-attribute default.
			result.add(node.getAttribute("id"));
		}

		return result;
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Helper method for compile the xpath expression.
	 * </p>
	 * 
	 * @param xpath the xpath expression
	 * @return the xpath expression object
	 * @throws XPathExpressionException
	 */
	private XPathExpression compileXpath(String xpath) throws XPathExpressionException {

		assert xpath != null && xpath.length() > 0 : "Parameter 'xpath' of method 'compileXpath' must not be empty";

		return m_xpath.compile(xpath);
	}

	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Remove namespace from the qualified name.
	 * </p>
	 * 
	 * @param nodeName qualified name for a node
	 * @return the plain name for the node
	 */
	private String stripNamespace(String nodeName) {

		assert nodeName != null && nodeName.length() > 0 : "Parameter 'nodeName' of method 'stripNamespace' must not be empty";
		assert m_document != null : "Call method parse first";

		// Only the first colon counts: "a:b:c" gives "b:c".
		int nsDelimiter = nodeName.indexOf(':');

		if (nsDelimiter == -1) {
			return nodeName;
		}

		return nodeName.substring(nsDelimiter + 1);
	}

	// ------------------------------------------------------------------

	private final DocumentBuilder m_builder;
	private final XPath m_xpath;
	/**
	 * Null until the first successful parse; every query asserts on it.
	 */
	private Document m_document;
}
