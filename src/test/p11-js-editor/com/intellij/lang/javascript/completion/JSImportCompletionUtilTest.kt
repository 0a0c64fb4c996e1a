package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSImportCompletionUtilTest {
  // The exported names of other modules are looked up through the dialect's handlers factory, which sits behind the
  // licence check; the names that rule out an import variant (imported already, or offered by the local completion) are read
  // before it.
  @Test
  fun `import variants stop at the licence check and skip names imported or offered already`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "import {area} from \"./shapes\";\nconst total = ar;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val reference = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single { it.referenceName == "ar" }
    val result = CompletionResultSet("ar") {}
    val local = listOf<LookupElement>(LookupElementBuilder.create("arc"), LookupElementBuilder.create("bar"))

    assertEquals(setOf("area", "arc"), JSImportCompletionUtil.getLocalElementNames(local, reference, result.prefixMatcher))
    assertThrows(Throwable::class.java) { JSImportCompletionUtil.addExportedVariants(reference, local, result) }
  }
}
