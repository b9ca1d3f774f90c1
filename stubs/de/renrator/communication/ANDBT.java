/*
 * Stand-in for the renrator library's Bluetooth link (ANDBT, not part of the first commit and not
 * on any registry): a serial line like ANDSER, wired to the same stand-in reader.
 */
package de.renrator.communication;

public class ANDBT extends ANDSER {

	public ANDBT() {
		super(null);
	}
}
