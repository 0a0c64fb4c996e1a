/*
 * Launches a project whose node_modules holds three dependencies of the root package.json and
 * announces that package.json to PackageJsonFileManager. It then queries the scope that the
 * Node.js web symbols query configurator builds for a source file. my-lib names a valid web-types
 * file, plain-lib names none and broken-lib names a truncated one, so one query shows what each
 * case contributes. The first test sets idea.is.unit.test, queries right after the package.json
 * event, then rewrites my-lib's web-types and queries again. The second runs without the property
 * and polls until the background refresh has filled the scope.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.context.WebSymbolsContext
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams
import com.intellij.webSymbols.query.WebSymbolsQueryConfigurator
import com.intellij.webSymbols.WebSymbol
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import javax.swing.SwingUtilities

class PackageJsonWebSymbolsRegistryManagerTest {

  @Test
  fun `web-types that packages in node_modules name are read into the scope of the project's package json`(@TempDir root: Path) {
    Files.writeString(root.resolve("package.json"),
                      """{"name": "app", "dependencies": {"my-lib": "^1.0.0", "plain-lib": "^2.0.0", "broken-lib": "^1.0.0"}}""")
    val myLib = Files.createDirectories(root.resolve("node_modules/my-lib"))
    Files.writeString(myLib.resolve("package.json"), """{"name": "my-lib", "version": "1.2.0", "web-types": "./web-types.json"}""")
    Files.writeString(myLib.resolve("web-types.json"), """{"name": "my-lib", "version": "1.2.0", "contributions": {"html": {
      "elements": [{"name": "my-button", "attributes": [{"name": "size"}]}, {"name": "my-card"}]}}}""")
    val plainLib = Files.createDirectories(root.resolve("node_modules/plain-lib"))
    Files.writeString(plainLib.resolve("package.json"), """{"name": "plain-lib", "version": "2.0.0"}""")
    val brokenLib = Files.createDirectories(root.resolve("node_modules/broken-lib"))
    Files.writeString(brokenLib.resolve("package.json"), """{"name": "broken-lib", "version": "1.0.0", "web-types": "web-types.json"}""")
    Files.writeString(brokenLib.resolve("web-types.json"), """{"contributions": """)
    Files.writeString(Files.createDirectories(root.resolve("src")).resolve("index.js"), "")

    // Set for this test only and cleared in finally, so the other test, which covers the refresh
    // outside tests, sees it unset.
    System.setProperty("idea.is.unit.test", "true")
    try {
      val report = Launcher.run(arrayOf(root.toString())) {}
      // Only failures whose text mentions webSymbols are checked, so broken-lib's truncated JSON
      // must not show up as one.
      assertEquals(emptyList<Any>(), report.failures.filter { it.toString().contains("webSymbols") })
      val project = report.project!!
      val fileSystem = LocalFileSystem.getInstance()
      val packageJson = fileSystem.refreshAndFindFileByNioFile(root.resolve("package.json"))!!
      // The scope queried below is the one for this package.json, so it is announced before any
      // query.
      PackageJsonFileManager.getInstance(project).onPackageJsonAdded(packageJson)
      val file = PsiManager.getInstance(project).findFile(fileSystem.refreshAndFindFileByNioFile(root.resolve("src/index.js"))!!)
      // Looked up by simple class name; single fails unless exactly one configurator has that
      // name.
      val configurator = WebSymbolsQueryConfigurator.EP_NAME.extensionList
        .single { it.javaClass.simpleName == "NodeJSWebSymbolsQueryConfigurator" }

      // Filled inside the EDT lambda and read on the test thread afterwards; invokeAndWait returns
      // only after the lambda has run.
      var elements = emptyList<String>()
      var matched = emptyList<WebSymbol>()
      var withoutWebTypes = emptyList<String?>()
      // A query runs on the EDT after the refresh the package.json change scheduled, as the query executor runs it
      fun query() = SwingUtilities.invokeAndWait {
        ReadAction.run<RuntimeException> {
          // Called again on each query, before getScope.
          configurator.beforeQueryExecutorCreation(project)
          val context = object : WebSymbolsContext {
            override fun getFramework(): String? = null
          }
          // single requires exactly one scope for the file.
          val scope = configurator.getScope(project, file, context, true).single()
          elements = scope.getSymbols(WebSymbolQualifiedKind("html", "elements"), object : WebSymbolsListSymbolsQueryParams {},
                                      Stack<WebSymbolsScope>()).map { (it as WebSymbol).name }
          // The match params' executor supplier throws, so this passes only if matching by name
          // never asks for the executor.
          matched = scope.getMatchingSymbols(WebSymbolQualifiedName("html", "elements", "my-button"),
                                             WebSymbolsNameMatchQueryParams { error("not read") }, Stack<WebSymbolsScope>())
          // Only plain-lib, which names no web-types file, is expected here; broken-lib, whose
          // file cannot be parsed, is not listed.
          withoutWebTypes = (scope as PackageJsonWebSymbolsScopeImpl).nodeModulesWithoutWebTypes.map { it.name }
        }
      }

      query()
      // broken-lib's unreadable web-types add nothing; plain-lib names none
      assertEquals(listOf("my-button", "my-card"), elements)
      // The match's origin carries the library name and version read from my-lib's web-types file.
      assertEquals(listOf(Triple("my-button", "my-lib", "1.2.0")), matched.map { Triple(it.name, it.origin.library, it.origin.version) })
      assertEquals(listOf("plain-lib"), withoutWebTypes)

      // A changed web-types file is read again on the next refresh: its old symbols go before the new ones come
      Files.writeString(myLib.resolve("web-types.json"), """{"name": "my-lib", "contributions": {"html": {"elements": [{"name": "my-dialog"}]}}}""")
      // Modification time moved a minute ahead so the rewritten file's time surely differs from
      // the one read before.
      Files.setLastModifiedTime(myLib.resolve("web-types.json"), FileTime.fromMillis(System.currentTimeMillis() + 60_000))
      // This content-change event on the root package.json schedules the refresh that the next
      // query runs after.
      PackageJsonFileManager.getInstance(project).onPackageJsonContentChanged(packageJson)
      query()
      assertEquals(listOf("my-dialog"), elements)
      // my-button is gone from the web-types, so the name match now finds nothing.
      assertEquals(emptyList<WebSymbol>(), matched)
    }
    finally {
      System.clearProperty("idea.is.unit.test")
    }
  }

  @Test
  fun `outside tests the web-types of a dependency reach the scope through the background refresh`(@TempDir root: Path) {
    // Unlike the first test, idea.is.unit.test is not set here.
    Files.writeString(root.resolve("package.json"), """{"name": "app", "dependencies": {"my-lib": "^1.0.0"}}""")
    val myLib = Files.createDirectories(root.resolve("node_modules/my-lib"))
    Files.writeString(myLib.resolve("package.json"), """{"name": "my-lib", "version": "1.0.0", "web-types": "web-types.json"}""")
    Files.writeString(myLib.resolve("web-types.json"), """{"name": "my-lib", "contributions": {"html": {"elements": [{"name": "my-tab"}]}}}""")
    Files.writeString(root.resolve("index.js"), "")

    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val fileSystem = LocalFileSystem.getInstance()
    PackageJsonFileManager.getInstance(project).onPackageJsonAdded(fileSystem.refreshAndFindFileByNioFile(root.resolve("package.json"))!!)
    val file = PsiManager.getInstance(project).findFile(fileSystem.refreshAndFindFileByNioFile(root.resolve("index.js"))!!)
    val configurator = WebSymbolsQueryConfigurator.EP_NAME.extensionList
      .single { it.javaClass.simpleName == "NodeJSWebSymbolsQueryConfigurator" }
    val context = object : WebSymbolsContext {
      override fun getFramework(): String? = null
    }
    var elements = emptyList<String>()
    // The refresh reads the packages in a background read action and applies them on the EDT
    val deadline = System.currentTimeMillis() + 20_000
    while (elements.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(50)
      SwingUtilities.invokeAndWait {
        elements = ReadAction.compute<List<String>, RuntimeException> {
          // Unlike the first test's query, beforeQueryExecutorCreation is not called here; each
          // poll only reads the scope.
          configurator.getScope(project, file, context, true).single()
            .getSymbols(WebSymbolQualifiedKind("html", "elements"), object : WebSymbolsListSymbolsQueryParams {}, Stack<WebSymbolsScope>())
            .map { (it as WebSymbol).name }
        }
      }
    }
    // Only my-tab, the single element in my-lib's web-types.
    assertEquals(listOf("my-tab"), elements)
  }
}
