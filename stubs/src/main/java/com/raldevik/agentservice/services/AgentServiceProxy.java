// Stand-in for the monitor's agent service client: posts each request as an XML document and reads the XML reply.
package com.raldevik.agentservice.services;

import com.raldevik.cpop.types.IGetObserverConfigurationRequest;
import com.raldevik.cpop.types.IGetObserverConfigurationResponse;
import com.raldevik.cpop.types.IReportObserverStatusRequest;
import com.raldevik.cpop.types.impl.GetObserverConfigurationResponse;
import com.raldevik.protocol.TransportException;
import com.raldevik.protocol.creds.APCredentialSet;
import com.raldevik.protocol.http.HTTP;
import com.raldevik.protocol.http.client.HTTPRequest;
import com.raldevik.protocol.http.client.HTTPResponse;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each request is posted to the service URL as a document whose root is named after the operation
 * and holds one child element per request property; the reply's child elements are read by name.
 */
public class AgentServiceProxy {
	private final String location;
	private APCredentialSet creds;

	public AgentServiceProxy(String location) throws TransportException {
		String scheme;
		try {
			scheme = new URI(location).getScheme();
		} catch (Exception e) {
			throw new TransportException("Bad agent service location " + location, e);
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			throw new TransportException("Unsupported agent service location " + location);
		}
		this.location = location;
	}

	public void setApplicationCreds(APCredentialSet creds) {
		this.creds = creds;
	}

	public void reportObserverStatus(IReportObserverStatusRequest request) throws TransportException {
		call("reportObserverStatus", request);
	}

	public IGetObserverConfigurationResponse getObserverConfiguration(IGetObserverConfigurationRequest request)
			throws TransportException {
		Element reply = call("getObserverConfiguration", request);
		GetObserverConfigurationResponse r = new GetObserverConfigurationResponse();
		r.setIsPolicyApplied(Boolean.parseBoolean(text(reply, "isPolicyApplied")));
		r.setIsNewer(Boolean.parseBoolean(text(reply, "isNewer")));
		r.setConfigName(text(reply, "configName"));
		r.setConfigScope(text(reply, "configScope"));
		r.setConfiguration(text(reply, "configuration"));
		String period = text(reply, "measurementPeriodOverride");
		r.setMeasurementPeriodOverride(period == null || period.trim().length() == 0 ? null : Long.valueOf(period.trim()));
		return r;
	}

	private Element call(String operation, Object request) throws TransportException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc = dbf.newDocumentBuilder().newDocument();
			doc.appendChild(toXml(doc, operation, request));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(body));

			HTTPRequest http = new HTTPRequest();
			http.setHeader(HTTP.Header.CONTENT_TYPE, "text/xml; charset=UTF-8");
			if (creds != null) {
				http.setHeader(HTTP.Header.AUTHORIZATION, creds.getAuthorization());
			}
			HTTPResponse resp = http.post(location, body.toByteArray());
			if (resp.getStatus() != 200) {
				throw new TransportException(operation + " at " + location + " answered " + resp.getStatus() + " " + resp.getStatusText());
			}
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(resp.getBytes())).getDocumentElement();
		} catch (TransportException e) {
			throw e;
		} catch (Exception e) {
			throw new TransportException(operation + " at " + location + " failed: " + e.getMessage(), e);
		}
	}

	/** Simple values become text; lists repeat the element; other values are written by their properties. */
	private static Element toXml(Document doc, String name, Object value) throws Exception {
		Element e = doc.createElement(name);
		if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum) {
			e.setTextContent(value.toString());
			return e;
		}
		for (PropertyDescriptor p : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors()) {
			Object v = p.getReadMethod() == null ? null : p.getReadMethod().invoke(value);
			if (v instanceof List) {
				for (Object item : (List) v) {
					e.appendChild(toXml(doc, p.getName(), item));
				}
			} else if (v != null) {
				e.appendChild(toXml(doc, p.getName(), v));
			}
		}
		return e;
	}

	private static String text(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
