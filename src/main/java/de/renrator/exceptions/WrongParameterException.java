package de.renrator.exceptions;

/**
 * Exception will be thrown if a wrong variable was set <br>
 */
public class WrongParameterException extends MssException{

    private static final long serialVersionUID = 2091211328637428156L;

    /**
     * Default constructor
     */
    public WrongParameterException(){
        this.message=null;
    }

    /**
     * Constructor with description string
     * @param message the description
     */
    public WrongParameterException(String message){
        this.message=message;
    }

    /**
     * Shadows the private message of MssException, which stays null here, so this toString must
     * read its own field.
     */
    private String message;

	public String toString(){
		if(message!=null){
			return message;
		}else{
			return super.toString();
		}
	}
}
