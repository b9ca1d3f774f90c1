/*
 * Stand-in for CipherLab's barcode SDK KeyboardEmulationType (vendor SDK, not on any registry):
 * None hands decoded data to the app by broadcast, KeyEvent types it as key events instead.
 */
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType { None, KeyEvent }
