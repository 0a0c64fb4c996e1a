/*
 * Links an installed typescript package into a temporary project's node_modules and checks three
 * things that depend on it. First, the service directory the watcher computes. Second, the single
 * extra library the roots provider contributes. Third, that the library provider's file ids match
 * exactly the files of that library.
 */
package com.intellij.lang.typescript.library

import com.intellij.lang.javascript.config.graph.JSImportGraph
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptCustomServiceLibrariesRootsProviderTest {
  @Test
  fun `the project's typescript package gives the service folder and its standard library files as a library`(@TempDir folder: Path) {
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"typescript": "5.0"}}""")
    Files.createDirectories(folder.resolve("node_modules"))
    Files.createSymbolicLink(folder.resolve("node_modules/typescript"), tsserver!!.parent.parent)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val serviceDirectory = ReadAction.compute<_, Throwable> { TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectoryAndRefresh() }
    // The expected directory is the lib folder reached through the link path inside the project,
    // not the link's target.
    assertEquals(folder.resolve("node_modules/typescript/lib").toString(), serviceDirectory)
    val provider = ExtensionPointName<AdditionalLibraryRootsProvider>("com.intellij.additionalLibraryRootsProvider").extensionList
      .filterIsInstance<TypeScriptCustomServiceLibrariesRootsProvider>().single()
    val files = ReadAction.compute<_, Throwable> { provider.getAdditionalProjectLibraries(project) }.single().sourceRoots
    // Declaration files such as lib.es2015.d.ts are roots and the server script is not. The file
    // list serves as the failure message.
    assertTrue(files.any { it.name == "lib.es2015.d.ts" } && files.none { it.name == "tsserver.js" }, files.toString())
    // Mapping the roots to ids and comparing sets ignores both order and duplicates.
    assertEquals(files.map { JSImportGraph.getFileId(it) }.toSet(),
                 ReadAction.compute<_, Throwable> { TypeScriptLibraryProvider.getService(project).getLibrariesIds(false) })
  }
}
