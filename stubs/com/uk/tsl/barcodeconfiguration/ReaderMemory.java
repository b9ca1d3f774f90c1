package com.uk.tsl.barcodeconfiguration;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): whether a barcode engine setting
 * is written for now only or permanently.
 */
public enum ReaderMemory
{
    Temporary,
    Permanent
}
