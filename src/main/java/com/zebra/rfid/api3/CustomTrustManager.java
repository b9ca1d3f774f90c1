/*
 * Wraps the platform's default X509 trust manager, which is built once when the class loads.
 * Client and server certificate checks go straight to that shared manager, so chains are accepted
 * or rejected exactly as the default trust store decides. getAcceptedIssuers returns an empty
 * array, and getDefaultCertificates exposes the wrapped manager itself.
 */
package com.zebra.rfid.api3;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {

  private static final X509TrustManager defaultTrustManager = createDefaultTrustManager();
  
  /**
   * Initialising the factory with a null KeyStore makes it use the platform's default trust store.
   * Any failure becomes an IllegalStateException; because this runs from a static initializer, it
   * surfaces as ExceptionInInitializerError when the class is first used.
   */
  private static X509TrustManager createDefaultTrustManager() {
	    TrustManagerFactory factory;
	    try {
	        factory = TrustManagerFactory.getInstance(
	                TrustManagerFactory.getDefaultAlgorithm());
	    }
	    catch(NoSuchAlgorithmException e) {
	        throw new IllegalStateException("Should never happen");
	    }

	    try {
	        factory.init((KeyStore)null);
	    }
	    catch(KeyStoreException e) {
	        throw new IllegalStateException("Should never happen");
	    }

	    // The last X509TrustManager offered by the platform factory is used
	    X509TrustManager x509Manager = null;
	    for (TrustManager trustManager : factory.getTrustManagers()) {
	        if(trustManager instanceof X509TrustManager) {
	            x509Manager = (X509TrustManager) trustManager;
	        }
	    }

	    // Reached only when the factory offered no X509TrustManager at all.
	    if (x509Manager == null) {
	        throw new IllegalStateException("Should never happen");
	    }
	    return x509Manager;
	}


  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
	  		defaultTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
	  		defaultTrustManager.checkServerTrusted(chain, authType);
  					
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return new X509Certificate[]{};
  }
  
  public X509TrustManager getDefaultCertificates(){
	  return defaultTrustManager;
  }

}
