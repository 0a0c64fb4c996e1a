package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

/**
 * Job 1: a function that a JavaScript ES6 module exports is offered for import where its name is used unresolved.
 */
class ES6ExportedCandidatesProviderTest {
  @Test
  fun `a function exported from an ES6 module is offered for import`(@TempDir folder: Path) {
    folder.resolve("util.js").writeText("export function helper() {}\n")
    folder.resolve("main.js").writeText("helper();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.js"))!!)!!
    val place = PsiTreeUtil.findChildOfType(file, JSReferenceExpression::class.java)!!

    val candidates = JSImportCandidatesProvider.getCandidatesFromProviders(JSImportPlaceInfo(place, ResolveResult.EMPTY_ARRAY), "helper")
    assertEquals(listOf("helper from util.js"), candidates.map { "${it.name} from ${it.containerText}" })
  }
}
