package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * Without a tsconfig.json, the import graph of a TypeScript file is resolved from the file's own folder, so an import that
 * names a declaration file beside it reaches that file and its declarations.
 */
class TypeScriptFileImportsFactoryTest {
  @Test
  fun `an import of a declaration file beside the importing file resolves without a tsconfig`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lib.d.ts"), "export declare function x(): void;\n")
    Files.writeString(folder.resolve("a.ts"), "import {x} from './lib';\nx();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val files = LocalFileSystem.getInstance()
    val lib = files.findFileByNioFile(folder.resolve("lib.d.ts"))!!
    val main = files.findFileByNioFile(folder.resolve("a.ts"))!!

    ReadAction.run<RuntimeException> {
      assertEquals(setOf(main, lib), TypeScriptConfigService.Provider.get(project).getIncludedFiles(main))
      val manager = PsiManager.getInstance(project)
      val reference = PsiTreeUtil.findChildrenOfType(manager.findFile(main), JSReferenceExpression::class.java).single { it.text == "x" }
      assertEquals(PsiTreeUtil.findChildOfType(manager.findFile(lib), JSFunction::class.java), reference.resolve())
    }
  }
}
