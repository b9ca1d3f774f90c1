/*
 * Stand-in for Zebra EMDK's ScannerConfig (vendor SDK, not on any registry): the decoder and reader
 * settings a scanner applies with setConfig. The stand-in scanner decodes only labels whose
 * symbology is enabled here.
 */
package com.symbol.emdk.barcode;

/**
 * Every Decoder here starts enabled, whereas EMDK fills a ScannerConfig from the device, where
 * several symbologies start disabled. In this stub only isEnabled reads these settings, so only
 * the decoders of the nine label types change what a scanner decodes.
 */
public class ScannerConfig {

    public enum AimType { TRIGGER, TIMED_HOLD, TIMED_RELEASE, PRESS_AND_RELEASE, CONTINUOUS_READ, PRESS_AND_SUSTAIN }

    public enum CheckDigitType { NO, USS, OPCC }

    public enum Inverse1DMode { DISABLED, ENABLED, AUTO }

    public enum PicklistEx { DISABLED, HARDWARE, SOFTWARE }

    public enum Preamble { NONE, SYS_CHAR, COUNTRY_AND_SYS_CHAR }

    public enum SecurityLevel { LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3 }

    public static class Decoder {
        public boolean enabled = true;
    }

    public static class CodaBar extends Decoder {
        public boolean clsiEditing, notisEditing, redundancy = true;
        public int length1 = 6, length2 = 55;
    }

    public static class Code11 extends Decoder {
        public boolean redundancy = true, reportCheckDigit;
        public int length1 = 4, length2 = 55;
    }

    public static class I2of5 extends Decoder {
        public boolean convertToEan13, reducedQuietZone, redundancy = true, reportCheckDigit;
        public int length1 = 14, length2 = 10;
        public SecurityLevel securityLevel = SecurityLevel.LEVEL_1;
        public CheckDigitType verifyCheckDigit = CheckDigitType.NO;
    }

    public static class UpcA extends Decoder {
        public boolean reportCheckDigit = true;
        public Preamble preamble = Preamble.SYS_CHAR;
    }

    public static class UpcE extends Decoder {
        public boolean convertToUpca, reportCheckDigit = true;
    }

    public static class DecoderParams {
        public final CodaBar codaBar = new CodaBar();
        public final Code11 code11 = new Code11();
        public final I2of5 i2of5 = new I2of5();
        public final UpcA upca = new UpcA();
        public final UpcE upce0 = new UpcE();
        public final UpcE upce1 = new UpcE();
        public final Decoder australianPostal = new Decoder();
        public final Decoder aztec = new Decoder();
        public final Decoder canadianPostal = new Decoder();
        public final Decoder chinese2of5 = new Decoder();
        public final Decoder code128 = new Decoder();
        public final Decoder code39 = new Decoder();
        public final Decoder code93 = new Decoder();
        public final Decoder compositeAB = new Decoder();
        public final Decoder compositeC = new Decoder();
        public final Decoder d2of5 = new Decoder();
        public final Decoder dataMatrix = new Decoder();
        public final Decoder dutchPostal = new Decoder();
        public final Decoder ean13 = new Decoder();
        public final Decoder ean8 = new Decoder();
        public final Decoder gs1Databar = new Decoder();
        public final Decoder gs1DatabarExp = new Decoder();
        public final Decoder gs1DatabarLim = new Decoder();
        public final Decoder hanXin = new Decoder();
        public final Decoder japanesePostal = new Decoder();
        public final Decoder korean3of5 = new Decoder();
        public final Decoder mailMark = new Decoder();
        public final Decoder matrix2of5 = new Decoder();
        public final Decoder microPDF = new Decoder();
        public final Decoder microQR = new Decoder();
        public final Decoder msi = new Decoder();
        public final Decoder pdf417 = new Decoder();
        public final Decoder qrCode = new Decoder();
        public final Decoder signature = new Decoder();
        public final Decoder tlc39 = new Decoder();
        public final Decoder triOptic39 = new Decoder();
        public final Decoder ukPostal = new Decoder();
        public final Decoder us4State = new Decoder();
        public final Decoder us4StateFics = new Decoder();
        public final Decoder usPlanet = new Decoder();
        public final Decoder usPostNet = new Decoder();
        public final Decoder webCode = new Decoder();
    }

    public static class ReaderSpecificParams {
        public AimType aimType = AimType.TRIGGER;
        public int aimTimer = 500;
        public int differentSymbolTimeout = 500;
        public int sameSymbolTimeout = 500;
        public Inverse1DMode inverse1DMode = Inverse1DMode.DISABLED;
        public PicklistEx picklistEx = PicklistEx.DISABLED;
    }

    public static class ReaderSpecific {
        public final ReaderSpecificParams imagerSpecific = new ReaderSpecificParams();
        public final ReaderSpecificParams laserSpecific = new ReaderSpecificParams();
        public final ReaderSpecificParams cameraSpecific = new ReaderSpecificParams();
    }

    public static class ReaderParams {
        public final ReaderSpecific readerSpecific = new ReaderSpecific();
    }

    public final DecoderParams decoderParams = new DecoderParams();
    public final ReaderParams readerParams = new ReaderParams();

    /** Whether a label of this type is decoded under these settings. */
    boolean isEnabled(ScanDataCollection.LabelType type) {
        switch (type) {
            case EAN8: return decoderParams.ean8.enabled;
            case EAN13: return decoderParams.ean13.enabled;
            case UPCA: return decoderParams.upca.enabled;
            case CODE39: return decoderParams.code39.enabled;
            case CODE128: return decoderParams.code128.enabled;
            case I2OF5: return decoderParams.i2of5.enabled;
            case QRCODE: return decoderParams.qrCode.enabled;
            case DATAMATRIX: return decoderParams.dataMatrix.enabled;
            default: return decoderParams.pdf417.enabled;
        }
    }
}
