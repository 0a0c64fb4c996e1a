/*
 * Each test writes an exporting module and a main.js that uses the exported name with nothing
 * declaring it, then opens the folder. It asks JSImportCandidatesProvider for candidates at the
 * first reference in main.js, passing no resolve results. Candidates are compared as "name from
 * container" strings. The second test edits exp.js through its document, reverts the edit, commits
 * after each step, and asks again.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * A function that a JavaScript ES6 module exports is offered for import where its name is used unresolved, also after
 * an edit of its module is undone (the same text parsed again puts new elements in the tree).
 */
class ES6ExportedCandidatesProviderTest {
  @Test
  fun `a function exported from an ES6 module is offered for import`(@TempDir folder: Path) {
    folder.resolve("util.js").writeText("export function helper() {}\n")
    folder.resolve("main.js").writeText("helper();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.js"))!!)!!
    // The first reference expression in main.js is the callee helper of helper().
    val place = PsiTreeUtil.findChildOfType(file, JSReferenceExpression::class.java)!!

    // EMPTY_ARRAY stands for a place that resolved to nothing, which is when candidates are
    // sought.
    val candidates = JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), "helper")
    assertEquals(listOf("helper from util.js"), candidates.map { "${it.name} from ${it.containerText}" })
  }

  @Test
  fun `an export is offered again after an edit of its module is undone`(@TempDir folder: Path) {
    folder.resolve("exp.js").writeText("export function decant() {}\n")
    folder.resolve("main.js").writeText("decant();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    val place = PsiTreeUtil.findChildOfType(psi("main.js"), JSReferenceExpression::class.java)!!
    // A lambda, so each call recomputes the candidates from the project's current state.
    val candidates = {
      JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), "decant").map { "${it.name} from ${it.containerText}" }
    }
    assertEquals(listOf("decant from exp.js"), candidates())
    val document = PsiDocumentManager.getInstance(project).getDocument(psi("exp.js"))!!
    // the edit, then its undo, each committed as the editor's typing is
    for ((old, new) in listOf("function decant() {}" to "const decant = 1", "const decant = 1" to "function decant() {}")) {
      // Offsets are taken from the current text each round; the first round turns the function
      // into a const, the second restores the function.
      document.replaceString(document.text.indexOf(old), document.text.indexOf(old) + old.length, new)
      // Committing reparses exp.js, so its PSI tree matches the document before the next step or
      // query.
      PsiDocumentManager.getInstance(project).commitDocument(document)
    }
    // The restored text must give exactly one candidate again, neither none nor a duplicate.
    assertEquals(listOf("decant from exp.js"), candidates())
  }
}
