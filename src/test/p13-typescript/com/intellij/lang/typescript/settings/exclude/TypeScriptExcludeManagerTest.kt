/*
 * Tests the project service that holds the generated JavaScript files to be excluded. The tests
 * cover adding files, removing them by path, dropping entries whose files were deleted, and
 * announcing changed library roots. Each test builds a HostProject lazily on the temporary folder
 * and writes small .js files through file(). The AfterEach method disposes the project.
 */
package com.intellij.lang.typescript.settings.exclude

import com.intellij.openapi.roots.AdditionalLibraryRootsListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import host.HostProject
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class TypeScriptExcludeManagerTest {
  @TempDir
  lateinit var folder: Path
  /**
   * The property is lazy so the project is built only after JUnit has injected folder; a plain
   * initializer would run at construction and read the lateinit field while it is still unset.
   */
  private val project by lazy { HostProject(folder) }

  @AfterEach
  fun close() {
    project.dispose()
  }

  /**
   * Every file gets the same small script; the VirtualFile is what the manager's methods take.
   */
  private fun file(name: String): VirtualFile {
    val path = Files.writeString(folder.resolve(name), "var a = 1;")
    return LocalFileSystem.getInstance().findFileByNioFile(path)!!
  }

  @Test
  fun `generated js files are kept as excluded files of the project service`() {
    Registry.ensureLoaded()
    val manager = TypeScriptExcludeManager.getInstance(project)
    // getInstance returns the very object the project hands out as a service, so there is one
    // manager per project.
    assertSame(manager, project.getService(TypeScriptExcludeManager::class.java))
    assertTrue(manager.isExcludeGeneratedFiles)

    val a = file("a.js")
    val b = file("b.js")
    // Adding reports true when something was added. Both views keep the files in the order they
    // were given.
    assertTrue(manager.addFiles(listOf(a, b)))
    assertEquals(setOf(a, b), manager.excludedPlainFiles.toSet())
    assertEquals(listOf(a.path, b.path), manager.excludedPaths.toList())
  }

  @Test
  fun `paths of deleted files are dropped from the stored list`() {
    val manager = TypeScriptExcludeManager.getInstance(project)
    val a = file("a.js")
    val b = file("b.js")
    manager.addFiles(listOf(a, b))
    // The file is deleted on disk, not through the manager; both reads afterwards leave out b.
    Files.delete(folder.resolve("b.js"))

    assertEquals(listOf(a), manager.excludedPlainFiles.toList())
    assertEquals(listOf(a.path), manager.excludedPaths.toList())
  }

  @Test
  fun `removing reports whether anything was removed`() {
    val manager = TypeScriptExcludeManager.getInstance(project)
    val a = file("a.js")
    // An empty list adds nothing and reports false.
    assertFalse(manager.addFiles(emptyList()))
    // a is added twice; a single removal by its path leaves the list empty, so no copy of a
    // remains.
    manager.addFiles(listOf(a, a))
    // A path that was never added removes nothing and reports false.
    assertFalse(manager.removeFiles(listOf(folder.resolve("other.js").toString())))
    assertTrue(manager.removeFiles(listOf(a.path)))
    assertEquals(emptyList<String>(), manager.excludedPaths.toList())
  }

  @Test
  fun `updating the project announces the new roots on the event thread only`() {
    val manager = TypeScriptExcludeManager.getInstance(project)
    val a = file("a.js")
    val announced = ArrayList<Collection<VirtualFile>>()
    // The listener records the new roots of each announcement so the number of calls can be
    // counted.
    project.messageBus.connect().subscribe(AdditionalLibraryRootsListener.TOPIC, object : AdditionalLibraryRootsListener {
      override fun libraryRootsChanged(presentableLibraryName: String?, oldRoots: Collection<VirtualFile>,
                                       newRoots: Collection<VirtualFile>, libraryNameForDebug: String) {
        announced.add(newRoots)
      }
    })

    // Off the event thread the update throws IllegalStateException and announces nothing: the list
    // later holds exactly one entry.
    assertThrows<IllegalStateException> { manager.updateProject(listOf(a)) }
    // invokeAndWait runs the update on the event thread and waits, so the announcement is recorded
    // before the check.
    SwingUtilities.invokeAndWait { manager.updateProject(listOf(a)) }
    assertEquals(listOf(listOf(a)), announced.map { it.toList() })

    project.dispose()
    // After the project is disposed, the update on the event thread announces nothing more, and
    // the count stays at one.
    SwingUtilities.invokeAndWait { manager.updateProject(listOf(a)) }
    assertEquals(1, announced.size)
  }
}
