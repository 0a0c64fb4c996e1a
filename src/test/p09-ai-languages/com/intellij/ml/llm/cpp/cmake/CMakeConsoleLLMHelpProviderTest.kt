/*
 * Checks that the CMake console filter provider gives a filter only to CMake consoles whose
 * profile has a tool environment, and that this filter puts an explain inlay at the end of a CMake
 * message line. The provider is looked up by class name among console filter extensions and cast
 * to ConsoleDependentFilterProvider, whose getDefaultFilters takes the console. A CMakeLists.txt
 * is written before the project opens.
 */
package com.intellij.ml.llm.cpp.cmake

import com.intellij.execution.filters.ConsoleDependentFilterProvider
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.impl.InlayProvider
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.cmake.console.CMakeConsoleViewImpl
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CMakeConsoleLLMHelpProviderTest {
  private fun provider() = ExtensionPointName.create<ConsoleFilterProvider>("com.intellij.consoleFilterProvider").extensionList
    .single { it.javaClass.name == "com.intellij.ml.llm.cpp.cmake.CMakeConsoleLLMHelpProvider" } as ConsoleDependentFilterProvider

  private fun filters(project: Project, console: ConsoleViewImpl) =
    provider().getDefaultFilters(console, project, GlobalSearchScope.allScope(project))

  @Test
  fun `CMake consoles get an explain inlay at the end of each message line`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("CMakeLists.txt"), "project(demo)\nadd_executable(demo main.cpp)\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // A plain console is not a CMake console, so it gets no filter.
    assertEquals(0, filters(project, ConsoleViewImpl(project, true)).size)
    // A profile without a tool environment gives no filter; one found by name once the workspace knows it does.
    assertEquals(0, filters(project, CMakeConsoleViewImpl(project, "Debug", CMakeProfileInfo("Debug", null))).size)
    // Passing null leaves the profile to be found by name, and the workspace knows none yet.
    assertEquals(0, filters(project, CMakeConsoleViewImpl(project, "Debug", null)).size)
    CMakeWorkspace.getInstance(project).setProfileInfos(listOf(CMakeProfileInfo("Debug", CidrToolEnvironment())))
    val filter = filters(project, CMakeConsoleViewImpl(project, "Debug", null)).single()

    val message = "CMake Error at CMakeLists.txt:2 (add_executable):"
    // applyFilter takes the line and the console text length at the end of that line, here 60.
    val items = filter.applyFilter(message, 60)!!.resultItems
    val inlay = items.first()
    assertTrue(inlay is InlayProvider)
    // 58 to 59 is a single character that ends one before the 60 passed in, which places the inlay
    // at the end of the message line.
    assertEquals(58 to 59, inlay.highlightStartOffset to inlay.highlightEndOffset)
    // Plain lines belong to no message and get nothing.
    assertNull(filter.applyFilter("-- Configuring incomplete, errors occurred!", 120))
  }
}
