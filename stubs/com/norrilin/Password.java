/*
 * Stand-in (reader library): base of the access passwords.
 */
package com.norrilin;

public class Password {
}
