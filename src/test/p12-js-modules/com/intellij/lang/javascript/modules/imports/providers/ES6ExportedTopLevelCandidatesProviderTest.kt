/*
 * Writes an app whose package.json lists pkg as a dependency. pkg's definition file holds one
 * exported and one plain declaration. The test opens the folder, registers the app's package.json
 * with PackageJsonFileManager, and asks the registered providers for candidates at references in
 * main.js. Results are compared as "name from container" strings: helper is offered from "pkg",
 * and shown gets nothing.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * A declaration of a dependency's definition file is offered for import from that package; one marked `export` is
 * left to the exported-names provider.
 */
class ES6ExportedTopLevelCandidatesProviderTest {
  private fun write(folder: Path, path: String, text: String) {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  @Test
  fun `a dependency's implicitly exported declaration is offered from its package`(@TempDir folder: Path) {
    write(folder, "package.json", """{"name": "app", "dependencies": {"pkg": "1.0.0"}}""")
    // "types" names index.d.ts as the package's definition file, the file whose declarations are
    // searched.
    write(folder, "node_modules/pkg/package.json", """{"name": "pkg", "version": "1.0.0", "types": "index.d.ts"}""")
    // shown is declared with export and helper without; only helper is expected from the package.
    write(folder, "node_modules/pkg/index.d.ts", "export declare function shown(): void;\ndeclare const helper: number;\n")
    write(folder, "main.js", "helper;\nshown;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // the host's project scan hands package.json files to the manager; the stand-in does not scan
    PackageJsonFileManager.getInstance(project).onPackageJsonAdded(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("package.json"))!!)
    // refreshAndFindFileByPath makes the file system see main.js, which was written after the
    // project opened.
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("main.js").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    fun candidates(name: String): List<String> {
      // first() picks the reference whose name is asked for; main.js holds one reference for each
      // name.
      val place = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).first { it.referenceName == name }
      return JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), name)
        .map { "${it.name} from ${it.containerText}" }
    }
    assertEquals(listOf("helper from \"pkg\""), candidates("helper"))
    // The exported declaration gets no candidate at all from the registered providers.
    assertEquals(emptyList<String>(), candidates("shown"))
  }
}
