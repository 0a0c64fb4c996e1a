package com.intellij.javascript.nodejs.monorepo

import com.intellij.javascript.nodejs.library.JSDetectingProjectFileScanner
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.indexing.roots.IndexableFileScanner
import com.intellij.util.indexing.roots.kind.ContentOrigin
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.relativeTo

/** package.json files found by the registered project scanner, and the package a file of a workspaces monorepo belongs to. */
class PackageJsonScanningTest {
  private fun write(dir: Path, relative: String, text: String) {
    val file = dir.resolve(relative)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }

  /** Scans the folder as the host's indexing does: every file and folder of the project content through the registered scanners. */
  private fun scan(dir: Path, project: com.intellij.openapi.project.Project) {
    val scanner = ExtensionPointName<IndexableFileScanner>("com.intellij.indexableFileScanner").extensionList
      .single { it is JSDetectingProjectFileScanner }
    val visitor = scanner.startSession(project).createVisitor(object : ContentOrigin {})!!
    Files.walk(dir).use { paths -> paths.forEach { visitor.visitFile(LocalFileSystem.getInstance().findFileByNioFile(it)!!) } }
  }

  @Test
  fun `scanned package json files are tracked and a file of a workspace package is named by its package folder`(@TempDir dir: Path) {
    write(dir, "package.json", """{"name": "root", "private": true, "workspaces": ["packages/*"]}""")
    write(dir, "packages/app/package.json", """{"name": "@acme/app"}""")
    write(dir, "packages/app/src/index.js", "console.log(1)\n")
    write(dir, "packages/lib/package.json", """{"name": "@acme/lib"}""")
    write(dir, "tools/build.js", "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    scan(dir, project)

    val found = PackageJsonFileManager.getInstance(project).validPackageJsonFiles.map { it.toNioPath().relativeTo(dir).toString() }.toSet()
    assertEquals(setOf("package.json", "packages/app/package.json", "packages/lib/package.json"), found)
    val names = JsMonorepoNameManager.getInstance(project)
    val file = { path: String -> LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path)) }
    assertEquals("app", names.guessContextPackageName(file("packages/app/src/index.js")))
    assertEquals("lib", names.guessContextPackageName(file("packages/lib/package.json")))
    assertEquals(dir.fileName.toString(), names.guessContextPackageName(file("tools/build.js")))
  }

  @Test
  fun `without workspaces no package name is guessed`(@TempDir dir: Path) {
    write(dir, "package.json", """{"name": "root"}""")
    write(dir, "packages/app/package.json", """{"name": "@acme/app"}""")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    scan(dir, project)

    assertEquals(2, PackageJsonFileManager.getInstance(project).validPackageJsonFiles.size)
    assertNull(JsMonorepoNameManager.getInstance(project).guessContextPackageName(
      LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("packages/app/package.json"))))
  }
}
