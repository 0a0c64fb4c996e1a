/*
 * candidates() writes package.json and a main.js that holds only the given name, opens the folder,
 * and returns the provider candidates at that reference as "name from container" strings. Both
 * tests write the @types/node definition of fs before calling candidates(), because candidates()
 * opens the project and the file must exist by then.
 */
package com.intellij.lang.javascript.modules.imports.providers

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

/** A Node core module (from the project's @types/node) is offered as the default import of its name. */
class NodeCoreModuleCandidatesProviderTest {
  private fun write(folder: Path, path: String, text: String) {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  private fun candidates(folder: Path, name: String): List<String> {
    write(folder, "package.json", """{"name": "app"}""")
    // The name becomes a bare expression statement, so the file's only reference is the one asked
    // about.
    write(folder, "main.js", "$name;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("main.js").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    val place = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).first { it.referenceName == name }
    // No resolve results are passed, so the place counts as unresolved.
    return JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), name)
      .map { "${it.name} from ${it.containerText}" }
  }

  @Test
  fun `a core module's name is offered as its default import`(@TempDir folder: Path) {
    write(folder, "node_modules/@types/node/fs.d.ts", "declare module \"fs\" {}\n")
    // the ambient module `declare module "fs"` is offered too (external-module index), imported by the name it declares
    assertEquals(listOf("fs from \"fs\"", "fs from \"fs\""), candidates(folder, "fs"))
  }

  @Test
  fun `a name no core module has gives no candidate`(@TempDir folder: Path) {
    write(folder, "node_modules/@types/node/fs.d.ts", "declare module \"fs\" {}\n")
    // nothingHere matches neither a core module nor the ambient module declaration, so no provider
    // offers anything.
    assertEquals(emptyList<String>(), candidates(folder, "nothingHere"))
  }
}
