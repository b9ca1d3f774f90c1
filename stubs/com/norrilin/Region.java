/*
 * Stand-in (reader library): the regulatory regions a module can be set to.
 */
package com.norrilin;

public class Region {
    public enum RegionE {
        Unknown, NA, China, Europe1, Europe2, Europe3, Korea, IN, China2, OPEN
    }
}
