/*
 * Exercises the JsbtFileManager base through a small service whose build file is a text file of
 * task names, one per line. The fetch helper turns the manager's two-branch callback into one
 * future result. The first test covers fetching, caching and a failing fetch. The second checks
 * that listeners hear only state changes. The third round-trips tree layouts through a JDOM
 * element, including malformed entries.
 */
package com.intellij.lang.javascript.buildTools.base

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.CatchingConsumer
import host.Launcher
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class JsbtFileManagerTest {
  /**
   * A structure whose task list is exactly the list it was given.
   */
  private class Structure(buildfile: VirtualFile, private val tasks: List<String>) : JsbtFileStructure(buildfile) {
    override fun getTaskNames() = tasks
  }

  /** A build tool whose task list is the build file's lines; an empty file cannot be fetched. */
  private class LinesService(project: Project) : JsbtService(project) {
    /**
     * An empty anonymous subclass gives a manager bound to this service.
     */
    val manager = object : JsbtFileManager(project, this) {}
    override fun getFileManager() = manager
    override fun fetchBuildfileStructure(buildfile: VirtualFile): JsbtFileStructure {
      // Blank lines are dropped, so "build\ntest\n" gives [build, test] and not a trailing empty
      // task.
      val lines = String(buildfile.contentsToByteArray()).lines().filter { it.isNotBlank() }
      // An empty or blank file throws, which the manager hands to the consumer's exception branch.
      if (lines.isEmpty()) throw JsbtTaskFetchException(buildfile, "no tasks in ${buildfile.name}", null)
      return Structure(buildfile, lines)
    }
    override fun getApplicationService(): JsbtApplicationService = TODO()
    override fun createToolWindowManager(): JsbtToolWindowManager = TODO()
    override fun createTaskTreeView(helpId: String?): JsbtTaskTreeView = TODO()
    override fun detectAllBuildfiles(): List<VirtualFile> = TODO()
    override fun detectAllBuildfilesInContentRoots(webModulesOnly: Boolean, considerExclusions: Boolean): List<VirtualFile> = TODO()
    /**
     * Only files named tasks.txt count as build files.
     */
    override fun isBuildfile(file: VirtualFile) = file.name == "tasks.txt"
    override fun createEmptyFileStructure(buildfile: VirtualFile): JsbtFileStructure = Structure(buildfile, emptyList())
    override fun getConfigurationFactory(): ConfigurationFactory = TODO()
    override fun isConfigurationMatched(configuration: RunConfiguration, data: Any) = false
    override fun setupRunConfiguration(configuration: RunConfiguration, tasks: JsbtTaskSet) = Unit
    override fun showTaskListingSettingsDialog(buildfile: VirtualFile?) = false
  }

  /**
   * Both consumer branches complete the same future, so the caller gets either the structure or
   * the exception and casts it. get waits at most 10 seconds and throws TimeoutException if
   * neither branch runs.
   */
  private fun fetch(manager: JsbtFileManager, file: VirtualFile): Any {
    val result = CompletableFuture<Any>()
    manager.fetchStructure(file, object : CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException> {
      override fun consume(t: JsbtFileStructure) { result.complete(t) }
      override fun consume(e: JsbtTaskFetchException) { result.complete(e) }
    })
    return result.get(10, TimeUnit.SECONDS)
  }

  @Test
  fun `fetches a build file's tasks and caches them, or keeps the file listed when the fetch fails`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("tasks.txt"), "build\ntest\n")
    Files.createDirectories(folder.resolve("sub"))
    // An empty build file drives the failure branch.
    Files.writeString(folder.resolve("sub/tasks.txt"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = LinesService(project).manager
    val good = LocalFileSystem.getInstance().findFileByPath(folder.resolve("tasks.txt").toString())!!
    val bad = LocalFileSystem.getInstance().findFileByPath(folder.resolve("sub/tasks.txt").toString())!!

    val structure = fetch(manager, good) as JsbtFileStructure
    assertEquals(listOf("build", "test"), structure.getTaskNames())
    // The presentable path is the parent folder's name, the platform separator, then the file
    // name.
    assertEquals(folder.fileName.toString() + java.io.File.separator + "tasks.txt", structure.presentablePath)
    // assertSame checks that the cache returns the very instance the fetch produced, not an equal
    // copy.
    assertSame(structure, manager.getCachedStructure(good))

    val failure = fetch(manager, bad) as JsbtTaskFetchException
    assertEquals(bad, failure.buildfile)
    // A failed fetch still leaves the file listed, but nothing is cached for it.
    assertTrue(manager.containsBuildfile(bad))
    assertNull(manager.getCachedStructure(bad))
  }

  @Test
  fun `listeners hear only real changes`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.txt"), "a")
    Files.writeString(folder.resolve("b.txt"), "b")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = LinesService(project).manager
    val a = LocalFileSystem.getInstance().findFileByPath(folder.resolve("a.txt").toString())!!
    val b = LocalFileSystem.getInstance().findFileByPath(folder.resolve("b.txt").toString())!!
    val events = mutableListOf<String>()
    manager.addListener(object : JsbtFileListener {
      override fun onBuildfileAdded(buildfile: VirtualFile) { events += "added ${buildfile.name}" }
      override fun onBuildfileSelected(buildfile: VirtualFile) { events += "selected ${buildfile.name}" }
      override fun onBuildfileRemoved(buildfile: VirtualFile) { events += "removed ${buildfile.name}" }
      override fun onBuildfileChanged(oldBuildfile: VirtualFile, newBuildfile: VirtualFile) { events += "changed ${oldBuildfile.name}>${newBuildfile.name}" }
      override fun onSortingModeChanged(sortingMode: JsbtSortingMode) { events += "sorting $sortingMode" }
    }, null)

    // The first add fires both added and selected. The repeated add of the same file fires
    // nothing.
    manager.addBuildfile(a)
    manager.addBuildfile(a)
    // No event is expected here, so DEFINITION_ORDER must already be the current mode. The switch
    // to NAME is a change and is heard.
    manager.setSortingMode(JsbtSortingMode.DEFINITION_ORDER)
    manager.setSortingMode(JsbtSortingMode.NAME)
    // b is not listed, so replacing b with a changes nothing. The next call replaces a with b and
    // fires "changed a.txt>b.txt".
    manager.changeBuildfile(b, a)
    manager.changeBuildfile(a, b)
    // a was already replaced, so removing it is silent, and only the removal of b is heard.
    manager.removeBuildfile(a)
    manager.removeBuildfile(b)
    assertEquals(listOf("added a.txt", "selected a.txt", "sorting NAME", "changed a.txt>b.txt", "removed b.txt"), events)
    assertEquals(JsbtSortingMode.NAME, JsbtSortingMode.findByName("NAME", JsbtSortingMode.DEFINITION_ORDER))
    // The name match is case-sensitive: "name" misses and the given default is returned.
    assertEquals(JsbtSortingMode.DEFINITION_ORDER, JsbtSortingMode.findByName("name", JsbtSortingMode.DEFINITION_ORDER))
  }

  @Test
  fun `tree layouts are stored per place and read back`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val layouts = JsbtTreeLayoutManager.getInstance(project)
    // The state stays null until a layout has been added.
    assertNull(layouts.state)
    layouts.add(JsbtTreeLayout("gulp", Point(3, 40), listOf(JsbtPersistentPath(listOf("gulpfile.js", "build")))))
    layouts.add(JsbtTreeLayout("grunt", null, emptyList()))

    // A fresh manager, not tied to the project, that learns only what the saved element holds.
    val restored = JsbtTreeLayoutManager()
    restored.loadState(layouts.state!!)
    assertEquals(Point(3, 40), restored.getLayout("gulp")!!.scrollPaneViewPosition)
    assertEquals(listOf("gulpfile.js", "build"), restored.getLayout("gulp")!!.selectedPaths.single().ids)
    assertNull(restored.getLayout("grunt")!!.scrollPaneViewPosition)

    // One layout has a blank place, and the other has a scroll position with x but no y.
    val broken = Element("layouts")
      .addContent(Element("layout").setAttribute("place", " "))
      .addContent(Element("layout").setAttribute("place", "npm")
                    .addContent(Element("scroll-view-position").setAttribute("x", "5")))
    // Loading replaces the earlier layouts rather than merging them, so gulp is gone afterwards.
    restored.loadState(broken)
    assertNull(restored.getLayout("gulp"))
    // The npm layout is kept, but its incomplete position reads as null.
    assertNull(restored.getLayout("npm")!!.scrollPaneViewPosition)
    // The blank-place layout is dropped, so only npm is written back.
    assertEquals(listOf("npm"), (restored.state!!.getChildren("layout")).map { it.getAttributeValue("place") })
  }
}
