/*
 * Checks SwaggerHubManager and the hub parts of the Swagger settings page against a local HTTPS
 * server. Setup makes a self-signed certificate with keytool and sets a client context that trusts
 * only that certificate as the JVM-wide HTTPS default. It then starts a server whose "/specs"
 * handler records the query and the Authorization header and replies with answer. The project's
 * localHubAddress points at that server. The tests cover listing the hub's APIs and adding one to
 * the settings, a reply that is not JSON, and the stored API key sent as a header. They also cover
 * the public hub used when the field is empty, and an unreachable hub. close stops the server and
 * puts the JVM's previous socket factory back.
 */
package com.intellij.swagger.core.hub

import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.swagger.core.SwConnectionTuner
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerCoreIcons
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable
import com.intellij.swagger.core.settings.ui.SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x2
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertDoesNotThrow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLConnection
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/** The hub is a local HTTPS server (the manager always asks over https) that the settings' hub address points at. */
class SwaggerHubManagerTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject
  private lateinit var server: HttpsServer
  private lateinit var defaultSocketFactory: SSLSocketFactory
  /**
   * A test sets answer before its request, and the server's handler fills query and authorization
   * for the test to check afterwards.
   */
  private var answer = ""
  private var query: String? = null
  private var authorization: String? = null

  @BeforeEach
  fun open() {
    val keyStoreFile = dir.resolve("hub.p12").toString()
    val keytool = File(System.getProperty("java.home"), "bin/keytool").path
    val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "hub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                                 "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                                 "-keystore", keyStoreFile, "-storepass", "secret", "-keypass", "secret")
      .redirectErrorStream(true).start()
    // The tool's output is drained before waitFor, so keytool cannot stall on a full pipe.
    process.inputStream.readAllBytes()
    assertEquals(0, process.waitFor())
    val keyStore = KeyStore.getInstance("PKCS12").apply { File(keyStoreFile).inputStream().use { load(it, "secret".toCharArray()) } }
    // The trust store starts empty and holds only the hub certificate, so the client accepts this
    // server and no other.
    val trustStore = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("hub", keyStore.getCertificate("hub")) }
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "secret".toCharArray()) }
    val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }
    val serverContext = SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
    val clientContext = SSLContext.getInstance("TLS").apply { init(null, trustManagers.trustManagers, null) }
    // The default factory applies to the whole JVM, so the old one is kept here for close to
    // restore.
    defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.socketFactory)

    // Port 0 lets the system pick a free port; tests read it back from server.address.
    server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.httpsConfigurator = HttpsConfigurator(serverContext)
    server.createContext("/specs") { exchange ->
      query = exchange.requestURI.rawQuery
      authorization = exchange.requestHeaders.getFirst("Authorization")
      val body = answer.toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
    // The address is stored with an http scheme, yet the requests must still reach this HTTPS-only
    // server.
    SwaggerSettings.getInstance(project).state.localHubAddress = "http://127.0.0.1:${server.address.port}"
  }

  @AfterEach
  fun close() {
    server.stop(0)
    HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `the hub's apis are listed and the one chosen is added on the settings page as its swagger yaml url`() {
    val hub = "https://127.0.0.1:${server.address.port}"
    answer = """{"apis": [
      {"name": "Petstore", "description": "pets", "properties": [
        {"type": "Swagger", "url": "$hub/apis/acme/petstore/1.0.0"}, {"type": "X-Published", "value": "true"},
        {"type": "X-OASVersion", "value": "3.0.1"}]},
      {"name": "No specification url", "properties": [{"type": "X-OASVersion", "value": "2.0"}]}]}"""

    val specifications = SwaggerHubManager.retrieveSpecifications(HubRequest(project))

    // The listing query is fixed: an empty search, all states and visibilities, sorted by name
    // ascending, first page of 50.
    assertEquals("query=&state=ALL&visibility=ALL&specType=API&order=ASC&sort=NAME&limit=50&page=0", query)
    // The second API has no "Swagger" url property, so it is left out. The owner "acme" is the
    // path segment after "apis", and OAS version 3.0.1 maps to OPENAPI_3.
    assertEquals(listOf(HubSpecificationModel("Petstore", "pets", "$hub/apis/acme/petstore/1.0.0", false, true, "acme",
                                              SwSpecificationType.OPENAPI_3)), specifications)
    val configurable = SwaggerConfigurable(project)
    // The page's component must exist, and reset must load the current settings, before addUrl and
    // apply.
    configurable.createComponent()
    configurable.reset()
    configurable.addUrl(SwaggerHubManager.assembleSpecificationUrl(specifications.single().url))
    configurable.apply()
    // assembleSpecificationUrl appends "/swagger.yaml" to the API url, and apply saves it into the
    // project's remote specification urls.
    assertEquals(listOf("$hub/apis/acme/petstore/1.0.0/swagger.yaml"),
                 SwaggerSettings.getInstance(project).state.remoteSpecificationUrls.map { it.urlString })
  }

  @Test
  fun `an answer that is not in the apis json form lists nothing`() {
    answer = "<html>maintenance</html>"

    // An HTML reply is not the expected apis JSON, so the list is empty instead of an error.
    assertEquals(emptyList<HubSpecificationModel>(), SwaggerHubManager.retrieveSpecifications(HubRequest(project)))
  }

  @Test
  fun `the stored token goes to the hub as its API key`() {
    // an address given as host and port, without a scheme
    SwaggerSettings.getInstance(project).state.localHubAddress = "127.0.0.1:${server.address.port}"
    answer = """{"apis": []}"""
    SwaggerHubManager.retrieveSpecifications(HubRequest(project))
    // With no token stored, the request goes out with no Authorization header at all.
    assertEquals(null, authorization)

    PasswordSafe.getInstance().setPassword(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES, "hub-key")
    try {
      SwaggerHubManager.retrieveSpecifications(HubRequest(project))
    }
    finally {
      // The token is cleared in finally, so a failed request cannot leave it behind for other
      // tests.
      PasswordSafe.getInstance().setPassword(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES, null)
    }
    assertEquals("hub-key", authorization)
  }

  @Test
  fun `with the hub field left empty on the settings page, the token goes to the public hub`() {
    // With the hub field null, applying the settings page leaves the public hub as the target of
    // tuneConnection.
    SwaggerSettings.getInstance(project).state.localHubAddress = null
    val configurable = SwaggerConfigurable(project)
    configurable.createComponent()
    configurable.reset()
    configurable.apply()
    PasswordSafe.getInstance().setPassword(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES, "hub-key")
    // a connection to the public hub that is never opened (the JDK's own hides the Authorization header it was given)
    val connection = object : URLConnection(URL("https://${SwaggerHubManager.DEFAULT_SWAGGER_HUB_HOST}/specs")) {
      override fun connect() {}
    }
    try {
      // tuneConnection only sets request properties, so the connection is never opened and the
      // header can be read back directly.
      SwConnectionTuner.tuneConnection(connection, project)
    }
    finally {
      PasswordSafe.getInstance().setPassword(SwaggerHubManager.PASSWORD_SAFE_ATTRIBUTES, null)
    }
    assertEquals("hub-key", connection.getRequestProperty("Authorization"))
  }

  @Test
  fun `the settings page's add-from-hub action does not fail when the hub is down`() {
    // A ServerSocket is opened on a free port and closed at once, so nothing listens at the
    // address the settings now hold.
    SwaggerSettings.getInstance(project).state.localHubAddress = "127.0.0.1:${ServerSocket(0).use { it.localPort }}"
    val configurable = SwaggerConfigurable(project)
    configurable.createComponent()
    // The hub action is built directly with its label and icon, outside any dialog, and is run on
    // a project data context.
    val action = SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x2(configurable, "Add from SwaggerHub", SwaggerCoreIcons.Swagger)
    assertDoesNotThrow { action.actionPerformed(AnActionEvent.createFromDataContext("settings", null, SimpleDataContext.getProjectContext(project))) }
  }
}
