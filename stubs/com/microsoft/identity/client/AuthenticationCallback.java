// Stand-in for MSAL for Android (sign-in service, not on any registry): interactive sign-in callback.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback
{
    void onCancel();
}
