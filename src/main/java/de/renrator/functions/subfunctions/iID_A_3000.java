/*
 * Declares an empty class in the subfunctions package, with no members.
 */
package de.renrator.functions.subfunctions;

public class iID_A_3000 {

}
