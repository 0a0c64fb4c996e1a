/*
 * Builds two gulpfile structures by hand, one with three tasks and one empty, and gives them to
 * the task tree view of the project's Gulp service. The tree root's children are the gulpfiles and
 * their children are the tasks, so the helpers read and select nodes by index under the root. The
 * steps run in order on one view: sorting by name, rebuilding in definition order, turning
 * selections into task sets, mapping a task node to its offset in the gulpfile, and reading slow
 * data.
 */
package com.intellij.lang.javascript.buildTools.gulp

import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/** The registered Gulp service's task tree: tasks under their gulpfile, sorted, run from the selection, and found in the gulpfile. */
class GulpTaskTreeViewTest {
  @Test
  fun `tasks are listed under their gulpfile, run from the selection and found where they are defined`(@TempDir folder: Path) {
    // The text defines the tasks in the order lint, build, default, and the offset expected for
    // build below is looked up in this same string.
    val text = "const gulp = require('gulp');\ngulp.task('lint', function () {});\ngulp.task('build', gulp.series('lint'));\n" +
               "gulp.task('default', gulp.series('build'));\n"
    Files.writeString(folder.resolve("gulpfile.js"), text)
    Files.createDirectories(folder.resolve("empty"))
    Files.writeString(folder.resolve("empty/gulpfile.js"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    // The tasks are set directly, so no gulp or node process runs in this test.
    val structure = GulpfileStructure(fs.refreshAndFindFileByNioFile(folder.resolve("gulpfile.js"))!!)
    structure.setTasks(listOf(GulpTask(structure, "lint", listOf()), GulpTask(structure, "build", listOf("lint")),
                              GulpTask(structure, "default", listOf("build"))))
    val empty = GulpfileStructure(fs.refreshAndFindFileByNioFile(folder.resolve("empty/gulpfile.js"))!!)
    // The view is created and changed on the event thread, and invokeAndWait keeps the test
    // waiting until every assertion inside has run.
    SwingUtilities.invokeAndWait {
      val view = GulpService.getInstance(project).createTaskTreeView(null)
      val tree = view.tree
      fun children(index: Int) = (tree.model.getChild(tree.model.root, index) as DefaultMutableTreeNode).children().toList()
        .map { (it as DefaultMutableTreeNode).userObject.toString() }
      fun select(vararg nodes: DefaultMutableTreeNode) = tree.setSelectionPaths(nodes.map { TreePath(it.path) }.toTypedArray())
      view.setStructures(listOf(structure, empty), JsbtSortingMode.NAME)
      // NAME sorting orders the tasks alphabetically: build, default, lint.
      assertEquals(listOf("build", "default", "lint"), children(0))
      // A gulpfile with no tasks still gets a node, holding one placeholder child.
      assertEquals(listOf("No tasks found"), children(1))
      val fileNode = tree.model.getChild(tree.model.root, 0) as DefaultMutableTreeNode
      // Destructured in the NAME order just asserted, so build, default and lint are children 0, 1
      // and 2.
      val (build, default, lint) = fileNode.children().toList().map { it as DefaultMutableTreeNode }
      // the selection is kept over a rebuild in definition order
      select(lint, build)
      view.setStructures(listOf(structure, empty), JsbtSortingMode.DEFINITION_ORDER)
      assertEquals(listOf("lint", "build", "default"), children(0))
      assertEquals(listOf("lint", "build"), view.selectedTaskSet!!.taskNames)
      // the gulpfile itself runs its default task, once
      val newFileNode = tree.model.getChild(tree.model.root, 0) as DefaultMutableTreeNode
      // In definition order index 2 is default, and selecting it together with its gulpfile still
      // yields default only once.
      select(newFileNode, newFileNode.getChildAt(2) as DefaultMutableTreeNode)
      assertEquals(listOf("default"), view.selectedTaskSet!!.taskNames)
      // tasks of two gulpfiles make no set
      select(newFileNode, tree.model.getChild(tree.model.root, 1) as DefaultMutableTreeNode)
      assertEquals(null, view.selectedTaskSet)
      // In definition order index 1 is build, so the descriptor must point at where
      // gulp.task('build' begins in the text.
      val descriptor = view.getSourceNavigatable(newFileNode.getChildAt(1) as DefaultMutableTreeNode) as OpenFileDescriptor
      assertEquals(text.indexOf("gulp.task('build'"), descriptor.offset)
      // A task whose name the gulpfile does not define has nowhere to navigate to, so null comes
      // back.
      assertEquals(null, view.getSourceNavigatable(DefaultMutableTreeNode(GulpTask(structure, "gone", listOf()))))
      // slow data is read for the selection made when it was asked for
      select(newFileNode)
      val slow = tree.getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER.name) as DataProvider
      // The selection is cleared after the provider is taken, so the provider must answer from the
      // selection made when it was requested, not from the current one.
      tree.clearSelection()
      val psi = slow.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY.name) as Array<*>
      // A selected gulpfile node yields exactly one element: the PsiFile of that gulpfile.
      assertEquals(listOf(structure.buildfile), psi.map { (it as PsiFile).virtualFile })
    }
  }
}
