/*
 * Declares an empty class in this package with no members.
 */
package de.renrator.functions.subfunctions;

public class IcodeUID_3000 {
}
