/*
 * Covers how WebBundlerReferenceContributor resolves import strings through a bundler's aliases,
 * and the WebBundlerConfigurable settings page over a config manager. The manager subclass never
 * finds an evaluation context, so its config comes from setConfig in the test. The first test
 * tries a prefix alias, an exact alias with a trailing "$", a regex alias, completion, and an
 * empty config. The second builds the page, finds its radio buttons by label, and checks that
 * manual mode without a file is refused while the manager keeps its mode.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import java.util.Optional
import javax.swing.JRadioButton
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/** A bundler's aliases resolving imports (the contributor and its base), and its settings page over the config manager. */
class WebBundlerReferenceContributorTest {
  /** No bundler plug-in is here: the manager of a bundler whose config the test sets. */
  private class TestBundlerConfigManager(project: Project) : WebBundlerConfigManager(project) {
    override val bundlerId = "test-bundler"
    override val configuration = WebBundlerConfiguration()

    /**
     * Returns no evaluation context for any element.
     */
    override fun computeConfigEvaluationContext(element: PsiElement, directory: VirtualFile, preferGlobalConfig: Boolean) =
      Optional.empty<WebBundlerConfigEvaluationContext>()
  }

  /**
   * Parent folders are created first. The text defaults to empty.
   */
  private fun write(folder: Path, path: String, text: String = "") {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  @Test
  fun `an alias resolves an import over its folder, an exact alias only the name, and aliases are completed`(@TempDir folder: Path) {
    write(folder, "src/util/format.js", "export const format = 1;")
    write(folder, "lib/vue.js")
    write(folder, "app/main.js", """import {format} from "@/util/format";""")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = TestBundlerConfigManager(project)
    try {
      // Three aliases: "@" as a prefix for src, "vue$" as an exact name for one file, and "^x",
      // whose third argument true marks it as a regex.
      manager.setConfig(WebBundlerConfig(WebBundlerResolve(mutableMapOf(
        "@" to WebBundlerResolveAlias("@", mutableListOf("$folder/src")),
        "vue$" to WebBundlerResolveAlias("vue$", mutableListOf("$folder/lib/vue.js")),
        "^x" to WebBundlerResolveAlias("^x", mutableListOf("$folder/src"), true)))))
      val contributor = object : WebBundlerReferenceContributor<TestBundlerConfigManager>() {
        override fun getConfigManager(project: Project) = manager
      }
      val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("app/main.js").toString())!!
      val file = PsiManager.getInstance(project).findFile(main)!!
      // The element at the import string, which serves as the host for the references.
      val host = file.findElementAt(file.text.indexOf("@/util"))!!
      // The last reference covers the whole path, so its resolved file paths are the target. The
      // result is null when there is no reference at all.
      fun target(text: String) = contributor.getAllReferences(text, host, 1, null).lastOrNull()?.let { reference ->
        (reference as PsiPolyVariantReference).multiResolve(false).mapNotNull { (it.element as? PsiFileSystemItem)?.virtualFile?.path }
      }

      assertTrue(contributor.isApplicable(host))
      // "@/util/format" resolves under src to format.js.
      assertEquals(listOf("$folder/src/util/format.js"), target("@/util/format"))
      assertEquals(listOf("$folder/lib/vue.js"), target("vue"))
      // "vue$" matches only the bare name, so "vue/x" resolves to nothing.
      assertEquals(emptyList<String>(), target("vue/x"))
      // Completion offers "@" and "vue": the "$" is stripped and the regex alias is not offered.
      assertEquals(listOf("@", "vue"), contributor.getLookupElements("", host).map { it.lookupString })

      manager.setConfig(WebBundlerConfig())
      // With an empty config, the contributor no longer applies.
      assertFalse(contributor.isApplicable(host))
    }
    finally {
      Disposer.dispose(manager)
    }
  }

  @Test
  fun `the settings page shows the manager's mode and refuses manual mode without a file`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Shares its id with the manager's bundlerId. Its factory members throw, so the page must not
    // call them.
    val definition = object : WebBundlerDefinition {
      override val id = "test-bundler"
      override val presentation = "Test bundler"
      override fun createConfigExecutor(project: Project) = throw UnsupportedOperationException()
      override fun getConfigManager(project: Project) = throw UnsupportedOperationException()
    }
    val manager = TestBundlerConfigManager(project)
    Registry.registerExtension("JavaScript.webBundlerDefinition", definition)
    try {
      val configurable = object : WebBundlerConfigurable(project) {
        override val configManager = manager
        override fun createConfiguration() = WebBundlerConfiguration()
        override fun getId() = "test.bundler"
        override fun getDisplayName() = "Test bundler"
      }
      // Walks the component tree level by level until a level has no containers left, then keys
      // every radio button by its label.
      val buttons = generateSequence(listOf(configurable.createComponent() as Container)) { level ->
        level.flatMap { it.components.filterIsInstance<Container>() }.ifEmpty { null }
      }.flatten().filterIsInstance<JRadioButton>().associateBy { it.text }
      // reset loads the manager's mode into the page, so Automatic is selected and nothing counts
      // as modified.
      configurable.reset()
      assertTrue(buttons.getValue("Automatic").isSelected)
      assertFalse(configurable.isModified)

      buttons.getValue("Manual").isSelected = true
      assertTrue(configurable.isModified)
      // Manual mode without a config file is refused with a ConfigurationException.
      assertThrows(ConfigurationException::class.java) { configurable.apply() }
      // The refused apply leaves the manager in AUTO.
      assertEquals(WebBundlerConfigurationMode.AUTO, manager.configurationMode)
    }
    finally {
      Registry.unregisterExtension("JavaScript.webBundlerDefinition", definition)
      Disposer.dispose(manager)
    }
  }
}
