package com.raldevik.nanoagent.wsdl;

import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.http.HTTP;
import com.raldevik.protocol.http.client.HTTPRequest;
import com.raldevik.protocol.http.client.HTTPResponse;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.Namespace;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;
import com.raldevik.util.xmlaccess.XPathExpression;
import com.raldevik.util.xmlaccess.XPathExpressionFactory;
import com.raldevik.util.xmlaccess.XSLTFactory;
import com.raldevik.util.xmlaccess.XSLTTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

public final class WsdlFetchUtils
{

	private static final String CLASS_NAME = WsdlFetchUtils.class.getName();
	private static final Logger logger = APLogManager.getLogger(CLASS_NAME);
	protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;

	private WsdlFetchUtils()
	{
	}

	/**
	 * Returns a wsdl represented as string from a string represented uri
	 * 
	 * @param wsdlURL
	 * @param servletRequest
	 * @return wsdl string
	 * @throws WSDLFetchException
	 */
	public static String getWsdlContent(String wsdlURL, HttpServletRequest servletRequest) throws WSDLFetchException
	{
		return (wsdlUrlIsHttp(wsdlURL) ? readWsdlFromHttpClient(wsdlURL, servletRequest) : getWsdlFromFile(wsdlURL));
	}

	/**
	 * @param wsdlFilePath
	 * @return string representation of wsdl file located at filePath
	 * @throws WSDLFetchException
	 */
	public static String getWsdlFromFile(String wsdlFilePath) throws WSDLFetchException
	{
		File wsdlFile = null;
		try
		{
			wsdlFile = wsdlFilePath.toLowerCase().startsWith("file:") ? new File(new URI(wsdlFilePath)) : new File(wsdlFilePath);
		}
		catch (URISyntaxException e)
		{
			throw new WSDLFetchException(e);
		}
		String wsdlContent = readFileAsString(wsdlFile);
		try
		{
			wsdlContent = readFullWsdl(wsdlContent, wsdlFile.toURI(), null);
		}
		catch (Throwable e)
		{
			logger.warning("Failed while attempting to find and resolve relative imports in the WSDL due to " + e.getMessage());
			if (logger.isLoggable(Level.FINEST))
			{
				logger.log(Level.FINEST, e.getMessage(), e);
			}

			//return the unmodified wsdl
		}
		return wsdlContent;
	}

	/**
	 * @param wsdlLocation
	 * @param servletRequest
	 * @return A wsdl as a string from a wsdl url by connecting to the url
	 * @throws WSDLFetchException
	 */
	public static String readWsdlFromHttpClient(String wsdlLocation, HttpServletRequest servletRequest) throws WSDLFetchException
	{
		// Using array to pass URL by reference
		String[] redirectedLocation = new String[1];
		String wsdlContent = getWsdlFromHttpClient(wsdlLocation, servletRequest, redirectedLocation);

		try
		{
			if (null == redirectedLocation[0])
				wsdlContent = readFullWsdl(wsdlContent, new URI(wsdlLocation), servletRequest);
			else
				wsdlContent = readFullWsdl(wsdlContent, new URI(redirectedLocation[0]), servletRequest);
		}
		catch (Throwable e)
		{
			logger.warning("Failed while attempting to find and resolve relative imports in the WSDL due to " + e.getMessage());
			if (logger.isLoggable(Level.FINEST))
			{
				logger.log(Level.FINEST, e.getMessage(), e);
			}
			//return the unmodified wsdl
		}
		return wsdlContent;
	}

