// Stand-in for MSAL for Android (sign-in service, not on any registry): an MSAL error.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException
{
    public MsalServiceException(String sErrorCode, String sMessage)
    {
        super(sErrorCode, sMessage);
    }
}
