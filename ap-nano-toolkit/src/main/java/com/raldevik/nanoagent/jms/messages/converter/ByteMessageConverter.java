/*
 * Turns a JMS BytesMessage into an ns1:message element holding the whole body as CDATA text. The
 * body is drained into memory and its encoding is taken from an XML parse of the bytes. The
 * message is reset before and after reading, so later readers start at the first byte.
 */
package com.raldevik.nanoagent.jms.messages.converter;

import com.raldevik.util.xml.XMLCreator;
import com.raldevik.util.xmlaccess.DocumentInstance;
import com.raldevik.util.xmlaccess.DocumentInstanceFactory;
import com.raldevik.util.xmlaccess.ParserFeatures;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public final class ByteMessageConverter extends MessageConverter {

    /**
     * Chunk size for draining the body: a 10,000-byte body is read as 4096, 4096 and 1808 bytes
     * before readBytes returns -1.
     */
    private static final int BUF_READ_SIZE = 4 * 1024;

    public ByteMessageConverter(BytesMessage message) {
       super(message);
    }

    public String getMessageContent(Map extensionProps) throws JMSException {
       XMLCreator mesg = new XMLCreator(false, true);
       mesg.beginElementWithPrefix(PREFIX, "message");

       BytesMessage obj = (BytesMessage)message;

       // just in case we're a fresh message, reset it.
       obj.reset();
       int len;

       ByteArrayOutputStream out = new ByteArrayOutputStream();
       byte[] buf = new byte[BUF_READ_SIZE];
       while ((len = obj.readBytes(buf)) != -1) {
          out.write(buf, 0, len);
       }
       String encoding;

       try {
          // Any parse failure, such as a non-XML payload, falls back to UTF-8.
          DocumentInstance doc = DocumentInstanceFactory.create(out.toByteArray(), null, false, ParserFeatures.AP_INCREMENTAL);
          encoding = doc.getEncoding();
       } catch (Exception ex) {
          encoding = "UTF-8";
       }

       try {
          mesg.writeCDATA(new String(out.toByteArray(), encoding));
       } catch (UnsupportedEncodingException ex) {
          // An encoding name the JVM does not support falls back to the platform default charset.
          mesg.writeCDATA(new String(out.toByteArray()));
       }

       mesg.endElement();

       // reset it for further processing
       obj.reset();

       return mesg.toString();
    }

    public String getMessageType() {
        return "BytesMessage";
     }

}
