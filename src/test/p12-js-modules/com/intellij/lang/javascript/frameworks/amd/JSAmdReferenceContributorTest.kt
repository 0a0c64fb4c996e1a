/*
 * Checks AMD support in a host project. The first test lists, for each string literal in main.js
 * in document order, the name of its last reference that resolves to a file, plus any non-file
 * module references. Those names come from every registered reference provider. The second test
 * asks JSCallExpressionImpl.shouldCreateStub which call nodes get stubs.
 */
package com.intellij.lang.javascript.frameworks.amd

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/**
 * The dependency names of AMD define/require calls and require.config paths refer to their files through the registered
 * contributor; require calls get stubs through the registered indexing handler.
 */
class JSAmdReferenceContributorTest {
  @Test
  fun `dependency names resolve past a loader prefix, built-ins, text resources and qualified calls get none`(@TempDir folder: Path) {
    folder.resolve("lib").createDirectories()
    folder.resolve("lib/util.js").writeText("define([], function () { return {}; });\n")
    folder.resolve("lib/view.html").writeText("<p></p>\n")
    // The file holds five names in a require call, a qualified other.require call and a
    // require.config paths entry. In that entry util is an identifier, so only its value is a
    // literal.
    folder.resolve("main.js").writeText("""
      require(['./lib/util', 'css!./lib/view.html', 'exports', 'jquery', 'text!./lib/view.html'], function (util) {});
      other.require(['./lib/util']);
      require.config({paths: {util: './lib/util'}});
      """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("main.js"))!!)!!
    // takeLast(1) keeps only the last resolved file, so a path with several segment references
    // yields just its final file.
    val targets = PsiTreeUtil.findChildrenOfType(file, JSLiteralExpression::class.java).map { literal ->
      val references = ReferenceProvidersRegistry.getReferencesFromProviders(literal)
      // the last file reference's target; a bare name also gets a soft reference to the modules define calls name so
      literal.text to (references.mapNotNull { (it.resolve() as? PsiFileSystemItem)?.name }.takeLast(1) +
                       references.filterIsInstance<JSNonFileAmdModuleReference>().map { "module " + it.value })
    }
    // Traced per literal: './lib/util' reaches util.js, and 'css!' is skipped to reach view.html.
    // 'exports' gets nothing. 'jquery' has no file but gets a module reference. 'text!' gets
    // nothing, and neither does the qualified call. The config path reaches util.js.
    assertEquals(listOf("'./lib/util'" to listOf("util.js"), "'css!./lib/view.html'" to listOf("view.html"), "'exports'" to emptyList(),
                        "'jquery'" to listOf("module jquery"), "'text!./lib/view.html'" to emptyList(),
                        "'./lib/util'" to emptyList(), "'./lib/util'" to listOf("util.js")), targets)
  }

  @Test
  fun `a plain require call gets a stub, one of another case, a qualified or other call none`(@TempDir folder: Path) {
    folder.resolve("main.js").writeText("require('./a');\nRequire('./a');\nloader.require('./a');\nload('./a');\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("main.js"))!!)!!
    val stubbed = PsiTreeUtil.findChildrenOfType(file, JSCallExpression::class.java).map { it.text to JSCallExpressionImpl.shouldCreateStub(it.node) }
    // Only the exact lowercase, unqualified require gets a stub.
    assertEquals(listOf("require('./a')" to true, "Require('./a')" to false, "loader.require('./a')" to false, "load('./a')" to false), stubbed)
  }
}
