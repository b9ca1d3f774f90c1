// Stand-in for MSAL for Android (sign-in service, not on any registry): a signed-in account.
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount
{
    String getAuthority();
    Map<String, ?> getClaims();
    String getUsername();
    String getTenantId();
}
