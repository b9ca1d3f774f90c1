/*
 * Builds the UPC/EAN group of barcode-engine settings, each tied to the same commander and a
 * numeric address, and passes each to the inherited add as soon as it is stored. Callers reach an
 * individual setting through its getter and read or change it through that object. The setters
 * only replace the field; they do not call add again.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class UpcEanSymbology extends SymbologyBase
{
	/**
	 * Each field holds a setting created in the constructor; the enable/disable fields take a
	 * commander plus two numbers, the value fields a commander plus four.
	 */
	private BarcodeConfigurationEnableDisable UPCA;
	private BarcodeConfigurationEnableDisable UPCE;
	private BarcodeConfigurationEnableDisable UPCE1;
	private BarcodeConfigurationEnableDisable EAN8JAN8;
	private BarcodeConfigurationEnableDisable EAN13JAN13;
	private BarcodeConfigurationEnableDisable BooklandEAN;
	private BarcodeConfigurationValue DecodeUPCEANJANSupplementals;
	private BarcodeConfigurationValue UPCEANJANSupplementalRedundancy;
	private BarcodeConfigurationEnableDisable TransmitUPCACheckDigit;
	private BarcodeConfigurationEnableDisable TransmitUPCECheckDigit;
	private BarcodeConfigurationEnableDisable TransmitUPCE1CheckDigit;
	private BarcodeConfigurationValue UPCAPreamble;
	private BarcodeConfigurationValue UPCEPreamble;
	private BarcodeConfigurationValue UPCE1Preamble;
	private BarcodeConfigurationEnableDisable ConvertUPCEtoUPCA;
	private BarcodeConfigurationEnableDisable ConvertUPCE1toUPCA;
	private BarcodeConfigurationEnableDisable EAN8JAN8Extend;
	private BarcodeConfigurationValue BooklandISBNFormat;
	private BarcodeConfigurationEnableDisable UCCCouponExtendedCode;
	private BarcodeConfigurationEnableDisable ISSNEAN;
	
	/**
	 * Every setting is stored through its setter first and then fetched with its getter for add,
	 * so add receives the object just stored; calling the getter before the setter would pass
	 * null.
	 */
	public UpcEanSymbology(IAsciiCommandExecuting commander)
	{
		// Addresses are not in numeric order: UPCE1 uses 12 while EAN8JAN8 and EAN13JAN13 use 4
		// and 3, so look an address up by setting, not by its position here.
		setUPCA(new BarcodeConfigurationEnableDisable(commander, 1,  1));
		add(getUPCA());

		setUPCE(new BarcodeConfigurationEnableDisable(commander, 2,  1));
		add(getUPCE());

		setUPCE1(new BarcodeConfigurationEnableDisable(commander, 12,  0));
		add(getUPCE1());

		setEAN8JAN8(new BarcodeConfigurationEnableDisable(commander, 4,  1));
		add(getEAN8JAN8());

		setEAN13JAN13(new BarcodeConfigurationEnableDisable(commander, 3,  1));
		add(getEAN13JAN13());

		setBooklandEAN(new BarcodeConfigurationEnableDisable(commander, 83,  0));
		add(getBooklandEAN());

		// Unlike the enable/disable settings, value settings pass three numbers after the address;
		// the redundancy setting below is the only one here whose last three are 2, 30 and 10
		// rather than starting at 0.
		setDecodeUPCEANJANSupplementals(new BarcodeConfigurationValue(commander, 16,  0, 5, 0));
		add(getDecodeUPCEANJANSupplementals());

		setUPCEANJANSupplementalRedundancy(new BarcodeConfigurationValue(commander, 80,  2, 30, 10));
		add(getUPCEANJANSupplementalRedundancy());

		setTransmitUPCACheckDigit(new BarcodeConfigurationEnableDisable(commander, 40,  1));
		add(getTransmitUPCACheckDigit());

		setTransmitUPCECheckDigit(new BarcodeConfigurationEnableDisable(commander, 41,  1));
		add(getTransmitUPCECheckDigit());

		setTransmitUPCE1CheckDigit(new BarcodeConfigurationEnableDisable(commander, 42,  1));
		add(getTransmitUPCE1CheckDigit());

		// The three preamble settings share the arguments 0, 2 and 1 and differ only in address,
		// 34, 35 and 36.
		setUPCAPreamble(new BarcodeConfigurationValue(commander, 34,  0, 2, 1));
		add(getUPCAPreamble());

		setUPCEPreamble(new BarcodeConfigurationValue(commander, 35,  0, 2, 1));
		add(getUPCEPreamble());

		setUPCE1Preamble(new BarcodeConfigurationValue(commander, 36,  0, 2, 1));
		add(getUPCE1Preamble());

		setConvertUPCEtoUPCA(new BarcodeConfigurationEnableDisable(commander, 37,  0));
		add(getConvertUPCEtoUPCA());

		setConvertUPCE1toUPCA(new BarcodeConfigurationEnableDisable(commander, 38,  0));
		add(getConvertUPCE1toUPCA());

		setEAN8JAN8Extend(new BarcodeConfigurationEnableDisable(commander, 39,  0));
		add(getEAN8JAN8Extend());

		// Two addresses, here and for ISSNEAN, are written in hex, 0xf140 and 0xf169, which are
		// 61760 and 61801 in decimal, far above the small decimal addresses used elsewhere.
		setBooklandISBNFormat(new BarcodeConfigurationValue(commander, 0xf140,  0, 1, 0));
		add(getBooklandISBNFormat());

		// The last two settings, like BooklandEAN and the conversion flags, are created with 0
		// where the enable flags for UPCA, UPCE, EAN8JAN8 and EAN13JAN13 use 1.
		setUCCCouponExtendedCode(new BarcodeConfigurationEnableDisable(commander, 85,  0));
		add(getUCCCouponExtendedCode());

		setISSNEAN(new BarcodeConfigurationEnableDisable(commander, 0xf169,  0));
		add(getISSNEAN());
	}
	 
	/**
	 * Each getter returns the field itself, never a copy, so changes made through the returned
	 * object act on the same setting that add received, unless a setter has since replaced it.
	 */
	public BarcodeConfigurationEnableDisable getBooklandEAN() {
		return BooklandEAN;
	} 
	public BarcodeConfigurationValue getBooklandISBNFormat() {
		return BooklandISBNFormat;
	} 
	public BarcodeConfigurationEnableDisable getConvertUPCE1toUPCA() {
		return ConvertUPCE1toUPCA;
	} 
	public BarcodeConfigurationEnableDisable getConvertUPCEtoUPCA() {
		return ConvertUPCEtoUPCA;
	} 
	public BarcodeConfigurationValue getDecodeUPCEANJANSupplementals() {
		return DecodeUPCEANJANSupplementals;
	} 
	public BarcodeConfigurationEnableDisable getEAN13JAN13() {
		return EAN13JAN13;
	} 
	public BarcodeConfigurationEnableDisable getEAN8JAN8() {
		return EAN8JAN8;
	} 
	public BarcodeConfigurationEnableDisable getEAN8JAN8Extend() {
		return EAN8JAN8Extend;
	} 
	public BarcodeConfigurationEnableDisable getISSNEAN() {
		return ISSNEAN;
	} 
	public BarcodeConfigurationEnableDisable getTransmitUPCACheckDigit() {
		return TransmitUPCACheckDigit;
	} 
	public BarcodeConfigurationEnableDisable getTransmitUPCE1CheckDigit() {
		return TransmitUPCE1CheckDigit;
	} 
	public BarcodeConfigurationEnableDisable getTransmitUPCECheckDigit() {
		return TransmitUPCECheckDigit;
	} 
	public BarcodeConfigurationEnableDisable getUCCCouponExtendedCode() {
		return UCCCouponExtendedCode;
	} 
	public BarcodeConfigurationEnableDisable getUPCA() {
		return UPCA;
	} 
	public BarcodeConfigurationValue getUPCAPreamble() {
		return UPCAPreamble;
	} 
	public BarcodeConfigurationEnableDisable getUPCE() {
		return UPCE;
	} 
	public BarcodeConfigurationEnableDisable getUPCE1() {
		return UPCE1;
	} 
	public BarcodeConfigurationValue getUPCE1Preamble() {
		return UPCE1Preamble;
	} 
	public BarcodeConfigurationValue getUPCEANJANSupplementalRedundancy() {
		return UPCEANJANSupplementalRedundancy;
	} 
	public BarcodeConfigurationValue getUPCEPreamble() {
		return UPCEPreamble;
	} 
	/**
	 * Setters swap the field only; the object passed earlier to add stays wherever add put it, so
	 * after a setter the getter and the added object can differ.
	 */
	public void setBooklandEAN(BarcodeConfigurationEnableDisable booklandEAN) {
		BooklandEAN = booklandEAN;
	} 
	public void setBooklandISBNFormat(BarcodeConfigurationValue booklandISBNFormat) {
		BooklandISBNFormat = booklandISBNFormat;
	} 
	public void setConvertUPCE1toUPCA(BarcodeConfigurationEnableDisable convertUPCE1toUPCA) {
		ConvertUPCE1toUPCA = convertUPCE1toUPCA;
	} 
	public void setConvertUPCEtoUPCA(BarcodeConfigurationEnableDisable convertUPCEtoUPCA) {
		ConvertUPCEtoUPCA = convertUPCEtoUPCA;
	} 
	public void setDecodeUPCEANJANSupplementals(BarcodeConfigurationValue decodeUPCEANJANSupplementals) {
		DecodeUPCEANJANSupplementals = decodeUPCEANJANSupplementals;
	} 
	public void setEAN13JAN13(BarcodeConfigurationEnableDisable eAN13JAN13) {
		EAN13JAN13 = eAN13JAN13;
	} 
	public void setEAN8JAN8(BarcodeConfigurationEnableDisable eAN8JAN8) {
		EAN8JAN8 = eAN8JAN8;
	} 
	public void setEAN8JAN8Extend(BarcodeConfigurationEnableDisable eAN8JAN8Extend) {
		EAN8JAN8Extend = eAN8JAN8Extend;
	} 
	public void setISSNEAN(BarcodeConfigurationEnableDisable iSSNEAN) {
		ISSNEAN = iSSNEAN;
	} 
	public void setTransmitUPCACheckDigit(BarcodeConfigurationEnableDisable transmitUPCACheckDigit) {
		TransmitUPCACheckDigit = transmitUPCACheckDigit;
	} 
	public void setTransmitUPCE1CheckDigit(BarcodeConfigurationEnableDisable transmitUPCE1CheckDigit) {
		TransmitUPCE1CheckDigit = transmitUPCE1CheckDigit;
	} 
	public void setTransmitUPCECheckDigit(BarcodeConfigurationEnableDisable transmitUPCECheckDigit) {
		TransmitUPCECheckDigit = transmitUPCECheckDigit;
	} 
	public void setUCCCouponExtendedCode(BarcodeConfigurationEnableDisable uCCCouponExtendedCode) {
		UCCCouponExtendedCode = uCCCouponExtendedCode;
	} 
	public void setUPCA(BarcodeConfigurationEnableDisable uPCA) {
		UPCA = uPCA;
	} 
	public void setUPCAPreamble(BarcodeConfigurationValue uPCAPreamble) {
		UPCAPreamble = uPCAPreamble;
	} 
	public void setUPCE(BarcodeConfigurationEnableDisable uPCE) {
		UPCE = uPCE;
	} 
	public void setUPCE1(BarcodeConfigurationEnableDisable uPCE1) {
		UPCE1 = uPCE1;
	} 
	public void setUPCE1Preamble(BarcodeConfigurationValue uPCE1Preamble) {
		UPCE1Preamble = uPCE1Preamble;
	} 
	public void setUPCEANJANSupplementalRedundancy(BarcodeConfigurationValue uPCEANJANSupplementalRedundancy) {
		UPCEANJANSupplementalRedundancy = uPCEANJANSupplementalRedundancy;
	} 
	/**
	 * Called once from the constructor like the others; a null argument is stored as is and would
	 * make getUPCEPreamble return null.
	 */
	public void setUPCEPreamble(BarcodeConfigurationValue uPCEPreamble) {
		UPCEPreamble = uPCEPreamble;
	}
}
