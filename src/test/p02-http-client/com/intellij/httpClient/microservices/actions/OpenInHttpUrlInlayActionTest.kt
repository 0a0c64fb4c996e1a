package com.intellij.httpClient.microservices.actions

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.psi.PsiFileFactory
import com.intellij.openapi.fileTypes.PlainTextFileType
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class OpenInHttpUrlInlayActionTest {
  private val path = UrlPath(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Exact("items")))

  private fun hint(vararg schemes: String?) = UrlPathInlayHint(UrlPathContext(schemes.map { UrlResolveRequest(it, "localhost", path, "GET") }), null)

  // Job 16: the registered URL inlay action is offered on a URL path hint whose schemes are all HTTP ones (or none), not on others.
  @Test
  fun `the URL inlay action is offered for HTTP schemes only`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = UrlPathInlayAction.EP_NAME.extensionList.filterIsInstance<OpenInHttpUrlInlayAction>().single()
    val file = PsiFileFactory.getInstance(project).createFileFromText("Items.txt", PlainTextFileType.INSTANCE, "\"/api/items\"")
    assertTrue(action.isAvailable(file, hint("http://", "https://")))
    assertTrue(action.isAvailable(file, hint(null)))
    assertFalse(action.isAvailable(file, hint("http://", "ftp://")))
  }
}
