package com.raldevik.nanoagent.java.xstream;

import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A pretty-print writer that stops passing text on once the size limit is passed. The output then
 * holds one character more than the limit, so the converter sees it is over the limit and uses its
 * short representation, while a large object graph is not held in memory. A negative limit means no
 * limit.
 *
 * @see com.raldevik.nanoagent.java.xstream.PrettyPrintDelayedDriver
 */
public class PrettyPrintDelayedWriter extends PrettyPrintWriter
{
   public PrettyPrintDelayedWriter(Writer out, int sizeLimit)
   {
      super(sizeLimit < 0 ? out : new LimitWriter(out, sizeLimit + 1L));
   }

   private static final class LimitWriter extends FilterWriter
   {
      private long room;

      LimitWriter(Writer out, long room)
      {
         super(out);
         this.room = room;
      }

      public void write(int c) throws IOException
      {
         if (room > 0)
         {
            room--;
            out.write(c);
         }
      }

      public void write(char[] buf, int off, int len) throws IOException
      {
         int n = (int) Math.min(len, room);
         room -= n;
         out.write(buf, off, n);
      }

      public void write(String s, int off, int len) throws IOException
      {
         int n = (int) Math.min(len, room);
         room -= n;
         out.write(s, off, n);
      }
   }
}
