/*
 * Exercises one SftpChannel on the test sshd, which serves the same filesystem the test runs on.
 * Every remote path is therefore a local temp directory the test can also inspect with
 * java.io.File. openChannel() creates the channel and the remote directory before the tests and
 * closeChannel() releases both afterwards. The tests cover uploads with a filter and progress,
 * streams and file objects, error status codes, and createDirectories.
 */
package com.intellij.ssh

import com.intellij.ssh.channels.SftpChannel
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.function.Predicate

class SftpChannelTest : SshdTestBase() {
  private lateinit var sftp: SftpChannel
  private lateinit var remote: File

  @BeforeAll
  fun openChannel() {
    sftp = sshd.connectionBuilder().openSftpChannel()
    remote = Files.createTempDirectory("sftp-remote").toFile()
  }

  @AfterAll
  fun closeChannel() {
    // The isInitialized checks keep cleanup from throwing when openChannel failed partway through.
    if (::sftp.isInitialized) sftp.close()
    if (::remote.isInitialized) remote.deleteRecursively()
  }

  @Test
  fun `a tree is uploaded with the filter and the exec bit, listed, renamed, read back and removed`() {
    val local = Files.createTempDirectory("sftp-local").toFile()
    val tree = File(local, "tree").apply { mkdirs() }
    File(tree, "run.sh").apply { writeText("#!/bin/sh\n"); setExecutable(true) }
    File(tree, "sub").mkdirs()
    File(tree, "sub/data.txt").writeText("data")
    File(tree, "skip.log").writeText("skipped")
    val ignored = ArrayList<File>()
    val progress = ArrayList<String>()
    val tracker = object : SftpProgressTracker {
      override fun onFileProgress(relativePath: String, transferred: Long, size: Long) {
        progress.add(relativePath)
      }

      override fun onFileIgnored(file: File) {
        ignored.add(file)
      }
    }

    // Uploads tree to remote.path + "/" under the relative path "deep/tree", creating the missing
    // levels. Files the predicate rejects (names ending in .log) are reported through
    // onFileIgnored instead of being sent.
    sftp.uploadFileOrDir(tree, remote.path + "/", "deep/tree", tracker, Predicate { !it.name.endsWith(".log") }, true)

    val uploaded = File(remote, "deep/tree")
    // ls also returns "." and "..", which are filtered out; skip.log must be absent.
    assertEquals(listOf("run.sh", "sub"), sftp.ls(uploaded.path).map { it.name }.filter { it != "." && it != ".." }.sorted())
    assertEquals(listOf("skip.log"), ignored.map { it.name })
    // Progress paths are relative, so only the suffix is checked.
    assertTrue(progress.any { it.endsWith("data.txt") }, progress.toString())
    // sshj uploads files as 0644; the exec bit is carried over for a single uploaded file
    sftp.uploadFileOrDir(File(tree, "run.sh"), remote.path, "single/run.sh", null, null, true)
    assertTrue(File(remote, "single/run.sh").canExecute())
    assertTrue(sftp.stat(File(uploaded, "sub").path).isDir)

    // Moving data.txt out of sub leaves sub empty, which the rmdir below relies on.
    sftp.rename(File(uploaded, "sub/data.txt").path, File(uploaded, "moved.txt").path)
    assertEquals("data", sftp.inputStream(File(uploaded, "moved.txt").path).use { it.readAllBytes().decodeToString() })

    val download = File(local, "download.txt")
    sftp.downloadFileOrDir(File(uploaded, "moved.txt").path, download.path)
    assertEquals("data", download.readText())

    sftp.rm(File(uploaded, "moved.txt").path)
    sftp.rmdir(File(uploaded, "sub").path)
    assertFalse(File(uploaded, "sub").exists())
    local.deleteRecursively()
  }

  @Test
  fun `streams write and append, and file objects see the changes`() {
    val path = File(remote, "stream.txt").path
    // append false creates or truncates the file, and true adds to its end.
    sftp.outputStream(path, false).use { it.write("one ".toByteArray()) }
    sftp.outputStream(path, true).use { it.write("two".toByteArray()) }
    assertEquals("one two", File(path).readText())

    val file = sftp.file(path)
    assertTrue(file.exists())
    assertEquals(7L, file.size())
    // Writing through the file object without append replaces the content, so the size drops from
    // 7 to 5.
    file.outputStream(false).use { it.write("three".toByteArray()) }
    assertEquals(5L, file.size())
    assertEquals("three", file.inputStream().use { it.readAllBytes().decodeToString() })
    assertEquals("stream.txt", file.name())
    assertTrue(file.rm())
    assertFalse(file.exists())

    // nonExistentFile gives a handle for a path that does not have to exist yet.
    assertFalse(sftp.nonExistentFile(File(remote, "later").path).exists())
  }

  @Test
  fun `errors carry the SFTP status code`() {
    val missing = File(remote, "missing/file").path
    val error = assertThrows(SftpChannelException::class.java) { sftp.stat(missing) }
    assertEquals(2, error.statusCode) // SSH_FX_NO_SUCH_FILE
    // list on a missing path throws, while rm on it returns false instead of throwing.
    assertThrows(SftpChannelException::class.java) { sftp.file(missing).list() }
    assertFalse(sftp.file(missing).rm())

    // a failed upload leaves no filter behind for the next one
    assertThrows(Exception::class.java) { sftp.uploadFileOrDir(File(remote, "none"), remote.path, "none", null, Predicate { false }, false) }
    val local = Files.createTempDirectory("sftp-local").toFile().apply { File(this, "kept.txt").writeText("kept") }
    sftp.uploadFileOrDir(local, remote.path, "after", null, null, false)
    assertTrue(File(remote, "after/kept.txt").exists())
    local.deleteRecursively()
  }

  @Test
  fun `createDirectories makes every missing level and refuses a file on the way`() {
    // Creates a, then b, then c, each level only if it is missing.
    com.intellij.ssh.impl.sshj.createDirectories(sftp, File(remote, "a/b/c").path)
    assertTrue(File(remote, "a/b/c").isDirectory)
    File(remote, "a/file").writeText("x")
    // A regular file in the middle of the path stops creation with an SFTP error.
    assertThrows(SftpChannelException::class.java) { com.intellij.ssh.impl.sshj.createDirectories(sftp, File(remote, "a/file/d").path) }
  }
}
