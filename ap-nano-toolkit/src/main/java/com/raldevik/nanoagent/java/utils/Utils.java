/*
 * Static helpers for agents. They map Java value classes to XML Schema type names and test whether
 * a value is one of those simple types. They also build a namespace URI from an object's package,
 * strip XML declarations and DOCTYPEs from text, and turn an RMI remote reference into a HostPort.
 * The three stripping methods share the same regex fragments: two use the combined alternation in
 * one pass, and one applies each fragment separately in a fixed order.
 */
package com.raldevik.nanoagent.java.utils;

import com.raldevik.nanoagent.utils.HostPort;
import com.raldevik.util.UriCanonicalizer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.server.RemoteRef;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  This class contains common utilities used within agents.
 */
public final class Utils
{
   private Utils()
   {
     
   }
   
   /**
    * Uses the runtime class, so a primitive passed here arrives boxed: 5 becomes Integer and maps
    * to "xsd:int". Null yields null.
    */
   public static String getSchemaType(final Object type)
   {
      if (type == null)
      {
         return null;
      }

      return getSchemaTypeFromClass(type.getClass());
   }
   
   public static String getSchemaTypeFromClass(final Class type)
   {
      if (type == null)
      {
         return null;
      }

      // Each primitive and its wrapper map to the same name, and char and Character map to
      // xsd:string like String. Any class not listed falls back to its simple name, e.g.
      // java.util.Date gives "Date".
      if (type.equals(boolean.class) || type.equals(Boolean.class))
      {
         return "xsd:boolean";
      } 
      else if (type.equals(long.class) || type.equals(Long.class))
      {
         return "xsd:long";
      }
      else if (type.equals(String.class))
      {
         return "xsd:string";
      }
      else if (type.equals(float.class) || type.equals(Float.class))
      {
         return "xsd:float";
      }
      else if (type.equals(double.class) || type.equals(Double.class))
      {
         return "xsd:double";
      }
      else if (type.equals(int.class) || type.equals(Integer.class))
      {
         return "xsd:int";
      }
      else if (type.equals(short.class) || type.equals(Short.class))
      {
         return "xsd:short";
      }
      else if (type.equals(byte.class) || type.equals(Byte.class))
      {
         return "xsd:byte";
      }
      else if (type.equals(char.class) || type.equals(Character.class))
      {
         return "xsd:string";
      }
      else if (type.equals(BigDecimal.class))
      {
         return "xsd:decimal";
      }
      else if (type.equals(BigInteger.class))
      {
         return "xsd:integer";
      }
      else
      {
         return type.getSimpleName();
      }

   }
   
   private static final String PATTERN_XML_HEADER = "<\\?xml.*?\\?>";
   /**
    * Matches a DOCTYPE with no internal subset: it ends at the first '>' and cannot cross a '['.
    */
   private static final String PATTERN_DOCTYPE_REF =
         "<!DOCTYPE[^\\[]*?>";
   /**
    * Matches a DOCTYPE with an internal subset: it runs up to a '[' with no '>' before it, then
    * lazily to the first "]>".
    */
   private static final String PATTERN_DOCTYPE_EMBED =
         "<!DOCTYPE[^>]*?\\[.*?\\]>";
   private static final String PATTERN_OR = "|";

   /**
    * Null yields false; boxed primitives, String, BigDecimal and BigInteger yield true.
    */
   public static boolean isImmutableType(final Object type)
   {
      if (type == null)
      {
         return false;
      }

      if (type instanceof Boolean
         || type.getClass().isInstance(boolean.class))
      {
         return true;
      }
      else if (type instanceof Long
         || type.getClass().isInstance(long.class))
      {
         return true;
      }
      else if (type instanceof String)
      {
         return true;
      }
      else if (type instanceof Float
         || type.getClass().isInstance(float.class))
      {
         return true;
      }
      else if (type instanceof Double
         || type.getClass().isInstance(double.class))
      {
         return true;
      }
      else if (type instanceof Integer
         || type.getClass().isInstance(int.class))
      {
         return true;
      }
      else if (type instanceof Short
         || type.getClass().isInstance(short.class))
      {
         return true;
      }
      else if (type instanceof Byte
         || type.getClass().isInstance(byte.class))
      {
         return true;
      }
      else if (type instanceof Character
         || type.getClass().isInstance(char.class))
      {
         return true;
      }
      else if (type instanceof BigDecimal)
      {
         return true;
      }
      else if (type instanceof BigInteger)
      {
         return true;
      }
      else
      {
         return false;
      }

   }
   
