/*
 * Builds a typings cache under the temp folder with the layout
 * <name>/<version>/node_modules/@types/<pkg>. It points TypeScriptExternalDefinitionsRegistry at
 * that cache and records @types/lodash 4.14.0 in the project's
 * TypeScriptExternalDefinitionsService state. After collectModuleDependencies, the registered
 * roots provider must report one library made of lodash and its dependency dep, and must watch
 * lodash's version folder. The test then runs the registered startup activity and expects the
 * cache to be emptied. Finally it reloads the state, deletes lodash's folder and expects neither a
 * library nor a cached entry. Both test settings are undone in finally.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.startup.ProjectActivity
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptExternalDefinitionsRootsProviderTest {
  @Test
  fun `cached typings and their dependencies make the project's library until their files or their contributor go`(@TempDir root: Path) {
    val typingsRoot = root.resolve("typings")
    val nodeModules = Files.createDirectories(typingsRoot.resolve("lodash/4.14.0/node_modules"))
    val lodash = Files.createDirectories(nodeModules.resolve("@types/lodash"))
    // lodash declares @types/dep at any version. That is why dep, which sits beside it in the same
    // node_modules, is expected as a second root.
    Files.writeString(lodash.resolve("package.json"), """{"name": "@types/lodash", "version": "4.14.0", "dependencies": {"@types/dep": "*"}}""")
    Files.writeString(lodash.resolve("index.d.ts"), "export declare function chunk(): void;")
    val dep = Files.createDirectories(nodeModules.resolve("@types/dep"))
    Files.writeString(dep.resolve("package.json"), """{"name": "@types/dep", "version": "1.0.0"}""")
    val projectDir = Files.createDirectories(root.resolve("project"))

    System.setProperty("idea.is.unit.test", "true")
    // Both overrides are set before the project is launched and undone in finally.
    TypeScriptExternalDefinitionsRegistry.testTypingsRootPath = typingsRoot.toString()
    try {
      val project = Launcher.run(arrayOf(projectDir.toString())) {}.project!!
      val service = TypeScriptExternalDefinitionsService.getInstance(project)
      val lodashTypings = TypeScriptPackageName.from("@types/lodash", "4.14.0")
      service.loadState(TypeScriptExternalDefinitionsServiceState(mapOf("@types/lodash" to "4.14.0")))
      // Computes lodash's dependencies before the provider is queried; the roots check below
      // expects dep among them.
      TypeScriptExternalDefinitionsRegistry.instance.collectModuleDependencies(lodashTypings)
      val provider = ExtensionPointName<AdditionalLibraryRootsProvider>("com.intellij.additionalLibraryRootsProvider").extensionList
        .filterIsInstance<TypeScriptExternalDefinitionsRootsProvider>().single()

      val library = ReadAction.compute<_, Throwable> { provider.getAdditionalProjectLibraries(project) }.single()
      // The package itself comes first, then its dependency.
      assertEquals(listOf(lodash, dep), library.sourceRoots.map { it.toNioPath() })
      // Only the version folder lodash/4.14.0 is watched, not each package folder inside it.
      assertEquals(listOf(typingsRoot.resolve("lodash/4.14.0")), provider.getRootsToWatch(project).map { it.toNioPath() })

      // A cached package that no contributor names any more is dropped by the registered startup activity
      val activity = ExtensionPointName<Any>("com.intellij.postStartupActivity").extensionList
        .single { it.javaClass.name.endsWith("TypeScriptInstallExternalDefinitionsStartupActivity") } as ProjectActivity
      runBlocking { activity.execute(project) }
      assertEquals(emptySet<TypeScriptPackageName>(), service.getCachedExternalDefinitions())

      // A cached package whose folder is gone gives no library and is dropped too
      service.loadState(TypeScriptExternalDefinitionsServiceState(mapOf("@types/lodash" to "4.14.0")))
      // Deletes lodash's folder depth-first, so each directory is empty when it is deleted.
      Files.walk(lodash).sorted(Comparator.reverseOrder()).forEach(Files::delete)
      // Refreshes the VFS at that path so the deletion is seen before the provider runs.
      com.intellij.openapi.vfs.LocalFileSystem.getInstance().refreshAndFindFileByNioFile(lodash)
      // toList turns the provider's collection into a List, so it can be compared with emptyList.
      assertEquals(emptyList<Any>(), ReadAction.compute<_, Throwable> { provider.getAdditionalProjectLibraries(project) }.toList())
      assertEquals(emptySet<TypeScriptPackageName>(), service.getCachedExternalDefinitions())
    }
    finally {
      TypeScriptExternalDefinitionsRegistry.testTypingsRootPath = null
      System.clearProperty("idea.is.unit.test")
    }
  }
}
