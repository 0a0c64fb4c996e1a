/*
 * Checks where the registered create-selector intention is available by placing a plain editor's
 * caret at chosen offsets in a written file and calling isAvailable under a read action. The first
 * test registers a temporary contributor that gives every JS literal CSS class references, and it
 * removes that contributor in finally. The second test relies only on what is already registered
 * for JSX.
 */
package com.intellij.lang.javascript.frameworks.jsx.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.javascript.web.css.CssClassInJSLiteralOrIdentifierReferenceProvider
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import host.Launcher
import host.PlainEditor
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered intention is offered where the caret stands on a class name of a string literal that a style reference
 * covers and no selector declares; not between the names, nor in a literal without style references, nor outside a literal. In JSX,
 * the registered contributor gives a className attribute's strings their class references (other attributes' strings get none).
 */
class JSXCreateSelectorIntentionTest {
  @Test
  fun `create selector is offered on a class name of a string literal only`(@TempDir root: Path) {
    // Two spaces separate the class names, so the caret can sit between them. The 1 argument is a
    // literal that is not a string, and cx is an identifier outside any literal.
    val text = "x = cx('btn  btn-primary', 1);\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(root.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<JSXCreateSelectorIntention>().single()
    val contributor = object : PsiReferenceContributor() {
      override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression::class.java),
                                            CssClassInJSLiteralOrIdentifierReferenceProvider())
      }
    }
    // The contributor is registered after launch and before the PSI file is fetched; the finally
    // block unregisters it even when an assertion fails.
    Registry.registerExtension("com.intellij.psi.referenceContributor", contributor)
    try {
      val psiFile = PsiManager.getInstance(project).findFile(file)!!
      val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
      // Each probe moves the caret to the first occurrence of its text: the start of btn-primary,
      // the second of the two spaces, the number literal and the callee name.
      val offered = listOf("btn-primary", " btn-", "1)", "cx").map { at ->
        editor.caretModel.moveToOffset(text.indexOf(at))
        // isAvailable reads PSI, so it runs inside a read action.
        ReadAction.compute<Boolean, RuntimeException> { intention.isAvailable(project, editor, psiFile) }
      }
      // Only the class name is offered; between the names, in the number literal and outside any
      // literal, the intention stays hidden.
      assertEquals(listOf(true, false, false, false), offered)
    }
    finally {
      Registry.unregisterExtension("com.intellij.psi.referenceContributor", contributor)
    }
  }

  @Test
  fun `create selector is offered on the class names of a JSX className expression through the registered contributor`(@TempDir root: Path) {
    // Both strings of the className array should get class references; the title attribute's
    // string is the control and gets none.
    val text = "const a = <div className={[\"card\", \"big\"]} title={\"name\"}/>;\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(root.resolve("a.jsx"), text))!!
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<JSXCreateSelectorIntention>().single()
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // Each probe starts inside a word (ard in card, ig in big, ame in name), so the caret lies
    // within the literal's text and not on a quote.
    val offered = listOf("ard", "ig", "ame").map { at ->
      editor.caretModel.moveToOffset(text.indexOf(at))
      ReadAction.compute<Boolean, RuntimeException> { intention.isAvailable(project, editor, psiFile) }
    }
    // Offered on card and big, not on the string of the title attribute.
    assertEquals(listOf(true, true, false), offered)
  }
}
