/*
 * Runs the @types download end to end against an npm registry served by a loopback HttpServer. The
 * test packs two packages into tarballs with the system tar and serves their metadata and
 * tarballs. An .npmrc in the global types folder points npm at this server. The test then asks
 * TypeScriptDefinitionFilesRootsProvider to download "foo" and checks the library roots the
 * provider reports. It also checks that collecting related packages again yields no model, and
 * that a deleted dependency folder drops out of the roots. The idea.system.path property and the
 * server are restored or stopped in finally.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.download.DownloadableFileDescription
import com.intellij.util.download.DownloadableFileSetDescription
import com.intellij.webcore.libraries.ScriptingLibraryModel
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class TypeScriptDefinitionFilesRootsProviderTest {
  @Test
  fun `an @types package npm downloads, with the @types packages it needs, becomes the library roots of the project`(@TempDir root: Path) {
    // A registry on this machine serves @types/foo (needing @types/bar) and @types/bar
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    // The port can be read here because create already bound the socket to a free port.
    val registry = "http://localhost:${server.address.port}"
    // Writes package.json and index.d.ts under packages/<name>/package, then packs that "package"
    // folder with tar -czf, so the archive's top folder is "package". A nonzero tar exit code
    // fails the test.
    fun tarball(name: String, dependencies: String): ByteArray {
      val dir = Files.createDirectories(root.resolve("packages/$name/package"))
      Files.writeString(dir.resolve("package.json"), """{"name": "@types/$name", "version": "1.0.0", "dependencies": {$dependencies}}""")
      Files.writeString(dir.resolve("index.d.ts"), "export declare const $name: number;")
      val archive = root.resolve("packages/$name.tgz")
      assertEquals(0, ProcessBuilder("tar", "-czf", archive.toString(), "-C", dir.parent.toString(), "package").inheritIO().start().waitFor())
      return Files.readAllBytes(archive)
    }
    // foo's dependencies name @types/bar, so installing foo must also bring in bar, which needs
    // nothing.
    val packages = mapOf("foo" to tarball("foo", """"@types/bar": "1.0.0""""), "bar" to tarball("bar", ""))
    server.createContext("/") { exchange ->
      val path = java.net.URLDecoder.decode(exchange.requestURI.rawPath, Charsets.UTF_8)
      // For example, "/tarballs/foo-1.0.0.tgz" becomes "foo-1.0.0.tgz", then "foo-1.0.0", then
      // "foo". A metadata request for "@types/foo" also becomes "foo".
      val name = path.substringAfterLast("/").removeSuffix(".tgz").removeSuffix("-1.0.0")
      // An unknown name gets null (a 404). A path ending in .tgz gets the tarball bytes. Anything
      // else gets a metadata document whose one version 1.0.0 points its tarball at this server's
      // /tarballs/ path.
      val body = when {
        name !in packages -> null
        path.endsWith(".tgz") -> packages[name]
        else -> """{"name": "@types/$name", "dist-tags": {"latest": "1.0.0"}, "versions": {"1.0.0": {"name": "@types/$name",
          "version": "1.0.0", "dependencies": {${if (name == "foo") """"@types/bar": "1.0.0"""" else ""}},
          "dist": {"tarball": "$registry/tarballs/$name-1.0.0.tgz"}}}}""".toByteArray()
      }
      // Even a 404 carries a JSON error body, so the length sent is never -1 here.
      val bytes = body ?: """{"error": "Not found"}""".toByteArray()
      exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
      // `use` closes the body stream, which also ends the exchange.
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    // setProperty returns the previous value, which is kept so finally can restore it or clear it.
    val systemPath = System.setProperty("idea.system.path", root.resolve("system").toString())
    try {
      // npm reads the registry from the .npmrc of the folder it installs in
      val top = Files.createDirectories(Path.of(TypeScriptDefinitionFilesDirectory.getGlobalTypesTopDirectory()))
      // The npm cache goes into the temp folder, and audit, funding and update-notifier are turned
      // off so npm makes none of those extra requests.
      Files.writeString(top.resolve(".npmrc"), "registry=$registry/\ncache=${root.resolve("npm-cache")}\naudit=false\nfund=false\nupdate-notifier=false\n")
      val project = Launcher.run(arrayOf(Files.createDirectories(root.resolve("project")).toString())) {}.project!!
      // The provider is picked from the additionalLibraryRootsProvider extensions; single() fails
      // unless exactly one is of this type.
      val provider = ExtensionPointName<AdditionalLibraryRootsProvider>("com.intellij.additionalLibraryRootsProvider").extensionList
        .filterIsInstance<TypeScriptDefinitionFilesRootsProvider>().single()
      // Reduces each library to the set of its source-root folder names, for example [{foo, bar}],
      // read inside a ReadAction.
      fun libraryRoots() = ReadAction.compute<_, Throwable> { provider.getAdditionalProjectLibraries(project) }
        .map { library -> library.sourceRoots.map { it.name }.toSet() }
      assertEquals(emptyList<Set<String>>(), libraryRoots())

      // Only the name and version string carry data: asking for "foo" with version string "@types"
      // is what leads to the roots foo and bar below. The file list is empty.
      val description = object : DownloadableFileSetDescription {
        override fun getName() = "foo"
        override fun getVersionString() = "@types"
        override fun getFiles(): List<DownloadableFileDescription> = emptyList()
      }
      val created = CountDownLatch(1)
      // The download is started on the Swing event thread. Its callback counts the latch down, and
      // the test waits up to 120 seconds for that.
      SwingUtilities.invokeAndWait {
        TypeScriptDefinitionFilesRootsProvider.downloadTypesLibrary(project, description, null) { created.countDown() }
      }
      assertTrue(created.await(120, TimeUnit.SECONDS))
      // The result is one library whose roots are foo and the bar it depends on.
      assertEquals(listOf(setOf("foo", "bar")), libraryRoots())

      // A library of that name is there already: none is made again
      val done = CountDownLatch(1)
      var model: ScriptingLibraryModel? = null
      // Looks up the downloaded types folder through the VFS, because the method takes a
      // VirtualFile; `!!` fails if the download never created it.
      val typesDir = LocalFileSystem.getInstance().findFileByPath(TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectoryPath())!!
      SwingUtilities.invokeAndWait {
        TypeScriptDefinitionFilesRootsProvider.collectRelatedPackagesAndCreateLibrary(project, description, typesDir, null) { model = it; done.countDown() }
      }
      assertTrue(done.await(20, TimeUnit.SECONDS))
      // The callback ran, but with null.
      assertEquals(null, model)

      // A related package whose folder has gone is left out of the roots
      Files.walk(typesDir.toNioPath().resolve("bar")).sorted(Comparator.reverseOrder()).forEach(Files::delete)
      assertEquals(listOf(setOf("foo")), libraryRoots())
    }
    finally {
      server.stop(0)
      // Puts back the value the property had before the test, or removes it if there was none.
      if (systemPath == null) System.clearProperty("idea.system.path") else System.setProperty("idea.system.path", systemPath)
    }
  }
}
