// Stand-in for the host platform's CertificateManager: the IDE's trusted certificates, here the JDK's default trust store.
package com.intellij.util.net.ssl;

import org.jetbrains.annotations.NotNull;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public final class CertificateManager {
  private static final CertificateManager ourInstance = new CertificateManager();

  public static @NotNull CertificateManager getInstance() {
    return ourInstance;
  }

  /**
   * Gives the JDK's default X509 trust manager, unlike the platform, whose trust manager also
   * accepts certificates the user added in the IDE.
   */
  public @NotNull X509TrustManager getTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore)null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) return (X509TrustManager)manager;
      }
      throw new IllegalStateException("No X509 trust manager");
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public @NotNull SSLContext getSslContext() {
    try {
      return SSLContext.getDefault();
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
