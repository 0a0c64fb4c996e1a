/*
 * Runs the registered JSLanguageLevelGuesser, a directory configurator, on folders holding
 * different package.json and .flowconfig files. It compares the project's JavaScript language
 * level before and after the run. A react dependency alone gives the JSX level. A flow-bin dev
 * dependency or a .flowconfig gives Flow, even alongside react. A folder with neither leaves the
 * level as it was.
 */
package com.intellij.javascript

import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.DirectoryProjectConfigurator
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class JSLanguageLevelGuesserTest {
  /** The project's language level before and after the registered configurator ran on the opened folder. */
  private fun configure(folder: Path): Pair<JSLanguageLevel, JSLanguageLevel> {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Fails unless exactly one JSLanguageLevelGuesser is registered as a directory configurator.
    val configurator = ExtensionPointName<DirectoryProjectConfigurator>("com.intellij.directoryProjectConfigurator").extensionList
      .filterIsInstance<JSLanguageLevelGuesser>().single()
    // The level is read before configuring, so a folder that should change nothing can be compared
    // with its starting level.
    val before = JSRootConfiguration.getInstance(project).languageLevel
    // configure is a suspending call, so it runs under runBlocking. Refreshing the path makes the
    // virtual file system see the files written on disk.
    runBlocking { configurator.configure(project, LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.toString())!!, Ref(), false) }
    return before to JSRootConfiguration.getInstance(project).languageLevel
  }

  @Test
  fun `react gives JSX, flow-bin or a flowconfig give Flow, and a folder without either keeps its level`(
    @TempDir react: Path, @TempDir flow: Path, @TempDir flowConfig: Path, @TempDir plain: Path) {
    react.resolve("package.json").writeText("""{"dependencies": {"react": "18.0.0"}}""")
    flow.resolve("package.json").writeText("""{"dependencies": {"react": "18.0.0"}, "devDependencies": {"flow-bin": "0.200.0"}}""")
    flowConfig.resolve("package.json").writeText("""{"dependencies": {"react": "18.0.0"}}""")
    // This folder gets Flow only from the .flowconfig, since its package.json matches the
    // react-only one.
    flowConfig.resolve(".flowconfig").writeText("[options]\n")

    assertEquals(JSLanguageLevel.getLevelForJSX(), configure(react).second)
    assertEquals(JSLanguageLevel.FLOW, configure(flow).second)
    assertEquals(JSLanguageLevel.FLOW, configure(flowConfig).second)
    // The plain folder has no package.json or .flowconfig at all.
    val (before, after) = configure(plain)
    assertEquals(before, after)
  }
}
