package de.renrator.exceptions;

/**
 *  Failure during the write process <br>
 */
public class WriteException extends CommunicationException {

    private static final long serialVersionUID = -6014602967261239751L;

}
