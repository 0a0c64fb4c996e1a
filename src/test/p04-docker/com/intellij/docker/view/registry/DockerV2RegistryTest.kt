/*
 * An HttpServer answers the registry API. Requests without the bearer token get a challenge naming
 * its /token realm, which issues the token only for the expected basic credentials. The first test
 * fills the settings page through its Swing components, applies and registers the result, and
 * round-trips the manager state through XML. It then walks the Services view nodes and queries the
 * auth provider. The second test registers a wrong password and waits for a failed node. After
 * each test, every registry is unregistered and the server stopped.
 */
package com.intellij.docker.view.registry

import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.auth.DockerRegistryAwareAuthProvider
import com.intellij.docker.registry.DockerRegistryConfigurable
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.registry.DockerRegistryManager
import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.docker.view.registry.node.DockerRegistryNodeBase
import com.intellij.docker.view.registry.node.DockerRegistryRoot
import com.intellij.docker.view.registry.node.DockerRepositoryNode
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.xmlb.XmlSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.Base64
import javax.swing.JComboBox
import javax.swing.JPasswordField
import javax.swing.text.JTextComponent

/** A V2 registry configured on its settings page, browsed in the Services view and used for auth, against a local registry. */
class DockerV2RegistryTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Bound to an ephemeral localhost port when the instance is built; contexts are added and it is
   * started only in startRegistry.
   */
  private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
  private val token = "t0k3n"

  private fun HttpExchange.answer(status: Int, body: String, vararg headers: Pair<String, String>) {
    headers.forEach { (name, value) -> responseHeaders.add(name, value) }
    val bytes = body.toByteArray()
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
  }

  /** The registry's HTTP API as the code calls it: a token challenge on /v2/, a token realm taking the user's password, catalog and tags. */
  private fun startRegistry(): String {
    val address = "localhost:${server.address.port}"
    // The token endpoint compares the whole Authorization header with this precomputed Basic
    // value, so only the exact user and password pair gets a token.
    val basic = "Basic " + Base64.getEncoder().encodeToString("ci:s3cret".toByteArray())
    server.createContext("/token") { exchange ->
      if (exchange.requestHeaders.getFirst("Authorization") == basic) exchange.answer(200, """{"token":"$token"}""")
      else exchange.answer(401, "{}")
    }
    server.createContext("/v2/") { exchange ->
      val authorized = exchange.requestHeaders.getFirst("Authorization") == "Bearer $token"
      when {
        // Unauthorized calls get 401 with a Bearer challenge whose realm is this server's /token,
        // as in the registry token flow.
        !authorized -> exchange.answer(401, "{}", "WWW-Authenticate" to """Bearer realm="http://$address/token",service="local-registry"""")
        // Only the catalog and the team/app tag list are served; any other authorized path gets
        // 404.
        exchange.requestURI.path == "/v2/_catalog" -> exchange.answer(200, """{"repositories":["team/app","tools"]}""")
        exchange.requestURI.path == "/v2/team/app/tags/list" -> exchange.answer(200, """{"name":"team/app","tags":["1.0","1.2"]}""")
        else -> exchange.answer(404, "{}")
      }
    }
    server.start()
    return address
  }

  /**
   * Lists each component before its descendants, depth-first, so order follows the Swing
   * hierarchy.
   */
  private fun components(c: Container): List<java.awt.Component> = c.components.flatMap { listOf(it) + if (it is Container) components(it) else emptyList() }

  private fun <T> waitFor(what: () -> T?): T {
    // Polls every 100 ms for up to 20 seconds until the supplier returns non-null, and throws
    // AssertionError otherwise.
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
      what()?.let { return it }
      Thread.sleep(100)
    }
    throw AssertionError("timed out")
  }

  @AfterEach
  fun stop() {
    // Each registry's root is dropped from the Services view provider before the registry leaves
    // the manager.
    DockerRegistryManager.getInstance().registries.forEach {
      DockerRegistryProvider.removeRegistryRoot(it)
      DockerRegistryManager.getInstance().removeRegistry(it)
    }
    server.stop(0)
  }

  @Test
  fun `a V2 registry entered on its settings page is saved, lists its repositories and tags, and gives its credentials`() {
    val address = startRegistry()
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!

    val registry = DockerRegistryConfiguration().withName(DockerRegistryManager.generateUniqueRegistryName())
    val page = DockerRegistryConfigurable(registry, null, true)
    val component = page.createComponent()!!
    @Suppress("UNCHECKED_CAST")
    val kinds = components(component).filterIsInstance<JComboBox<Any>>().first()
    // The provider is chosen by the combo item's text; single fails unless exactly one item reads
    // Docker V2.
    kinds.selectedItem = (0 until kinds.itemCount).map { kinds.getItemAt(it) }.single { it.toString() == "Docker V2" }
    val fields = components(component).filterIsInstance<JTextComponent>()
    val password = fields.filterIsInstance<JPasswordField>().single()
    // Of the editable, enabled non-password text components, the last two are taken as address and
    // user, so this depends on the page's component order.
    val (addressField, userField) = fields.filter { it !is JPasswordField && it.isEditable && it.isEnabled }.takeLast(2)
    addressField.text = "http://$address"
    userField.text = "ci"
    password.text = "s3cret"
    page.apply()
    DockerRegistryManager.getInstance().addRegistry(registry)
    assertEquals(listOf("DockerV2RegistryProvider", "http://$address", "ci", "s3cret"),
                 listOf(registry.registryProviderId, registry.address, registry.username, registry.passwordSafe))

    // saved and read back: the password stays in the password safe
    val manager = DockerRegistryManager.getInstance()
    manager.loadState(XmlSerializer.deserialize(XmlSerializer.serialize(manager.state), DockerRegistryManager.RegistriesState::class.java))
    // single fails unless exactly one registry survives the serialize, deserialize and loadState
    // round trip.
    val loaded = manager.registries.single()
    assertEquals(listOf("DockerV2RegistryProvider", "http://$address", "ci", "s3cret"),
                 listOf(loaded.registryProviderId, loaded.address, loaded.username, loaded.passwordSafe))

    // the Services view: the registry's root, its namespace, repositories and a repository's tags
    val contributor = ExtensionPointName<ServiceViewContributor<*>>("com.intellij.serviceViewContributor").extensionList
      .filterIsInstance<DockerRegistryServiceViewContributor>().single()
    val root = contributor.getServices(project).single()
    assertEquals(loaded.name, root.label)
    // Children load in the background, so the namespace node is polled for; its label is host and
    // port, without the scheme.
    val namespace = waitFor { root.getServices(project).singleOrNull() as? DockerNamespaceNode }
    assertEquals(address, namespace.label)
    val repositories = namespace.getServices(project).map { it as DockerRepositoryNode }
    assertEquals(listOf("team/app", "tools"), repositories.map { it.label })
    // Tags are read only for team/app, the one repository the server answers a tag list for.
    assertEquals(listOf("1.0", "1.2"), repositories.first().getServices(project).map { it.label })

    // pull and push auth for the registry's host falls back to the configured credentials
    val delegate = object : DockerAuthProvider {
      override fun listAllSupportedHosts(): List<String> = emptyList()
      override fun getAuthConfig(host: String): AuthConfig? = null
    }
    val auth = DockerRegistryAwareAuthProvider(delegate).getAuthConfig(address)!!
    assertEquals(listOf("ci", "s3cret", address), listOf(auth.username, auth.password, auth.registryAddress))
    // A host matching no configured registry gets null.
    assertNull(DockerRegistryAwareAuthProvider(delegate).getAuthConfig("other.example:5000"))
  }

  @Test
  fun `a wrong password shows the registry as failed in the Services view`() {
    val address = startRegistry()
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val registry = DockerRegistryConfiguration().withName("Local").apply {
      registryProviderId = "DockerV2RegistryProvider"
      this.address = "http://$address"
      username = "ci"
      setPasswordSafe("wrong")
    }
    DockerRegistryManager.getInstance().addRegistry(registry)
    val root: DockerRegistryRoot = DockerRegistryProvider.getRegistryRoot(registry)!!
    // The token endpoint returns 401 for the wrong password, so the root's only child is expected
    // to become a Failed node.
    val failed = waitFor { root.getServices(project).singleOrNull() as? DockerRegistryNodeBase.Failed }
    assertInstanceOf(DockerRegistryNodeBase.Failed::class.java, failed)
  }
}
