/*
 * Carries a numeric error code reported by the reader and prints it as a two-digit hex byte.
 */
package de.renrator.exceptions;

/**
 * Exception caused by response from Reader <br>
 */
public class ReaderErrorException extends MssException{

    private static final long serialVersionUID = -246926407128791215L;

    public ReaderErrorException(int errorNumber){
        this.errorNumber=errorNumber;
    }

    public ReaderErrorException(byte errorNumber){
        this.errorNumber=errorNumber;
    }

    public int getErrorNumber(){
        return errorNumber;
    }

    private int errorNumber;

	public String toString(){
		// Masking to the low byte and adding 0x100 always yields three hex digits, so substring(1)
		// keeps two with a leading zero: byte -1 gives 1ff, then FF; 5 gives 105, then 05.
		return "Reader error: 0x"+Integer.toString((errorNumber&0xff)+0x100, 16).substring(1).toUpperCase();
	}
}
