/*
 * Finds the one registered NashornJSLibraryProvider among the predefined library extensions and
 * checks that it gives the project a single library with the expected name, whose only source file
 * is nashorn.d.ts declaring Java, and that this same file is among the library files to index.
 * Each single() call fails when there are zero or several matches.
 */
package com.intellij.lang.javascript.nashorn.library

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider
import com.intellij.openapi.vfs.VfsUtilCore
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class NashornJSLibraryProviderTest {
  @Test
  fun `the registered provider gives projects the Nashorn library over nashorn d_ts`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = JSPredefinedLibraryProvider.EP_NAME.extensionList.filterIsInstance<NashornJSLibraryProvider>().single()

    val library = provider.getPredefinedLibraries(project).single()
    assertEquals(NashornJSLibraryProvider.LIBRARY_NAME, library.name)
    val file = library.sourceFiles.single()
    assertEquals("nashorn.d.ts", file.name)
    assertTrue(VfsUtilCore.loadText(file).contains("declare var Java"))
    // Filtering by name ignores other libraries' files; comparing to a one-element set requires
    // exactly that VirtualFile.
    assertEquals(setOf(file), JSPredefinedLibraryProvider.getAllRequiredLibraryFilesToIndex().filter { it.name == "nashorn.d.ts" }.toSet())
  }
}
