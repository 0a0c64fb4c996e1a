package com.intellij.javascript.web.css

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * CSS class names in a framework's class binding (a string, an array of strings, an object literal's property names) get
 * style references over each name, placed in the element's own text.
 */
class CssClassInJSLiteralOrIdentifierReferenceProviderTest {
  @Test
  fun `each class name of a string or a property name gets a reference over its own range`(@TempDir root: Path) {
    Files.writeString(root.resolve("binding.js"), "x = ['btn  btn-primary', 1];\ny = {\"is active\": on, big: 1};\n")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val provider = CssClassInJSLiteralOrIdentifierReferenceProvider()
    val ranges = ReadAction.compute<List<List<String>>, RuntimeException> {
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve("binding.js"))!!)!!
      fun <E : PsiElement> at(text: String, type: Class<E>) = PsiTreeUtil.getParentOfType(file.findElementAt(file.text.indexOf(text)), type, false)!!
      listOf(at("'btn", JSLiteralExpression::class.java), at("1]", JSLiteralExpression::class.java),
             at("\"is active", JSProperty::class.java), at("big", JSProperty::class.java)).map { element ->
        provider.getReferencesByElement(element, ProcessingContext()).map { "${it.rangeInElement.substring(element.text)} ${it.rangeInElement}" }
      }
    }
    // a string's names sit past its opening quote; a number has none; a quoted property name's past its quote, a plain one's as it is
    assertEquals(listOf(listOf("btn (1,4)", "btn-primary (6,17)"), emptyList(), listOf("is (1,3)", "active (4,10)"), listOf("big (0,3)")), ranges)
  }
}
