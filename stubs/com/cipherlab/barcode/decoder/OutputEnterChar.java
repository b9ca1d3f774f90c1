/*
 * Stand-in for CipherLab's barcode SDK OutputEnterChar (vendor SDK, not on any registry): the
 * enter character, if any.
 */
package com.cipherlab.barcode.decoder;

public enum OutputEnterChar { None, Return }
