/*
 * Runs three registered live template macros, looked up by name, at chosen offsets in environment
 * files. The public file has two members with no comma between them and an empty environment; the
 * private file is compact. calculate builds an ExpressionContext with no editor for a start offset
 * in a given file. It answers the GRANT_TYPE variable with Client Credentials. The results show
 * the next free numbered name, a comma only where one is missing, and the extra fields of the
 * chosen grant type.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestEnvironmentMacrosTest {
  // The registered macros of the environment file templates: a property name not yet taken
  // in the object, a comma only where one is missing between two members, and the fields of the
  // chosen OAuth2 grant type.
  @Test
  fun `environment template macros pick a free name and a missing comma`(@TempDir folder: Path) {
    // dev already holds prop and prop-1, and prop-1's value and "x" have no comma between them;
    // prod is empty.
    val text = "{\n  \"dev\": {\"prop\": \"a\", \"prop-1\": \"b\"  \"x\": 1},\n  \"prod\": { }\n}"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("http-client.env.json"), text))!!
    // the caret right before a closing brace, with no white space between
    val closing = "{\"dev\": {\"a\": 1}}"
    val closingFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("http-client.private.env.json"), closing))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val macros = ExtensionPointName<Macro>("com.intellij.liveTemplateMacro").extensionList.associateBy { it.name }

    // Each call passes its own offset, and the element at that offset is taken from target, the
    // public file unless another is given.
    fun calculate(macro: String, offset: Int, vararg params: Expression, target: PsiFile = psiFile): String = macros.getValue(macro).calculateResult(arrayOf(*params), object : ExpressionContext {
      override fun getProject(): Project = project
      override fun getEditor(): Editor? = null
      override fun getStartOffset(): Int = offset
      override fun getPsiElementAtStartOffset(): PsiElement? = target.findElementAt(offset)
      override fun getVariableValue(variableName: String?): TextResult? = TextResult("Client Credentials").takeIf { variableName == "GRANT_TYPE" }
    }).toString()

    // prop and prop-1 are taken in dev, so the next free name is prop-2.
    assertEquals("prop-2", calculate("propertyUniqueName", text.indexOf("\"x\""), ConstantNode("prop")))
    // In the empty prod object, prop itself is free.
    assertEquals("prop", calculate("propertyUniqueName", text.indexOf("{ }") + 1, ConstantNode("prop")))
    // At the white space before "x", right after "b" with no comma, the macro gives a comma.
    assertEquals(",", calculate("jsonAddComma", text.indexOf("  \"x\"") + 1))
    // Inside the empty prod object there is no previous member, so no comma is given.
    assertEquals("", calculate("jsonAddComma", text.indexOf("{ }") + 1))
    // The caret sits on the final closing brace of the compact file, just after the dev object,
    // and no comma is added.
    assertEquals("", calculate("jsonAddComma", closing.length - 1, target = PsiManager.getInstance(project).findFile(closingFile)!!))
    // For Client Credentials the macro gives the Client Secret and Token URL fields with empty
    // values, each on its own line after a leading comma.
    assertEquals(",\n\"Client Secret\": \"\",\n\"Token URL\": \"\"", calculate("authGrantTypeFields", 0, VariableNode("GRANT_TYPE", null)))
  }
}
