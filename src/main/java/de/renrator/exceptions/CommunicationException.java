/*
 * Base exception for faulty reader responses; its text is fixed, and ReadException and
 * WriteException extend it.
 */
package de.renrator.exceptions;

/**
 * Superclass for communication Exceptions <br>
 */
public class CommunicationException extends MssException {

    private static final long serialVersionUID = 6621264346786075832L;

    @Override
	public String toString(){
		return "There is something wrong with the response received from Reader.";
	}
}
