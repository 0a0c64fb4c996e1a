/*
 * Tests the JavaScript and TypeScript duplicate scopes, each found by its language name among the
 * registered duplicate scopes. Each test writes source files into a temporary folder and opens it
 * as a project. It then reads a file through a tree-backed lighter AST, which it hands to the
 * scope or to the duplicate finder's hash cache. The anonymization test changes flags on the
 * scope's shared index configuration and puts them back in a finally block, so later tests see the
 * defaults again.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.lang.TreeBackedLighterAST
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.clones.core.LighterAstNodeHashCache
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSDuplicateScopeTest {
  /**
   * The files are written before the launcher opens the folder, and the virtual files come back in
   * the order the pairs were given, so callers can destructure them by position.
   */
  private fun open(folder: Path, vararg files: Pair<String, String>): Pair<Project, List<VirtualFile>> {
    val paths = files.map { Files.writeString(folder.resolve(it.first), it.second) }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return project to paths.map { LocalFileSystem.getInstance().findFileByNioFile(it)!! }
  }

  /**
   * Fails if no registered scope has the language name or more than one does, and the cast fails
   * if a matching scope is not a JSBaseDuplicateScope.
   */
  private fun scope(languageName: String) =
    ExtensionPointName<CommonDuplicateScope>("com.jetbrains.clones.duplicateScope").extensionList
      .map { it as JSBaseDuplicateScope }.single { it.languageName == languageName }

  /**
   * The lighter AST wraps the PSI file's own tree node, so its token nodes carry the file's real
   * text.
   */
  private fun ast(project: Project, file: VirtualFile) = TreeBackedLighterAST(PsiManager.getInstance(project).findFile(file)!!.node)

  // The registered scopes hash code through the duplicate finder's cache: equal functions hash equal, a different body
  // does not, and the interfaces a class implements hash the same in any order
  @Test
  fun `equal functions hash equal through the registered scope and a different one does not`(@TempDir folder: Path) {
    val (project, files) = open(folder,
      "a.js" to "function f(a) { return a + 1; }\nfunction f(a) { return a + 1; }\nfunction f(a) { return a * 2; }\n",
      "b.ts" to "class A implements B, C {}\nclass A implements C, B {}\nclass A implements B, D {}\n")
    val js = ast(project, files[0])
    val jsCache = LighterAstNodeHashCache(scope("JavaScript"), js)
    // Takes the first three top-level function declarations; the third differs from the others
    // only in its body, `a * 2` against `a + 1`.
    val (first, second, third) = js.getChildren(js.root).filter { it.tokenType == JSElementTypes.FUNCTION_DECLARATION }
      .map { jsCache.hashOf(it).hash }
    assertEquals(first, second)
    assertNotEquals(first, third)

    val ts = ast(project, files[1])
    val tsCache = LighterAstNodeHashCache(scope("TypeScript"), ts)
    // Dropping white space and empty nodes from the top-level children leaves the three class
    // declarations: B, C; then C, B; then B, D.
    val (ordered, reordered, other) = ts.getChildren(ts.root).filter { it.tokenType != JSTokenTypes.WHITE_SPACE && it.textLength > 0 }
      .map { tsCache.hashOf(it).hash }
    assertEquals(ordered, reordered)
    assertNotEquals(ordered, other)
  }

  // Which tokens are anonymized: function names, call targets and references follow the functions option, parameters the
  // identifiers option, literals the literals option, exported variables never; braces, semicolons and white space are noise
  @Test
  fun `names, calls, literals and exported variables are anonymized by their own rules`(@TempDir folder: Path) {
    val (project, files) = open(folder, "a.js" to "function f(a) { return a; }\nexport var v = 1;\ng(\"s\");\n")
    val scope = scope("JavaScript")
    val ast = ast(project, files[0])
    val tokens = ArrayList<LighterASTTokenNode>()
    fun collect(node: LighterASTNode) {
      // A depth-first walk that collects the leaf tokens in source order.
      if (node is LighterASTTokenNode) tokens.add(node) else ast.getChildren(node).forEach(::collect)
    }
    collect(ast.root)
    val kept = tokens.filter { !scope.isNoise(ast, it) }
    // Braces, semicolons and white space are gone from the list, and the string literal keeps its
    // quotes.
    assertEquals(listOf("function", "f", "(", "a", ")", "return", "a", "export", "var", "v", "=", "1", "g", "(", "\"s\"", ")"),
                 kept.map { it.text.toString() })
    fun anonymized() = kept.filter { scope.isAnonymized(ast, it) }.map { it.text.toString() }
    val configuration = scope.indexConfiguration
    // The exported `v` never appears, while both `a`s do: the parameter and the reference in the
    // return.
    assertEquals(listOf("f", "a", "a", "1", "g", "\"s\""), anonymized())
    configuration.anonymizeFunctions = false
    configuration.anonymizeLiterals = false
    try {
      // The reference `a` in the return follows the functions option, so with functions and
      // literals off only the parameter `a` is left.
      assertEquals(listOf("a"), anonymized())
    }
    finally {
      configuration.anonymizeFunctions = true
      configuration.anonymizeLiterals = true
    }
  }

  // A JavaScript clone keeps only its duplicates outside TypeScript files and is dropped when none is left; the TypeScript scope
  // keeps only those in TypeScript files
  @Test
  fun `a clone keeps the duplicates in files of its own language and is dropped without any`(@TempDir folder: Path) {
    val (project, files) = open(folder, "a.js" to "g();\n", "b.js" to "g();\n", "c.ts" to "g();\n")
    // Each fragment covers the first four characters of its file, the text "g();".
    val (a, b, c) = files.map { TextFragment(it, TextRange(0, 4)) }
    // The JavaScript scope drops c, the duplicate in the .ts file, and keeps b.
    assertEquals(TextClone(a, listOf(b)), scope("JavaScript").processDuplicate(project, TextClone(a, listOf(b, c))))
    // With its only duplicate in a TypeScript file, the clone comes back as null.
    assertNull(scope("JavaScript").processDuplicate(project, TextClone(a, listOf(c))))
    // The TypeScript scope keeps c and drops b, and the clone's own fragment is unchanged.
    assertEquals(TextClone(c, listOf(c)), scope("TypeScript").processDuplicate(project, TextClone(c, listOf(b, c))))
  }
}
