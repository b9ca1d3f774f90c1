/*
 * Stand-in for CipherLab's barcode SDK Enable_State (vendor SDK, not on any registry).
 */
package com.cipherlab.barcode.decoder;

public enum Enable_State { TRUE, FALSE }
