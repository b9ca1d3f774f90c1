/*
 * Lists the selectable operating regions, each paired with a display name and with the matching
 * region code of two reader interfaces: a RegionE and a Region_Conf used for serial devices. The
 * forward lookup goes by exact display name. The reverse lookups scan the constants in declaration
 * order and return the first whose code matches, so several regions that share a code resolve to
 * the earliest one. Every lookup falls back to Unknown when nothing matches, and getIndex gives a
 * constant's position in that same order.
 */
package com.honeywell.rfidservice.rfid;

import com.uhf.api.cls.Reader;

/** This class is region selected class of subclass */
public enum Region {
    /** China. */
    China("China", com.norrilin.Region.RegionE.China, Reader.Region_Conf.RG_PRC),
    /** NorthAmerica. */
    NA("NA", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),

    /** Europe3. */
    Europe("Europe", com.norrilin.Region.RegionE.Europe3, Reader.Region_Conf.RG_EU3),

    /** Algeria */
    Algeria("Algeria", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** ANZ */
    ANZ("ANZ", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Bangladesh */
    Bangladesh("Bangladesh", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Brazil */
    Brazil("Brazil", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Brunei Darussalam */
    BruneiDarussalam("Brunei Darussalam", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Chile */
    Chile("Chile", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Hong Kong */
    HongKong("Hong Kong", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** India */
    India("India", com.norrilin.Region.RegionE.Europe3, Reader.Region_Conf.RG_EU3),
    /** Indonesia */
    Indonesia("Indonesia", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Israel */
    Israel("Israel", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Korea. */
    Korea("Korea", com.norrilin.Region.RegionE.Korea, Reader.Region_Conf.RG_KR),
    /** Malaysia */
    Malaysia("Malaysia", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Peru */
    Peru("Peru", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Russian */
    Russian("Russian", com.norrilin.Region.RegionE.Europe3, Reader.Region_Conf.RG_EU3),
    /** Singapore */
    Singapore("Singapore", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** South Africa */
    SouthAfrica("South Africa", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Taiwan */
    Taiwan("Taiwan", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Thailand */
    Thailand("Thailand", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Venezuela, RB */
    VenezuelaRB("Venezuela, RB", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Vietnam */
    Vietnam("Vietnam", com.norrilin.Region.RegionE.NA, Reader.Region_Conf.RG_NA),
    /** Morocco */
    Morocco("Morocco", com.norrilin.Region.RegionE.Europe3, Reader.Region_Conf.RG_EU3),
    /** Japan */
    Japan("Japan", com.norrilin.Region.RegionE.OPEN, Reader.Region_Conf.RG_OPEN),

    /** Unknown. */
    Unknown("Unknown", com.norrilin.Region.RegionE.Unknown, Reader.Region_Conf.RG_NONE),

    /** Open. */
    OPEN("OPEN", com.norrilin.Region.RegionE.OPEN, Reader.Region_Conf.RG_OPEN);

    /**
     * Display name compared by get. Case matters, so "china" finds nothing and yields Unknown.
     */
    private String mName;
    /**
     * Many constants share RegionE.NA or RegionE.Europe3, so this value alone does not identify a
     * constant.
     */
    private com.norrilin.Region.RegionE mSilionRegion;
    private Reader.Region_Conf mSilionRegion_serialDevice;

    Region(String name, com.norrilin.Region.RegionE region,Reader.Region_Conf region_serial) {
        mName = name;
        mSilionRegion = region;
        mSilionRegion_serialDevice = region_serial;
    }

    /**
     * Gets settings for the specified region.
     * @param name The name of the specified area.
     * @return The specified region.
     */
    public static Region get(String name) {
        Region[] values = Region.values();
        for (Region r : values) {
            // A null name matches no constant, because equals on a non-null name returns false, so
            // it gives Unknown.
            if (r.mName.equals(name)) {
                return r;
            }
        }
        return Unknown;
    }

    com.norrilin.Region.RegionE getSilionRegion() {
        return mSilionRegion;
    }

    Reader.Region_Conf getSilionRegion_serialDevice() {
        return mSilionRegion_serialDevice;
    }

    /**
     * Because the first match wins, RegionE.NA maps back to NA rather than Algeria or Brazil,
     * RegionE.Europe3 maps to Europe rather than India, and RegionE.OPEN maps to Japan, which is
     * declared before OPEN.
     */
    static Region getHonRegion(com.norrilin.Region.RegionE silionRegion) {
        Region[] values = Region.values();
        for (Region r : values) {
            if (r.getSilionRegion() == silionRegion) {
                return r;
            }
        }
        return Unknown;
    }

    /**
     * The same first-match rule applies to the serial codes: RG_OPEN returns Japan, RG_EU3 returns
     * Europe, and RG_NONE returns Unknown.
     */
    static Region getHonRegion_serialDevice(Reader.Region_Conf serialDevice_region) {
        Region[] values = Region.values();
        for (Region r : values) {
            if (r.getSilionRegion_serialDevice()==serialDevice_region) {
                return r;
            }
        }
        return Unknown;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the declaration position, for example China 0, NA 1, Europe 2. A region that is not
     * found, such as null, also yields 0, the same as China.
     */
    static int getIndex(Region region) {
        for (int i = 0; i < Region.values().length; i++) {
            Region value = Region.values()[i];
            if (value == region) {
                return i;
            }
        }
        return 0;
    }
}
