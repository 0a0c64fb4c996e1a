/*
 * Tests the TypeScript resolve helper inside a write action, on three files written before the
 * project opens. globals.d.ts declares a namespace, aug.ts holds a declare global block, and a.ts
 * has the bare reference to be rebound. The assertions cover both the returned element and the
 * text of the file after the rebinding.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.flex.JSResolveHelper
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The TypeScript resolve helper, as registered for the resolve engine: a fully qualified reference to a TypeScript element
 * is rebound to its qualified name, any other is left as it is; only {@code declare global} augments the global scope.
 */
class TypeScriptResolveHelperTest {
  @Test
  fun `a qualified reference is rebound and only declare global is a global augmentation`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("globals.d.ts"), "declare namespace NS {\n  class Inner {}\n}\n")
    // The empty export makes the file a module, which is what lets its declare global block
    // augment the global scope.
    Files.writeString(folder.resolve("aug.ts"), "export {};\ndeclare global {\n  class Bar {}\n}\n")
    Files.writeString(folder.resolve("a.ts"), "class Own {}\nInner;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val helper = JSResolveHelper.EP_NAME.extensionList.filterIsInstance<TypeScriptResolveHelper>().single()
    val files = LocalFileSystem.getInstance()
    val manager = PsiManager.getInstance(project)

    // Rebinding rewrites the file's text, so the whole check runs in a write action.
    WriteAction.run<RuntimeException> {
      val globals = manager.findFile(files.findFileByNioFile(folder.resolve("globals.d.ts"))!!)
      val augmentation = manager.findFile(files.findFileByNioFile(folder.resolve("aug.ts"))!!)
      // findChildOfType returns the first TypeScriptModule in the file: the declare global block
      // here and NS in globals.d.ts.
      assertTrue(TypeScriptResolveHelper.isGlobalModuleAugmentation(PsiTreeUtil.findChildOfType(augmentation, TypeScriptModule::class.java)))
      assertFalse(TypeScriptResolveHelper.isGlobalModuleAugmentation(PsiTreeUtil.findChildOfType(globals, TypeScriptModule::class.java)))
      assertFalse(TypeScriptResolveHelper.isGlobalModuleAugmentation(globals))

      val file = manager.findFile(files.findFileByNioFile(folder.resolve("a.ts"))!!)!!
      val reference = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single()
      val inner = PsiTreeUtil.findChildrenOfType(globals, JSClass::class.java).single { it.name == "Inner" }
      // Passing false, or a name with no qualifier, leaves the reference untouched and returns the
      // same object.
      assertSame(reference, helper.bindReferenceToElement(reference, "Inner", "Inner", true, inner))
      assertSame(reference, helper.bindReferenceToElement(reference, "NS.Inner", "NS.Inner", false, inner))
      // With true and a dotted name, a new expression replaces the reference in the file, as the
      // file text below confirms.
      val rebound = helper.bindReferenceToElement(reference, "NS.Inner", "NS.Inner", true, inner)
      assertEquals("NS.Inner", rebound.text)
      assertEquals("class Own {}\nNS.Inner;\n", file.text)
    }
  }
}
