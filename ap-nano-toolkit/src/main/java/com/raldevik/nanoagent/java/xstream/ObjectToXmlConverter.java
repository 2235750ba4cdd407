package com.raldevik.nanoagent.java.xstream;

import com.raldevik.nanoagent.bootstrap.Trace;
import com.raldevik.util.Utils;
import com.raldevik.util.nanoagent.EndpointGenre;
import com.thoughtworks.xstream.MarshallingStrategy;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.RegexPatternConverter;
import com.thoughtworks.xstream.converters.extended.ThrowableConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.mapper.ClassAliasingMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The purpose of this class is to convert an object to it's xml
 * representation. This class induces configurable behavior to the
 * XML serializer. By providing a size limit and a depth limit
 * users can configure the behavior of the serializer.
 * <ul>
 * <li>If the size limit is reached the serialization would be terminated
 * and the object is represented using default representation.
 * <li>If the depth limit is reached the serialization for a given branch
 * is terminated.
 * </ul>
 *
 * @see com.raldevik.nanoagent.java.xstream.PrettyPrintDelayedWriter
 * @see com.raldevik.nanoagent.java.xstream.SOAPMarshaller
 * @see com.raldevik.nanoagent.java.xstream.SOAPMarshallingStrategy
 */
public final class ObjectToXmlConverter
{
   private static final String CLASS_LOCAL =
      ObjectToXmlConverter.class.getName();
   private static final String CLASS_NAME =
      CLASS_LOCAL;
   /**
    * XStream tries higher-priority converters first. The reflection converter at -20 handles only
    * types nothing else claims, and the byte array converter at 10 wins over byte[] handling at
    * the default level.
    */
   private static final int PRIORITY_NORMAL = 0;
   private static final int PRIORITY_HIGH = 10;
   private static final int PRIORITY_VERY_LOW = -20;

   /** logger for this class */
   private static final Logger logger =
      Trace.getLogger(Trace.FunctionalArea.HANDLER,
         EndpointGenre.JAVA.getShortGenreId());

   /** Object to create XML representation */
   private final XStream xstream;

   /** Maximum XML size; a negative value means no limit */
   private int sizeLimit;

   /** Cache for XStream instances */
   private static Map xstreamCache = new HashMap();

   /** Generate an XStream object */
   private static synchronized XStream getXStream(int sizeLimit, int depthLimit)
   {
      // One instance per size/depth pair, keyed e.g. "1000_5", so converters built with the same
      // pair share one XStream. Entries are never evicted. The method is synchronized because the
      // HashMap is shared.
      String key = String.valueOf(sizeLimit) + "_" + String.valueOf(depthLimit);
      XStream xs = (XStream)xstreamCache.get(key);

      if (xs == null)
      {
         xs = createXStream(sizeLimit, depthLimit);
         xstreamCache.put(key, xs);
      }

      return xs;
   }

   /** Create an XStream */
   private static XStream createXStream(int sizeLimit, int depthLimit)
   {
      // The size limit goes into every writer the driver makes. The depth limit goes into the
      // marshalling strategy.
      PrettyPrintDelayedDriver driver =
         new PrettyPrintDelayedDriver(sizeLimit);
      XStream xstream = new XStream(driver);
      MarshallingStrategy marshallingStrategy =
         new SOAPMarshallingStrategy(depthLimit);
      xstream.setMarshallingStrategy(marshallingStrategy);

      // The reflection converter is kept so ThrowableConverter and RegexPatternConverter can fall
      // back to it.
      ReflectionProvider reflectionProvider =
         new JVM().bestReflectionProvider();

      SOAPReflectionConverter reflectionConverter =
         new SOAPReflectionConverter(xstream.getMapper(), reflectionProvider);

      // Defaultlevel of a converter is 0.
      xstream.registerConverter(reflectionConverter,
         PRIORITY_VERY_LOW);

      xstream.registerConverter(
         new XmlObjectConverter(), PRIORITY_NORMAL);
      xstream.registerConverter(
         new SOAPByteArrayConverter(), PRIORITY_HIGH);

      xstream.registerConverter(
         new ThrowableConverter(reflectionConverter), PRIORITY_NORMAL);
      xstream.registerConverter(
         new RegexPatternConverter(reflectionConverter), PRIORITY_NORMAL);

      return xstream;
   }

   /**
    * Constructor for this class
    *
    * @param sizeLimit XML size limit.
    * @param depthLimit XML graph Depth Limit
    */
   public ObjectToXmlConverter(int sizeLimit, int depthLimit)
   {
      this.xstream = getXStream(sizeLimit, depthLimit);
      this.sizeLimit = sizeLimit;
   }

   // To append to the XML before and after each parameter
   private static final String requestStartTagTemplate =
      "<ns1:%s xmlns:ns1=\"%s\">";
   private static final String requestEndTagTemplate = "</ns1:%s>";

   // To append to the XML before and after each parameter
   private static final String responseStartTagTemplate =
      "<ns1:%sResponse xmlns:ns1=\"%s\">";
   private static final String responseEndTagTemplate =
      "</ns1:%sResponse>";

   /** This is the inner tag set when truncated. */
   static final String truncatedNode =
      "<ap:truncated xmlns:ap=\"http://namespace.vendor.example/amf\">";
   /** This is the inner tag set when truncated. */
   static final String truncatedNodeEnd = "</ap:truncated>";
   /** This is the inner tag set when converted failed. */
   static final String failureNode =
      "<ap:conversionFailure xmlns:ap=\"http://namespace.vendor.example/amf\">";
   /** This is the inner tag set when converted failed. */
   static final String failureNodeEnd = "</ap:conversionFailure>";

