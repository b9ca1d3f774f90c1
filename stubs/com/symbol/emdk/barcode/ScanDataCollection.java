/*
 * Stand-in for Zebra EMDK's ScanDataCollection (vendor SDK, not on any registry): the labels one
 * read decoded, each with its data and symbology.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {

    /**
     * Far fewer symbologies than EMDK's LabelType.
     */
    public enum LabelType { EAN8, EAN13, UPCA, CODE39, CODE128, I2OF5, QRCODE, DATAMATRIX, PDF417 }

    public static class ScanData {
        private final String m_sData;
        private final LabelType m_eLabelType;

        public ScanData(String data, LabelType labelType) {
            m_sData = data;
            m_eLabelType = labelType;
        }

        public String getData() {
            return m_sData;
        }

        public LabelType getLabelType() {
            return m_eLabelType;
        }
    }

    private final ScannerResults m_eResult;
    private final ArrayList<ScanData> m_aScanData = new ArrayList<ScanData>();

    ScanDataCollection(ScannerResults result, ScanData data) {
        m_eResult = result;
        m_aScanData.add(data);
    }

    public ScannerResults getResult() {
        return m_eResult;
    }

    public ArrayList<ScanData> getScanData() {
        return m_aScanData;
    }
}
