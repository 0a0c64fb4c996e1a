/*
 * Creates the directory index exclude policy declared for TypeScriptGeneratedFilesExcludePolicy
 * for a fresh HostProject. It then compares the URLs the policy excludes with the files added to
 * that project's TypeScriptExcludeManager.
 */
package com.intellij.lang.typescript.settings.exclude

import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.HostProject
import host.Instances
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptGeneratedFilesExcludePolicyTest {
  @TempDir
  lateinit var folder: Path
  private val project by lazy { HostProject(folder) }

  @AfterEach
  fun close() {
    project.dispose()
  }

  private fun file(name: String): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), "var a = 1;"))!!

  private fun policy(): DirectoryIndexExcludePolicy {
    // single() fails unless exactly one declaration names this policy class.
    val decl = Registry.extensionDecls("com.intellij.directoryIndexExcludePolicy")
      .single { it.className == TypeScriptGeneratedFilesExcludePolicy::class.java.name }
    // Each call creates a new instance for the project, so the second check reads the setting
    // afresh.
    return Instances.create(Registry.loadClass(decl.className!!), project, null) as DirectoryIndexExcludePolicy
  }

  @Test
  fun `the registered policy excludes the generated files, declaration files only when the setting says so`() {
    val manager = TypeScriptExcludeManager.getInstance(project)
    val js = file("a.js")
    val declaration = file("a.d.ts")
    manager.addFiles(listOf(js, declaration))

    assertArrayEquals(arrayOf("file://${js.path}", "file://${declaration.path}"), policy().excludeUrlsForProject)

    // Turning off declaration files drops a.d.ts; the generated .js file is still excluded.
    manager.isExcludeDeclarationFiles = false
    assertArrayEquals(arrayOf("file://${js.path}"), policy().excludeUrlsForProject)
  }
}
