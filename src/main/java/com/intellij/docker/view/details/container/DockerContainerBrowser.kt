package com.intellij.docker.view.details.container

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.treeStructure.Tree
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import java.awt.BorderLayout
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import javax.swing.JPanel
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeWillExpandListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/**
 * The file tree of a container: each folder's entries are read from the container's archive of that folder when the
 * folder is first expanded; the root is read at once.
 */
class DockerContainerBrowser(val project: Project, val container: DockerApplicationRuntime) : JPanel(BorderLayout()), Disposable {

  class Entry(val path: String, val name: String, val isDirectory: Boolean) {
    override fun toString(): String = name
  }

  private val myRoot = DefaultMutableTreeNode(Entry("/", "/", true))

  val model: DefaultTreeModel = DefaultTreeModel(myRoot, true)

  val tree: Tree = Tree(model)

  @Volatile
  private var myDisposed = false

  init {
    tree.addTreeWillExpandListener(object : TreeWillExpandListener {
      override fun treeWillExpand(event: TreeExpansionEvent) {
        val node = event.path.lastPathComponent as DefaultMutableTreeNode
        if (node.childCount == 0) load(node)
      }

      override fun treeWillCollapse(event: TreeExpansionEvent) {}
    })
    add(JBScrollPane(tree), BorderLayout.CENTER)
    load(myRoot)
  }

  private fun load(node: DefaultMutableTreeNode): CompletableFuture<List<Entry>> {
    val folder = node.userObject as Entry
    return listFolder(folder.path).whenComplete { entries, error ->
      if (entries == null) {
        val cause = (error as? CompletionException)?.cause ?: error
        ApplicationManager.getApplication().invokeLater {
          if (!myDisposed) Messages.showErrorDialog(project, cause?.message ?: cause.toString(), "Cannot Read ${folder.path}")
        }
        return@whenComplete
      }
      ApplicationManager.getApplication().invokeLater {
        if (myDisposed || node.childCount > 0) return@invokeLater
        for (entry in entries) {
          node.add(DefaultMutableTreeNode(entry, entry.isDirectory))
        }
        model.nodeStructureChanged(node)
      }
    }
  }

  /** The folder's own entries (files and folders directly in it), folders first, each group by name. */
  fun listFolder(path: String): CompletableFuture<List<Entry>> {
    return container.agentContainer.copyArchiveFromContainer(path).thenApply { readEntries(path, it) }
  }

  override fun dispose() {
    myDisposed = true
  }

  companion object {
    /**
     * The archive of a folder names its entries after the folder's own name ("etc/hosts" for "/etc"); the root's
     * entries come without it. Folders deeper down count as the folder they are in.
     */
    internal fun readEntries(path: String, archive: InputStream): List<Entry> {
      val folder = path.trimEnd('/')
      val prefix = if (folder.isEmpty()) "" else folder.substringAfterLast('/') + "/"
      val entries = LinkedHashMap<String, Entry>()
      TarArchiveInputStream(archive).use { tar ->
        generateSequence { tar.nextEntry }.forEach { tarEntry ->
          val name = tarEntry.name.removePrefix("./").removePrefix("/").trimEnd('/')
          if (!name.startsWith(prefix)) return@forEach
          val rest = name.removePrefix(prefix)
          if (rest.isEmpty()) return@forEach
          val child = rest.substringBefore('/')
          val isDirectory = tarEntry.isDirectory || rest.contains('/')
          if (entries[child]?.isDirectory != true) entries[child] = Entry("$folder/$child", child, isDirectory)
        }
      }
      return entries.values.sortedWith(compareBy<Entry>({ !it.isDirectory }, { it.name }))
    }
  }
}
