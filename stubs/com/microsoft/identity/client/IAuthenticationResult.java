// Stand-in for MSAL for Android (sign-in service, not on any registry): the result of a sign-in.
package com.microsoft.identity.client;

public interface IAuthenticationResult
{
    IAccount getAccount();
    String getAccessToken();
}
