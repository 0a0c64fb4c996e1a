/*
 * candidates() writes package.json and a src/main.js that references React and Fragment, then
 * opens the folder. For each requested name, in order, it asks the registered providers for
 * candidates at that name's first reference and flattens the results. Each test first writes a
 * react package under node_modules with index.js as its main file. The tests differ in whether
 * Fragment is exported through export *, through a renaming re-export, or not at all.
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

/** Import candidates for an unresolved name, from the providers registered on JavaScript.importCandidatesFactory. */
class ReactHardcodedCandidatesProviderTest {
  private fun write(folder: Path, path: String, text: String) {
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  private fun candidates(folder: Path, vararg names: String): List<String> {
    write(folder, "package.json", """{"name": "app"}""")
    // Both names appear in one file, so any of them can be asked for on it.
    write(folder, "src/main.js", "React; Fragment;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val main = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main.js").toString())!!
    val file = PsiManager.getInstance(project).findFile(main)!!
    // flatMap keeps the order of names, so each name's candidates follow those of the names before
    // it.
    return names.flatMap { name ->
      val place = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).first { it.referenceName == name }
      JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), name).map { "${it.name} from ${it.containerText}" }
    }
  }

  @Test
  fun `Fragment re-exported by the react package is offered as a named import`(@TempDir folder: Path) {
    write(folder, "node_modules/react/package.json", """{"name": "react", "main": "index.js"}""")
    // Fragment reaches index.js only through export * of jsx.js, where it is a renamed local.
    write(folder, "node_modules/react/index.js", "export * from \"./jsx\";\nexport default {};\n")
    write(folder, "node_modules/react/jsx.js", "const F = 1;\nexport {F as Fragment};\n")
    // the export in jsx.js is offered too (exported-names index), from the package entry that re-exports it: index.js is
    // "react", so both import {Fragment} from "react"
    assertEquals(listOf("Fragment from index.js", "Fragment from \"react\""), candidates(folder, "Fragment"))
  }

  @Test
  fun `Fragment re-exported under its name from another module is offered`(@TempDir folder: Path) {
    write(folder, "node_modules/react/package.json", """{"name": "react", "main": "index.js"}""")
    // Here Fragment is re-exported by name from fragment.js, renamed from F.
    write(folder, "node_modules/react/index.js", "export {F as Fragment} from \"./fragment\";\n")
    write(folder, "node_modules/react/fragment.js", "export const F = 1;\n")
    // The same two candidates as in the export * case.
    assertEquals(listOf("Fragment from index.js", "Fragment from \"react\""), candidates(folder, "Fragment"))
  }

  @Test
  fun `a react package that does not export Fragment gives no Fragment, yet React`(@TempDir folder: Path) {
    write(folder, "node_modules/react/package.json", """{"name": "react", "main": "index.js"}""")
    write(folder, "node_modules/react/index.js", "export default {};\n")
    // Fragment yields nothing when index.js has only a default export, while React is still
    // offered from "react".
    assertEquals(listOf("React from \"react\""), candidates(folder, "Fragment", "React"))
  }
}
