// Stand-in for MSAL for Android (sign-in service, not on any registry): single-account client.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication
{
    interface CurrentAccountCallback
    {
        void onAccountLoaded(IAccount activeAccount);
        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);
        void onError(MsalException exception);
    }

    interface SignOutCallback
    {
        void onSignOut();
        void onError(MsalException exception);
    }

    void getCurrentAccountAsync(CurrentAccountCallback callback);
    void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback);
    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);
    void signOut(SignOutCallback callback);
}
