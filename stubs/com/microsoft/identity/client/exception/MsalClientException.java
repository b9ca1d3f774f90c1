// Stand-in for MSAL for Android (sign-in service, not on any registry): an MSAL error.
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException
{
    public MsalClientException(String sErrorCode, String sMessage)
    {
        super(sErrorCode, sMessage);
    }
}
