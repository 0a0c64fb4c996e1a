/*
 * Builds small TypeScript files whose imports are used, unused or side-effect only. Inside a read
 * action it checks what ES6UnusedImportsHelper.getInfo reports for each import declaration, read
 * in document order.
 */
package com.intellij.lang.typescript.imports

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ES6UnusedImportsHelperTest {
  // A declaration whose only imported name the file never uses is wholly unused; an import without bindings
  // is kept for its side effects.
  @Test
  fun `an import never used is unused and a side-effect import is kept`(@TempDir folder: Path) {
    // m.ts is written so that ./m resolves to a real module that exports b.
    Files.writeString(folder.resolve("m.ts"), "export function b() {}\n")
    val text = "import {b} from \"./m\";\nimport \"./m\";\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    ReadAction.run<Throwable> {
      val declarations = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file)!!, ES6ImportDeclaration::class.java).toList()
      val named = ES6UnusedImportsHelper.getInfo(declarations[0])
      assertEquals(listOf("b"), named.unusedSpecifiers.map { it.referenceName })
      assertTrue(named.isAllUnused)
      val sideEffect = ES6UnusedImportsHelper.getInfo(declarations[1])
      assertTrue(sideEffect.isSideEffectImport)
      assertFalse(sideEffect.isAllUnused)
    }
  }

  // A name the file uses resolves to its import (the specifier, the alias, the default binding), so only the names never
  // used are reported.
  @Test
  fun `used imported names, aliases and default bindings are kept and the others reported`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("m.ts"), "export function a() {}\nexport function b() {}\nexport default function d() {}\n")
    // Four declarations: specifiers a and b, aliases c and g, and default bindings e and f. The
    // last line uses a, c and e, which leaves b, g and f unused.
    val text = "import {a, b} from \"./m\";\nimport {a as c, b as g} from \"./m\";\nimport e from \"./m\";\nimport f from \"./m\";\na(); c(); e();\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    ReadAction.run<Throwable> {
      val declarations = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file)!!, ES6ImportDeclaration::class.java)
        .map { ES6UnusedImportsHelper.getInfo(it) }
      // b is reported, but a is used, so the declaration is not wholly unused.
      assertEquals(listOf("b"), declarations[0].unusedSpecifiers.map { it.referenceName })
      assertFalse(declarations[0].isAllUnused)
      // For aliased specifiers, the unused one is identified by its alias, here g, and not by the
      // imported name b.
      assertEquals(listOf("g"), declarations[1].unusedSpecifiers.map { it.alias!!.name })
      // For the default imports: e is called, so its list is empty. f never is, so it alone is
      // listed, and its declaration is wholly unused.
      assertEquals(listOf(listOf(), listOf("f")), declarations.drop(2).map { info -> info.unusedBindings.map { it.name } })
      assertTrue(declarations[3].isAllUnused)
    }
  }
}
