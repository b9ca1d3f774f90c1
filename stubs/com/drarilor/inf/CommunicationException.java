/*
 * Stand-in (reader library): a failure of the byte link under a reader.
 */
package com.drarilor.inf;

import com.norrilin.ReaderException;

public class CommunicationException extends ReaderException {
    public CommunicationException(ReaderException.ERROR error, String info) {
        super(error, info);
    }
}
