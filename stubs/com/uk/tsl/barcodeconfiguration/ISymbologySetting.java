package com.uk.tsl.barcodeconfiguration;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a barcode engine setting, or a
 * group of them, whose values are cached and may be saved permanently.
 */
public interface ISymbologySetting
{
    void clearCache();

    boolean getSaveRequired();

    void makePermanent();

    void setFactoryDefault();
}