   /**
    * Return the reverse package namespace for a JAVA object.
    */
   public static String reversePackageNs(final Object item)
   {
      if (item == null)
      {
         return null;
      }

      // Class.getPackage can return null, and then no namespace is produced.
      final Package pkg = item.getClass().getPackage();

      if (pkg == null)
      {
         return null;
      }

      final String pkgS = pkg.getName();

      final StringBuffer reversePkg = new StringBuffer();
      final String[] comps = pkgS.split("[.]");
      final int sz = (comps == null) ? 0 : comps.length;

      if (sz == 0)
      {
         return null;
      }

      for (int i = sz - 1; i >= 0; i--)
      {
         final String comp = comps[i];
         reversePkg.append(comp);

         if (i > 0)
         {
            reversePkg.append(".");
         }
      }

      return "http://" + reversePkg.toString();
   }

   /**
    * Matches the xml header and any doctype declaration.
    */
   private static final Pattern PATTERN_INVALID_SOAP =
      Pattern.compile(
         PATTERN_XML_HEADER + PATTERN_OR + PATTERN_DOCTYPE_REF +
         PATTERN_OR + PATTERN_DOCTYPE_EMBED,
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

   /**
    * Strip invalid soap tags.
    */
   public static String stripInvalidSoapXml(final String xml)
   {
      // Removes every XML declaration and DOCTYPE anywhere in the text in one pass; a null xml
      // makes matcher throw NullPointerException.
      final Matcher matcher = PATTERN_INVALID_SOAP.matcher(xml);
      return matcher.replaceAll("");
   }

   private static final Pattern PATTERN_XML =
      Pattern.compile(PATTERN_XML_HEADER,
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      
   private static final Pattern PATTERN_DOC1 =
      Pattern.compile(PATTERN_DOCTYPE_EMBED,
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
             
   private static final Pattern PATTERN_DOC2 =
      Pattern.compile(PATTERN_DOCTYPE_REF,
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
             
   /**
    * Strip invalid soap tags -- seperating it to 3 regular expressions.
    */
    public static String stripInvalidSoapXmlInThreePasses(final String xml)
    {
       // Runs in a fixed order: the declaration first, then DOCTYPEs with an internal subset, then
       // plain DOCTYPEs. Each pass reads the previous pass's output.
       Matcher matcher = PATTERN_XML.matcher(xml);
       String output = matcher.replaceAll("");
       matcher = PATTERN_DOC1.matcher(output);
       output = matcher.replaceAll("");                 
       matcher = PATTERN_DOC2.matcher(output);
       output = matcher.replaceAll("");
       return output;
    }

    /**
    * Strip invalid soap tags.
    */
   public static String stripInvalidSoapXmlEfficient(final String xml)
   {
      // Gives the same text as stripInvalidSoapXml, but returns the input string itself when
      // nothing matches and builds a buffer only when there is something to remove.
      Matcher matcher = PATTERN_INVALID_SOAP.matcher(xml);
      boolean result = matcher.find();

      if (result)
      {
         final StringBuffer sb = new StringBuffer(xml.length());

         do
         {
            matcher.appendReplacement(sb, "");
            result = matcher.find();
         }
         while (result);

         // Copies the text after the last match; without this step the tail would be lost.
         matcher.appendTail(sb);

         return sb.toString();
      }

      return xml;
   }
   
   /**
    * Parse a remote ref.
    */
   public static HostPort parseRemoteRef(RemoteRef remoteRef, String scheme)
   {
      String hostAddress = null;
      int port = -1;

      if (remoteRef == null) {
         return null;
      }

      // The reference string is split on '[' and ']' and only the fourth token is parsed, read as
      // host:port optionally followed by a comma and more text.
      String remoteRefS = remoteRef.remoteToString();

      StringTokenizer st = new StringTokenizer(remoteRefS, "[]");
      int tokennum = 0;

      while (st.hasMoreTokens()) {
         String token = st.nextToken();
         tokennum++;

         if (token == null || tokennum != 4) {
            continue;
         }

         // We found the token
         int colonIndex = token.indexOf (":");

         // A fourth token without a colon yields null rather than a HostPort.
         if (colonIndex < 0) {
            return null;
         }

         try {
            hostAddress = token.substring (0, colonIndex);

            int commaIndex = token.indexOf (",", colonIndex + 1);

            String portS = (commaIndex > colonIndex + 1)
               ? token.substring (colonIndex + 1, commaIndex)
               : token.substring (colonIndex + 1);
            // A port that is not a number leaves port at -1, while the host already parsed is
            // kept.
            port = Integer.parseInt (portS);
         }
         catch (NumberFormatException nfe) {
         }

         break;
      }

      // With fewer than four tokens the loop finds no match, and a HostPort with null host and
      // port -1 is still returned.
      if (hostAddress != null) {
         hostAddress = UriCanonicalizer.hostToFQN(hostAddress);
      }

      return new HostPort(hostAddress, port, scheme);
   }
   
}
