/*
 * Writes a JavaScript file that declares a named JSDoc module, another with a bare @module tag,
 * and a JavaScript and a TypeScript file that import the same name, then launches a project on the
 * folder. References are requested from the JSDoc contributor with the JavaScript import's literal
 * as host, and the PSI files they resolve to are reduced to names. Applicability is checked
 * separately on the TypeScript import.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * Through the registered contributor, a module name that a JSDoc comment declares (@module) resolves to that comment's
 * file in JavaScript; a name no comment declares resolves to nothing, and TypeScript files are left to their own resolution.
 */
class JSDocModuleReferenceContributorTest {
  @Test
  fun `a module name declared by a JSDoc comment resolves to its file`(@TempDir folder: Path) {
    folder.resolve("lib").createDirectories()
    folder.resolve("lib/util.js").writeText("/**\n * Helpers.\n * @module tools/util\n */\nexport default 1;\n")
    // A @module tag without a name declares nothing, so plain.js must not appear among the
    // targets.
    folder.resolve("lib/plain.js").writeText("/** @module */\nexport default 2;\n")
    folder.resolve("main.js").writeText("import util from 'tools/util';\n")
    folder.resolve("main.ts").writeText("import util from 'tools/util';\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun file(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(name))!!)!!
    val main = file("main.js")
    // parent lifts from the string token to its enclosing element, which serves as host; offset 1
    // in targets starts just past the opening quote.
    val host = main.findElementAt(main.text.indexOf("'tools"))!!.parent
    val contributor = JSModuleReferenceContributor.EP_NAME.extensionList.filterIsInstance<JSDocModuleReferenceContributor>().single()
    fun targets(name: String) = contributor.getAllReferences(name, host, 1, null)
      .flatMap { reference -> (reference as PsiPolyVariantReference).multiResolve(false).mapNotNull { (it.element as? PsiFile)?.name } }

    // Only util.js matches; the unnamed declaration in plain.js does not.
    assertEquals(listOf("util.js"), targets("tools/util"))
    assertEquals(emptyList<String>(), targets("tools/other"))
    val ts = file("main.ts")
    // The contributor is not applicable to the TypeScript import, so it makes no references there.
    assertFalse(contributor.isApplicable(ts.findElementAt(ts.text.indexOf("'tools"))!!.parent))
  }
}
