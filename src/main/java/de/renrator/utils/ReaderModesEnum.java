/*
 * The two data modes that ReaderModeInfo picks from its mode byte.
 */
package de.renrator.utils;

public enum ReaderModesEnum
{
	DOC,
	SPC
}
