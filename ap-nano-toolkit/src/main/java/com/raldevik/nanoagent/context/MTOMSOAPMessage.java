/*
 * Wraps another SOAPMessage and forwards nearly every call to it unchanged. writeTo serializes
 * only the SOAP part's content through an identity transform. If that transform fails, writeTo
 * records a debug message, marks inlining as failed and writes the wrapped message instead.
 * getMimeHeaders first calls the clearOff hook, which subclasses can override.
 */
package com.raldevik.nanoagent.context;

import com.raldevik.nanoagent.utils.ObserverRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

/*
 * A wrapper around a SOAP message that writes out the content
 * of its SOAP part, falling back to the original message on failure.
 */
public class MTOMSOAPMessage extends SOAPMessage {

   // marker field; not read in code
   private static boolean _apDoNotTranslate;

   /** Whether writing the SOAP part content succeeded **/
   private boolean inliningSuccessful = true;

   /** List that contains all debug messages **/
   private ArrayList debugMesgList = new ArrayList();

    // The SOAP message to be wrapped.
    private SOAPMessage soapMsg;
    protected boolean isCleared = false;


    /**
     * Rejecting null here means every delegating method below always has a message to forward to.
     */
    public MTOMSOAPMessage(SOAPMessage msg) {
        if(msg == null) {
            throw new IllegalArgumentException("SOAP message to be wrapped can not be null.");
        }

        soapMsg = msg;
    }

    public void addAttachmentPart(AttachmentPart ap) {
        soapMsg.addAttachmentPart(ap);
    }

    public int countAttachments() {
        return soapMsg.countAttachments();
    }

    public AttachmentPart createAttachmentPart() {
        return soapMsg.createAttachmentPart();
    }

    public Iterator getAttachments() {
        return soapMsg.getAttachments();
    }

    public Iterator getAttachments(MimeHeaders mh) {
        return soapMsg.getAttachments(mh);
    }

    public String getContentDescription() {
        return soapMsg.getContentDescription();
    }

    public MimeHeaders getMimeHeaders() {
        // The clearOff hook runs before the headers are handed out, so a subclass can act at that
        // point.
        clearOff();
        return soapMsg.getMimeHeaders();
    }

    public SOAPPart getSOAPPart() {
        return soapMsg.getSOAPPart();
    }

    public void removeAllAttachments() {
        soapMsg.removeAllAttachments();
    }

    public void saveChanges() throws SOAPException {
        soapMsg.saveChanges();
    }

    public boolean saveRequired() {
        return soapMsg.saveRequired();
    }

    public void setContentDescription(String desc) {
        soapMsg.setContentDescription(desc);
    }

    public void writeTo(OutputStream os) throws SOAPException, IOException
    {
      // Write the SOAP part content; fall back to the original message on failure
      Source soapSrc = soapMsg.getSOAPPart().getContent();
      try
      {
         // Clearing first means the list only ever holds messages from the most recent writeTo
         // call.
         debugMesgList.clear();
         // A transformer created with no stylesheet copies the source to the stream unchanged.
         Transformer transformer = TransformerFactory.newInstance().newTransformer();
         transformer.transform(soapSrc, new StreamResult(os));
      }
      catch (TransformerFactoryConfigurationError e)
      {
         // TransformerFactoryConfigurationError is an Error, not an Exception, so it needs its own
         // catch to reach the same fallback.
         debugMesgList.add("Error while fetching the SOAP Part: " + e);
         inliningSuccessful = false;
         soapMsg.writeTo(os);
      } 
      catch (Exception e)
      {
         debugMesgList.add("Exception while fetching the SOAP Part: " + e);
         inliningSuccessful = false;
         soapMsg.writeTo(os);
      }
    }

    protected void clearOff() {
        // Does nothing here; subclasses may release the wrapped message.
    }

    /**
     * Skips the transform entirely and changes neither the success flag nor the debug list.
     */
    public void writeToOriginal(OutputStream os) throws SOAPException, IOException {
        soapMsg.writeTo(os);
    }
    
    /**
     * Nothing in this class sets the flag back to true, so it stays false after any writeTo that
     * fell back.
     */
    public boolean wasInliningSuccessful()
    {
      return inliningSuccessful;
    }

    /**
     * Returns the live list, which the next writeTo clears.
     */
    public List getDebugMessageList()
    {
      return debugMesgList;
    }

    /*
     * Declarations required by the 1.6 SOAPMessage API
     */
    public AttachmentPart getAttachment(SOAPElement element) throws SOAPException {
       // Callers of either method get an unchecked ObserverRuntimeException rather than a result.
       throw new ObserverRuntimeException("Not implemented, but needed decl for 1.6");
    }

    public void removeAttachments(MimeHeaders headers) {
       throw new ObserverRuntimeException("Not implemented, but needed decl for 1.6");
    }
}
