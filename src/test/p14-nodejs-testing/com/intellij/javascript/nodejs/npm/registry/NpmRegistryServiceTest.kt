/*
 * Serves canned npm registry answers from a JDK HttpServer on the loopback interface, and points
 * the npm.registry.url registry key at it before each test. Every request URI is recorded in
 * asked, so tests can check how often, and with what query, the registry was contacted. The tests
 * cover the ordering and caching of version lists, a package the server answers with 404, and
 * paged full-text search with a filter. The server is stopped after each test.
 */
package com.intellij.javascript.nodejs.npm.registry

import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo
import com.intellij.openapi.util.registry.Registry
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** The registered npm registry service against a registry on this machine (the registry key points at it). */
class NpmRegistryServiceTest {
  /**
   * Created anew in start before every test.
   */
  private lateinit var server: HttpServer
  /**
   * Request URIs with their queries, in arrival order. Writes are synchronized because the handler
   * runs on the server's thread, not the test's.
   */
  private val asked = mutableListOf<String>()

  @BeforeEach
  fun start() {
    // Port 0 lets the system pick a free port, which is read back from server.address. A backlog
    // of 0 takes the system default.
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.rawPath
      // toString keeps the query, so the search test can compare whole URIs.
      synchronized(asked) { asked.add(exchange.requestURI.toString()) }
      // Splits the raw query on '&' and each pair at its first '=', decoding only the value. For
      // example, "text=left&from=0&size=5" gives text→left, from→0, size→5.
      val query = exchange.requestURI.rawQuery.orEmpty().split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
      val body = when {
        path == "/-/v1/search" -> {
          // three matches in all, served a page at a time
          val all = listOf("left-pad", "leftist", "left-right")
          // Pages by the client's from and size. With from=0 and size=5, all three names come
          // back, since take stops at the end of the list.
          val page = all.drop(query["from"]!!.toInt()).take(query["size"]!!.toInt())
          """{"objects": [${page.joinToString { """{"package": {"name": "$it", "description": "about $it", "version": "1.0.0"}, "score": {}}""" }}], "total": 3}"""
        }
        // rawPath keeps the scoped name's slash encoded as %2F. Both names get the same version
        // document, whose "name" field is not checked.
        path == "/@acme%2Fwidgets" || path == "/left-pad" ->
          """{"name": "x", "dist-tags": {"latest": "1.3.0", "next": "2.0.0-beta.1"},
              "versions": {"1.0.0": {}, "1.3.0": {}, "1.10.1": {}, "2.0.0-beta.1": {}, "not-a-version": {}}}"""
        // The single-version document that fetchPackageJson reads; only "main" is asserted.
        path == "/left-pad/1.3.0" -> """{"name": "left-pad", "version": "1.3.0", "main": "index.js"}"""
        else -> null
      }
      // Any other path, "/no-such-package" among them, gets a 404 with a JSON error body.
      val bytes = (body ?: """{"error": "Not found"}""").toByteArray()
      // The exact byte length goes out as the content length before the body is written.
      exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    // Set after start, so the bound port is known. stop leaves the key set.
    Registry.get("npm.registry.url").setValue("http://localhost:${server.address.port}")
  }

  @AfterEach
  fun stop() {
    // Delay 0 closes the server at once, without waiting for open exchanges.
    server.stop(0)
  }

  @Test
  fun `a package's versions come newest first with its dist-tags, and are kept`(@TempDir dir: Path) {
    Launcher.run(arrayOf(dir.toString())) {}
    val service = NpmRegistryService.getInstance()
    assertTrue(service is NpmRegistryServiceImpl)
    // Nothing is cached before the first fetch.
    assertNull(service.getCachedPackageVersions("@acme/widgets"))

    val versions = service.getCachedOrFetchPackageVersionsFuture("@acme/widgets").get(10, TimeUnit.SECONDS)

    // Sorted newest first by semantic version: the prerelease 2.0.0-beta.1 leads, 1.10.1 comes
    // before 1.3.0 though it sorts lower as text, and "not-a-version" is dropped.
    assertEquals(listOf("2.0.0-beta.1", "1.10.1", "1.3.0", "1.0.0"), versions.versions.map { it.rawVersion })
    // Dist-tags are looked up by name, and "latest" is 1.3.0, not the highest version.
    assertEquals("1.3.0", versions.findVersionByLatestDistTag()!!.rawVersion)
    assertEquals("2.0.0-beta.1", versions.findVersionByDistTag("next")!!.rawVersion)
    // The very same object, not an equal copy, comes back from the cache.
    assertSame(versions, service.getCachedPackageVersions("@acme/widgets"))
    assertSame(versions, service.getCachedOrFetchPackageVersions(null, "@acme/widgets"))
    // One request reached the server, so both later lookups were served from the cache.
    assertEquals(1, asked.count { it.startsWith("/@acme") })
    assertEquals("index.js", service.fetchPackageJson("left-pad", "1.3.0", null)!!.get("main").asString)
  }

  @Test
  fun `a package the registry does not have gives no versions and no package json`(@TempDir dir: Path) {
    Launcher.run(arrayOf(dir.toString())) {}
    val service = NpmRegistryService.getInstance()
    // A 404 yields an empty list, not null or an exception.
    val versions = service.getCachedOrFetchPackageVersions(null, "no-such-package")
    assertTrue(versions.versions.isEmpty())
    assertNull(versions.findVersionByLatestDistTag())
    // The failed lookup is not cached.
    assertNull(service.getCachedPackageVersions("no-such-package"))
    assertNull(service.fetchPackageJson("no-such-package", "1.0.0", null))
  }

  @Test
  fun `a full-text search is asked a batch at a time up to the limit, and only accepted packages are passed on`(@TempDir dir: Path) {
    Launcher.run(arrayOf(dir.toString())) {}
    val found = mutableListOf<NodePackageBasicInfo>()

    // The limit 5 is sent as the page size. The filter rejects "leftist", and the consumer
    // collects the rest in server order.
    NpmRegistryService.getInstance().findPackages(null, NpmRegistryService.fullTextSearch("left"), 5, { it.name != "leftist" }, { found.add(it) })

    assertEquals(listOf("left-pad", "left-right"), found.map { it.name })
    assertEquals("about left-pad", found[0].description)
    // A single request: from=0 and size=5 returned all 3 of the total, so no second page was asked
    // for.
    assertEquals(listOf("/-/v1/search?text=left&from=0&size=5"), asked)
  }
}
