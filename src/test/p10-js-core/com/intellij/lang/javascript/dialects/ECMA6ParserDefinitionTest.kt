/*
 * Writes a .jsx file whose class field holds an arrow function returning a JSX element, and opens
 * the folder through the launcher. The test then checks the PSI file's language and root element
 * type and the element type of the JSX literal. It also checks that the parse has no error
 * elements and that the tree text equals the input.
 */
package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSFileElementTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * A .jsx file is of ECMAScript 6 and parses through the registered ECMAScript 6 parser definition, with JSX.
 */
class ECMA6ParserDefinitionTest {
  @Test
  fun `a jsx file parses as ECMAScript 6 with its tags`(@TempDir folder: Path) {
    // The sample combines a class field, an arrow, a JSX attribute and a braced expression inside
    // the tag.
    val text = "class A { m = () => <div className=\"a\">{this.name}</div>; }\n"
    Files.writeString(folder.resolve("a.jsx"), text)
    // The "!!" makes the test fail at once if the launcher gives no project.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.jsx"))!!)!!

    assertSame(JavaScriptSupportLoader.ECMA_SCRIPT_6, file.language)
    assertSame(JSFileElementTypes.ECMA6_FILE, file.node.elementType)
    // The first JSXmlLiteralExpression found must carry the JSX-specific element type.
    assertSame(JSElementTypes.JSX_XML_LITERAL_EXPRESSION, PsiTreeUtil.findChildOfType(file, JSXmlLiteralExpression::class.java)!!.node.elementType)
    assertNull(PsiTreeUtil.findChildOfType(file, PsiErrorElement::class.java))
    // Equal text means the tree covers every input character, with nothing dropped or duplicated.
    assertEquals(text, file.text)
  }
}