   /**
    * This method would return the operation to its xml representation
    *
    * @param operation the operation with which all the parameters
    *  are associated.
    * @param operationNs the namespace for the parameters
    * @param params all the parameters for the input
    *
    * @return String which is the xml representation for the
    *  input parameters (i.e. the parameters)
    */
   public String constructRPCRequest(String operation, String operationNs,
      Object[] params)
   {
      // Running total of the start tag plus each converted parameter.
      int msgLength = 0;

      String startTag = String.format(requestStartTagTemplate,
              operation, operationNs);
      msgLength += startTag.length();

      int length = (null == params) ? 0 : params.length;

      String[] paramStrs = new String[length];

      for (int i = 0; i < length; i++)
      {
         Object param = params[i];
         // Parameters are named in0, in1, ... by position.
         paramStrs[i] = constructObjectRepresentation("in" + i, param);
         msgLength += paramStrs[i].length();

         if (sizeLimit > -1)
         {
            if (msgLength > sizeLimit)
            {
               // Conversion stops once the total is over the limit, and later slots stay null.
               // Being over the limit here also fails the check below, so those slots are always
               // filled before appending.
               break;
            }
         }
      }

      String endTag = String.format(requestEndTagTemplate, operation);
      msgLength += endTag.length();

      if (sizeLimit > -1)
      {
         if (msgLength > sizeLimit)
         {
            // Over the limit, every parameter is redone as a class-name-only placeholder. From
            // here msgLength only sizes the builder.
            for (int i = 0; i < length; i++)
            {
               Object param = params[i];
               paramStrs[i] = createDefaultRepresentation("in" + i, param);
               msgLength += paramStrs[i].length();
            }
         }
      }

      StringBuilder sb = new StringBuilder(msgLength);

      sb.append(startTag);

      for (int i = 0; i < length; i++)
      {
         sb.append(paramStrs[i]);
      }

      sb.append(endTag);

      return sb.toString();
   }

   /**
    *
    * Turn the RPC response to its equivalent xml representation
    *
    * @param operation The operation whose return is being returned
    * @param operationNs The namespace for the entire operation
    * @param result The result value for the operation
    *
    * @return String which is the xml representation of the output parameter
    *              (i.e. the response)
    */
   public String constructRPCResponse(String operation, String operationNs,
      Object result)
   {
      String startTag = String.format(responseStartTagTemplate,
              operation, operationNs);

      // The result element is named operation + "Return", e.g. "add" gives "addReturn". Only this
      // element is checked against the limit, not the wrapping tags.
      String xml = constructObjectRepresentation(operation + "Return", result);

      String endTag = String.format(responseEndTagTemplate,
              operation);

      StringBuilder sb = new StringBuilder(
                            startTag.length() +
                            xml.length() +
                            endTag.length());
      sb.append(startTag).append(xml).append(endTag);

      return sb.toString();
   }

   /**
    * Turn the object to its xml representation.
    *
    * @param name  Name Of the Parameter for which the
    *  representation for the object is to be obtained
    * @param param which is the object needed to be converted
    *  into xml
    *
    * @return String which is the xml representation of the parameter
    */
   public String constructObjectRepresentation(String name, Object param)
   {
      String xml = null;

      try
      {
         // No alias is set for a null param.
         if (param != null)
         {
            // Aliasing the param's class to the name makes the root element take the parameter
            // name. The alias is handed over through a thread-local and consumed by the next
            // marshal on this thread.
            ClassAliasingMapper overrideMapper =
               new ClassAliasingMapper(xstream.getMapper());
            overrideMapper.addClassAlias(name, param.getClass());
            SOAPMarshallingStrategy.overrideMapper(overrideMapper);
         }

         xml = xstream.toXML(param);

         if (sizeLimit > -1)
         {
            // Zero is a real limit. Only a negative value disables the check.
            if (xml.length() > sizeLimit)
            {
               xml = createDefaultRepresentation(name, param);
            }
         }
      }
      catch (Throwable t)
      {
         // Any Throwable, errors included, becomes a failure element. Details are logged only at
         // FINEST.
         if (logger.isLoggable(Level.FINEST))
         {
           logger.log(Level.FINEST, Utils.getDetailedErrorMessage(t), t);
         }

         xml = createFailureRepresentation(name, param);
      }

      // Never returns null.
      return xml == null ? "" : xml;
   }

   /**
    * Create a default representation for some objects.
    *
    * @param name  The parameter name to be used.
    * @param param The parameter for which we need to gather the details
    *
    */
   private String createDefaultRepresentation(String name,
      Object param)
   {
      // E.g. name "in0" with a String gives <in0>, the truncated element holding
      // "::class::java.lang.String", then </in0>. A null param is reported as class "NULL".
      StringBuilder requestBuffer = new StringBuilder("<" + name + ">");
      String className =
         (param == null) ? "NULL" : param.getClass().getName();
      requestBuffer.append(truncatedNode);
      requestBuffer.append("::class::").append(className);
      requestBuffer.append(truncatedNodeEnd);
      requestBuffer.append("</").append(name).append(">");

      return requestBuffer.toString();
   }

   /**
    * Create a failure representation.
    *
    * @param name  The parameter name to be used.
    * @param param The parameter for which conversion failed.
    *
    */
   private String createFailureRepresentation(String name,
      Object param)
   {
      // Same shape as the default representation, wrapped in the conversionFailure element
      // instead.
      StringBuilder requestBuffer = new StringBuilder("<" + name + ">");
      String className =
         (param == null) ? "NULL" : param.getClass().getName();
      requestBuffer.append(failureNode);
      requestBuffer.append("::class::").append(className);
      requestBuffer.append(failureNodeEnd);
      requestBuffer.append("</").append(name).append(">");

      return requestBuffer.toString();
   }
}
