package de.renrator.exceptions;

/**
 * Superclass for all Exceptions <br>
 */
public class MssException extends Exception{

    private static final long serialVersionUID = -8113909240730500259L;

    /**
     * Default constructor
     */
    public MssException(){
        this.message=null;
    }

    /**
     * Constructor with description string
     * @param message the description
     */
    public MssException(String message){
        this.message=message;
    }

    private String message;

	/**
	 * Falls back to Throwable's text when no message was given.
	 */
	public String toString(){
		if(message!=null){
			return message;
		}else{
			return super.toString();
		}
	}
}
