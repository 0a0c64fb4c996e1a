package com.intellij.lang.javascript.modules

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElementResolveResult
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
 * The search for import candidates of a reference stops before the providers (behind the licence check of the dialect's
 * handlers) for a name already resolved to a global of a predefined file and for a reference with no name; a qualifier keeps
 * the member it is read for unless every object has it.
 */
class NodeJSModulesSearcherTest {
  @Test
  fun `a predefined global or a nameless reference gets no candidates, a qualifier its member`(@TempDir folder: Path) {
    folder.resolve("package.json").writeText("""{"name": "app"}""")
    folder.resolve("globals.js").writeText("function helper() {}\n")
    folder.resolve("main.js").writeText("helper.run();\nhelper.toString();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val files = { name: String -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve(name))!!)!! }
    val references = PsiTreeUtil.findChildrenOfType(files("main.js"), JSReferenceExpression::class.java).filter { it.referenceName == "helper" }
    val infos = references.map { JSModuleReferenceExpressionInfo(it) }
    assertEquals(listOf("run", null), infos.map { it.parentName })

    assertEquals(emptyList<Any>(), NodeJSModulesSearcher(JSSimpleModuleReferenceInfo("", false), references[0], ResolveResult.EMPTY_ARRAY, emptySet()).find())
    val global = PsiTreeUtil.findChildOfType(files("globals.js"), JSFunction::class.java)!!
    val predefined = setOf(global.containingFile.virtualFile)
    assertEquals(emptyList<Any>(), NodeJSModulesSearcher(infos[0], references[0], arrayOf(PsiElementResolveResult(global)), predefined).find())
  }
}
