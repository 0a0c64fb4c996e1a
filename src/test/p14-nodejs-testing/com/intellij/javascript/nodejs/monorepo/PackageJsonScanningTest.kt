/*
 * Builds a small npm workspaces tree in a temporary folder, opens it with Launcher.run, and then
 * queries two project services. PackageJsonFileManager is expected to list every package.json
 * under the folder, nested ones included. JsMonorepoNameManager is expected to map a file to the
 * folder name of the workspace package that holds it. The second test drops the root's workspaces
 * field and expects no name to be guessed at all. All files are written before the launch, so the
 * scan can find them.
 */
package com.intellij.javascript.nodejs.monorepo

import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.relativeTo

/** package.json files found by the registered project scanner (the launcher runs it on the project's content), and the package a file of a workspaces monorepo belongs to. */
class PackageJsonScanningTest {
  /**
   * Creates any missing parent folders first, so callers can pass nested relative paths. An
   * existing file is overwritten.
   */
  private fun write(dir: Path, relative: String, text: String) {
    val file = dir.resolve(relative)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }

  @Test
  fun `scanned package json files are tracked and a file of a workspace package is named by its package folder`(@TempDir dir: Path) {
    write(dir, "package.json", """{"name": "root", "private": true, "workspaces": ["packages/*"]}""")
    write(dir, "packages/app/package.json", """{"name": "@acme/app"}""")
    write(dir, "packages/app/src/index.js", "console.log(1)\n")
    write(dir, "packages/lib/package.json", """{"name": "@acme/lib"}""")
    write(dir, "tools/build.js", "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!


    // Paths are made relative to the temporary root, so the expected set does not depend on where
    // the folder was created.
    val found = PackageJsonFileManager.getInstance(project).validPackageJsonFiles.map { it.toNioPath().relativeTo(dir).toString() }.toSet()
    assertEquals(setOf("package.json", "packages/app/package.json", "packages/lib/package.json"), found)
    val names = JsMonorepoNameManager.getInstance(project)
    val file = { path: String -> LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path)) }
    // The guessed name is the folder name "app", not the scoped name in its package.json, and a
    // source file two levels down still maps to its package folder.
    assertEquals("app", names.guessContextPackageName(file("packages/app/src/index.js")))
    // A package.json counts as part of the folder it sits in.
    assertEquals("lib", names.guessContextPackageName(file("packages/lib/package.json")))
    // Outside every workspace package the result is the temporary folder's name, not the "root"
    // written in the root package.json.
    assertEquals(dir.fileName.toString(), names.guessContextPackageName(file("tools/build.js")))
  }

  @Test
  fun `without workspaces no package name is guessed`(@TempDir dir: Path) {
    write(dir, "package.json", """{"name": "root"}""")
    write(dir, "packages/app/package.json", """{"name": "@acme/app"}""")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!


    // Both files are still tracked, because only the name guessing depends on workspaces.
    assertEquals(2, PackageJsonFileManager.getInstance(project).validPackageJsonFiles.size)
    // Without workspaces the nested package is no monorepo member, so even its own package.json
    // gets null.
    assertNull(JsMonorepoNameManager.getInstance(project).guessContextPackageName(
      LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("packages/app/package.json"))))
  }
}
