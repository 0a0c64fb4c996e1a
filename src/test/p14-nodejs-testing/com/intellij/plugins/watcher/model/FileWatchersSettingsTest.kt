/*
 * Checks how watcher settings survive saving and loading, and how a watcher's enabled state is
 * decided. ProjectTasksOptions keeps project watchers as pairs of options and enabled flag, plus a
 * separate list of enabled global watcher names. Its state is copied into a fresh instance with
 * loadState, and exported lists go through TasksPersistentComponent's element and back. A
 * TypeScript watcher with many fields set lets each field be compared after the round trip.
 */
package com.intellij.plugins.watcher.model

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.openapi.util.Pair
import com.intellij.tools.FilterInfo
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class FileWatchersSettingsTest {
  /**
   * Builds the same watcher on every call, so tests can compare a loaded or imported copy against
   * known values.
   */
  private fun tsc() = TaskOptions().apply {
    name = "TypeScript"
    fileExtension = "ts"
    program = "npx"
    arguments = "tsc \$FileName\$"
    output = "\$FileNameWithoutExtension\$.js"
    workingDir = "\$FileDir\$"
    exitCodeBehavior = TaskOptions.ExitCodeBehavior.ALWAYS
    isImmediateSync = false
    outputFilters = arrayOf(FilterInfo("\$FILE_PATH\$:\$LINE\$ \$MESSAGE\$", "", ""))
    envData = EnvironmentVariablesData.create(mapOf("NODE_ENV" to "test"), false)
  }

  @Test
  fun `project watchers are saved and loaded with their settings and enabled flags`(@TempDir dir: Path) {
    val report = Launcher.run(arrayOf(dir.toString())) {}
    assertTrue(report.failures.none { it.className.startsWith("com.intellij.plugins.watcher") }, report.failures.toString())
    val options = ProjectTasksOptions.getInstance(report.project!!)
    // The options are the project's service, so getInstance returns the same instance the project
    // hands out.
    assertSame(options, report.project!!.getService(ProjectTasksOptions::class.java))
    val sass = TaskOptions().apply { name = "Sass"; program = "sass" }
    // Order matters: the destructuring below expects the TypeScript watcher first and Sass second.
    options.setTasks(listOf(Pair.create(tsc(), true), Pair.create(sass, false)))
    options.setEnabledGlobalWatcherNames(listOf("Prettier"))

    // A fresh instance, not tied to a project, receives the saved state, so only what the state
    // holds comes back.
    val loaded = ProjectTasksOptions()
    loaded.loadState(options.state)

    // Destructuring takes the first two pairs; the enabled flags true and false come back in the
    // same order.
    val (first, second) = loaded.tasks
    assertEquals(true, first.second)
    assertEquals(false, second.second)
    val watcher = first.first
    assertEquals("npx", watcher.program)
    assertEquals("tsc \$FileName\$", watcher.arguments)
    assertEquals("\$FileNameWithoutExtension\$.js", watcher.output)
    assertEquals(TaskOptions.ExitCodeBehavior.ALWAYS, watcher.exitCodeBehavior)
    assertFalse(watcher.isImmediateSync)
    // Filters are compared by their pattern alone.
    assertEquals(listOf("\$FILE_PATH\$:\$LINE\$ \$MESSAGE\$"), watcher.outputFilters.map { it.regExp })
    assertEquals(mapOf("NODE_ENV" to "test"), watcher.envData.envs)
    assertFalse(watcher.envData.isPassParentEnvs)
    assertEquals(listOf("Prettier"), loaded.enabledGlobalWatcherNames)
    // saving project watchers remembers their options for the next watcher made from the same template
    assertEquals("tsc \$FileName\$", ApplicationTasksOptions.getInstance().getLastEditedWatcherWithName("TypeScript")!!.arguments)
  }

  @Test
  fun `exported watchers carry no enabled flag and import as disabled`() {
    // The watcher list is written to an element and read back, as export and import do.
    val imported = TasksPersistentComponent.loadFileWatcherList(TasksPersistentComponent.createElement(listOf(tsc())))
    assertEquals(1, imported.size)
    // The flag is false although nothing disabled the watcher.
    assertEquals(false, imported[0].second)
    assertEquals("tsc \$FileName\$", imported[0].first.arguments)
  }

  @Test
  fun `a project watcher is enabled by its flag, a global one by its name, and disabling turns off both`() {
    // Built without a project, since the enabled checks below need none.
    val options = ProjectTasksOptions()
    val project = tsc()
    val global = TaskOptions().apply { name = "Prettier" }
    options.setTasks(listOf(Pair.create(project, true)))
    options.setEnabledGlobalWatcherNames(listOf("Prettier"))
    assertTrue(options.isWatcherEnabled(project))
    // Any watcher named Prettier counts as enabled, since global watchers are matched by name.
    assertTrue(options.isWatcherEnabled(global))
    assertFalse(options.isWatcherEnabled(TaskOptions().apply { name = "Other" }))
    // an equal copy is another watcher: only the stored instance carries the project flag
    assertFalse(options.isWatcherEnabled(project.createCopy()))

    // Disabling goes by name, for the project watcher and the global one alike.
    options.disableWatcher("TypeScript")
    options.disableWatcher("Prettier")
    assertFalse(options.isWatcherEnabled(project))
    assertFalse(options.hasEnabledWatcherWithName("Prettier"))
    // No enabled watcher of either kind is left.
    assertFalse(options.hasEnabledTasks())
  }
}
