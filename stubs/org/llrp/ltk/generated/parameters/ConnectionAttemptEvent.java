package org.llrp.ltk.generated.parameters;

/**
 * Stand-in for the LLRP toolkit (not served by any registry): the event that tells how an attempt
 * to connect to a reader ended. Status 0 is success; the others follow the LLRP specification's
 * ConnectionAttemptStatusType (2: a client connection already exists, 3: failed for another
 * reason).
 */
public class ConnectionAttemptEvent {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CLIENT_CONNECTION_EXISTS = 2;
    public static final int STATUS_FAILED_OTHER = 3;

    private final Integer status;

    public ConnectionAttemptEvent(int status) {
        this.status = status;
    }

    /**
     * The real toolkit returns a ConnectionAttemptStatusType, not an Integer.
     */
    public Integer getStatus() {
        return status;
    }
}
