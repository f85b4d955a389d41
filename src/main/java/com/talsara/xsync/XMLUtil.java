/*
 * Builds DOM documents from XML bytes or a stream, and reads text out of elements. Every parse
 * takes a new DocumentBuilder from one shared static factory and installs a resolver that replaces
 * each external entity with empty input. The metadata and license variants reject null input and
 * wrap any failure in an XSyncException with XDRM_E_FAIL, while the plain variants let the
 * parser's exceptions through.
 */
package com.talsara.xsync;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {

	/**
	 * Only newDocumentBuilder is called on it, so builders are never shared between parses.
	 */
	private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	// Resolves every external entity to empty content so that no outside resource is loaded
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public static Document generateXML(byte[] xmlBytes)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

		return documentBuilder.parse(new ByteArrayInputStream(xmlBytes));

	}

	public static Document generateXML(InputStream is)
			throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

		return documentBuilder.parse(is);

	}
	
	public static Document generateMetaDataDoc(byte[] xmlBytes) throws XSyncException  {	
		if( xmlBytes == null ) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL,"metadata xml string is null.");
		}
		
		Document doc = null;
		try{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);

			doc = documentBuilder.parse(new ByteArrayInputStream(xmlBytes));

		} catch (Exception e) {
			// Catching Exception also wraps runtime exceptions thrown during builder creation or
			// parsing.
			throw new XSyncException(XSyncException.XDRM_E_FAIL,"metadata xml parsing error.",e);
		}
		
		return doc;
	}
	
	public static Document generateLicenseDoc(byte[] xmlBytes) throws XSyncException  {	
		if( xmlBytes == null ) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL,"license xml string is null.");
		}
		
		Document doc = null;
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();		
			documentBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			doc = documentBuilder.parse(new ByteArrayInputStream(xmlBytes));
		} catch (Exception e) {
			throw new XSyncException(XSyncException.XDRM_E_FAIL,"license xml parsing error.",e);
		} 
		return doc;
	}

	/**
	 * Searches all descendants in document order and uses only the first match. Returns the node
	 * value of that element's first child, which is its leading text, or null when nothing
	 * matches, the match is empty, or the first child is an element.
	 */
	public static String getElementValue(Element ele , String elementName)  {		
		NodeList nl  = ele.getElementsByTagName(elementName);
		String value = null;
		if( nl.getLength() != 0 ){
			Element targetEle = (Element)nl.item(0);
			Node firstChild = targetEle.getFirstChild() ;			
			if (firstChild != null) {
				value = firstChild.getNodeValue();
			}
		}
		return value;
	}
	
	/**
	 * Unlike getElementValue, this looks only at direct children and keeps the last match, so for
	 * <a><b>1</b><b>2</b></a> it returns 2. A later match with no child leaves the earlier value
	 * in place.
	 */
	public static String getChildElementValue(Element ele , String elementName)  {		
		NodeList nl  = ele.getChildNodes();
		String value = null;
		for(int i = 0; i < nl.getLength(); ++i) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
					if(node.getNodeName() != null && node.getNodeName().equals(elementName)) {
						Element targetEle = (Element)node;
						if (targetEle.getFirstChild() != null)
							value = targetEle.getFirstChild().getNodeValue();
					}
			}
			
				
		}
		return value;
	}

}
