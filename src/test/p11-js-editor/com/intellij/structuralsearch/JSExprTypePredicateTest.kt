package com.intellij.structuralsearch

import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.structuralsearch.impl.matcher.MatchContext
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSExprTypePredicateTest {
  // Structural search's type condition accepts a variable, or the name token of one, whose type text is one of the
  // '|'-separated names (case-insensitively where asked); with hierarchy on, a class type also matches a class it extends.
  @Test
  fun `a node matches by its type text or, with hierarchy, a superclass`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "class A {}\nclass B extends A {}\nlet n: number = 1;\nlet b: B;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val (n, b) = PsiTreeUtil.findChildrenOfType(file, JSVariable::class.java).toList()
    val context = MatchContext()

    assertTrue(JSExprTypePredicate("string|number", false, true).match(n.nameIdentifier!!, 0, -1, context))
    assertFalse(JSExprTypePredicate("Number", false, true).match(n, 0, -1, context))
    assertTrue(JSExprTypePredicate("Number", false, false).match(n, 0, -1, context))
    // the hierarchy walk compares each class's static type, which TypeScript writes `typeof A`
    assertFalse(JSExprTypePredicate("typeof A", false, true).match(b, 0, -1, context))
    assertTrue(JSExprTypePredicate("typeof A", true, true).match(b, 0, -1, context))
  }
}
