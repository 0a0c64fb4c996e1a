/*
 * Registers two TypeScriptExternalDefinitionsContributor extensions that name different versions
 * of @types/underscore; the first also names plain "underscore". The test then runs the registered
 * install startup activity against a typings cache where only underscore 1.13.0 exists. Afterwards
 * the service's cached set must hold just @types/underscore 1.13.0: the first contributor's
 * version, without the non-@types name. The registry path, the unit-test property and both
 * extensions are undone in finally.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import host.Launcher
import host.Registry
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptExternalDefinitionsServiceTest {
  @Test
  fun `contributed typings are cached once installed, the first contributor's version wins and non-typings names are skipped`(@TempDir root: Path) {
    val typingsRoot = root.resolve("typings")
    // Only version 1.13.0 is laid out in the cache; 1.14.0 has no folder.
    val underscore = Files.createDirectories(typingsRoot.resolve("underscore/1.13.0/node_modules/@types/underscore"))
    Files.writeString(underscore.resolve("package.json"), """{"name": "@types/underscore", "version": "1.13.0"}""")
    val projectDir = Files.createDirectories(root.resolve("project"))
    val first = contributor(TypeScriptPackageName.from("@types/underscore", "1.13.0"), TypeScriptPackageName.from("underscore", "1.13.0"))
    val second = contributor(TypeScriptPackageName.from("@types/underscore", "1.14.0"))
    val ep = "com.intellij.javascript.library.externalDefinitionsContributor"

    System.setProperty("idea.is.unit.test", "true")
    TypeScriptExternalDefinitionsRegistry.testTypingsRootPath = typingsRoot.toString()
    try {
      val project = Launcher.run(arrayOf(projectDir.toString())) {}.project!!
      // first is registered before second, and the expected 1.13.0 is the version that first
      // names.
      Registry.registerExtension(ep, first)
      Registry.registerExtension(ep, second)
      val activity = ExtensionPointName<Any>("com.intellij.postStartupActivity").extensionList
        .single { it.javaClass.name.endsWith("TypeScriptInstallExternalDefinitionsStartupActivity") } as ProjectActivity
      // execute is a suspending function, so it runs under runBlocking.
      runBlocking { activity.execute(project) }

      assertEquals(setOf(TypeScriptPackageName.from("@types/underscore", "1.13.0")),
                   TypeScriptExternalDefinitionsService.getInstance(project).getCachedExternalDefinitions())
    }
    finally {
      // Unregistering in finally keeps the contributors from leaking into later tests, even when
      // an assert fails.
      Registry.unregisterExtension(ep, first)
      Registry.unregisterExtension(ep, second)
      TypeScriptExternalDefinitionsRegistry.testTypingsRootPath = null
      System.clearProperty("idea.is.unit.test")
    }
  }

  private fun contributor(vararg packages: TypeScriptPackageName) = object : TypeScriptExternalDefinitionsContributor {
    // linkedSetOf keeps the vararg order, so each contributor returns its names in the order
    // given.
    override fun getTypeDefinitions(project: Project): Set<TypeScriptPackageName> = linkedSetOf(*packages)
  }
}
