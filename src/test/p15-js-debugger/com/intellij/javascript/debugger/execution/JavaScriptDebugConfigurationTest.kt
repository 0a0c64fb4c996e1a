/*
 * Checks the JavaScript Debug configuration parts that the host registers. These are the type
 * found through the configurationType extension point, saving and reading a configuration through
 * a JDOM element, and the producer's matching of an HTML page. They also include the settings
 * editor's URL field and mappings table, and URL_WITH_FILE_PATTERN. The first four tests start the
 * host on a temporary folder through Launcher and look extensions up by class; the last tests only
 * the pattern.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaScriptDebugConfigurationTest {
  @Test
  fun `the registered type makes a configuration that is saved and read back`(@TempDir folder: Path) {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // The launch report must list no failures from classes whose names contain
    // javascript.debugger.
    assertEquals(emptyList<Any>(), report.failures.filter { "javascript.debugger" in it.className })
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single()
    assertEquals("JavaScript Debug", type.displayName)

    val configuration = type.createTemplateConfiguration(report.project!!)
    configuration.uri = "http://localhost:63342/app/index.html"
    configuration.engineId = "chrome"
    configuration.mappings.add(RemoteUrlMappingBean("$folder/app", "http://localhost:63342/app"))
    // The generated name is the URL's last segment: ".../app/index.html" gives "index.html", as
    // asserted below.
    configuration.setGeneratedName()
    val element = Element("configuration")
    configuration.writeExternal(element)

    val read = type.createTemplateConfiguration(report.project!!)
    // A fresh template configuration reads the element back, so anything the element lacks would
    // keep its template value and fail the assertions.
    read.readExternal(element)
    assertEquals("index.html", configuration.name)
    assertEquals(configuration.uri, read.uri)
    assertEquals("chrome", read.engineId)
    assertEquals(configuration.mappings, read.mappings)
  }

  @Test
  fun `the registered producer recognizes the configuration of an HTML page`(@TempDir folder: Path) {
    val page = Files.writeString(folder.resolve("index.html"), "<html><script src=\"app.js\"></script></html>\n")
    val script = Files.writeString(folder.resolve("app.js"), "let a = 1\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val producer = ExtensionPointName<Any>("com.intellij.runConfigurationProducer").extensionList
      .filterIsInstance<JavaScriptDebugConfigurationProducer>().single()
    // Builds a run context from the PSI file found at the given path.
    fun context(path: Path) =
      ConfigurationContext(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!))

    val configuration = producer.configurationFactory.createTemplateConfiguration(project)
    configuration.uri = "file://$page"
    // The configuration matches the page it points to and not a script in the same folder.
    assertTrue(producer.isConfigurationFromContext(configuration, context(page)))
    assertFalse(producer.isConfigurationFromContext(configuration, context(script)))
  }

  @Test
  fun `the settings page shows the configuration and edits its URL and mappings`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single()
    val configuration = type.createTemplateConfiguration(project)
    configuration.uri = "http://localhost:8080/app/index.html"
    configuration.engineId = "chrome"
    configuration.mappings.add(RemoteUrlMappingBean("$folder/src", "http://localhost:8080/app/src"))

    @Suppress("UNCHECKED_CAST")
    val editor = configuration.configurationEditor as SettingsEditor<JavaScriptDebugConfiguration>
    // resetFrom fills the editor before its component is built on the next line.
    editor.resetFrom(configuration)
    editor.component
    val page = editor as JavaScriptDebugSettingsEditor
    assertEquals("http://localhost:8080/app/index.html", page.urlField.text)
    // the remote URL column is edited in place; the local path column is not editable
    val model = page.mappingsPanel.model
    // Row 0, column 0 holds the local path and cannot be edited; column 1 holds the remote URL.
    assertFalse(model.isCellEditable(0, 0))
    model.setValueAt("http://localhost:8080/src", 0, 1)
    // The surrounding spaces are dropped when applied, as the uri assertion shows.
    page.urlField.text = "  http://localhost:8080/index.html "

    val edited = type.createTemplateConfiguration(project)
    // Set before applyTo, so the later assertion shows that applying leaves engineId as it was.
    edited.engineId = "chrome"
    editor.applyTo(edited)
    assertEquals("http://localhost:8080/index.html", edited.uri)
    assertEquals(listOf(RemoteUrlMappingBean("$folder/src", "http://localhost:8080/src")), edited.mappings)
    assertEquals("chrome", edited.engineId)
    // the configuration itself is untouched until applied
    assertEquals("http://localhost:8080/app/src", configuration.mappings.single().remoteUrl)
  }

  @Test
  fun `a base URL naming a file gives its folder for new mappings`() {
    assertEquals("http://localhost:8080/app/", URL_WITH_FILE_PATTERN.matchEntire("http://localhost:8080/app/index.html")!!.groupValues[1])
    assertEquals("https://example.com/", URL_WITH_FILE_PATTERN.matchEntire("https://example.com/index.html")!!.groupValues[1])
    // A URL ending in a slash, or one with no path, names no file, so there is no match.
    assertEquals(null, URL_WITH_FILE_PATTERN.matchEntire("http://localhost:8080/app/"))
    assertEquals(null, URL_WITH_FILE_PATTERN.matchEntire("http://example.com"))
  }
}
