/*
 * Writes a Jest-style snapshot file into __snapshots__, named after the test file plus .snap, next
 * to a test file holding three matchers. After opening the directory as a project, the registered
 * provider's collectSlowLineMarkers runs over every PSI element of the file, and the one marker
 * expected must point to the .snap file.
 */
package com.intellij.javascript.testing.snapshot

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSTestingSnapshotReferenceLineMarkerProviderTest {
  // The registered provider marks a snapshot matcher inside a test, leading to the test's .snap file; the inline matcher and a
  // matcher outside any test get no marker.
  @Test
  fun `a snapshot matcher leads to its snap file`(@TempDir dir: Path) {
    Files.createDirectories(dir.resolve("__snapshots__"))
    // The snapshot key is the suite and test names joined, followed by a counter.
    Files.writeString(dir.resolve("__snapshots__/view.test.js.snap"), "exports[`view renders 1`] = `\"a\"`;\n")
    Files.writeString(dir.resolve("view.test.js"), """
      describe('view', () => {
        it('renders', () => {
          expect('a').toMatchSnapshot();
          expect('a').toMatchInlineSnapshot();
        });
      });
      expect('b').toMatchSnapshot();
      """.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("$dir/view.test.js")!!)!!
    val provider = LanguageExtension<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(psiFile.language)
      .single { it is JSTestingSnapshotReferenceLineMarkerProvider }

    val markers = ArrayList<LineMarkerInfo<*>>()
    // Markers are appended to the list that is passed in, and each element of the file is offered
    // to the provider.
    provider.collectSlowLineMarkers(SyntaxTraverser.psiTraverser(psiFile).toList(), markers)
    val marker = markers.single() as RelatedItemLineMarkerInfo<*>
    // indexOf finds the first "toMatchSnapshot", the one inside the test, and the marker starts at
    // the matcher's name rather than at the expect call.
    assertEquals(psiFile.text.indexOf("toMatchSnapshot"), marker.element!!.textRange.startOffset)
    // The related items lead to the .snap file whose name is the test file's name with .snap
    // added.
    assertEquals(listOf("view.test.js.snap"), marker.createGotoRelatedItems().map { it.element!!.containingFile.name })
  }
}
