/*
 * Checks that the source-mapping line marker provider links a .d.ts declaration and the JavaScript
 * function it describes, in both directions. The test writes two files into a temporary folder and
 * opens the folder as a project. It picks this provider out of those registered for the JavaScript
 * file's language. For each direction it collects slow markers over every element of the source
 * file, then follows the single marker's navigation handler to the other file.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptSourceMappingLineMarkerProviderTest {
  // The registered provider marks a declaration of a .d.ts that its .js beside it defines, and the JavaScript function
  // that a declaration describes; each marker's handler lists the other side. A declaration without a source gets no marker.
  @Test
  fun `declarations and their JavaScript sources lead to each other`(@TempDir dir: Path) {
    // pan has no definition in lib.js, so the single() check below also proves that a declaration
    // without a source gets no marker.
    Files.writeString(dir.resolve("lib.d.ts"), "export declare function zoom(w: number): number;\nexport declare function pan(): void;\n")
    Files.writeString(dir.resolve("lib.js"), "function zoom(w) { return w; }\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun file(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/$name")!!)!!
    // allForLanguage returns every provider registered for the language; single fails if this
    // provider is missing or registered more than once.
    val provider = LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(file("lib.js").language)
      .single { it is TypeScriptSourceMappingLineMarkerProvider }

    for ((from, to) in listOf("lib.d.ts" to "lib.js", "lib.js" to "lib.d.ts")) {
      val markers = ArrayList<LineMarkerInfo<*>>()
      // The traverser lists every element of the file, so markers anchored at any depth of the
      // tree are collected.
      provider.collectSlowLineMarkers(SyntaxTraverser.psiTraverser(file(from)).toList(), markers)
      val marker = markers.single()
      assertEquals("zoom", marker.element!!.text)
      @Suppress("UNCHECKED_CAST")
      val handler = marker.navigationHandler as JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase>
      // getElementFromLineMarker turns the marker's anchor into the named element the handler
      // searches from; the search must yield exactly one target, named zoom, in the other file.
      val target = handler.search(JSBasicGutterIconNavigationHandler.getElementFromLineMarker(marker.element!!, true) as JSPsiNamedElementBase)!!
        .findAll().single()
      assertEquals(to, target.containingFile.name)
      assertEquals("zoom", target.name)
    }
  }
}
