/*
 * Tests the shared-index dump command line: help and error output, the version, project and jars
 * commands, and how MainGenerateArgs turns options into a compression and an export request. The
 * run helper captures System.out, calls premain before start as the command line does, and
 * restores the output stream and the system properties afterwards. In unit-test mode a failing
 * exit shows up as an AssertionError, so tests that expect usage output pass expectFailure.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.download.SharedIndexCompression
import com.intellij.platform.util.ArgsParser
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class DumpSharedIndexStarterTest {
  @TempDir
  lateinit var temp: Path

  /** Runs the starter as the command line does (in unit-test mode, where exit statuses other than 0 throw); returns what it printed. */
  private fun run(vararg args: String, expectFailure: Boolean = false): String {
    // Printed text collects here; the PrintStream flushes automatically, so the buffer is complete
    // when it is read.
    val output = ByteArrayOutputStream()
    val out = System.out
    // The properties are cloned now and put back in finally, so anything the starter sets does not
    // leak into later tests.
    val properties = System.getProperties().clone() as java.util.Properties
    System.setOut(PrintStream(output, true))
    try {
      val starter = DumpSharedIndexStarter(unitTestMode = true)
      // premain runs before start, in the same order the command line uses.
      starter.premain(args.toList())
      // When failure is expected, start must throw AssertionError; otherwise any exception fails
      // the test.
      if (expectFailure) assertThrows(AssertionError::class.java) { runBlocking { starter.start(args.toList()) } }
      else runBlocking { starter.start(args.toList()) }
    }
    finally {
      // Restored even when start throws, so later output reaches the console again.
      System.setOut(out)
      System.setProperties(properties)
    }
    // Read only after the stream is restored, so it holds everything the starter printed.
    return output.toString()
  }

  @Test
  fun `version command writes the indexer version metadata`() {
    val target = temp.resolve("out/version.json")
    val printed = run("dump-shared-index", "version", "--output=$target")
    val json = Json.parseToJsonElement(Files.readString(target)).jsonObject
    // toString keeps the JSON quotes around the string, so they are trimmed before the hash is
    // looked for in the printed line.
    val weakHash = json.getValue("weakHash").toString().trim('"')
    assertTrue(json.getValue("versions").jsonObject.isNotEmpty())
    assertTrue(printed.contains("Indexes Full Version (weak hash): $weakHash"), printed)
  }

  @Test
  fun `help lists the commands, and one command's options with --show-all`() {
    val general = run("dump-shared-index", "help", expectFailure = true)
    // Each command appears on its own line, indented four spaces and followed by a description
    // that starts with Generates.
    for (command in listOf("jars", "project", "version")) assertTrue(general.contains(Regex("\\n    $command +Generates")), general)

    val project = run("dump-shared-index", "project", "help", expectFailure = true)
    assertTrue(project.contains("The \"project\" command help:"), project)
    assertTrue(project.contains("--project-dir") && project.contains("--compression"), project)
    // --base-shared-index is hidden until --show-all is added.
    assertTrue(!project.contains("--base-shared-index"), "hidden options only with --show-all")
    assertTrue(run("dump-shared-index", "project", "help", "--show-all", expectFailure = true).contains("--base-shared-index"))
  }

  @Test
  fun `unknown commands and bad options fail with the usage`() {
    val unknown = run("dump-shared-index", "nothing", "--x=1", expectFailure = true)
    assertTrue(unknown.contains("Shared Indexes command is not found: dump-shared-index, nothing"), unknown)
    assertTrue(unknown.contains("Where available commands:"), unknown)

    // version without --output fails, because that option is required.
    val missing = run("dump-shared-index", "version", expectFailure = true)
    assertTrue(missing.contains("Failed to parse commandline: Option --output is required"), missing)
    // An unknown option fails the run even when every required option is present.
    val extra = run("dump-shared-index", "version", "--output=${temp.resolve("v.json")}", "--bogus", expectFailure = true)
    assertTrue(extra.contains("Unknown option(s): --bogus"), extra)
  }

  @Test
  fun `compression is chosen by option, then the deprecated xz flag, then the default`() {
    // --output is always appended, because the arguments need it before compression can be
    // resolved.
    fun compressionOf(vararg args: String) = MainGenerateArgs(ArgsParser(args.toList() + "--output=$temp")).resolveCompressionMethod()
    // With no option at all, XZ is the default.
    assertEquals(SharedIndexCompression.XZ, compressionOf())
    assertEquals(SharedIndexCompression.PLAIN, compressionOf("--compression=plain"))
    // The deprecated flag decides only when --compression is absent.
    assertEquals(SharedIndexCompression.PLAIN, compressionOf("--use-xz-compression=false"))
    assertEquals(SharedIndexCompression.XZ, compressionOf("--use-xz-compression"))
    // --compression wins over the deprecated flag, and its value can also be given as a separate
    // argument.
    assertEquals(SharedIndexCompression.PLAIN, compressionOf("--compression", "plain", "--use-xz-compression=true"))
    // An unknown compression name throws, and the message names it.
    val error = assertThrows(IllegalStateException::class.java) { compressionOf("--compression=zip") }
    assertEquals("Compression type zip is not found", error.message)
  }

  @Test
  fun `an export request takes the options of the command line`() {
    // A chunk with no roots is enough, because the request only uses the chunk's name and kind.
    val chunk = object : IndexChunk {
      override val name = "app"
      override val kind = "project"
      override val rootIterators = emptyList<com.intellij.util.indexing.roots.IndexableFilesIterator>()
    }
    val args = MainGenerateArgs(ArgsParser(listOf("--output=${temp.resolve("out")}", "--temp=${temp.resolve("tmp")}", "--additional-indexes", "a",
                                                  "--additional-indexes", "b", "--line-up=main", "--filter-out-collisions")))
    val request = args.createIndexesExporterRequest(chunk, com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo())
    // The name prefix is the kind, a hyphen and the name.
    assertEquals("project-app", request.namePrefix)
    assertEquals(listOf("a", "b"), request.additionalIndexes.toList())
    assertEquals(BaseIndex(null, "main"), request.base)
    assertTrue(request.excludeFilesWithHashCollision)
    // Building the request also creates the output and temp folders.
    assertTrue(Files.isDirectory(temp.resolve("out")) && Files.isDirectory(temp.resolve("tmp")))
    // The default content hash provider is among the included providers.
    assertTrue(request.isIncludedHashProvider(com.intellij.indexing.shared.platform.hash.DefaultSharedIndexContentHash))
  }

  @Test
  fun `project command opens the project and exports its chunk`() {
    // The folder name contains a space, which appears as an underscore in the chunk name in the
    // message and in the metadata file name.
    val projectDir = Files.createDirectories(temp.resolve("My App"))
    val output = temp.resolve("indexes")
    val printed = run("dump-shared-index", "project", "--project-dir=$projectDir", "--output=$output", "--temp=${temp.resolve("tmp")}")
    assertTrue(printed.contains("Indexing Project Index Chunk for 'My_App'..."), printed)
    assertTrue(Files.exists(output.resolve("project-My_App.metadata.json")))
  }

  @Test
  fun `jars command adds the jars to a dummy project and exports them as one chunk`() {
    // An empty jar file is enough for the chunk to be built and exported.
    val jar = Files.write(temp.resolve("lib.jar"), ByteArray(0))
    val output = temp.resolve("indexes")
    val printed = run("dump-shared-index", "jars", "--jar=$jar", "--kind=maven", "--chunk-name=lib", "--output=$output", "--temp=${temp.resolve("tmp")}")
    assertTrue(printed.contains("Indexing Jar Library Index Chunk for lib roots..."), printed)
    // The metadata file is named after the kind, a hyphen and the chunk name.
    assertTrue(Files.exists(output.resolve("maven-lib.metadata.json")))
    // The jars are added to a dummy project made under the temp folder.
    assertTrue(Files.isDirectory(temp.resolve("tmp/dummy-project-dir")))
  }
}
