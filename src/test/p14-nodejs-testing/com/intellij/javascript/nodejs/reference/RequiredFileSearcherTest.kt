/*
 * Writes a package whose main points to lib/main.js, plus a util folder with index.js and
 * helper.js. It then runs RequiredFileSearcher, found through the referencesSearch extension
 * point, on each file. The search requests it queues in a SearchRequestCollector are read back as
 * words. The expected words are the package folder name for the main file, the folder name for the
 * index file, and none for an ordinary file.
 */
package com.intellij.javascript.nodejs.reference

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchRequestCollector
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.QueryExecutor
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Usages of a package's main file and of a folder's index file also look for the folder name that requires them. */
class RequiredFileSearcherTest {
  @Test
  fun `a main file is searched by its package folder, an index file by its folder`(@TempDir dir: Path) {
    for ((relative, text) in listOf("app/package.json" to """{"name": "app", "main": "lib/main.js"}""",
                                    "app/lib/main.js" to "\n", "app/util/index.js" to "\n", "app/util/helper.js" to "\n")) {
      Files.createDirectories(dir.resolve(relative).parent)
      Files.writeString(dir.resolve(relative), text)
    }
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val searcher = ExtensionPointName<QueryExecutor<PsiReference, ReferencesSearch.SearchParameters>>("com.intellij.referencesSearch")
      .extensionList.filterIsInstance<RequiredFileSearcher>().single()
    // The processor passed to execute accepts every reference; only the queued words are returned.
    val words = { path: String ->
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!!)!!
      val collector = SearchRequestCollector()
      searcher.execute(ReferencesSearch.SearchParameters(file, GlobalSearchScope.allScope(project), false, collector)) { true }
      collector.takeSearchRequests().map { it.word }
    }
    // Both the folder holding package.json and its name field read "app" here.
    assertEquals(listOf("app"), words("app/lib/main.js"))
    assertEquals(listOf("util"), words("app/util/index.js"))
    // helper.js is neither main nor index, so nothing is queued.
    assertEquals(emptyList<String>(), words("app/util/helper.js"))
  }
}
