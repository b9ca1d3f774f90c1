package com.uk.tsl.barcodeconfiguration;

import java.util.ArrayList;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a group of barcode engine
 * settings; each operation applies to every setting added, in order.
 */
public class SymbologyBase implements ISymbologySetting
{
    private final ArrayList<ISymbologySetting> settings = new ArrayList<>();

    protected void add(ISymbologySetting setting)
    {
        settings.add(setting);
    }

    @Override
    public void clearCache()
    {
        for (ISymbologySetting setting : settings)
        {
            setting.clearCache();
        }
    }

    /**
     * True when any setting has a temporary value still to save
     */
    @Override
    public boolean getSaveRequired()
    {
        for (ISymbologySetting setting : settings)
        {
            if (setting.getSaveRequired())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void makePermanent()
    {
        for (ISymbologySetting setting : settings)
        {
            setting.makePermanent();
        }
    }

    @Override
    public void setFactoryDefault()
    {
        for (ISymbologySetting setting : settings)
        {
            setting.setFactoryDefault();
        }
    }
}
