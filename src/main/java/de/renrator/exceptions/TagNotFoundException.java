package de.renrator.exceptions;

/**
 * Exception will be thrown when a TAG will not be found <br>
 */
public class TagNotFoundException extends MssException{

    private static final long serialVersionUID = 8744120432210486992L;

    /**
     * Always returns this fixed text; no message text is used.
     */
    @Override
	public String toString(){
		return "TAG could not be found! Error 0x24.";
	}
}
