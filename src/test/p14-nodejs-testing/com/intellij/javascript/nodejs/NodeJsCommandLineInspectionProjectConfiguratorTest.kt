/*
 * Runs the registered configurator named "nodejs" on a project that holds two folders with a
 * package.json each, then checks its log and where a package-lock.json appeared to see where npm
 * install ran. The folders are created before the project opens. The context hands the
 * configurator a logger that collects every message into a list, and a filter that matches only
 * the file under "skipped".
 */
package com.intellij.javascript.nodejs

import com.intellij.ide.CommandLineInspectionProgressReporter
import com.intellij.ide.CommandLineInspectionProjectConfigurator
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.vfs.VirtualFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Predicate

/** Before command-line inspections, the registered Node.js configurator runs npm install in each package.json folder the filter keeps. */
class NodeJsCommandLineInspectionProjectConfiguratorTest {
  @Test
  fun `npm install runs in each kept package json folder`(@TempDir dir: Path) {
    // Skipped rather than failed where no node is found, since npm install really has to run.
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    for (name in listOf("app", "skipped")) {
      Files.createDirectories(dir.resolve(name))
      Files.writeString(dir.resolve("$name/package.json"), """{"name": "$name", "version": "1.0.0"}""")
    }
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val configurator = ExtensionPointName<CommandLineInspectionProjectConfigurator>("com.intellij.commandLineInspectionProjectConfigurator")
      .extensionList.single { it.name == "nodejs" }
    val messages = ArrayList<String>()
    configurator.configureProject(project, object : CommandLineInspectionProjectConfigurator.ConfiguratorContext {
      override fun getProgressIndicator(): ProgressIndicator = EmptyProgressIndicator()
      override fun getLogger() = CommandLineInspectionProgressReporter { _, message -> messages.add(message) }
      // The predicate is true for the file under "skipped", and the assertions below expect that
      // folder to get no install, so a matched file is the one left out.
      override fun getVirtualFilesFilter() = Predicate<VirtualFile> { it.parent.name == "skipped" }
    })

    // Both files are counted even though one is filtered out; the joined log serves as the failure
    // message.
    assertTrue(messages.first().startsWith("Detected 2 package.json files"), messages.joinToString("\n"))
    assertTrue(Files.isRegularFile(dir.resolve("app/package-lock.json")), messages.joinToString("\n"))
    assertFalse(Files.exists(dir.resolve("skipped/package-lock.json")))
  }
}
