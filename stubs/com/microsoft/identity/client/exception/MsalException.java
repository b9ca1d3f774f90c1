// Stand-in for MSAL for Android (sign-in service, not on any registry): an MSAL error with its code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception
{
    public MsalException(String sErrorCode, String sMessage)
    {
        // MSAL keeps the code apart through getErrorCode; here it only prefixes the message.
        super(sErrorCode + ": " + sMessage);
    }
}
