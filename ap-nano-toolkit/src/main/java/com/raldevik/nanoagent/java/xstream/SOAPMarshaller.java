package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.SingleValueConverterWrapper;
import com.thoughtworks.xstream.core.TreeMarshaller;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * A marshaller that stops descending the object graph at a depth limit. The root object is at
 * depth 1; an object below the limit is written as a truncated element naming its class, in the
 * same form ObjectToXmlConverter uses when the size limit is reached. Values written as plain text
 * (strings, numbers, ...) are written at any depth.
 *
 * @see com.raldevik.nanoagent.java.xstream.SOAPMarshallingStrategy
 */
public class SOAPMarshaller extends TreeMarshaller
{
   private final int depthLimit;
   private int depth;

   public SOAPMarshaller(HierarchicalStreamWriter writer,
                         ConverterLookup converterLookup, Mapper mapper,
                         int depthLimit)
   {
      super(writer, converterLookup, mapper);
      this.depthLimit = depthLimit;
   }

   public void convertAnother(Object item, Converter converter)
   {
      if (depth >= depthLimit && item != null
            && !(converterLookup.lookupConverterForType(item.getClass()) instanceof SingleValueConverterWrapper))
      {
         writer.startNode("ap:truncated");
         writer.addAttribute("xmlns:ap", "http://namespace.vendor.example/amf");
         writer.setValue("::class::" + item.getClass().getName());
         writer.endNode();
         return;
      }
      depth++;
      try
      {
         super.convertAnother(item, converter);
      }
      finally
      {
         depth--;
      }
   }
}
