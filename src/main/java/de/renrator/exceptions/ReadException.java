package de.renrator.exceptions;

/**
 * Failure during the read process <br>
 */
public class ReadException extends CommunicationException {

    private static final long serialVersionUID = -4817648002585950094L;

}
