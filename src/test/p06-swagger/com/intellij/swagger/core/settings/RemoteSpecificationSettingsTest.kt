/*
 * Drives the Swagger settings page end to end against a local HttpServer that serves a small
 * specification. Here the project is a HostProject opened through the project manager rather than
 * through Launcher. The test adds the served URL and applies it. It then checks the stored
 * settings, and the URLs and authority read from the downloaded remote specification. Last, it
 * checks that the page no longer reports changes.
 */
package com.intellij.swagger.core.settings

import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.model.remote.RemoteSpecificationModel
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable
import com.sun.net.httpserver.HttpServer
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Path

class RemoteSpecificationSettingsTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject
  private lateinit var server: HttpServer

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    ProjectManager.getInstance().projectOpened(project)
    server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // The context is created before start, so the specification can be served from the first
    // request on.
    server.createContext("/specs/pets.yaml") { exchange ->
      val body = "openapi: 3.0.0\nservers:\n  - url: /api\npaths:\n  /pets: {}\n  /pets/{id}: {}\n".toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  @AfterEach
  fun close() {
    server.stop(0)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `a url added on the settings page is stored, downloaded and read as a remote specification`() {
    // The port is read back from the running server, because it was chosen by the system.
    val url = "http://127.0.0.1:${server.address.port}/specs/pets.yaml"
    val configurable = SwaggerConfigurable(project)
    // The component is built and reset first so that the page holds the stored state before the
    // URL is added.
    configurable.createComponent()
    configurable.reset()

    configurable.addUrl(url)
    // An added URL that is not yet applied marks the page as modified.
    assertTrue(configurable.isModified)
    configurable.apply()

    assertEquals(listOf(url), SwaggerSettings.getInstance(project).state.remoteSpecificationUrls.map { it.urlString })
    val specifications = RemoteSpecificationModel.getInstance(project).getBaseModelElements(GlobalSearchScope.allScope(project))
    // The server URL "/api" prefixes both paths: "/pets" gives "/api/pets".
    assertEquals(listOf("/api/pets", "/api/pets/{id}"), specifications.flatMap { it.urls }.map { it.urlString })
    // The specification's server URL has no host, and the authority expected is the host and port
    // it was downloaded from.
    assertEquals(listOf("127.0.0.1:${server.address.port}"), specifications.flatMap { it.authorities }.map { it.authorityValue.value })
    // After apply the page matches the stored state, so it reports no changes.
    assertFalse(configurable.isModified)
  }
}
