/*
 * Tests the HTTP client's side panel in the Endpoints view. Target is a fixed URL target on
 * localhost:8080 at /api/items whose schemes and methods vary. selection offers targets only
 * through the background data provider, under the URL target info key. The test asks the
 * registered panel whether it is available for HTTP, FTP and empty selections. It then updates the
 * panel and polls until the embedded request editor appears with the expected request line, and
 * until it is gone again.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.psi.PsiElement
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.Icon
import javax.swing.ImageIcon

class HttpClientEndpointsSidePanelTest {
  private class Target(override val schemes: List<String>, override val methods: Set<String>) : UrlTargetInfo {
    override val authorities: List<Authority> = listOf(Authority.Exact("localhost:8080"))
    override val path: UrlPath = UrlPath(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Exact("items")))
    override val icon: Icon = ImageIcon()
    /**
     * Returns null, so no source element backs the target.
     */
    override fun resolveToPsiElement(): PsiElement? = null
  }

  private fun selection(vararg targets: UrlTargetInfo): DataContext {
    val slowData = DataProvider { dataId -> if (dataId == EndpointsProvider.URL_TARGET_INFO.name) targets.toList() else null }
    // The targets are reached in two steps: first asking for the BGT data provider, then asking
    // that provider for the URL target info. Any other id gives null at either step.
    return DataContext { dataId -> if (dataId == PlatformCoreDataKeys.BGT_DATA_PROVIDER.name) slowData else null }
  }

  // The registered side panel of the Endpoints view shows for HTTP (or WebSocket)
  // endpoints only, and a selected endpoint becomes a request in its embedded editor.
  @Test
  fun `the side panel shows for HTTP endpoints and opens the request editor`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val panel = EndpointsSidePanelProvider.EP_NAME.extensionList
      .first { it is HttpClientEndpointsSidePanel.Provider }.create(project) as HttpClientEndpointsSidePanel

    val http = Target(listOf("http://"), setOf("GET"))
    assertTrue(runBlocking { panel.isAvailable(selection(http)) })
    assertFalse(runBlocking { panel.isAvailable(selection(Target(listOf("ftp://"), setOf("GET")))) })
    assertFalse(runBlocking { panel.isAvailable(DataContext.EMPTY_CONTEXT) })

    // A selected HTTP endpoint opens the embedded request editor in the panel with the endpoint's
    // request (its authority put before the path); a selection with no HTTP endpoint empties the
    // panel again.
    panel.update(selection(http), true)
    // The effects of update are polled with waitFor rather than checked at once.
    waitFor { panel.component.componentCount == 1 }
    assertTrue(panel.component.getComponent(0) is EmbeddedHttpClientEditor)
    waitFor { "GET http://localhost:8080/api/items" in panel.myHttpClientEditor.document.text }
    panel.update(selection(Target(listOf("ftp://"), setOf("GET"))), true)
    waitFor { panel.component.componentCount == 0 }
  }

  private fun waitFor(condition: () -> Boolean) {
    // Polls every 50 ms for up to 20 seconds. It fails with "timed out" once the deadline passes
    // while the condition is still false, and returns without sleeping when the condition already
    // holds.
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
      assertTrue(System.currentTimeMillis() < deadline, "timed out")
      Thread.sleep(50)
    }
  }
}
