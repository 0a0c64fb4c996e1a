package com.intellij.javascript.debugger.execution

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.extensions.ExtensionPointName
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
    assertEquals(emptyList<Any>(), report.failures.filter { "javascript.debugger" in it.className })
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<JavascriptDebugConfigurationType>().single()

    val configuration = type.createTemplateConfiguration(report.project!!)
    configuration.uri = "http://localhost:63342/app/index.html"
    configuration.engineId = "chrome"
    configuration.mappings.add(RemoteUrlMappingBean("$folder/app", "http://localhost:63342/app"))
    configuration.setGeneratedName()
    val element = Element("configuration")
    configuration.writeExternal(element)

    val read = type.createTemplateConfiguration(report.project!!)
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
    fun context(path: Path) =
      ConfigurationContext(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!))

    val configuration = producer.configurationFactory.createTemplateConfiguration(project)
    configuration.uri = "file://$page"
    assertTrue(producer.isConfigurationFromContext(configuration, context(page)))
    assertFalse(producer.isConfigurationFromContext(configuration, context(script)))
  }
}
