/*
 * Opens a folder holding one JavaScript file as a project and picks the one registered equivalence
 * descriptor provider that claims the file. It then checks the descriptors that provider builds
 * for a function, for the function's body block, for a free block and for a parenthesized
 * expression.
 */
package com.intellij.dupLocator

import com.intellij.dupLocator.equivalence.EquivalenceDescriptorProvider
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSParenthesizedExpression
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered provider tells the duplicate finder to compare a function by its kind, name, parameters and body,
 * a free block by its statements, a parenthesized expression by what it holds, and gives a function's own body nothing.
 */
class JSEquivalenceDescriptorProviderTest {
  @Test
  fun `functions, blocks and parentheses get the parts they are compared by`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.js"), "function f(a, b) { return a; }\n{ g(); h(); }\n(k);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // single fails the test if no provider, or more than one, accepts the JavaScript file.
    val provider = ExtensionPointName<EquivalenceDescriptorProvider>("com.intellij.equivalenceDescriptorProvider").extensionList
      .single { it.isMyContext(file) }
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!
    // Blocks come in document order: first the function's body, then the free block on the next
    // line.
    val (body, block) = PsiTreeUtil.findChildrenOfType(file, JSBlockStatement::class.java).toList()

    val descriptor = provider.buildDescriptor(function)!!
    assertEquals(listOf<Any>(function.kind.toString()), descriptor.constants)
    // The function is compared by its name, an absent second part and its body text.
    assertEquals(listOf("f", null, "{ return a; }"), descriptor.singleChildDescriptors.map { it?.text })
    assertNull(provider.buildDescriptor(body))
    // A free block is compared as one code block made of its statements in order.
    assertEquals(listOf("g();", "h();"), provider.buildDescriptor(block)!!.codeBlocks.single().map { it.text })
    val parenthesized = PsiTreeUtil.findChildOfType(file, JSParenthesizedExpression::class.java)!!
    // The parenthesized expression has one child descriptor, the expression k inside it.
    assertEquals("k", provider.buildDescriptor(parenthesized)!!.singleChildDescriptors.single()!!.text)
  }
}
