/*
 * Writes a TypeScript file with three functions, one of them assigned to a const, and checks how
 * JSBasicGutterIconNavigationHandler maps a leaf under a line marker to its declaration and back
 * again. It also checks how the handler orders several targets with a list renderer.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.lang.javascript.psi.JSPsiNamedElementBase
import com.intellij.lang.javascript.search.JSGotoTargetRendererProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSBasicGutterIconNavigationHandlerTest {
  // A gutter icon sits on a declaration's name and leads back to the declaration; a top-level variable holding a named
  // function is marked on the function's name; the targets of an icon are listed by name.
  @Test
  fun `a line marker's place leads back to its declaration`(@TempDir folder: Path) {
    val text = "function zoom(w: number) { return w; }\nconst make = function build() {};\nfunction area() {}\n"
    val path = Files.writeString(folder.resolve("a.ts"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // Returns the leaf at a word's first offset in the text; each name checked here occurs first
    // at its declaration.
    fun at(name: String) = file.findElementAt(text.indexOf(name))!!

    val zoom = JSBasicGutterIconNavigationHandler.getElementFromLineMarker(at("zoom"), false)!!
    assertEquals("zoom", zoom.name)
    // The marker place of zoom is the very leaf found on its name, so the two lookups round-trip.
    assertEquals(at("zoom"), JSBasicGutterIconNavigationHandler.getPlaceForLineMarker(zoom))
    assertEquals("build", JSBasicGutterIconNavigationHandler.getElementFromLineMarker(at("build"), false)!!.name)
    // The variable name make gives no element; only build, the function's own name, does.
    assertNull(JSBasicGutterIconNavigationHandler.getElementFromLineMarker(at("make"), false))
    // A leaf that names no declaration gives null.
    assertNull(JSBasicGutterIconNavigationHandler.getElementFromLineMarker(at("return"), false))

    // The second argument is true here, and the result is cast to the base type that sort takes.
    val area = JSBasicGutterIconNavigationHandler.getElementFromLineMarker(at("area"), true) as JSPsiNamedElementBase
    val sorted = JSBasicGutterIconNavigationHandler.sort(listOf(zoom as JSPsiNamedElementBase, area),
                                                         JSGotoTargetRendererProvider.JSClassListCellRenderer())
    // Given zoom and then area, the sort with this renderer returns area first.
    assertEquals(listOf("area", "zoom"), sorted.map { it.name })
  }
}
