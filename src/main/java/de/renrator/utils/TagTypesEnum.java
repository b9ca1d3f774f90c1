/*
 * Defines integer tag-type codes, grouped by the comments into ISO 15693, ICode SLI variants, ISO
 * 14443, MIFARE, NTAG and a few others. TagParameters uses them as switch labels and
 * identifyTagISOType returns them. The codes used as case labels there must stay distinct, or that
 * switch will not compile.
 */
package de.renrator.utils;

public class TagTypesEnum
{
	//ISO 15693 tag-types
    public final static int ICODESLI = 4;
    public final static int ICODEUID = 65;
    /**
     * TAGIT (7), like MYD_ONLY (5) and ICODESLI (4), equals the response byte 6 value that
     * identifyTagISOType tests for that tag.
     */
    public final static int TAGIT = 7;
    /**
     * EM4135 (22) and IIDA (54) likewise equal the byte-6 values 0x16 and 0x36.
     */
    public final static int EM4135 = 22;
    public final static int IIDA = 54;
    public final static int IID2000 = 240;
    public final static int IC1 = 0xF1;
    public final static int MYD_ISO = 245;
    public final static int MYD_ONLY = 5;
    public final static int IIDP = 0xFD;
    public final static int IIDQ1 = 251;
    public final static int IIDQ2 = 252;

    //ICode SLI variants
    public final static int ICODESLI_S = 212;
    public final static int ICODESLI_L = 213;
    public final static int ICODESLI_XS = 214;
    public final static int ICODESLI_XL = 215;
    public final static int ICODESLI_X = 216;

    //ISO 14443 tag-types
    public final static int IIDG = 243;
    public final static int IIDL = 246;
    public final static int IIDH = 248;
    public final static int PICOTAG_16K = 0x12;
    public final static int PICOTAG_32K = 0xF9;
    public final static int ISO14443A = 0xF7;
    public final static int ISO14443B = 0xFA;

    //MIFARE tag-types
    public final static int MIFARE_UL = 0xC0;
    public final static int MIFARE_UL_C = 0xC1;
    public final static int MIFARE_CLASSIC_1K = 0xC4;
    public final static int MIFARE_CLASSIC_4K = 0xC5;
    public final static int MIFARE_STANDARD_1K = 0xC2;
    public final static int MIFARE_STANDARD_4K = 0xC3;
    public final static int MIFARE_MINI = 0xC6;
    public final static int MIFARE_PLUS_2K = 0xC7;
    public final static int MIFARE_PLUS_4K = 0xC8;
    public final static int MIFARE_DESFIRE_2K = 0xC9;
    public final static int MIFARE_DESFIRE_4K = 0xCA;
    public final static int MIFARE_DESFIRE_8K = 0xCB;

    public final static int LEGIC = 244;
    public final static int IIDF = 8;
    public final static int ARIO = 0xF2;
    
    //NXP NTAG tag-types
    public final static int NTAG_203 = 0xB0;
    public final static int NTAG_213 = 0xB1;
    public final static int NTAG_215 = 0xB2;
    public final static int NTAG_216 = 0xB3;
    public final static int NTAG_I2C_1K = 0xB4;
    public final static int NTAG_I2C_2K = 0xB5;
    public final static int NTAG_210 = 0xB6;
    public final static int NTAG_212 = 0xB7;
    public final static int NTAG_213F = 0xB8;
    public final static int NTAG_216F = 0xB9;
}
