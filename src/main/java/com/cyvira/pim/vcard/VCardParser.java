/*
 * Abstract parser that reads vCard data from a stream into a VCardBuilder, with overloads taking a
 * charset and a cancel flag, and a cancel() method that sets a shared flag.
 */
package com.cyvira.pim.vcard;

import com.solretra.pim.vcard.exception.VCardException;

import java.io.IOException;
import java.io.InputStream;

public abstract class VCardParser {
   
    /**
     * Set only by cancel() and never cleared here; subclasses decide whether and when to check it.
     */
    protected boolean mCanceled;
    
    public abstract boolean parse(final InputStream is,
            final VCardBuilder builder) throws IOException, VCardException;

    public abstract boolean parse(final InputStream is, String charset,
            final VCardBuilder builder) throws IOException, VCardException;

    public abstract boolean parse(final InputStream is, String charset,
            final VCardBuilder builder, boolean canceled) throws IOException,
            VCardException;
    
    public void cancel() {
        mCanceled = true;
    }
}
