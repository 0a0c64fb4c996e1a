/*
 * Serves a package document from a loopback HttpServer and points the npm.registry.url registry
 * key at it. It then launches the project, fetches the versions with PackageVersionsFetcher and
 * keeps those AvailableVersionFilter accepts.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.util.registry.Registry
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path

class AvailableVersionFilterTest {
  @Test
  fun `of a package's versions in the registry only those neither deprecated nor without an archive are available`(@TempDir dir: Path) {
    // Port 0 lets the system pick a free port, so every URL is built from server.address.port.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/web-types-lib") { exchange ->
      val url = "http://localhost:${server.address.port}/web-types-lib/-/web-types-lib"
      // One version per case: 1.0.0 is plain, 1.1.0 has a deprecation message, 1.2.0 has an empty
      // one, which the filter treats as not deprecated, and 2.0.0 has no dist and so no archive.
      val bytes = """{"name": "web-types-lib", "dist-tags": {"latest": "1.2.0"}, "versions": {
        "1.0.0": {"dist": {"tarball": "$url-1.0.0.tgz"}},
        "1.1.0": {"deprecated": "use 1.2.0", "dist": {"tarball": "$url-1.1.0.tgz"}},
        "1.2.0": {"deprecated": "", "dist": {"tarball": "$url-1.2.0.tgz"}},
        "2.0.0": {}}}""".toByteArray()
      exchange.sendResponseHeaders(200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    try {
      Registry.get("npm.registry.url").setValue("http://localhost:${server.address.port}")
      Launcher.run(arrayOf(dir.toString())) {}
      val available = PackageVersionsFetcher("web-types-lib").versionInfos.entries.filter(AvailableVersionFilter)
      // Sorted so the check does not rest on the order of the map's entries.
      assertEquals(listOf("1.0.0", "1.2.0"), available.map { it.key.rawVersion }.sorted())
      assertEquals("http://localhost:${server.address.port}/web-types-lib/-/web-types-lib-1.0.0.tgz",
                   available.single { it.key.rawVersion == "1.0.0" }.value.url)
    }
    finally {
      // In finally so the port is released even when an assertion fails.
      server.stop(0)
    }
  }
}
