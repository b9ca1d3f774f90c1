/*
 * Maps each ePTS_Symbology value to a new settings object of the matching subclass. Callers can
 * then hold any symbology as a PTS_Symbology and let initFromJson dispatch to that subclass's own
 * JSON reading. The switch has one case for every enum value except Unknown, so the default branch
 * is reached only for Unknown. Each call builds a new object; nothing is cached or shared between
 * calls, and no JSON is read here.
 */
package com.midanor.tracerplus.barcode;

public class PTS_Factory_Symbology
{
    /**
     * Returns a fresh instance whose constructor fills in Symbology and Name; settings are applied
     * afterwards, for example with initFromJson. Trace: ePTS_Symbology.fromInt(7) gives Code128,
     * which selects new PTS_Symbology_Code128() with Name "Code 128", and its other fields keep
     * their false or 0 defaults until JSON is loaded.
     */
    public static PTS_Symbology getSymbology( PTS_Symbology.ePTS_Symbology source )
    {
        // Switching on an enum reference throws NullPointerException when source is null, so a
        // null argument never reaches the default branch.
        switch( source )
        {
            case AustralianPostal:
            {
                return new PTS_Symbology_AustralianPostal();
            }
            case Aztec:
            {
                return new PTS_Symbology_Aztec();
            }
            case CanadianPostal:
            {
                return new PTS_Symbology_CanadianPostal();
            }
            case Chinese2of5:
            {
                return new PTS_Symbology_Chinese2of5();
            }
            case Codabar:
            {
                return new PTS_Symbology_Codabar();
            }
            case Code11:
            {
                return new PTS_Symbology_Code11();
            }
            case Code128:
            {
                return new PTS_Symbology_Code128();
            }
            case Code39:
            {
                return new PTS_Symbology_Code39();
            }
            case Code93:
            {
                return new PTS_Symbology_Code93();
            }
            case CompositeAB:
            {
                return new PTS_Symbology_CompositeAB();
            }
            case CompositeC:
            {
                return new PTS_Symbology_CompositeC();
            }
            case D2of5:
            {
                return new PTS_Symbology_D2of5();
            }
            case DataMatrix:
            {
                return new PTS_Symbology_DataMatrix();
            }
            case DutchPostal:
            {
                return new PTS_Symbology_DutchPostal();
            }
            case EAN13:
            {
                return new PTS_Symbology_Ean13();
            }
            case EAN8:
            {
                return new PTS_Symbology_Ean8();
            }
            // The three GS1 DataBar values map to classes whose names differ from the enum names,
            // but each of their constructors sets Symbology back to the same enum value, so the
            // tag round-trips.
            case GS1DataBarLimited:
            {
                return new PTS_Symbology_GS1();
            }
            case GS1DataBarLimitedExp:
            {
                return new PTS_Symbology_GS1Exp();
            }
            case GS1DataBarLimitedLim:
            {
                return new PTS_Symbology_GS1Lim();
            }
            case HanXin:
            {
                return new PTS_Symbology_HanXin();
            }
            case I2of5:
            {
                return new PTS_Symbology_I2of5();
            }
            case JapanesePostal:
            {
                return new PTS_Symbology_JapanesePostal();
            }
            case Korean3of5:
            {
                return new PTS_Symbology_Korean3of5();
            }
            case MailMark:
            {
                return new PTS_Symbology_MailMark();
            }
            case Matrix2of5:
            {
                return new PTS_Symbology_Matrix2of5();
            }
            case MicroPDF:
            {
                return new PTS_Symbology_MicroPdf();
            }
            case MicroQR:
            {
                return new PTS_Symbology_MicroQr();
            }
            case MSI:
            {
                return new PTS_Symbology_MSI();
            }
            case PDF417:
            {
                return new PTS_Symbology_PDF417();
            }
            case QRCode:
            {
                return new PTS_Symbology_QrCode();
            }
            case Signature:
            {
                return new PTS_Symbology_Signature();
            }
            case TLC39:
            {
                return new PTS_Symbology_Tlc39();
            }
            case TriOptic39:
            {
                return new PTS_Symbology_TriOptic39();
            }
            case UKPostal:
            {
                return new PTS_Symbology_UKPostal();
            }
            case UPCA:
            {
                return new PTS_Symbology_UpcA();
            }
            case UPCE0:
            {
                return new PTS_Symbology_UpcE0();
            }
            case UPCE1:
            {
                return new PTS_Symbology_UpcE1();
            }
            case UPCEANParams:
            {
                return new PTS_Symbology_UpcEanParams();
            }
            case US4State:
            {
                return new PTS_Symbology_US4State();
            }
            case US4StateFics:
            {
                return new PTS_Symbology_US4StateFics();
            }
            case USPlanet:
            {
                return new PTS_Symbology_USPlanet();
            }
            case USPostNet:
            {
                return new PTS_Symbology_USPostNet();
            }
            case WebCode:
            {
                return new PTS_Symbology_WebCode();
            }
            // Only Unknown lands here, including any out-of-range int passed through fromInt. The
            // result is a bare PTS_Symbology whose Symbology and Name stay null while Enabled is
            // true, so code reading Name or Symbology from it must handle null.
            default:
            {
                return new PTS_Symbology();
            }
        }
    }
}
