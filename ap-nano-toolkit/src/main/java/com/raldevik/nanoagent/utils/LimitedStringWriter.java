/*
 * A StringWriter that rejects any write which would take the buffer past its limit. Instead of
 * appending part of the text, it throws StringIndexOutOfBoundsException carrying maxCapacity.
 */
package com.raldevik.nanoagent.utils;

import java.io.StringWriter;

public class LimitedStringWriter extends StringWriter {    
    private static boolean _apDoNotTranslate;
    /**
     * Both constructors overwrite this default.
     */
    private int maxCapacity = 2*1024*1024;    
    
    /**
     * Create a new LimitedStringWriter.
     *  
     * @param maxCapacity - maximum capacity of this StringWriter. 
     */
    public LimitedStringWriter(int maxCapacity) {
        super();
        this.maxCapacity = maxCapacity;
    }

    /**
     * Create a new LimitedStringWriter.
     * @param initialCapacity - the initial capacity of this StringWriter. 
     * @param maxCapacity - the max capacity for this StringWriter. 
     */
    public LimitedStringWriter(int initialCapacity, int maxCapacity) {
        super(initialCapacity);
        this.maxCapacity = maxCapacity;
    }
    
    public void write(int c) {
        // A single character is accepted while the length is below the limit, so this method can
        // fill the buffer to exactly maxCapacity.
        if(super.getBuffer().length() < maxCapacity)
            super.write(c);
        else
            throw new StringIndexOutOfBoundsException(maxCapacity);
    }
    
    public void write(char cbuf[], int off, int len) {
        // The strict < keeps the buffer below maxCapacity after the write. For example, with a
        // limit of 10, a length of 6 and len 4, the sum 10 is not < 10, so the write throws.
        if(super.getBuffer().length() + len < maxCapacity)
            super.write(cbuf,off,len);    
        else
            throw new StringIndexOutOfBoundsException(maxCapacity);
    }
    
    public void write(String str) {
        // A null string is measured as "null", four characters, which is what StringWriter appends
        // for null.
        String strLocal = (str != null)?str:"null";
        if(super.getBuffer().length() + strLocal.length() < maxCapacity)
            super.write(str);    
        else
            throw new StringIndexOutOfBoundsException(maxCapacity);
    }
    
    
    public void write(String str, int off, int len) {
        if(super.getBuffer().length() + len < maxCapacity)
            super.write(str,off,len);   
        else
            throw new StringIndexOutOfBoundsException(maxCapacity);
    }
}
