/*
 * Runs Express support on temporary projects whose `package.json` declares express. The first test
 * follows one app file through the whole chain: provider status, index markers on route path
 * literals, `ExpressMapping` paths and methods, the Endpoints presentation, URL resolver variants,
 * and the HTTP caller and URL parameter checks. The later tests check that the provider's route
 * lists keep up with changes: a committed edit, a first query in dumb mode, files created through
 * the VFS, PSI or disk, and a VFS rewrite with a loaded document.
 */
package com.intellij.javascript.microservices.express

import com.intellij.javascript.microservices.isArgumentForUrlParameterCandidate
import com.intellij.javascript.microservices.isHttpCallingFunction
import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Express routes read from an app file, as the registered index handlers mark them, with their paths and methods; HTTP callers and URL parameters. */
class ExpressRoutesTest {
  @Test
  fun `the routes of an app file are marked, parsed and given their methods`(@TempDir dir: Path) {
    // The express dependency in `package.json` is what makes the provider report `HAS_ENDPOINTS`
    // below.
    Files.writeString(dir.resolve("package.json"), """{"dependencies": {"express": "^4.18.0"}}""")
    Files.writeString(dir.resolve("app.js"), """
      const express = require('express');
      const app = express();
      app.get('/users/:id', (req, res) => res.send('user'));
      app.route('/books/').post((req, res) => res.send('added'));
      app.use('/static', express.static('public'));
      console.log('/not/a/route');
      get('/bare');
      function request(url) { return fetch(url); }
      function plain() { return 1; }
      request('/users/1');
      """.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it is ExpressEndpointsProvider }
    // the launcher's content scan has handed package.json, which declares express, to the package.json manager
    assertEquals(EndpointsProvider.Status.HAS_ENDPOINTS, provider.getStatus(project))

    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("app.js"))!!)!!
    val handler = FrameworkIndexingHandler.EP_NAME.extensionList.single { it is ExpressFrameworkHandler }
    // Only the first argument of `app.get`, `app.route` and `app.use` gets the "Express" marker;
    // the `console.log`, bare `get` and `request` literals get other markers or none.
    val marked = PsiTreeUtil.findChildrenOfType(file, JSLiteralExpression::class.java).filter { handler.getMarkers(it) == listOf("Express") }
    assertEquals(listOf("/users/:id", "/books/", "/static"), marked.map { it.stringValue })

    // A null second argument means no mount, so the path is the route's own, and ":id" becomes the
    // variable segment "id".
    val users = ExpressMapping(SmartPointerManager.createPointer(marked[0]), null)
    assertEquals(listOf(PathSegment.Exact("users"), PathSegment.Variable("id")), users.path.segments)
    assertEquals(setOf("GET"), users.methods)
    // a route's methods come from the calls chained on it; a mount adds its path in front
    val books = ExpressMapping(SmartPointerManager.createPointer(marked[1]), ExpressMapping(SmartPointerManager.createPointer(marked[2]), null))
    assertEquals("/static/books", books.fullPath)
    // `app.route` names no method, so POST comes from the `.post` call chained on it.
    assertEquals(setOf("POST"), ExpressMapping(SmartPointerManager.createPointer(marked[1]), null).methods)

    // the Endpoints view and the URL resolver read the routes from the framework-markers index, which the stubs feed
    val groups = provider.getEndpointGroups(project, SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project))).toList()
    // Endpoints are grouped by file, so the single app file is the only group.
    assertEquals(listOf(file), groups)
    val express = provider as ExpressEndpointsProvider
    // Only the two route calls are listed; the `app.use` mount is not an endpoint, and "/books/"
    // is shown without its trailing slash.
    assertEquals(listOf("/users/:id [GET]", "/books [POST]"), express.getEndpoints(file).map {
      (express.getEndpointPresentation(file, it) as HttpMethodPresentation).run { "$presentableText $httpMethods" }
    })
    val resolver = ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory").extensionList
      .firstNotNullOf { it.forProject(project) as? ExpressUrlResolver }
    // The resolver writes the Express variable ":id" in brace form as "{id}".
    assertEquals(listOf("/users/{id}", "/books"), resolver.getVariants().map { it.path.toString() })
    val functions = PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).associateBy { it.name }
    // `request` passes its parameter to `fetch` and so counts as HTTP-calling; `plain` calls
    // nothing.
    assertEquals(listOf(true, false), listOf("request", "plain").map { isHttpCallingFunction(functions[it]!!) })
    // '/users/1' is passed to `request`, whose `url` parameter reaches `fetch`, which makes the
    // literal a URL parameter candidate.
    assertEquals(true, isArgumentForUrlParameterCandidate(PsiTreeUtil.findChildrenOfType(file, JSLiteralExpression::class.java).single { it.stringValue == "/users/1" }))
  }

  @Test
  fun `the Endpoints view's routes follow an edit of the app file`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"dependencies": {"express": "^4.18.0"}}""")
    Files.writeString(dir.resolve("app.js"), "const app = require('express')();\napp.get('/scales/:id', (req, res) => res.send('s'));\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it is ExpressEndpointsProvider } as ExpressEndpointsProvider
    val app = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("app.js"))!!
    fun routes(): List<String> {
      val file = PsiManager.getInstance(project).findFile(app)!!
      // Each route is shown as its methods followed by its path, e.g. "[GET] /scales/:id".
      return provider.getEndpoints(file).map { (provider.getEndpointPresentation(file, it) as HttpMethodPresentation).run { "$httpMethods $presentableText" } }
    }
    assertEquals(listOf("[GET] /scales/:id"), routes())
    // The count is read before the edit, so the check below can show that the tracker moved.
    val count = provider.getModificationTracker(project).modificationCount

    val document = FileDocumentManager.getInstance().getDocument(app)!!
    // Replaces the six characters of "scales" at their first occurrence, inside the route path,
    // with "balances".
    WriteAction.run<Throwable> { document.replaceString(document.text.indexOf("scales"), document.text.indexOf("scales") + 6, "balances") }
    PsiDocumentManager.getInstance(project).commitDocument(document)
    // A changed modification count tells the Endpoints view to drop its cached lists; the route
    // list after it must show the new path.
    assertNotEquals(count, provider.getModificationTracker(project).modificationCount)
    assertEquals(listOf("[GET] /balances/:id"), routes())
  }

  @Test
  fun `routes first asked for while the project indexes are listed once indexing ends`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"dependencies": {"express": "^4.18.0"}}""")
    Files.writeString(dir.resolve("app.js"), "const app = require('express')();\napp.get('/tides', (req, res) => res.send('t'));\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it is ExpressEndpointsProvider } as ExpressEndpointsProvider
    val scope = SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project))
    // The first query is made while indexes are unavailable, and its result is discarded; the next
    // one must still find `app.js`, not an empty answer left over from dumb mode.
    DumbService.runInDumbMode(project) { provider.getEndpointGroups(project, scope) }
    assertEquals(listOf("app.js"), provider.getEndpointGroups(project, scope).map { it.name })
  }

  @Test
  fun `the Endpoints view lists the routes of a file written through the VFS, and of files typed into for the first time`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"dependencies": {"express": "^4.18.0"}}""")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it is ExpressEndpointsProvider } as ExpressEndpointsProvider
    // Sorting makes the expected lists independent of the order in which groups are returned.
    fun routes() = provider.getEndpointGroups(project, SearchScopeEndpointsFilter(GlobalSearchScope.allScope(project))).flatMap { file ->
      provider.getEndpoints(file).map { "${file.name} ${(provider.getEndpointPresentation(file, it) as HttpMethodPresentation).presentableText}" }
    }.sorted()
    // Before any JavaScript file exists, no file yields routes.
    assertEquals(emptyList<String>(), routes())
    val root = LocalFileSystem.getInstance().findFileByNioFile(dir)!!
    // The file is created and filled through the VFS alone, with no document commit.
    WriteAction.run<Throwable> { VfsUtil.saveText(root.createChildData(null, "users.js"), "const app = require('express')();\napp.get('/users', (req, res) => res.send('u'));\n") }
    assertEquals(listOf("users.js /users"), routes())

    // Created empty through PSI; its routes appear only once the typed text is committed.
    val books = WriteAction.compute<PsiFile, Throwable> { PsiManager.getInstance(project).findDirectory(root)!!.createFile("books.js") }
    val document = FileDocumentManager.getInstance().getDocument(books.virtualFile)!!
    WriteAction.run<Throwable> { document.insertString(0, "const app = require('express')();\napp.post('/books', (req, res) => res.send('b'));\n") }
    PsiDocumentManager.getInstance(project).commitDocument(document)
    assertEquals(listOf("books.js /books", "users.js /users"), routes())

    // a file made on disk, first parsed at the commit of its typed text
    val shop = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(Files.createFile(dir.resolve("shop.js")))!!)!!
    // `shop.js` is created on disk and reached through the local file system; its text is typed
    // into the document and committed.
    WriteAction.run<Throwable> { shop.insertString(0, "const app = require('express')();\napp.put('/shop', (req, res) => res.end());\n") }
    PsiDocumentManager.getInstance(project).commitDocument(shop)
    assertEquals(listOf("books.js /books", "shop.js /shop", "users.js /users"), routes())
  }

  @Test
  fun `a routes file rewritten through the VFS takes its loaded document and the Endpoints view along, an unsaved one keeps its edit`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"dependencies": {"express": "^4.18.0"}}""")
    Files.writeString(dir.resolve("harbour.js"), "const app = require('express')();\napp.get('/piers/:id', (req, res) => res.send('p'));\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val provider = EndpointsProvider.EP_NAME.extensionList.single { it is ExpressEndpointsProvider } as ExpressEndpointsProvider
    val harbour = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("harbour.js"))!!
    val document = FileDocumentManager.getInstance().getDocument(harbour)!!
    // Only the presented path of each route is compared.
    fun routes() = PsiManager.getInstance(project).findFile(harbour)!!.let { file -> provider.getEndpoints(file).map { provider.getEndpointPresentation(file, it).presentableText } }
    assertEquals(listOf("/piers/:id"), routes())
    // The loaded document has no unsaved changes, so the VFS write reloads it and the routes show
    // "docks".
    WriteAction.run<Throwable> { VfsUtil.saveText(harbour, document.text.replace("piers", "docks")) }
    assertEquals(listOf("/docks/:id"), routes())

    // This insertion leaves the document with an unsaved change before the file is emptied through
    // the VFS.
    WriteAction.run<Throwable> { document.insertString(0, "// moored\n") }
    WriteAction.run<Throwable> { VfsUtil.saveText(harbour, "") }
    // The unsaved document is not replaced by the empty file: its first 15 characters are the 10
    // of "// moored\n" followed by "const".
    assertEquals("// moored\nconst", document.text.take(15))
  }
}
