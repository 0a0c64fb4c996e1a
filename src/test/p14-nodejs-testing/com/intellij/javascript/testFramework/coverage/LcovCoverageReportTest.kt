/*
 * Exercises LCOV reading, writing and merging through CoverageSerializationUtils and
 * LcovCoverageReport. The first test runs node's built-in test runner to produce lcov.info, then
 * reads it with and without a base folder; it is skipped when node cannot be started. The other
 * two tests build reports in memory or write a hand-made file. They check how hits add up per line
 * and which records are dropped.
 */
package com.intellij.javascript.testFramework.coverage

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class LcovCoverageReportTest {
  /**
   * Turns a file's line list into a map from line number to hits. getValue throws on an absent
   * path, which fails the test.
   */
  private fun hits(report: LcovCoverageReport, path: String) = report.info.getValue(path).associate { it.lineNumber to it.hits }

  private fun node(dir: Path, vararg args: String): Int {
    // A failed start, such as a missing executable, yields null, and the assumption below turns
    // that into a skipped test.
    val process = try {
      ProcessBuilder("node", *args).directory(dir.toFile()).redirectErrorStream(true).start()
    }
    catch (e: Exception) {
      null
    }
    assumeTrue(process != null, "node is not installed")
    // Output, with stderr merged in, is drained before waiting, so a full pipe cannot stall the
    // process.
    process!!.inputStream.readAllBytes()
    process.waitFor(60, TimeUnit.SECONDS)
    // exitValue throws if the process is still running after the 60 second wait.
    return process.exitValue()
  }

  @Test
  fun `coverage written by node's test runner is read per line against the project folder`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("sum.js"), "function sum(a, b) {\n  return a + b;\n}\nfunction unused() {\n  return 0;\n}\nmodule.exports = { sum };\n")
    Files.writeString(dir.resolve("sum.test.js"),
                      "const test = require('node:test');\nconst assert = require('node:assert');\n" +
                      "test('sum', () => assert.strictEqual(require('./sum').sum(1, 2), 3));\n")
    assertEquals(0, node(dir, "--test", "--experimental-test-coverage", "--test-reporter=lcov",
                         "--test-reporter-destination=lcov.info", "sum.test.js"))

    val report = CoverageSerializationUtils.readLCOV(dir.resolve("lcov.info").toFile(), dir.toFile()) { it }
    // Keys use forward slashes, so backslashes in the path are replaced before the lookup.
    val sum = hits(report, dir.resolve("sum.js").toString().replace('\\', '/'))
    assertEquals(1, sum[2])
    assertEquals(0, sum[5])
    // without a base folder the paths stay as written, which is how the base folder is guessed later
    val relative = CoverageSerializationUtils.readLCOV(dir.resolve("lcov.info").toFile(), null) { it }
    assertEquals(setOf("sum.js", "sum.test.js"), relative.info.keys)
  }

  @Test
  fun `merged reports add hits per line and survive a write and read`(@TempDir dir: Path) {
    // Lines are given out of order, 3 then 1; the read-back list shows them sorted.
    val js = LcovCoverageReport().apply { mergeFileReport(null, "/p/a.js", listOf(LcovCoverageReport.LineHits(3, 1), LcovCoverageReport.LineHits(1, 2))) }
    val css = LcovCoverageReport().apply { mergeFileReport(null, "/p/a.js", listOf(LcovCoverageReport.LineHits(3, 4))) }
    js.mergeReport(css)
    val file = dir.resolve("merged.info").toFile()
    CoverageSerializationUtils.writeLCOV(js, file)
    // The null is cast to File? to pick among the readLCOV overloads.
    val read = CoverageSerializationUtils.readLCOV(null as File?, file)
    assertEquals(listOf(1, 3), read.info.getValue("/p/a.js").map { it.lineNumber })
    assertEquals(mapOf(1 to 2, 3 to 5), hits(read, "/p/a.js"))
  }

  @Test
  fun `malformed line records and unfinished files are left out`(@TempDir dir: Path) {
    val lcov = Files.writeString(dir.resolve("bad.info"), "SF:a.js\nDA:x,1\nDA:2,3\nDA:4\nend_of_record\nSF:b.js\nDA:1,1\n").toFile()
    val report = CoverageSerializationUtils.readLCOV(lcov, null) { it }
    assertEquals(setOf("a.js"), report.info.keys)
    assertEquals(mapOf(2 to 3), hits(report, "a.js"))
  }
}
