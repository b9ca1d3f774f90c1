package com.uk.tsl.rfid.asciiprotocol;

import com.uk.tsl.rfid.asciiprotocol.commands.ShowRegionCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.VersionInformationCommand;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): what a connected reader reported
 * about itself (version information) and its region's output power range.
 */
public class DeviceProperties
{
    /**
     * Properties used when the reader has not answered; the power range is the one the app falls
     * back to without a reader (5 - 30 dBm).
     */
    public static final DeviceProperties DEVICE_DEFAULTS = new DeviceProperties(null, null);

    private final VersionInformationCommand informationCommand;
    private final int minimumCarrierPower;
    private final int maximumCarrierPower;

    public DeviceProperties(VersionInformationCommand informationCommand, ShowRegionCommand regionCommand)
    {
        this.informationCommand = informationCommand;
        boolean hasRange = regionCommand != null && regionCommand.isSuccessful() && regionCommand.getMaximumOutputPower() > 0;
        minimumCarrierPower = hasRange ? regionCommand.getMinimumOutputPower() : 5;
        maximumCarrierPower = hasRange ? regionCommand.getMaximumOutputPower() : 30;
    }

    public VersionInformationCommand getInformationCommand()
    {
        return informationCommand;
    }

    public int getMinimumCarrierPower()
    {
        return minimumCarrierPower;
    }

    public int getMaximumCarrierPower()
    {
        return maximumCarrierPower;
    }
}
