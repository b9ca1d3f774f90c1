// Stand-in for MSAL for Android (sign-in service, not on any registry): an MSAL error.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalServiceException
{
    public MsalUiRequiredException(String sErrorCode, String sMessage)
    {
        super(sErrorCode, sMessage);
    }
}
