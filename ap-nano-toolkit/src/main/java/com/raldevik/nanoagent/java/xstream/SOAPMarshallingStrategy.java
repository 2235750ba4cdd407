/*
 * Marshals through SOAPMarshaller with a fixed depth and refuses the rest: every unmarshal method
 * and the ClassMapper-based marshal throw UnsupportedOperationException. Before calling XStream, a
 * caller may register a one-shot mapper for its thread with overrideMapper. The next Mapper-based
 * marshal on that thread takes it, clears the slot and uses it in place of XStream's mapper, so
 * the override applies to a single marshal call.
 */
package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.MarshallingStrategy;
import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.DataHolder;
import com.thoughtworks.xstream.core.DefaultConverterLookup;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * A special Marshalling strategy for xstream in order to throttle/control
 * the xml size.
 *
 * <p>This class is used by the ObjectToXmlConverter
 *
 * @see com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter
 */
public class SOAPMarshallingStrategy implements MarshallingStrategy
{
   /**
    * Handed unchanged to each SOAPMarshaller this strategy creates.
    */
   private int depth;
   /**
    * A per-thread slot, so threads sharing one strategy instance never see each other's overrides.
    */
   private static ThreadLocal mapperOverride = new ThreadLocal();

   public SOAPMarshallingStrategy(int depth)
   {
      this.depth = depth;
   }

   /**
    * Unmarshalling not supported by this strategy.
    */
   public Object unmarshal(Object root,
                           HierarchicalStreamReader reader,
                           DataHolder dataHolder,
                           DefaultConverterLookup converterLookup,
                           ClassMapper classMapper) {

      throw new UnsupportedOperationException("This strategy does not allow " +
                                              "for unmarshalling !!!");
   }

   /**
    * ClassMapper is no longer supported for Marshalling in this Strategy.
    */
   public void marshal(HierarchicalStreamWriter writer, Object obj,
                       DefaultConverterLookup converterLookup,
                       ClassMapper classMapper,
                       DataHolder dataHolder) {

      throw new UnsupportedOperationException(
            "marshal(..., ClassMapper, ...) not supported, use Mapper variant instead"
      );
   }

   /**
    * Unmarshalling not supported by this strategy.
    */
   public Object unmarshal(Object root, HierarchicalStreamReader reader,
                           DataHolder dataHolder,
                           ConverterLookup converterLookup, Mapper mapper) {

      throw new UnsupportedOperationException("This strategy does not allow " +
                                              "for unmarshalling !!!");
   }

   @Override
   public void marshal( HierarchicalStreamWriter writer, Object obj,
                        ConverterLookup converterLookup, Mapper mapper,
                        DataHolder dataHolder ) {

      Mapper ovrMap = (Mapper) mapperOverride.get();
      // Cleared before marshalling starts, so even if SOAPMarshaller throws, no stale override is
      // left for the thread's next call.
      mapperOverride.set(null);

      if (ovrMap != null) {
         mapper = ovrMap;
      }

      new SOAPMarshaller( writer,
                          converterLookup, mapper, depth ).start( obj, dataHolder );
   }

   public static void overrideMapper(Mapper ovrMap) {
      mapperOverride.set(ovrMap);
   }
}
