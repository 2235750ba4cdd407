/*
 * Builds an AND container from an XML element by turning each nested appender element into a
 * message appender through the shared AppenderFactory. Each appender element names its kind in one
 * of two ways: by a registered type, or by a handler class. A handler class is loaded, registered
 * under its own name and then used like a type.
 */
package com.raldevik.nanoagent.appenders.configuration;

import com.raldevik.nanoagent.appenders.AndAppenderContainer;
import com.raldevik.nanoagent.appenders.IAppenderContainer;
import com.raldevik.nanoagent.appenders.IMessageAppender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlAndAppenderContainerConfigurationHandler 
		implements IAppenderContainerConfigurationHandler { 

	public IAppenderContainer handleConfiguration(Map properties) {
		Element element = (Element)properties.get(AppenderContainerFactory.APPENDER_ELEMENT);
		List appenders = configure(element);
		return new AndAppenderContainer(appenders);
	}
	
	public List configure(Element configElement){
		List appenders = new ArrayList();
		// Matches appender elements at any depth below the config element, in document order, and
		// that order becomes the order of the resulting list.
		NodeList appenderElements = configElement.getElementsByTagName(
				"appender");
		for(int i = 0; i < appenderElements.getLength(); i++){
			Element appender = (Element) appenderElements.item(i);
			String type = appender.getAttribute(
					"type");
			AppenderFactory factory = AppenderFactory.getFactory();
			// A blank or whitespace-only type falls back to the class attribute; if both are
			// blank, the whole configuration is rejected.
			if (null == type || type.trim().equals("")){
				String name = appender.getAttribute(
						"class");
				if (name == null || name.trim().equals("")){
					throw new IllegalArgumentException(
							"Either type or class attribute must be defined for the appender");
				}
				// The class attribute was given, so register its handler
				// with the factory.
				try {
					Class appenderClass = Class.forName(name);
					IAppenderConfigurationHandler handler = 
						(IAppenderConfigurationHandler)appenderClass.newInstance();
					factory.registerAppenderConfigurationHandler(AppenderFactory.
							XML_CONFIG, name , handler);
					type = name;
				} catch(InstantiationException e){
					throw new IllegalArgumentException(
							"Appender object cannot be instantiated with class name "
							+ name + " due to " + e.getMessage());
				} catch(IllegalAccessException e){
					throw new IllegalArgumentException(
							"Appender object cannot be instantiated with class name "
							+ name + " due to " + e.getMessage());
				} catch(ClassNotFoundException e){
					throw new IllegalArgumentException(
							"Appender class " + name + " not found due to "
							+ e.getMessage());
				}
			}
			Map properties = new HashMap();
			// Each appender handler receives its own element under APPENDER_ELEMENT, so it can
			// read its settings from it.
			properties.put(AppenderFactory.APPENDER_ELEMENT, appender);
			IMessageAppender messageAppender = factory.createAppender(
					AppenderFactory.XML_CONFIG, type, properties);
			//add messageAppender to AndCompositeAppender
			appenders.add(messageAppender);
		}
		return appenders;
	}

}
