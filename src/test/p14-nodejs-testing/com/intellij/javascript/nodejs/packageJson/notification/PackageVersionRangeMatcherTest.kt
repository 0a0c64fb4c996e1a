/*
 * Pairs each dependency and devDependency entry of a package.json with the version
 * NodeInstalledPackageFinder reads from node_modules, and hands these requests to
 * PackageVersionRangeMatcher.findMismatches. An entry with no installed copy makes no request, so
 * five declared packages give four requests. The test is skipped when node is not on PATH.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.packageJson.NodeInstalledPackageFinder
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** A package.json's dependencies checked against the versions installed in node_modules. */
class PackageVersionRangeMatcherTest {
  /**
   * Creates node_modules/<name> and writes into it only a package.json with name and version.
   */
  private fun install(dir: Path, name: String, version: String) {
    val packageDir = Files.createDirectories(dir.resolve("node_modules").resolve(name))
    Files.writeString(packageDir.resolve("package.json"), """{"name": "$name", "version": "$version"}""")
  }

  @Test
  fun `installed dependencies outside their package json ranges are reported`(@TempDir dir: Path) {
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    Files.writeString(dir.resolve("package.json"), """
      {"name": "app", "version": "1.0.0",
       "dependencies": {"left-pad": "^2.0.0", "tilde-ok": "~1.2.0", "missing": "^1.0.0"},
       "devDependencies": {"exact": "3.1.4", "odd-range": "not a range"}}
    """.trimIndent())
    // Expected outcomes: 1.3.0 is outside ^2.0.0, 1.2.9 is inside ~1.2.0 (>=1.2.0 <1.3.0), 3.1.5
    // is not the exact 3.1.4, and "not a range" cannot be parsed.
    install(dir, "left-pad", "1.3.0")
    install(dir, "tilde-ok", "1.2.9")
    install(dir, "exact", "3.1.5")
    install(dir, "odd-range", "1.0.0")
    val packageJson = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("package.json"))!!

    val finder = NodeInstalledPackageFinder(project, packageJson)
    // No node_modules/missing exists, so the finder gives null and mapNotNull below skips the
    // entry.
    assertNull(finder.findInstalledPackage("missing"))
    // allDependencyEntries spans both dependencies and devDependencies, since entries from each
    // end up among the four requests.
    val requests = PackageJsonData.getOrCreate(packageJson).allDependencyEntries.values.mapNotNull { entry ->
      finder.findInstalledPackage(entry.name)?.version?.let {
        PackageVersionRangeMatchRequest(entry.name, entry.versionRange, it.rawVersion, packageJson)
      }
    }
    assertEquals(4, requests.size)

    val mismatches = PackageVersionRangeMatcher.findMismatches(project, requests)

    // an unparsable range is no mismatch: it is left out
    assertEquals(setOf("left-pad" to "1.3.0", "exact" to "3.1.5"), mismatches.map { it.request.packageName to it.request.version }.toSet())
  }
}
