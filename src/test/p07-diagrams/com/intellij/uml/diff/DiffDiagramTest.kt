package com.intellij.uml.diff

import com.intellij.diagram.ChangeTracker
import com.intellij.diagram.DiagramChangesProvider
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.graph.GraphManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeList
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.changes.LocalChangeList
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.uml.UmlVirtualFileSystem
import com.intellij.uml.presentation.DiagramPresentationModelImpl
import host.HostProject
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DiffDiagramTest {
  @TempDir
  lateinit var dir: Path

  /**
   * getPath uses forward slashes whatever the OS path separator. getVirtualFile looks the file up
   * on each call and gets null for a file never written.
   */
  private fun path(name: String) = object : FilePath {
    override fun getPath(): String = dir.resolve(name).toString().replace('\\', '/')
    override fun getVirtualFile(): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)
  }

  private fun revision(name: String, text: String) = object : ContentRevision {
    override fun getContent(): String = text
    override fun getFile(): FilePath = path(name)
  }

  /**
   * Unlike revision, this writes the text to disk, so the path resolves to a real local file.
   */
  private fun onDisk(name: String, text: String) = revision(name, text).also { Files.writeString(dir.resolve(name), text) }

  private fun modelFor(project: Project, list: LocalChangeList): DiffUmlDataModel {
    val file = VirtualFileManager.getInstance().findFileByUrl("uml://DIFF/" + list.id) as UmlVirtualFileSystem.UmlVirtualFile
    // The change list travels to the provider as user data on the virtual file passed to
    // createDataModel.
    file.putUserData(DiffUmlProvider.CHANGE_LIST, list)
    val graph = GraphManager.getGraphManager().createGraph2D()
    return DiffUmlProvider.INSTANCE.createDataModel(project, null, file, DiagramPresentationModelImpl(graph, project, DiffUmlProvider.INSTANCE))
  }

  @Test
  fun `a local change list becomes a diagram of the changed files, each with its change type`() {
    val project = HostProject(dir)
    val list = LocalChangeList("plain", "Default")
    // A change with no before revision is expected as ADDED; one with both revisions as MODIFIED.
    list.changes += Change(null, onDisk("Added.txt", "new"))
    list.changes += Change(revision("Changed.txt", "old"), onDisk("Changed.txt", "new"))
    val model = modelFor(project, list)
    val statuses = model.nodes.associate { it.identifyingElement.nodeName to it.identifyingElement.nodeStatus }
    assertEquals(mapOf("Added.txt" to FileStatus.ADDED, "Changed.txt" to FileStatus.MODIFIED), statuses)
    // No changes provider is registered in this test, and the model has no edges.
    assertTrue(model.edges.isEmpty())
  }

  @Test
  fun `a changes provider's tracker gives the nodes and the relationships the change added`() {
    val project = HostProject(dir)
    // Accepts only names ending in .txt. Each tracker reports its file as a node, ADDED when there
    // is no before file and MODIFIED otherwise. Only for Sub.txt does it add an extends-added
    // relationship to Base.txt.
    val provider = object : DiagramChangesProvider() {
      override fun accept(type: FileType, filename: String) = filename.endsWith(".txt")
      override fun createTracker(project: Project, before: PsiFile?, after: PsiFile?) = object : ChangeTracker(project, before, after) {
        override fun getNodeElements(): Map<PsiNamedElement, FileStatus> = mapOf(notNullFile to if (before == null) FileStatus.ADDED else FileStatus.MODIFIED)
        override fun getQualifiedName(element: PsiNamedElement, file: VirtualFile?) = element.name!!
        override fun getRelationships() =
          if (notNullFile.name == "Sub.txt") listOf(RelationshipInfo("Sub.txt", "Base.txt", EXTENDS_ADDED)) else emptyList()
      }
    }
    Registry.registerExtension(DiagramChangesProvider.EP.name, provider)
    try {
      val list = LocalChangeList("tracked", "Default")
      list.changes += Change(null, onDisk("Sub.txt", "class Sub : Base"))
      list.changes += Change(revision("Base.txt", "class Base"), onDisk("Base.txt", "open class Base"))
      val model = modelFor(project, list)
      assertEquals(setOf("Sub.txt", "Base.txt"), model.nodes.map { it.identifyingElement.nodeName }.toSet())
      val edge = model.edges.single()
      assertEquals("Sub.txt" to "Base.txt", edge.source.identifyingElement.nodeName to edge.target.identifyingElement.nodeName)
      // The edge carries the relationship the tracker reported, not a generic link.
      assertEquals(ChangeTracker.EXTENDS_ADDED, edge.relationship)
      // The model records which changes providers contributed to it.
      assertTrue(model.containsChangeProvider(provider))
    }
    finally {
      Registry.unregisterExtension(DiagramChangesProvider.EP.name, provider)
    }
  }

  @Test
  fun `a change list of more than 50 changes is refused with a notification`() {
    val project = HostProject(dir)
    val list = LocalChangeList("big", "Big")
    // 51 changes is one more than the 50 named in the expected message.
    repeat(51) { list.changes += Change(null, revision("F$it.txt", "")) }
    val action = ActionManager.getInstance().getAction("ShowChangesInUml")!!
    // Notifications already shown are counted first, so only the one raised by this action is
    // examined.
    val before = Notifications.Bus.getShown().size
    action.actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        VcsDataKeys.CHANGE_LISTS.name -> arrayOf<ChangeList>(list)
        else -> null
      }
    }))
    // The message uses "Big", the second constructor argument, not "big".
    assertEquals("Change list 'Big' contains more than 50 files", Notifications.Bus.getShown().drop(before).single().content)
  }
}
