/*
 * Writes package.json files with different contents into separate subdirectories and asks
 * JsTestRunConfigurationProducer.hasTestScript about each, so only a script keyed exactly "test"
 * counts.
 */
package com.intellij.javascript.testing.runConfiguration

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JsTestRunConfigurationProducerTest {
  @Test
  fun `only a package json script named test counts as a test script`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun hasTestScript(name: String, text: String): Boolean {
      // Each case gets its own directory, named by the first argument, so the package.json files
      // do not overwrite each other; PackageJsonData.getOrCreate supplies the parsed data for the
      // file.
      val file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(Files.createDirectories(dir.resolve(name)).resolve("package.json"), text).toString())!!
      return JsTestRunConfigurationProducer.hasTestScript(project, file, PackageJsonData.getOrCreate(file))
    }
    assertEquals(true, hasTestScript("a", """{"scripts": {"build": "tsc", "test": "jest"}}"""))
    // A script whose name only starts with "test" is not taken.
    assertEquals(false, hasTestScript("b", """{"scripts": {"test:unit": "jest"}}"""))
    // A test framework among the dependencies, without a test script, is not enough.
    assertEquals(false, hasTestScript("c", """{"devDependencies": {"jest": "29"}}"""))
  }
}
