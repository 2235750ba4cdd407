package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.extended.EncodedByteArrayConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter to omit writing out byte arrays to the stream; only
 * the array length is written.
 * 
 * <p>This class is used by the ObjectToXmlConverter
 * 
 * @see com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter
 */
public class SOAPByteArrayConverter extends EncodedByteArrayConverter 
{
   /**
    * Only the length is written, e.g. a 3-byte array becomes "Snipped byte array:3". Type matching
    * is inherited from EncodedByteArrayConverter.
    */
   public void marshal(Object source, HierarchicalStreamWriter writer,
      MarshallingContext context)
   {
      byte [] src = (byte []) source;
      writer.setValue("Snipped byte array:" + src.length);
   }
}
