// Stand-in for MSAL for Android (sign-in service, not on any registry): silent token callback.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback
{
    void onSuccess(IAuthenticationResult authenticationResult);
    void onError(MsalException exception);
}
