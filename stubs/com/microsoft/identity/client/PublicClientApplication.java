// Stand-in for MSAL for Android (sign-in service, not on any registry). It reads the bundled
// configuration resource but talks to no identity server: nobody is signed in, so the current
// account is null, silent token requests and interactive sign-in (signIn, acquireToken) fail with an MsalClientException,
// and sign-out always succeeds.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;

import java.io.InputStream;

public class PublicClientApplication implements ISingleAccountPublicClientApplication
{
    private IAccount m_pAccount = null;

    public static void createSingleAccountPublicClientApplication(Context context, int nConfigFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener)
    {
        try (InputStream pConfig = context.getResources().openRawResource(nConfigFileResourceId))
        {
            // Only the first byte is read and nothing is parsed, unlike MSAL, which reads the
            // configuration as JSON and reports invalid content.
            pConfig.read();
        }
        catch (Exception ex)
        {
            listener.onError(new MsalClientException("invalid_configuration", ex.getMessage()));
            return;
        }
        listener.onCreated(new PublicClientApplication());
    }

    public void getCurrentAccountAsync(CurrentAccountCallback callback)
    {
        callback.onAccountLoaded(m_pAccount);
    }

    public void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback)
    {
        callback.onError(new MsalClientException("no_current_account", "No account is signed in."));
    }

    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback)
    {
        callback.onError(new MsalClientException("no_sign_in_service", "No sign-in service is available."));
    }

    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback)
    {
        callback.onError(new MsalClientException("no_sign_in_service", "No sign-in service is available."));
    }

    public void signOut(SignOutCallback callback)
    {
        m_pAccount = null;
        callback.onSignOut();
    }
}
