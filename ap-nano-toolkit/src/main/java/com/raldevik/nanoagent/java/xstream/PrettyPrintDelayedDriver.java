/*
 * Supplies XStream with writers only: each writer it creates is a PrettyPrintDelayedWriter
 * carrying the size limit given at construction. Both reader factories throw
 * UnsupportedOperationException, so this driver can serialize but never parse. The OutputStream
 * form wraps the stream in an OutputStreamWriter, which uses the platform default charset.
 */
package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * A write-only XStream Driver that creates size-limited
 * PrettyPrint writers.
 * 
 * <p>This class is used by the ObjectToXmlConverter
 * 
 * @see com.raldevik.nanoagent.java.xstream.ObjectToXmlConverter
 */
public class PrettyPrintDelayedDriver implements HierarchicalStreamDriver
{
   private int sizeLimit;

   public PrettyPrintDelayedDriver(int sizeLimit) {
      this.sizeLimit = sizeLimit;
   }

   public HierarchicalStreamWriter createWriter(Writer out) {
      return new PrettyPrintDelayedWriter(out, sizeLimit);
   }

   public HierarchicalStreamReader createReader(Reader xml) {
      throw new UnsupportedOperationException();
   }

   public HierarchicalStreamReader createReader(InputStream in) {
      throw new UnsupportedOperationException();
   }

   public HierarchicalStreamWriter createWriter(OutputStream out) {
      return createWriter(new OutputStreamWriter(out));
   }
}
