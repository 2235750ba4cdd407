/*
 * Builds an IncludeExcludePreprocessor from the XML element stored in the properties map under
 * PREPROCESSOR_ELEMENT. The factory passes that map to handleConfiguration. It walks each child
 * group, checks that the group's action is include or exclude, and sorts each class child's name
 * or pattern into one of four lists by action and kind. A bad action, a non-class child or a class
 * with neither attribute throws DeserializationException and no preprocessor is built.
 */
package com.raldevik.nanoagent.preprocessors.configuration;

import com.raldevik.nanoagent.preprocessors.IMessagePreprocessor;
import com.raldevik.nanoagent.preprocessors.IncludeExcludePreprocessor;
import com.raldevik.util.text.TextManager;
import com.raldevik.util.tracelogging.APLogManager;
import com.raldevik.util.xml.DOM;
import com.raldevik.util.xml.deser.DeserializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Parses XML configuration for the IncludeExclude preprocessor.
 *
 */
public class XmlIncludeExcludeConfigurationHandler 
      implements IPreprocessorConfigurationHandler
{
	public static final String ATTRIB_ACTION = "action";

	public static final String ACTION_EXCLUDE = "exclude";
	public static final String ACTION_INCLUDE = "include";

	public static final String ATTRIB_NAME = "name";
	public static final String ATTRIB_PATTERN = "pattern";
	
	public static final String ELEMENT_CLASS = "class";
	private static final String ELEMENT_INCLUDE_EXCLUDE_PREPROCESSOR 
		= "IncludeExcludePreprocessor";
	
	private static final List SUPPORTED_ACTIONS = new ArrayList(2);
	static
	{
		SUPPORTED_ACTIONS.add(ACTION_EXCLUDE);
		SUPPORTED_ACTIONS.add(ACTION_INCLUDE);
	}
	
	protected static Logger log = APLogManager.getLogger(
		XmlIncludeExcludeConfigurationHandler.class.getName());
	/**
	 * Shared message source; getTextStrict turns message keys plus arguments into the text of the
	 * exceptions thrown below.
	 */
	protected static final TextManager errors = com.raldevik.nanoagent.Package.errors;
	
	/**
	 * Handle the given configuration Map and create a new
	 * instance of an IMessagePreprocessor.
	 *
	 * @param properties A Map containing any config data
	 *                   necessary to initialize the preprocessor.
	 * @return An IMessagePreprocessor instance.
	 */
	public IMessagePreprocessor handleConfiguration(Map properties)
	{
		// The cast requires the caller to have stored a DOM Element under this key; any other
		// value type fails here with ClassCastException.
		Element preprocessorConfig = 
			(Element)properties.get(PreprocessorFactory.PREPROCESSOR_ELEMENT);
		
		// Four lists, one per combination of action (include or exclude) and match kind (exact
		// name or pattern).
		List inclNameList = new ArrayList();
		List exclNameList = new ArrayList();
		List inclPatternList = new ArrayList();
		List exclPatternList = new ArrayList();
		
		List filterGroupList = DOM.getChildElements(preprocessorConfig, 
			"http://namespace.raldevik.com/amf");
		
		for(Iterator iterator = filterGroupList.iterator(); iterator.hasNext();)
		{
			Element filterGroup = (Element)iterator.next();
			
			// now get the action attribute and load the right list of filters
			String action = filterGroup.getAttribute(ATTRIB_ACTION);
			
			// The comparison ignores case, so "Include" passes. A group without an action
			// attribute gets an empty string from DOM getAttribute and is rejected here.
			if( ! (null != action && 
			       (action.equalsIgnoreCase(ACTION_EXCLUDE) || 
			        action.equalsIgnoreCase(ACTION_INCLUDE)) ) )
			{
				throw new DeserializationException(
			    errors.getTextStrict("attribute-value-illegal", 
			    		new String[]{filterGroup.getLocalName(), ATTRIB_ACTION, 
						(null == action ? "null" : action)}) +
					// TODO internationalize these cardinally separated params
					errors.getTextStrict("allowed-values", 
						ACTION_EXCLUDE + ", " + ACTION_INCLUDE));			
			}
				
			List filterElementList = DOM.getChildElements(filterGroup, 
				"http://namespace.raldevik.com/amf");		

			Iterator iteratorFilterElement = filterElementList.iterator();
			
			while(iteratorFilterElement.hasNext())
			{
				Element filterElement = (Element)iteratorFilterElement.next();
				
				// Only class children are accepted, and their local name is also compared ignoring
				// case; the error names the offending element and IncludeExcludePreprocessor.
				if(!ELEMENT_CLASS.equalsIgnoreCase(filterElement.getLocalName()))
				{
					throw new DeserializationException(
					    errors.getTextStrict("preprocessor-config-element-not-supported", 
							new String[]{filterElement.getLocalName(), 
								ELEMENT_INCLUDE_EXCLUDE_PREPROCESSOR}));					
				}
				
				// each of these will have EITHER "name" or "pattern"
				if(filterElement.hasAttribute(ATTRIB_NAME)
				   && null != filterElement.getAttribute(ATTRIB_NAME))
				{
					// The action was validated above, so anything that is not exclude here must be
					// include.
					if(action.equalsIgnoreCase(ACTION_EXCLUDE))
						exclNameList.add(filterElement.getAttribute(ATTRIB_NAME));
					else //ACTION_INCLUDE
						inclNameList.add(filterElement.getAttribute(ATTRIB_NAME));
				}
				else if(filterElement.hasAttribute(ATTRIB_PATTERN)
				  && null != filterElement.getAttribute(ATTRIB_PATTERN))
				{
					if(action.equalsIgnoreCase(ACTION_EXCLUDE))
						exclPatternList.add(filterElement.getAttribute(ATTRIB_PATTERN));
					else //ACTION_INCLUDE
						inclPatternList.add(filterElement.getAttribute(ATTRIB_PATTERN));
				}
				else // throw
				{
					// Name is tested before pattern, so a class element carrying both attributes
					// is stored by its name alone and its pattern is dropped.
					throw new DeserializationException(
							errors.getTextStrict("allowed-attribute-exclusive", 
								ATTRIB_NAME + ", " + ATTRIB_PATTERN));										
				}
			}
		}
		
		// Presized arrays are filled in place; a list with no entries yields a zero-length array
		// rather than null.
		String[] inclNameArray = new String[inclNameList.size()];
		inclNameList.toArray(inclNameArray);
		
		String[] exclNameArray = new String[exclNameList.size()];
		exclNameList.toArray(exclNameArray);	
		
		String[] inclPatternArray = new String[inclPatternList.size()];
		inclPatternList.toArray(inclPatternArray);
		
		String[] exclPatternArray = new String[exclPatternList.size()];
		exclPatternList.toArray(exclPatternArray);		
		
		// Arguments go in the order include names, exclude names, include patterns, exclude
		// patterns. For example, one action="include" group with class name="a.B" and class
		// pattern="a.*" gives ["a.B"], [], ["a.*"], [].
		return new IncludeExcludePreprocessor(
				inclNameArray, 
				exclNameArray, 
				inclPatternArray, 
				exclPatternArray);
	}
}
