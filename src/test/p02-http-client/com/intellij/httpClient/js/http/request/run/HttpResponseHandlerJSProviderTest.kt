/*
 * Checks that handler scripts in a .http file get their API definitions. The test writes a file
 * with a pre-request handler before the request and a response handler after it, then starts the
 * host on its folder. It asks the library provider for its library and the resolve-scope provider
 * for the scope at chosen offsets. scopeFiles turns a scope into the names of the library files it
 * contains, or null when the provider gives no scope.
 */
package com.intellij.httpClient.js.http.request.run

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider
import com.intellij.lang.javascript.psi.resolve.JSElementResolveScopeProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpResponseHandlerJSProviderTest {
  // The registered library provider offers the handler API definitions as one library, and the
  // registered resolve-scope provider gives a handler script the definitions of its kind only.
  @Test
  fun `handler scripts see the API library of their kind`(@TempDir folder: Path) {
    val text = "< {% request.variables.set(\"a\", \"1\") %}\nGET http://example.com\n\n> {% client.log(response.status) %}\n"
    Files.writeString(folder.resolve("api.http"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    // The two single() calls require exactly one registered provider and exactly one library from
    // it.
    val library = JSPredefinedLibraryProvider.EP_NAME.extensionList.filterIsInstance<HttpResponseHandlerJSProvider>().single()
      .getPredefinedLibraries(project).single()
    assertEquals(HttpResponseHandlerJSProvider.LIBRARY_NAME, library.name)
    assertEquals(setOf("http-client.common.d.ts", "http-client.d.ts", "http-client.pre-request.d.ts", "http-client.crypto.d.ts"),
                 library.sourceFiles.map { it.name }.toSet())

    val scopeProvider = ExtensionPointName<JSElementResolveScopeProvider>("JavaScript.elementScopeProvider").extensionList
      .filterIsInstance<HttpResponseJSResolveScopeProvider>().single()
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("api.http").toString())!!)!!
    // The offset is the first occurrence of the given text, so each probe string must appear once
    // and inside the script it is meant to hit.
    fun scopeFiles(at: String) = scopeProvider.getElementResolveScope(file.findElementAt(text.indexOf(at))!!)
      ?.let { scope -> library.sourceFiles.filter { scope.contains(it) }.map { it.name }.toSet() }
    assertEquals(setOf("http-client.common.d.ts", "http-client.d.ts"), scopeFiles("client.log"))
    assertEquals(setOf("http-client.common.d.ts", "http-client.crypto.d.ts", "http-client.pre-request.d.ts"), scopeFiles("request.variables"))
    // The request line lies outside any handler script, so no scope is expected there.
    assertNull(scopeFiles("GET"))
  }
}
