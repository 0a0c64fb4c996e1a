/*
 * Writes two .http files with named and unnamed requests, starts a project on the folder, and
 * queries the registered go-to-symbol contributor. The names come back sorted with "login" listed
 * once, although both files declare it, and the unnamed request is not offered.
 */
package com.intellij.httpClient.http.request.searcheverywhere

import com.intellij.navigation.ChooseByNameContributor
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestChooseByNameContributorTest {
  // The registered go-to-symbol contributor offers the named requests of the project's .http files
  // (through the registered name index) and gives, for a name, each request declaring it, shown by method, host and file.
  @Test
  fun `named requests are found by name`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("api.http"),
                      "### login\nPOST http://example.com/login\n\n###\nGET http://example.com/unnamed\n\n### users\nGET {{host}}/users\n")
    Files.writeString(folder.resolve("admin.http"), "### login\nGET https://admin.example.com/login\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val contributor = ExtensionPointName<ChooseByNameContributor>("com.intellij.gotoSymbolContributor").extensionList
      .filterIsInstance<HttpRequestChooseByNameContributor>().single()

    // sorted() makes the check independent of the order the index returns names in.
    assertEquals(listOf("login", "users"), contributor.getNames(project, false).sorted())
    val items = contributor.getItemsByName("login", "login", project, false)
      .map { "${it.presentation!!.presentableText} | ${it.presentation!!.locationString}" }.sorted()
    // The presentable text shows the method with only the scheme and host of the URL; the location
    // names the request and its file without the extension.
    assertEquals(listOf("GET https://admin.example.com | login in admin", "POST http://example.com | login in api"), items)
    // An unresolved {{host}} is shown as written.
    assertEquals(listOf("GET {{host}} | users in api"), contributor.getItemsByName("users", "users", project, false)
      .map { "${it.presentation!!.presentableText} | ${it.presentation!!.locationString}" })
  }
}
