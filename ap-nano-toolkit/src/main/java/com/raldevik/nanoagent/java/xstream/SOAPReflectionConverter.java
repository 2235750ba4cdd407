package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * The fallback converter of ObjectToXmlConverter: writes any object field by field. It is also
 * the converter that the throwable and pattern converters hand their objects to.
 *
 * @see com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter
 */
public class SOAPReflectionConverter extends ReflectionConverter
{
   public SOAPReflectionConverter(Mapper mapper, ReflectionProvider reflectionProvider)
   {
      super(mapper, reflectionProvider);
   }
}
