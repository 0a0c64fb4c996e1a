package com.intellij.lang.javascript.library

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.webcore.libraries.ScriptingLibraryModel
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities

/**
 * Scheduled commits of the library changes (as Yarn PnP asks for them) are merged into one delayed commit, which listeners
 * hear of once; in unit-test mode each commit is made at once. A library the manager knows is one the library mappings can
 * take, mapped to nothing yet.
 */
class JSLibraryManagerTest {
  @Test
  fun `scheduled commits merge into one, made at once in unit-test mode`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = JSLibraryManager.getInstance(project)
    val heard = AtomicInteger()
    project.messageBus.connect().subscribe(JSLibraryManager.TOPIC, JSLibraryManager.JSLibraryManagerChangeListener { heard.incrementAndGet() })
    val before = manager.modificationCount

    repeat(3) { manager.scheduleCommitChanges(null) }
    assertEquals(0, heard.get())
    val deadline = System.currentTimeMillis() + 20_000
    while (heard.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
    SwingUtilities.invokeAndWait {}
    assertEquals(1, heard.get())
    assertEquals(before + 1, manager.modificationCount)

    System.setProperty("idea.is.unit.test", "true")
    try {
      SwingUtilities.invokeAndWait {
        manager.scheduleCommitChanges(null)
        manager.scheduleCommitChanges(null)
        assertEquals(3, heard.get())
      }
    }
    finally {
      System.clearProperty("idea.is.unit.test")
    }
  }

  @Test
  fun `a library of the project can be mapped before anything is mapped to it`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val library = JSLibraryManager.getInstance(project).createLibrary("lib", VirtualFile.EMPTY_ARRAY, VirtualFile.EMPTY_ARRAY, arrayOf(),
                                                                       ScriptingLibraryModel.LibraryLevel.PROJECT, false)
    assertTrue(library in JSLibraryMappings.getInstance(project).availableValues)
  }
}
