package com.raldevik.nanoagent.messaging.messages;

import com.raldevik.util.xmlaccess.DocumentInstance;

/**
 * Message payload, reachable either as bytes with an encoding or as a document. hasFacet reports
 * which form the content is in. Every getter and setter of content or encoding may throw
 * MessageException, so callers must handle that failure for each format.
 */
public interface IMessageContent {

    /**
     * Whether this content has any content.
     *
     * @return true if this content has content; false otherwise.
     */
    public boolean hasContent();

    /**
     * Determine if this Content is in the specified format.
     *
     * @param format The format to be tested.
     * @return true if is of that format; false otherwise.
     */
    public boolean hasFacet(MessageContentFacet format);

    /**
     * Get the bytes of the content
     *
     * @return The bytes for the content.
     * @throws MessageException if an error occurs
     */
    public byte[] getBytesContent() throws MessageException;

    /**
     * Set this content with bytes.
     *
     * @param content The bytes to be set as this message's content.
     * @param encoding The encoding for the bytes.
     * @throws MessageException if an error occurs
     */
    public void setBytesContent(byte[] content, String encoding) throws MessageException;
    
    /**
     * Get a document equivalent of the content
     *
     * @return The document representation of this content.
     * @throws MessageException if an error occurs
     */
    public DocumentInstance getDocumentContent() throws MessageException;

    /**
     * Set the new content using a document. 
     *
     * @param docInst An instance of a <code>DocumentInstance</code> that
     *                represents the document set as the new contents.
     * @throws MessageException if an error occurs
     */
    void setDocumentContent(DocumentInstance docInst) throws MessageException;

    /*
     * Gets the encoding for this content, if set or can be determined.
     */    
    public String getEncoding();
    
    /*
     * Sets the encoding for this content.
     * 
     * @param encoding 
     * @throws MessageException if an error occurs
     */
    public void setEncoding(String encoding) throws MessageException;
}
