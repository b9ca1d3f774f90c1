/*
 * Stand-in for CipherLab's barcode SDK OutputEnterWay (vendor SDK, not on any registry): whether
 * the enter character follows the data.
 */
package com.cipherlab.barcode.decoder;

public enum OutputEnterWay { Disable, SuffixData }
