/*
 * Writes a two-line TypeScript file that declares count and then refers to it, opens the folder
 * with the host, and queries the registered TypeScriptDocumentationTargetProvider inside a read
 * action. A reference yields a target for the variable it resolves to. The variable itself, asked
 * with no original element, yields no targets.
 */
package com.intellij.lang.typescript.documentation

import com.intellij.lang.documentation.psi.PsiElementDocumentationTarget
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptDocumentationTargetProviderTest {
  @Test
  fun `a reference's documentation targets are what it resolves to, other elements have none`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "const count = 1;\ncount;\n").toString()
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<PsiDocumentationTargetProvider>("com.intellij.platform.backend.documentation.psiTargetProvider")
      .extensionList.single { it is TypeScriptDocumentationTargetProvider }
    // PSI lookup and resolution run inside a read action, and the file is found through the local
    // file system by the path it was written to.
    ReadAction.run<Throwable> {
      val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path)!!)!!
      // Offset 17 is just past "const count = 1;" (16 characters) and its newline, so it is the
      // first letter of the second count; the reference expression around it is the one under
      // test.
      val reference = PsiTreeUtil.getParentOfType(psiFile.findElementAt(17), JSReferenceExpression::class.java)!!
      val target = provider.documentationTarget(reference, reference) as PsiElementDocumentationTarget
      assertEquals("count", (target.targetElement as JSVariable).name)
      assertTrue(provider.documentationTargets(target.targetElement, null).isEmpty())
    }
  }
}