	/**
	 * Creates WSDL collection by reading the complete WSDL file and all of its definition and schema imports and rewrites these import locations as
	 * absolute locations. If there are no imports, or on failure, the unmodified WSDL is returned.
	 * 
	 * @param wsdlContent
	 *            WSDL file in String format
	 * @param baseURI
	 *            base Path to resolve relative URIs
	 * @param servletRequest
	 *            its Authorization header, if any, is passed on when importing over HTTP from the same scheme, host
	 *            and port; may be null
	 * @return complete set of documents necessary to process the WSDL document
	 */
	public static String readFullWsdl(String wsdlContent, URI baseURI, HttpServletRequest servletRequest)
	{
		Namespace nsResolvr = Utils.NAMESPACE_RESOLVER;
		try
		{
			Map defImports = new LinkedHashMap();
			Map schemaImports = new LinkedHashMap();

			XPathExpression compiledExprDefs = XPathExpressionFactory.create(
				"/wsdl:definitions/wsdl:import | //xsd:schema/xsd:import | //xsd:schema/xsd:include | //xsd:schema/xsd:redefine", nsResolvr);
			XPathExpression compiledExprSchemas = XPathExpressionFactory.create(
				"/xsd:schema/xsd:import | /xsd:schema/xsd:include | /xsd:schema/xsd:redefine", nsResolvr);

			if (null == compiledExprDefs)
				return wsdlContent;
			DocumentInstance di = findDefinitionImports(wsdlContent, compiledExprDefs, compiledExprSchemas, nsResolvr, baseURI, defImports, schemaImports,
				servletRequest);

			if ((defImports.size() > 0) || (schemaImports.size() > 0))
			{
				String wsdlColl = createWSDLCollection(baseURI.toURL(), di, defImports, schemaImports);
				if (null != wsdlColl)
					return wsdlColl;
			}
		}
		catch (Throwable t)
		{
			logger.warning("Failed while attempting to find and resolve relative imports in the WSDL due to " + t.getMessage());
			if (logger.isLoggable(Level.FINEST))
			{
				logger.log(Level.FINEST, t.getMessage(), t);
			}

			//return the unmodified wsdl
		}
		return wsdlContent;
	}

