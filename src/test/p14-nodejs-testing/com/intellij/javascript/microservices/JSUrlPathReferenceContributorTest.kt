/*
 * Checks that string arguments of URL-taking calls in a JavaScript client get URL path references
 * from the reference providers registry, and that a literal's URL-parameter candidacy is read from
 * index entries. The first test maps each literal to its references, then compares their canonical
 * texts and the resolve requests behind a literal's last reference. The second test counts
 * indexing work with a marker-less handler: asking twice must not rebuild, and a committed edit of
 * `api.js` must.
 */
package com.intellij.javascript.microservices

import com.intellij.lang.javascript.index.FrameworkIndexingHandler
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * URL path references in JavaScript calls, as the registered reference contributors give them. Whether a call takes a
 * URL is looked up in the framework-markers index, whose entries a file gets from its stubs once and again when it changes.
 */
class JSUrlPathReferenceContributorTest {
  @Test
  fun `the URLs of fetch, axios, method calls and WebSocket get URL path references`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("client.js"), """
      fetch('/users/' + id);
      axios.post('/api/items');
      client.get('/orders');
      client.get('plain');
      console.log('/not/a/url');
      const api = axios.create({ baseURL: '/v1' });
      api.get('/books');
      new WebSocket('ws://localhost:8080/chat');
      fetch(`/items/${'$'}{id}/details`);
      """.trimIndent())
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("client.js"))!!)!!
    // A literal whose `stringValue` is null is keyed by its source text, so the template literal
    // with a placeholder is looked up by its backticked text, `${id}` included.
    val references = PsiTreeUtil.findChildrenOfType(file, JSLiteralExpression::class.java).associate { literal ->
      (literal.stringValue ?: literal.text) to ReferenceProvidersRegistry.getReferencesFromProviders(literal).filterIsInstance<UrlPathReference>()
    }
    // Reads the resolve requests from the target of the literal's last reference; a missing key or
    // a null target fails the test through `!!`.
    fun requests(value: String) = references[value]!!.last().unifiedPomTarget!!.context.resolveRequests

    // Only the literal part `'/users/'` of the concatenation is a key, and it yields the single
    // segment reference "users".
    assertEquals(listOf("users"), references["/users/"]!!.map { it.canonicalText })
    assertEquals(listOf(PathSegment.Exact("users")), requests("/users/").first().path.segments)
    // the method named by the call narrows the requests; a plain word or a call that takes no URL gets none
    assertEquals(listOf("api", "items"), references["/api/items"]!!.map { it.canonicalText })
    assertEquals(setOf("POST"), requests("/api/items").map { it.method }.toSet())
    assertEquals(listOf("orders"), references["/orders"]!!.map { it.canonicalText })
    // An empty list, not null: both literals are in the map, but the providers gave them no URL
    // references.
    assertEquals(emptyList<Any>(), references["plain"])
    assertEquals(emptyList<Any>(), references["/not/a/url"])
    // the base URL of the axios instance goes in front; a full URL keeps its scheme and authority
    assertEquals(listOf(PathSegment.Exact("v1"), PathSegment.Exact("books")), requests("/books").first().path.segments)
    // The scheme keeps its "://" and the authority keeps its port, so only "chat" becomes a path
    // segment.
    assertEquals(listOf(UrlResolveRequest("ws://", "localhost:8080", UrlPath(listOf(PathSegment.Exact("chat"))))),
                 requests("ws://localhost:8080/chat"))
    // a placeholder of a template is a variable segment
    assertEquals(listOf("items", "details"), references["`/items/${'$'}{id}/details`"]!!.map { it.canonicalText })
    // The placeholder `${id}` gives a variable segment with no name, between the two exact ones.
    assertEquals(listOf(PathSegment.Exact("items"), PathSegment.Variable(null), PathSegment.Exact("details")),
                 requests("`/items/${'$'}{id}/details`").first().path.segments)
  }

  @Test
  fun `a URL parameter is looked up in entries built once per file and again when the file changes`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("api.js"), "function request(url) {}\n")
    Files.writeString(dir.resolve("client.js"), "request('/users');\nsend('/books');\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val indexed = ArrayList<PsiElement>()
    // Records every element passed to `getMarkers` and adds no markers, so `indexed.size` counts
    // indexing calls without changing what the index holds.
    val counter = object : FrameworkIndexingHandler() {
      override fun getMarkers(elementToIndex: PsiElement): List<String> = emptyList<String>().also { indexed.add(elementToIndex) }
    }
    Registry.registerExtension("JavaScript.frameworkIndexingHandler", counter)
    try {
      val client = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("client.js"))!!)!!
      val candidates = { PsiTreeUtil.findChildrenOfType(client, JSLiteralExpression::class.java).map { isArgumentForUrlParameterCandidate(it) } }
      // `request('/users')` qualifies because `api.js` declares `request(url)`, while
      // `send('/books')` does not, since no `send` exists yet.
      assertEquals(listOf(true, false), candidates())
      val built = indexed.size
      // Asking again adds nothing to `indexed`, so the entries built on the first query are
      // reused.
      assertEquals(listOf(true, false), candidates())
      assertEquals(built, indexed.size)
      val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("api.js"))!!)!!
      // Declares `send(url)` in `api.js`; once the document is committed, the rebuilt entries make
      // `send('/books')` a candidate as well.
      document.insertString(0, "function send(url) {}\n")
      PsiDocumentManager.getInstance(project).commitDocument(document)
      assertEquals(listOf(true, true), candidates())
    }
    finally {
      // Unregistering in `finally` means the counting handler is removed even when an assertion
      // fails.
      Registry.unregisterExtension("JavaScript.frameworkIndexingHandler", counter)
    }
  }
}
