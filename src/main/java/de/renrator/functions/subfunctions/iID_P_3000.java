/*
 * Declares an empty class with no members or behaviour.
 */
package de.renrator.functions.subfunctions;

public class iID_P_3000
{
}
