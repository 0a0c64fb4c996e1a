/*
 * Checks that a WebBundlerConfigManager evaluates a bundler's config once per file time stamp,
 * gives an empty config when the bundler is disabled, and normalizes path and mode in
 * applySettings. A stub bundler, registered as an extension, records each evaluation. Its executor
 * builds a config whose "@" alias points at the config file's trimmed text. The system property,
 * the extension and the manager are set up inside try and undone in finally.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import java.util.Optional

/** A bundler's config file evaluated through the registered cache by the bundler's executor, as its config manager asks for it. */
class WebBundlerConfigManagerTest {
  /** The bundler (no bundler plug-in is here): its executor reads the alias target from the config file's one line. */
  private class LineBundler : WebBundlerDefinition {
    /**
     * Counts loadConfig calls. A cache hit leaves it unchanged.
     */
    val evaluated = mutableListOf<String>()
    override val id = "line-bundler"
    override val presentation = "Line bundler"

    override fun createConfigExecutor(project: Project) = object : WebBundlerConfigExecutor {
      override fun loadConfig(path: String, timestamp: Long, workingDir: String?): WebBundlerStampedConfig {
        evaluated += path
        val alias = WebBundlerResolveAlias.fromMap(mapOf("@" to Files.readString(Path.of(path)).trim()))
        // Hands back the time stamp it was given, so a later call with the same file stamp can be
        // answered without a new evaluation, as the asserts below show.
        return WebBundlerStampedConfig(WebBundlerConfig(WebBundlerResolve(alias.toMutableMap())), timestamp, 9, path, workingDir, id)
      }
    }

    /**
     * Throws because the test builds its manager directly.
     */
    override fun getConfigManager(project: Project): WebBundlerConfigManager = throw UnsupportedOperationException()
  }

  private class LineBundlerConfigManager(project: Project, private val configFile: VirtualFile) : WebBundlerConfigManager(project) {
    override val bundlerId = "line-bundler"
    override val configuration = WebBundlerConfiguration()

    /**
     * Always points at the one config file, whatever the element or directory.
     */
    override fun computeConfigEvaluationContext(element: PsiElement, directory: VirtualFile, preferGlobalConfig: Boolean) =
      Optional.of(WebBundlerConfigEvaluationContext(configFile, directory.path, bundlerId))
  }

  @Test
  fun `a config is evaluated once per file stamp, a disabled bundler gives none, and the settings rules hold`(@TempDir dir: Path) {
    val config = Files.writeString(dir.resolve("bundler.config.js"), "src")
    val source = Files.writeString(Files.createDirectories(dir.resolve("src")).resolve("a.js"), "export const a = 1;")
    val bundler = LineBundler()
    var manager: LineBundlerConfigManager? = null
    // Set before the launch and cleared in finally.
    System.setProperty("idea.is.unit.test", "true")
    try {
      val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
      // Registered under an id equal to the manager's bundlerId, so the manager can find this
      // bundler's executor.
      Registry.registerExtension("JavaScript.webBundlerDefinition", bundler)
      val files = LocalFileSystem.getInstance()
      manager = LineBundlerConfigManager(project, files.findFileByPath(config.toString())!!)
      val element = PsiManager.getInstance(project).findFile(files.findFileByPath(source.toString())!!)!!
      // Reads the targets of the "@" alias in the resolved config.
      fun aliasTargets() = manager.resolveConfig(element).resolve.alias.getValue("@").mappings

      assertEquals(listOf("src"), aliasTargets())
      assertEquals(listOf("src"), aliasTargets())
      // Two resolutions with an unchanged file lead to a single evaluation.
      assertEquals(1, bundler.evaluated.size)
      // an edited config file (a new time stamp) is evaluated again
      Files.writeString(config, "lib")
      // Moving the stamp 5 seconds ahead makes it differ even when the write lands within the file
      // system's time resolution.
      Files.setLastModifiedTime(config, FileTime.fromMillis(Files.getLastModifiedTime(config).toMillis() + 5000))
      assertEquals(listOf("lib"), aliasTargets())
      assertEquals(2, bundler.evaluated.size)

      manager.applySettings(WebBundlerConfiguration(mode = WebBundlerConfigurationMode.DISABLED))
      // A disabled bundler resolves to an empty config without a new evaluation; the count is
      // still 2 below.
      assertTrue(manager.resolveConfig(element).isEmpty())
      // a path without a mode means that path; a manual mode without a path (blank) means the config found near the file
      manager.applySettings(WebBundlerConfiguration(path = " $dir/bundler.config.js ", mode = WebBundlerConfigurationMode.NONE))
      // NONE with a path becomes MANUAL, and the path is trimmed of its surrounding spaces.
      assertEquals(WebBundlerConfigurationMode.MANUAL, manager.configurationMode)
      assertEquals("$dir/bundler.config.js", manager.globalConfigPath)
      manager.applySettings(WebBundlerConfiguration(path = " ", mode = WebBundlerConfigurationMode.MANUAL))
      // MANUAL with a blank path becomes AUTO, and the path becomes empty.
      assertEquals(WebBundlerConfigurationMode.AUTO, manager.configurationMode)
      assertEquals("", manager.globalConfigPath)
      // None of the settings changes triggered another evaluation.
      assertEquals(2, bundler.evaluated.size)
    }
    finally {
      // the manager's listener of the registry's timeout key goes with it
      manager?.let { Disposer.dispose(it) }
      // Unregistered so that other tests no longer see the stub bundler.
      Registry.unregisterExtension("JavaScript.webBundlerDefinition", bundler)
      System.clearProperty("idea.is.unit.test")
    }
  }
}