	public static String createWSDLCollection(URL mainWsdlURL, DocumentInstance mainWsdlDI, Map defImports, Map schemaImports)
			throws TransformerException
	{
		Document doc = DocumentInstanceFactory.newDocument(ParserFeatures.AP_COMPLETE);
		Element wsdlCollElem = DOM.createElement(doc, "http://namespace.raldevik.com/amf", "ap", "wsdlCollection");
		DOM.addNamespaceAttr(wsdlCollElem, "ap", "http://namespace.raldevik.com/amf");
		wsdlCollElem = (Element) doc.appendChild(wsdlCollElem);
		Element wsdlElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap", "wsdl");
		wsdlElem.setAttribute("url", mainWsdlURL.toString());
		String modifiedMainWSDLText = mainWsdlDI.transformToString(XSLTFactory.newIdentityTransformer());
		if (null == modifiedMainWSDLText)
			return null;
		DOM.setCDATA(wsdlElem, modifiedMainWSDLText);

		Element importElem = DOM.createChildElement(wsdlCollElem, "http://namespace.raldevik.com/amf", "ap", "files");
		addFileElements(defImports, importElem);
		addFileElements(schemaImports, importElem);

		// Transform the DOM into a string.
		XSLTTransformer xform = XSLTFactory.newIdentityTransformer();
		xform.setOutputProperty("indent", "on");
		xform.setOutputProperty("encoding", "utf-8");

		DocumentInstance di = DocumentInstanceFactory.create(doc, false);
		String wsdlCollStr = null;

		try
		{
			wsdlCollStr = di.transformToString(xform);

		}
		catch (TransformerException e)
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.warning(errors.getTextStrict("discovery-message-creation-failed"));
			}
		}

		return wsdlCollStr;
	}

	private static void addFileElements(Map defImports, Element importElem) throws TransformerException
	{
		Iterator iterator = defImports.keySet()
			.iterator();
		while (iterator.hasNext())
		{
			String url = (String) iterator.next();
			DocumentInstance di = (DocumentInstance) defImports.get(url);
			Element fileElem = DOM.createChildElement(importElem, "http://namespace.raldevik.com/amf", "ap", "file");
			fileElem.setAttribute("url", url);
			String modifiedDefStr = di.transformToString(XSLTFactory.newIdentityTransformer());
			if (null == modifiedDefStr)
				continue;
			DOM.setCDATA(fileElem, modifiedDefStr);
		}
	}

	/**
	 * Reads the provided wsdl file, recursively finds definition and schema imports and adds the document instances to defImports and schemaImports.
	 * While adding documents, relative locations are dereferenced to their absolute representations. The maps are also used for preventing duplicate
	 * imports from being accumulated.
	 * 
	 * @param wsdlContent
	 *            String representation of wsdl
	 * @param compiledExprDefs
	 *            to perform definitions imports test
	 * @param compiledExprSchemas
	 *            to perform schema imports test
	 * @param nsResolvr
	 *            to test nodes with for matches
	 * @param baseURI
	 *            to perform any relative resolution of import locations
	 * @param defImports
	 *            a map of document instances keyed by their URI excluding the top-level document
	 * @param schemaImports
	 *            a map of schema document instances keyed by their URI
	 * @param servletRequest
	 *            http servlet request to get authorization information
	 * @return the document instance of the given content with its import locations rewritten
	 */
	private static DocumentInstance findDefinitionImports(String wsdlContent, XPathExpression compiledExprDefs, XPathExpression compiledExprSchemas,
			Namespace nsResolvr, URI baseURI, Map defImports, Map schemaImports, HttpServletRequest servletRequest) throws SAXException, IOException,
			TransformerException, WSDLFetchException, URISyntaxException
	{
		DocumentInstance di = DocumentInstanceFactory.create(wsdlContent, false, ParserFeatures.AP_INCREMENTAL);
		// Drop the callback service from ESS web service WSDLs
		if (baseURI.getPath()
			.contains("ess/esswebservice"))
		{
			Element wsdlRoot = di.getDOM()
				.getDocumentElement();
			NodeList nl = wsdlRoot.getElementsByTagNameNS("*", "service");
			int length = nl.getLength();
			for (int i = 0; i < length; i++)
			{
				Element service = (Element) nl.item(i);
				String serviceName = service.getAttribute("name");
				if (serviceName != null && serviceName.equalsIgnoreCase("ESSWebServiceCallback"))
				{
					wsdlRoot.removeChild(nl.item(i));
					break;
				}
			}
		}
		NodeIterator nodeIter = di.evaluate(compiledExprDefs, di.getDOM(), nsResolvr)
			.asNodeSet();
		if (null != nodeIter)
		{
			for (Node node = nodeIter.nextNode(); null != node; node = nodeIter.nextNode())
			{
				String attrName = null;
				boolean isDefImport = false;
				if ("http://schemas.xmlsoap.org/wsdl/".equalsIgnoreCase(node.getNamespaceURI()))
				{
					attrName = "location";
					isDefImport = true;
				}
				else if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equalsIgnoreCase(node.getNamespaceURI()))
					attrName = "schemaLocation";

				if (null != attrName)
				{
					String location = ((Element) node).getAttribute(attrName);

					if (location == null || "".equals(location.trim()))
						continue;

					boolean foundLocation = true;

					URI resolvedLocation = new URI(location);

					if (!Utils.isAbsoluteLocation(location))
					{
						resolvedLocation = baseURI.resolve(location);
						if (resolvedLocation != null)
							location = resolvedLocation.toURL()
								.toString();
						else
							foundLocation = false;
					}

					// A document fetched over HTTP may only import documents that are also fetched over HTTP
					if (foundLocation && wsdlUrlIsHttp(baseURI.toString()) && !wsdlUrlIsHttp(location))
						foundLocation = false;
					HttpServletRequest importRequest = requestForImport(baseURI, location, servletRequest);

					if (foundLocation)
					{
						if (isDefImport)
						{
							if (!defImports.containsKey(location))
							{
								String importedContent = null;
								if (wsdlUrlIsHttp(location))
									importedContent = WsdlFetchUtils.getWsdlFromHttpClient(location, importRequest);
								else
								{
									File importedFile = new File(resolvedLocation);
									importedContent = readFileAsString(importedFile);
								}

								defImports.put(location, null);
								DocumentInstance importedDocumentInstance = findDefinitionImports(importedContent, compiledExprDefs,
									compiledExprSchemas, nsResolvr, resolvedLocation, defImports, schemaImports, importRequest);
								defImports.put(location, importedDocumentInstance);
							}
						}
						else if (!schemaImports.containsKey(location))
						{
							String importedContent = null;
							if (wsdlUrlIsHttp(location))
								importedContent = WsdlFetchUtils.getWsdlFromHttpClient(location, importRequest);
							else
							{
								File importedFile = new File(resolvedLocation);
								importedContent = readFileAsString(importedFile);
							}

							schemaImports.put(location, null);
							DocumentInstance importedDocumentInstance = findSchemaImports(importedContent, compiledExprSchemas, nsResolvr,
								resolvedLocation, schemaImports, importRequest);
							schemaImports.put(location, importedDocumentInstance);
						}

						// Resolved location is rewritten back in the doc
						((Element) node).setAttribute(attrName, location);
						di.invalidate();
					}
				}
			}
		}

		return di;
	}

	/**
	 * Reads the provided schema, recursively finds schema imports and adds the document instances to schemaImports. While adding documents, relative
	 * locations are dereferenced to their absolute representations. The schemaImports map is also used for preventing duplicate imports from being
	 * accumulated.
	 * 
	 * @param wsdlContent
	 *            String representation of the schema
	 * @param compiledExprSchemas
	 *            to perform schema imports test
	 * @param nsResolvr
	 *            to test nodes with for matches
	 * @param baseURI
	 *            to perform any relative resolution of import locations
	 * @param schemaImports
	 *            a map of document instances keyed by their URI excluding the top-level document
	 * @param servletRequest
	 *            http servlet request to get authorization information
	 * @return the document instance of the given content with its import locations rewritten
	 */
	private static DocumentInstance findSchemaImports(String wsdlContent, XPathExpression compiledExprSchemas, Namespace nsResolvr, URI baseURI,
			Map schemaImports, HttpServletRequest servletRequest) throws SAXException, IOException, TransformerException, WSDLFetchException,
			URISyntaxException
	{
		DocumentInstance di = DocumentInstanceFactory.create(wsdlContent, false, ParserFeatures.AP_INCREMENTAL);
		NodeIterator nodeIter = di.evaluate(compiledExprSchemas, di.getDOM(), nsResolvr)
			.asNodeSet();
		if (null != nodeIter)
		{
			for (Node node = nodeIter.nextNode(); null != node; node = nodeIter.nextNode())
			{
				String attrName = null;
				if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equalsIgnoreCase(node.getNamespaceURI()))
					attrName = "schemaLocation";

				if (null != attrName)
				{
					String location = ((Element) node).getAttribute(attrName);

					if (location == null || "".equals(location.trim()))
						continue;

					boolean foundLocation = true;
					URI resolvedLocation = new URI(location);
					if (!Utils.isAbsoluteLocation(location))
					{
						resolvedLocation = baseURI.resolve(location);
						if (resolvedLocation != null)
							location = resolvedLocation.toString();
						else
							foundLocation = false;
					}

					// A document fetched over HTTP may only import documents that are also fetched over HTTP
					if (foundLocation && wsdlUrlIsHttp(baseURI.toString()) && !wsdlUrlIsHttp(location))
						foundLocation = false;
					HttpServletRequest importRequest = requestForImport(baseURI, location, servletRequest);

					if (foundLocation)
					{
						if (!schemaImports.containsKey(location))
						{
							String importedContent = null;
							if (wsdlUrlIsHttp(location))
								importedContent = WsdlFetchUtils.getWsdlFromHttpClient(location, importRequest);
							else
							{
								File importedFile = new File(resolvedLocation);
								importedContent = readFileAsString(importedFile);
							}

							schemaImports.put(location, null);
							DocumentInstance importedDocumentInstance = findSchemaImports(importedContent, compiledExprSchemas, nsResolvr,
								resolvedLocation, schemaImports, importRequest);
							schemaImports.put(location, importedDocumentInstance);
						}

						// Resolved location is rewritten back in the doc
						((Element) node).setAttribute(attrName, location);
						di.invalidate();
					}
				}
			}
		}

		return di;
	}

	private static boolean _apDoNotTranslate = false;

	/**
	 * 
	 * @param wsdlFile
	 * @return String representation of the wsdl file contents
	 * @throws WSDLFetchException
	 */
	private static String readFileAsString(File wsdlFile) throws WSDLFetchException
	{
		try (FileInputStream fis = new FileInputStream(wsdlFile))
		{
			int avail = fis.available();
			ByteArrayOutputStream wsdlBytes = new ByteArrayOutputStream(avail);
			byte buf[] = new byte[8192];
			int n;
			while ((n = fis.read(buf)) != -1)
				wsdlBytes.write(buf, 0, n);
			return new String(wsdlBytes.toByteArray(), StandardCharsets.UTF_8);

		}
		catch (IOException e)
		{
			throw new WSDLFetchException(e);
		}
	}

	/**
	 * Gets a WSDL from specified location
	 * 
	 * @param wsdlLocation
	 *            Location where the WSDL can be found
	 * @param servletRequest
	 *            The servletRequest object used for dynamic discovery
	 * @return WSDL as a String
	 * @throws WSDLFetchException
	 */
	public static String getWsdlFromHttpClient(String wsdlLocation, HttpServletRequest servletRequest) throws WSDLFetchException
	{
		return getWsdlFromHttpClient(wsdlLocation, servletRequest, null);
	}

	/**
	 * Gets a WSDL from specified location and returns redirected WSDL location. If WSDL location is redirected by server redirectedLocation[] is modified
	 * with redirected WSDL Location.
	 * 
	 * @param wsdlLocation
	 *            Location where the WSDL can be found
	 * @param servletRequest
	 *            The servletRequest object used for dynamic discovery
	 * @param redirectedLocation
	 *            Redirected WSDL Location
	 * @return WSDL as a String
	 * @throws WSDLFetchException
	 */
	public static String getWsdlFromHttpClient(String wsdlLocation, HttpServletRequest servletRequest, String redirectedLocation[])
			throws WSDLFetchException
	{
		String encoding = "UTF-8";
		String wsdlContent;
		try
		{
			HTTPRequest httpReq = new HTTPRequest();
			if (servletRequest != null)
			{
				String authrzn = servletRequest.getHeader("Authorization");
				if (authrzn != null)
				{
					httpReq.setHeader(HTTP.Header.AUTHORIZATION, authrzn);
				}
			}

			HTTPResponse response = httpReq.get(wsdlLocation);
			if (response.getStatus() == HttpServletResponse.SC_OK)
			{
				// Record the final target so that relative imports are resolved against it
				if (null != redirectedLocation)
				{
					URI redirectedWsdlUrl = httpReq.getClientContext()
						.getTargetResource();
					if (redirectedWsdlUrl != null)
						redirectedLocation[0] = redirectedWsdlUrl.toString();
				}
				wsdlContent = new String(response.getBytes(), encoding);
			}
			else
			{
				String errorStr = errors.getTextStrict("http-response-error-status", response.getStatus() + ": "
						+ response.getStatusText());
				logger.warning(errorStr);
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, new String(response.getBytes(), encoding));
				throw new WSDLFetchException(errorStr);
			}
		}

		catch (UnsupportedEncodingException e)
		{
			String errorStr = errors.getTextStrict("incorrect-encoding", new Object[] { wsdlLocation, encoding });
			logger.warning(errorStr);
			throw new WSDLFetchException(errorStr, e);
		}
		catch (URISyntaxException e)
		{
			String errorStr = errors.getTextStrict("wsdl-incorrect-path", wsdlLocation);
			logger.warning(errorStr);
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, errorStr, e);
			}
			throw new WSDLFetchException(errorStr, e);
		}
		catch (TransportException e)
		{
			String errorStr = errors.getTextStrict("wsdl-incorrect-path", wsdlLocation);
			logger.warning(errorStr);
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, errorStr, e);
			}
			throw new WSDLFetchException(errorStr, e);
		}

		return wsdlContent;
	}

	/**
	 * Method to get the redirected wsdl location.
	 * 
	 * @param wsdlLocation
	 *            Location where the WSDL can be found
	 * @return String Redirected URL Location for WSDL.
	 */
	public static String getRedirectedWsdlFromHttpClient(String wsdlLocation)
	{
		String redirectedWsdlLocation = null;
		try
		{
			HTTPRequest httpReq = new HTTPRequest();
			HTTPResponse response = httpReq.get(wsdlLocation);
			if (response.getStatus() == HttpServletResponse.SC_OK)
			{
				URI wsdlUrl = httpReq.getClientContext()
					.getTargetResource();
				if (wsdlUrl != null)
				{
					redirectedWsdlLocation = wsdlUrl.toString();
					logger.fine("WSDL Location " + wsdlLocation + " is redirected to " + redirectedWsdlLocation);
				}
				response.discardBytes();
			}
			else
			{
				String errorStr = errors.getTextStrict("http-response-error-status", response.getStatus() + ": "
						+ response.getStatusText());
				logger.info(errorStr);
			}
		}
		catch (Exception e)
		{
			String errorStr = errors.getTextStrict("wsdl-incorrect-path", wsdlLocation);
			logger.info(errorStr + "." + e.getMessage());
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, errorStr, e);
			}
		}

		return redirectedWsdlLocation;
	}

	/**
	 * @return the request whose Authorization header goes with an import from location, or null when the import is
	 *         not on the scheme, host and port of the importing document
	 */
	private static HttpServletRequest requestForImport(URI baseURI, String location, HttpServletRequest servletRequest)
		throws URISyntaxException
	{
		return baseURI.resolve("/").equals(new URI(location).resolve("/")) ? servletRequest : null;
	}

	/**
	 * @param wsdlURL
	 * @return true if the string starts with http, case-insensitively
	 */
	public static boolean wsdlUrlIsHttp(String wsdlURL)
	{
		return wsdlURL.toLowerCase()
			.startsWith("http");
	}
}
