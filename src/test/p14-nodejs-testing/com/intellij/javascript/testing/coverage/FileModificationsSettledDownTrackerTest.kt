/*
 * Drives FileModificationsSettledDownTracker on a report path in a temp directory. Each tracker's
 * callback counts down a latch, so a test learns whether the file was reported by waiting on that
 * latch. The cases are a file written after the tracker starts, a file whose modification time
 * equals the given outdated value, and a tracker that is stopped or whose validity check returns
 * false.
 */
package com.intellij.javascript.testing.coverage

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class FileModificationsSettledDownTrackerTest {
  private fun track(file: Path, outdated: Long, valid: () -> Boolean = { true }): Pair<FileModificationsSettledDownTracker, CountDownLatch> {
    val done = CountDownLatch(1)
    // The four numbers are passed through unchanged for every case; only the file, outdated and
    // valid differ between tests.
    val tracker = FileModificationsSettledDownTracker(file.toString(), 20, 50, 5, 100, outdated, valid) { done.countDown() }
    return tracker to done
  }

  @Test
  fun `a coverage report written after the run starts is picked up once it stops changing`(@TempDir dir: Path) {
    val lcov = dir.resolve("lcov.info")
    val (_, done) = track(lcov, 0)
    // The report is written only after the tracker has been running for a while, not before it
    // starts.
    Thread.sleep(120)
    Files.writeString(lcov, "SF:a.js\nend_of_record\n")
    assertTrue(done.await(5, TimeUnit.SECONDS))
  }

  @Test
  fun `a report left from an earlier run is never taken`(@TempDir dir: Path) {
    val lcov = Files.writeString(dir.resolve("lcov.info"), "old")
    // The file's own modification time is passed as outdated, and no callback is expected within
    // 1.5 seconds.
    val (_, done) = track(lcov, Files.getLastModifiedTime(lcov).toMillis())
    assertFalse(done.await(1500, TimeUnit.MILLISECONDS))
  }

  @Test
  fun `stopping or an invalid condition aborts the wait`(@TempDir dir: Path) {
    val lcov = dir.resolve("lcov.info")
    val (tracker, stopped) = track(lcov, 0)
    // stop() is called right after creation, before the file exists.
    tracker.stop()
    val (_, invalid) = track(dir.resolve("other.info"), 0) { false }
    Files.writeString(lcov, "x")
    Files.writeString(dir.resolve("other.info"), "x")
    assertFalse(stopped.await(800, TimeUnit.MILLISECONDS))
    // A short wait is enough here because the previous await already spent 800 ms after both files
    // were written.
    assertFalse(invalid.await(10, TimeUnit.MILLISECONDS))
  }
}
