/*
 * Registers a JsExcludeContributor for ".parcel-cache" and captures the scanning listener it
 * registers under that file name. It reports the found folder to that listener and checks the
 * results. The workspace model holds one exclude entity for the folder, and the file index treats
 * files under it as outside the content. After every exclude entity is removed from the model, the
 * registered JsExcludeStartupActivity restores the exclusion. The contributor is a single object,
 * so the same instance is registered and later unregistered.
 */
package com.intellij.javascript.library.exclude

import com.intellij.javascript.nodejs.library.ScanningFileListener
import com.intellij.javascript.nodejs.library.ScanningFileListenerContributor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import host.Launcher
import host.Registry
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Folders that a JavaScript exclude contributor names are excluded from the project model when scanning finds them. */
class JsExcludeContributorTest {
  private object CacheExcludeContributor : JsExcludeContributor(".parcel-cache")

  @Test
  fun `a found folder of the contributor's name is excluded from the model and the file index, and the startup activity restores the model's exclusions`(@TempDir dir: Path) {
    val cache = Files.createDirectories(dir.resolve(".parcel-cache"))
    val cached = Files.writeString(cache.resolve("a.js"), "")
    val source = Files.writeString(dir.resolve("index.js"), "")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    /**
     * The contributor is registered after the project is open, through the host registry.
     */
    Registry.registerExtension("JavaScript.scanningFileListenerContributor", CacheExcludeContributor)
    /**
     * Fails unless the test's contributor is the only JsExcludeContributor on the extension point.
     */
    val contributor = ScanningFileListenerContributor.EP_NAME.extensionList.filterIsInstance<JsExcludeContributor>().single()
    val listeners = mutableMapOf<String, ScanningFileListener>()
    /**
     * Instead of a real scan, this registrar records each listener under the file name it was
     * registered for.
     */
    contributor.register(object : ScanningFileListenerContributor.Registrar {
      override fun registerFileListener(fileName: String, includeDirs: Boolean, listener: ScanningFileListener) {
        listeners[fileName] = listener
      }
    })
    val cacheDir = LocalFileSystem.getInstance().findFileByPath(cache.toString())!!
    val listener = listeners.getValue(".parcel-cache")
    listener.fileFound(project, cacheDir)
    /**
     * Reporting the same folder a second time still leaves a single entity, as the next assertion
     * checks.
     */
    listener.fileFound(project, cacheDir)

    val model = WorkspaceModel.getInstance(project)
    fun excludedUrls() = model.currentSnapshot.entities(JsExcludeEntity::class.java).map { it.excludeUrl.url }.toList()
    assertEquals(listOf(cacheDir.url), excludedUrls())
    // the registered JsExcludeFileIndexContributor makes the folder an excluded root of the file index
    val fileIndex = WorkspaceFileIndex.getInstance(project)
    val files = LocalFileSystem.getInstance()
    /**
     * The file inside the excluded folder is out of content, while its sibling index.js at the
     * root stays in.
     */
    assertFalse(fileIndex.isInContent(files.findFileByPath(cached.toString())!!))
    assertTrue(fileIndex.isInContent(files.findFileByPath(source.toString())!!))

    // the model lost its entity: the registered startup activity puts the manager's exclusions back
    model.updateProjectModel("drop") { storage -> storage.entities(JsExcludeEntity::class.java).toList().forEach { storage.removeEntity(it) } }
    assertEquals(emptyList<String>(), excludedUrls())
    /**
     * The activity is found by its class name among the post-startup activities, and it fails
     * unless exactly one matches.
     */
    val activity = ExtensionPointName<Any>("com.intellij.postStartupActivity").extensionList
      .single { it.javaClass.name == "com.intellij.javascript.library.exclude.JsExcludeStartupActivity" } as ProjectActivity
    /**
     * execute is a suspending call, so it runs under runBlocking.
     */
    runBlocking { activity.execute(project) }
    assertEquals(listOf(cacheDir.url), excludedUrls())
    Registry.unregisterExtension("JavaScript.scanningFileListenerContributor", CacheExcludeContributor)
  }
}
