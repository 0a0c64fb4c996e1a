/*
 * Tests the SFTP-backed remote browser against the class-wide LocalSshd from SshdTestBase, using
 * local temp directories that the server lists at the same paths. RemoteBrowserTreeModel is walked
 * from its root by the name segments of a path, with children loaded as each node is asked for
 * them. The tests check the folder listing, building a path back from nodes, creating a directory
 * followed by a reload, row rendering in RemoteBrowser, and which exceptions the provider treats
 * as expected. Each test disposes its Disposable and deletes its temp directory in a finally
 * block.
 */
package com.intellij.ssh.ui.sftpBrowser

import com.intellij.openapi.util.Disposer
import com.intellij.ssh.SshdTestBase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.tree.TreePath

class SftpRemoteBrowserTest : SshdTestBase() {
  @Test
  fun `the tree lists remote folders lazily, builds paths from nodes and shows a new directory after a reload`() {
    val dir = Files.createTempDirectory("browse").toFile()
    File(dir, "b-folder").mkdirs()
    File(dir, "a-folder").mkdirs()
    File(dir, "file.txt").writeText("x")
    val provider = SftpRemoteBrowserProvider(sshd.connectionBuilder().openSftpChannel())
    val disposable = Disposer.newDisposable()
    try {
      val model = RemoteBrowserTreeModel(provider, disposable, true)
      // Splits the path into its names. Per the last test, empty segments from doubled or trailing
      // slashes are dropped.
      val names = provider.pathStringToNames(dir.path + "/")
      var node = model.root
      for (name in names) {
        // Each step loads the current node's children and picks the one with the next name.
        // first() throws if a name is missing.
        node = (0 until model.getChildCount(node)).map { model.getChild(node, it) as RemoteBrowserTreeModel.Companion.Node }
          .first { it.state.name == name }
      }
      val children = (0 until model.getChildCount(node)).map { (model.getChild(node, it) as RemoteBrowserTreeModel.Companion.Node).state.name }
      // The folders come in name order, and file.txt is not listed by this model.
      assertEquals(listOf("a-folder", "b-folder"), children)
      assertFalse(model.isLeaf(node))

      // Climbs the parents up to the root and reverses, giving the root-first order that
      // pathToString and TreePath take.
      val path = generateSequence(node) { it.parent as RemoteBrowserTreeModel.Companion.Node? }.toList().reversed().toMutableList()
      assertEquals("/" + dir.path, provider.pathToString(path))

      // newDirectory is a suspend function, hence runBlocking. The nested name creates both
      // levels.
      runBlocking { provider.newDirectory(path, "c-folder/inner") }
      assertTrue(File(dir, "c-folder/inner").isDirectory)
      // The node caches its children. Without clearing that cache, the reload would still report
      // two folders.
      node.clearCachedData()
      model.reload(TreePath(path.toTypedArray()))
      assertEquals(3, model.getChildCount(node))
    }
    finally {
      Disposer.dispose(disposable)
      dir.deleteRecursively()
    }
  }

  @Test
  fun `each row of the browser shows its file's name`() {
    val dir = Files.createTempDirectory("rows").toFile()
    File(dir, "cranes").mkdirs()
    File(dir, "manifest.txt").writeText("x")
    val disposable = Disposer.newDisposable()
    try {
      // Opens the browser at dir/cranes, which brings dir's entries into the rows. The file
      // manifest.txt appears here as well.
      val tree = RemoteBrowser(SftpRemoteBrowserProvider(sshd.connectionBuilder().openSftpChannel()), false, disposable, dir.path + "/cranes").tree
      val rows = (0 until tree.rowCount).map { row ->
        val node = tree.getPathForRow(row).lastPathComponent
        (tree.cellRenderer.getTreeCellRendererComponent(tree, node, false, false, tree.model.isLeaf(node), row, false) as JLabel).text
      }
      // The root row renders as "/".
      assertEquals("/", rows.first())
      // Rows above dir are skipped. Its entries then follow in name order.
      assertEquals(listOf(dir.name, "cranes", "manifest.txt"), rows.dropWhile { it != dir.name }.take(3))
    }
    finally {
      Disposer.dispose(disposable)
      dir.deleteRecursively()
    }
  }

  @Test
  fun `only SSH failures count as expected errors`() {
    val provider = SftpRemoteBrowserProvider(sshd.connectionBuilder().openSftpChannel())
    // An SftpChannelException wrapped inside a RuntimeException still counts as expected, so the
    // cause is looked through.
    assertFalse(provider.isUnexpectedException(RuntimeException(com.intellij.ssh.SftpChannelException.create(2, "missing", null))))
    assertTrue(provider.isUnexpectedException(IllegalStateException("bug")))
    // Doubled and trailing slashes produce no empty names.
    assertEquals(listOf("home", "me"), provider.pathStringToNames("/home//me/"))
  }
}
