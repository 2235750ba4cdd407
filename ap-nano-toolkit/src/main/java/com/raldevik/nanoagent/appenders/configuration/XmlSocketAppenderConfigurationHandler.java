/*
 * Builds a SocketAppender from the same appender and appenderConfiguration nesting. Here
 * appenderConfiguration may hold messageLogWriter and appenderProperties children in any order,
 * and any other element is rejected. Retry settings start from SocketAppender defaults and are
 * overridden by attributes of appenderProperties. They are applied to the appender after configure
 * has built its writer. Unlike the log variant, configure does not check logName or logLocation
 * for emptiness. It also reads a sync interval and adds an optional sslConfiguration element. For
 * direct access it may replace the log name with the host of an http config URL, cached in a
 * static field.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;
import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.appenders.SocketAppender;
import com.raldevik.nanoagent.utils.Utils;
import com.raldevik.util.StringUtil;
import com.raldevik.util.nanoagent.CDOEnum;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.ChildIterator;
import com.raldevik.util.xml.deser.DeserializationException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlSocketAppenderConfigurationHandler implements IAppenderConfigurationHandler {

	private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

	public IMessageAppender handleConfiguration(Map properties) {
		Element element = (Element) properties
				.get("APPENDER_ELEMENT");

		if (!"appender".equals(element.getLocalName())) {
			throw new DeserializationException(errors.getTextStrict(
					"illegal-node", new Object[] { "ap:appender",
							element.getLocalName(), element.getNamespaceURI() }));
		}

		Element child = DOM.getFirstChildElement(element);
		if (child == null) {
			throw new DeserializationException(errors.getTextStrict(
					"mandatory-node-missing", new Object[] {
							"ap:appenderConfiguration", "ap:appender" }));
		}

		if (!"appenderConfiguration".equals(child.getLocalName())) {
			throw new DeserializationException(errors.getTextStrict(
					"illegal-element", new Object[] { "ap:appender",
							child.getLocalName(), child.getNamespaceURI() }));
		}

		Element grandchild = null;
		Element logWriterConfigElement = null;

		// These defaults hold when appenderProperties is absent or an attribute is missing or not
		// numeric.
		long numRetries = SocketAppender.NUM_RETRIES;
		long connectRetryInterval = SocketAppender.DEFAULT_CONNECT_RETRY_INTERVAL;
		long connectMaxRetryInterval = SocketAppender.DEFAULT_MAX_CONNECT_RETRY_PERIOD;
		long connectIncrement = SocketAppender.DEFAULT_CONNECT_RETRY_INCREMENT;
		boolean suppressWarnings = true;

		ChildIterator grandChildren = new ChildIterator(child);
		while ((grandchild = grandChildren.get()) != null) {
			// A repeated child overwrites the earlier one, so the last messageLogWriter and the
			// last appenderProperties win. For appenderProperties, any attribute missing from that
			// last element falls back to its default.
			if (("messageLogWriter".equals(grandchild.getLocalName()))) {
				logWriterConfigElement = grandchild;
			} else if (("appenderProperties".equals(grandchild.getLocalName()))) {
				// Only the maximum interval and the increment are range-checked below.
				// numberOfRetries and the initial interval are passed on as parsed.
				numRetries = getLong(grandchild, "numberOfRetries", SocketAppender.NUM_RETRIES);
				connectRetryInterval = getLong(grandchild,
						"connectInitialRetryInterval", SocketAppender.DEFAULT_CONNECT_RETRY_INTERVAL);
				connectMaxRetryInterval = getLong(grandchild,
						"connectMaxRetryInterval", SocketAppender.DEFAULT_MAX_CONNECT_RETRY_PERIOD);
				// Zero is accepted and only negative values throw. The value has already had its
				// default applied, so a missing attribute never fails here.
				if (connectMaxRetryInterval < 0)
					throw new DeserializationException(errors
							.getTextStrict("illegal-value-attribute",
									new Object[] { "connectMaxRetryInterval",
											new Long(
													connectMaxRetryInterval) }));
				connectIncrement = getLong(grandchild,
						"connectIncrementPeriod", SocketAppender.DEFAULT_CONNECT_RETRY_INCREMENT);
				if (connectIncrement < 0)
					throw new DeserializationException(errors
							.getTextStrict("illegal-value-attribute",
									new Object[] { "connectIncrementPeriod",
											new Long(connectIncrement) }));

				suppressWarnings = getBoolean(grandchild,
						"suppressWarningsOnConsole", true);
			} else {
				throw new DeserializationException(errors.getTextStrict(
						"illegal-element", new Object[] {
								"ap:appenderConfiguration",
								grandchild.getLocalName(),
								grandchild.getNamespaceURI() }));
			}

			grandChildren.consume();
		}

		// The mandatory check runs only after the loop, because messageLogWriter may come after
		// appenderProperties.
		if (logWriterConfigElement == null) {
			throw new DeserializationException(errors.getTextStrict(
					"mandatory-node-missing", new Object[] {
							"ap:messageLogWriter", "ap:appenderConfiguration" }));
		}

		MessageLogWriter logWriter = configure(logWriterConfigElement);
		SocketAppender socketAppender = new SocketAppender(logWriter);

		socketAppender.setNumRetries(numRetries);
		socketAppender.setConnectInitialRetryInterval(connectRetryInterval);
		socketAppender.setMaxConnectRetryPeriod(connectMaxRetryInterval);
		socketAppender.setConnectRetryIncrement(connectIncrement);
		socketAppender.setSuppressWarningsOnConsole(suppressWarnings);

		return socketAppender;
	}

	private boolean nullOrEmpty(String s) {
		return (s == null || s.length() == 0) ? true : false;
	}

	/**
	 * A missing attribute yields "", which parseLong rejects, so the default is kept. Text outside
	 * the long range behaves the same way. Example: "30" gives 30, while "30s" gives defaultVal.
	 */
	private long getLong(Element element, String attribName, long defaultVal) {
		String s = element.getAttribute(attribName);
		long l = defaultVal;
		try {
			l = Long.parseLong(s);
		} catch (NumberFormatException e) {
		}
		return l;
	}

	private boolean getBoolean(Element element, String attribName,
			boolean defaultVal) {
		String s = element.getAttribute(attribName);
		// Matching ignores case, so "TRUE" and "False" are accepted. Any other text, including the
		// empty string for a missing attribute, returns defaultVal.
		if (s != null) {
			if (s.equalsIgnoreCase("true"))
				return true;
			else if (s.equalsIgnoreCase("false"))
				return false;
		}
		return defaultVal;
	}

	/**
	 * This field is static and shared by all instances. Once set, it stays set and replaces
	 * logName in every later configure call with direct access.
	 */
	private static String hostnameOverride = null; // overridden if url is an
													// http based url.

	private MessageLogWriter configure(Element configElement) {
		// Neither attribute is checked here, so empty strings reach the writer config as they are.
		String logName = configElement.getAttribute("logName");
		String logLocation = configElement.getAttribute("logLocation");

		// Compared with CDOEnum.DIRECT_ACCESS below; any other value leaves logName untouched.
		String logAccess = configElement.getAttribute("logAccess");
		// A missing or non-numeric value means no sync.
		int syncEverySoManyEntries = (int) getLong(configElement, "syncEverySoManyEntries", 0);

		Map extensionProps = new HashMap();
		Element extPropsElem = DOM.getChildElement(configElement,
				"http://namespace.raldevik.com/amf", "extensionProps");
		if (extPropsElem != null) {
			Node[] propNodes = DOM.getChildren(extPropsElem,
					"http://namespace.raldevik.com/amf", "property");
			if (propNodes != null && propNodes.length > 0) {
				for (int i = 0; i < propNodes.length; i++) {
					Element propElem = (Element) propNodes[i];
					String propName = propElem.getAttribute("name");
					String propValue = propElem.getAttribute("value");
					if (!nullOrEmpty(propName)) {
						extensionProps.put(propName, propValue);
					}
				}
			}
		}

		// for direct access, use the host of an http based config url
		if (hostnameOverride == null && logAccess != null
				&& logAccess.equals(CDOEnum.DIRECT_ACCESS)) {
			// This runs only while no override has been cached. A config URL that is empty,
			// unparseable or not http-based leaves the field null, so the lookup is repeated on
			// the next direct-access call.
			String configLocation = Utils.getConfigUrlLocation();
			if (!StringUtil.isEmpty(configLocation)) {
				try {
					URI uri = new URI(configLocation);
					if (uri.getScheme() != null
							&& uri.getScheme().toLowerCase().startsWith("http")) {
						// URI.getHost can return null, for example for an opaque URI. In that case
						// the override stays unset.
						hostnameOverride = uri.getHost();
					}
				} catch (URISyntaxException urie) {
				}
			}
		}

		// The logName read from the XML is discarded whenever the override applies, even if it is
		// non-empty.
		if (hostnameOverride != null && logAccess != null && logAccess.equals(CDOEnum.DIRECT_ACCESS))
			logName = hostnameOverride;

		MessageLogWriterConfig logConfig = new MessageLogWriterConfig();

		logConfig.setLogName(logName);
		logConfig.setLogLocation(logLocation);
		logConfig.setImplClass(SocketAppender.IMPL_CLASS);
		logConfig.setSyncEverySoManyEntries(syncEverySoManyEntries);
		logConfig.setExtentionLogProps(extensionProps);

		// get the encryption configuration, if it exists
		Element sslConfig = DOM.getChildElement(configElement,
				"http://namespace.raldevik.com/amf", "sslConfiguration");
		if (sslConfig != null) {
			// The DOM element itself is stored. It is added after the user properties, so it
			// replaces a user property with the same key.
			extensionProps.put(
					"SSL_CONFIG_PROPERTY",
					sslConfig);
			// The same map object was already passed at the earlier setter call. Setting it again
			// makes the config hold the SSL entry whether or not that earlier call copied the map.
			logConfig.setExtentionLogProps(extensionProps);
		}

		return MessageLogWriterFactory.create(logConfig);
	}

}
