/*
 * Builds an SSLContext whose trust depends on one flag: in insecure mode it trusts any server
 * through TrustAllStrategy, otherwise it appends the helper service's default trust manager to
 * whatever trust material was configured.
 */
package com.intellij.httpClient.execution.ssl

import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import org.apache.http.conn.ssl.TrustAllStrategy
import org.apache.http.ssl.SSLContextBuilder
import java.security.SecureRandom
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

internal class MySSLContextBuilder(val insecureSslConnection: Boolean) : SSLContextBuilder() {
  override fun initSSLContext(sslContext: SSLContext?, keyManagers: Collection<KeyManager>, trustManagers: Collection<TrustManager>, secureRandom: SecureRandom?) {
    val actualTrustManagers = if (insecureSslConnection) trustManagers else
      HttpRequestExecutionHelperService.getInstance()?.defaultTrustManager?.let { trustManagers + it } ?: trustManagers
    super.initSSLContext(sslContext, keyManagers, actualTrustManagers, secureRandom)
  }

  override fun build(): SSLContext {
    if (insecureSslConnection) {
      // This must run before super.build, which assembles the trust managers from the loaded
      // material.
      loadTrustMaterial(TrustAllStrategy())
    }
    return super.build()
  }
}
