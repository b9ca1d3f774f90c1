package com.zebra.ASCII_SDK;

/**
 * Stand-in for the Zebra ASCII protocol SDK: helpers that read the nodes of a reply line. A reply
 * is split on '.' into words; each word is a node name, optionally followed by a space and its
 * value (e.g. "setpowerstate.state 1" holds the node "state" with the value "1").
 */
public class ASCIIUtil {

	public static boolean isNullOrBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Returns the value of the first word whose node name is nodeName (case ignored), "" when that
	 * node has no value, or null when no word holds the node.
	 */
	public static String GetNodeValue(String[] words, String nodeName) {
		for (String word : words) {
			String trimmed = word.trim();
			int space = trimmed.indexOf(' ');
			String name = (space < 0) ? trimmed : trimmed.substring(0, space);
			if (name.equalsIgnoreCase(nodeName))
				return (space < 0) ? "" : trimmed.substring(space + 1).trim();
		}
		return null;
	}

	public static boolean IsNodePresent(String[] words, String nodeName) {
		return GetNodeValue(words, nodeName) != null;
	}

	/**
	 * Converts a node value to the named type: "int" gives an Integer (a value that does not parse
	 * throws NumberFormatException); any other type returns the trimmed text. The format is not
	 * used by these types.
	 */
	public static Object ParseValueTypeFromString(String value, String type, String format) {
		String text = value.trim();
		if (type.equalsIgnoreCase("int"))
			return Integer.valueOf(text);
		return text;
	}
}
