/*
 * Turns an appender DOM element, passed in the properties map under "APPENDER_ELEMENT", into a
 * LogAppender. handleConfiguration checks the nesting appender, then appenderConfiguration, then
 * messageLogWriter, and throws DeserializationException at the first mismatch. It then hands the
 * messageLogWriter element to configure. configure reads the required logName and logLocation
 * attributes, and on .NET may extend the location with an application path or WCF domain taken
 * from system properties. It also collects extension properties and an optional symmetric key
 * store element, then builds the writer through MessageLogWriterFactory.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.msglog.MessageLogWriter;
import com.raldevik.msglog.MessageLogWriterConfig;
import com.raldevik.msglog.MessageLogWriterFactory;
import com.raldevik.nanoagent.appenders.IMessageAppender;
import com.raldevik.nanoagent.appenders.LogAppender;
import com.raldevik.util.ObjectUtil;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.DeserializationException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlLogAppenderConfigurationHandler implements IAppenderConfigurationHandler {

	private static final TextManager errors = com.raldevik.nanoagent.Package.errors;

	/**
	 * Only the first child element at each level is examined, so later siblings are never looked
	 * at. Elements are matched by local name alone; the namespace URI only appears in error
	 * messages.
	 */
	public IMessageAppender handleConfiguration(Map properties) {
		// The caller must put the element under this key, because element is used below without a
		// null check.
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

		Element grandchild = DOM.getFirstChildElement(child);

		if (grandchild == null) {
			throw new DeserializationException(errors.getTextStrict(
					"mandatory-node-missing", new Object[] {
							"ap:messageLogWriter",
							"ap:appenderConfiguration" }));
		}

		if (!("messageLogWriter".equals(grandchild.getLocalName()))) {
			throw new DeserializationException(errors.getTextStrict(
					"illegal-element", new Object[] {
							"ap:appenderConfiguration",
							grandchild.getLocalName(),
							grandchild.getNamespaceURI() }));
		}

		MessageLogWriter logWriter = configure(grandchild);
		return new LogAppender(logWriter);
	}

	private MessageLogWriter configure(Element configElement) {
		// read details from xml.
		String logName = configElement.getAttribute("logName");
		// DOM getAttribute returns an empty string for an absent attribute, so the length check is
		// what catches a missing logName.
		if (nullOrEmpty(logName)) {
			throw new IllegalStateException(errors.getTextStrict(
					"nullArgument", "logName"));
		}

		String logLocation = configElement.getAttribute("logLocation");
		if (nullOrEmpty(logLocation)) {
			throw new IllegalStateException(errors.getTextStrict(
					"nullArgument", "logLocation"));
		}

		// cater for ASPNet and WCF if any subdir location for the app is to be
		// used...
		if (ObjectUtil.isDotNet()) {
			// for aspnet...
			String appName = System.getProperty("AP_NANO_ASPNET_APP_PATH");
			// AP_NANO_ASPNET_APP_PATH takes precedence, and the NANOAGENT name is read only when
			// it is unset.
			if (appName == null) {
				appName = System.getProperty("NANOAGENT_ASPNET_APP_PATH");
			}
			if (null != appName) {
				// prepend forward slash '/', if one isn't present...
				if (!appName.startsWith("/"))
					appName = "/" + appName;
				// Example: logLocation "logs" with app path "shop" becomes "logs/shop", because
				// the missing slash is added first.
				logLocation += appName;
			} else {
				// for wcf...
				String wcfDomainName = System
						.getProperty("NANOAGENT_WCF_DOMAIN_NAME");
				// Reached only when neither ASP.NET property is set, so at most one suffix is ever
				// appended.
				if (null != wcfDomainName) {
					// prepend forward slash '/', if one isn't present...
					if (!wcfDomainName.startsWith("/"))
						wcfDomainName = "/" + wcfDomainName;
					logLocation += wcfDomainName;
				}
			}
		}

		// Log writer extension properties.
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
					// Properties with an empty or missing name are dropped. A repeated name
					// overwrites the earlier value, and a missing value is stored as "".
					if (!nullOrEmpty(propName)) {
						extensionProps.put(propName, propValue);
					}
				}
			}
		}

		// check for symmetric key store info.
		Element symKeyStoreConfig = DOM.getChildElement(configElement,
				"http://namespace.raldevik.com/amf", "symmetricKeyStore");
		// symKeyStore is optional
		if (symKeyStoreConfig != null) {
			// The DOM element itself is stored, not its text. It is put after the user properties,
			// so it replaces any user property with this key.
			extensionProps.put("SYM_KEYSTORE_CONFIG_PROPERTY",
					symKeyStoreConfig);
		}

		MessageLogWriterConfig logConfig = new MessageLogWriterConfig();

		logConfig.setLogName(logName);
		logConfig.setLogLocation(logLocation);
		// The implementation class always comes from LogAppender and is never read from the XML.
		logConfig.setImplClass(LogAppender.IMPL_CLASS);
		logConfig.setExtentionLogProps(extensionProps);

		return MessageLogWriterFactory.create(logConfig);
	}

	private boolean nullOrEmpty(String s) {
		return (s == null || s.length() == 0) ? true : false;
	}
}
