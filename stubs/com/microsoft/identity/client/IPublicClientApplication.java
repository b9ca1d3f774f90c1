// Stand-in for MSAL for Android (sign-in service, not on any registry): client application type.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication
{
    interface ISingleAccountApplicationCreatedListener
    {
        void onCreated(ISingleAccountPublicClientApplication application);
        void onError(MsalException exception);
    }

    void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);
}
