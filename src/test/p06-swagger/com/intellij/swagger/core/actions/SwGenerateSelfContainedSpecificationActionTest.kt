/*
 * Runs the "self-contained YAML specification" action on a specification in a fresh HostProject.
 * The action gets an event whose data context answers only the project and the PSI file. The tests
 * expect the export in a scratch file named after the source with ".self-contained" before the
 * extension, with references to other files rewritten as local ones. A second export gets a "_1"
 * name, both exports stay open in editors, and nothing is written when a reference points at a
 * file that does not exist. Scratch files live outside the temporary folder, so the tests either
 * delete a stale export first or use names taken from the unique folder.
 */
package com.intellij.swagger.core.actions

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.HostProject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwGenerateSelfContainedSpecificationActionTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  @BeforeEach
  fun open() {
    project = HostProject(dir)
    // The project is announced as opened before any test uses it, and close disposes it after the
    // test.
    ProjectManager.getInstance().projectOpened(project)
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `the yaml export writes a scratch file holding the specification with the referenced definitions inlined`() {
    // The scratch root outlives the temporary folder, so an export left by an earlier run under
    // this fixed name is deleted first. Otherwise findFile below could pick up that old file.
    Files.deleteIfExists(Path.of(ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance()), "api.v1.self-contained.yaml"))
    // common.yaml holds the Pet definition, and the main specification reaches it through a
    // file-plus-pointer reference.
    Files.writeString(dir.resolve("common.yaml"), "definitions:\n  Pet:\n    type: object\n")
    val main = Files.writeString(dir.resolve("api.v1.yaml"),
                                 "swagger: '2.0'\ninfo: {title: Pets, version: '1'}\npaths:\n  /pets:\n    get:\n      responses:\n" +
                                 "        '200':\n          description: ok\n          schema:\n            \$ref: 'common.yaml#/definitions/Pet'\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!)!!
    // The context lambda gets a data key's name and answers PROJECT and PSI_FILE; any other key
    // gets null.
    val event = AnActionEvent.createFromDataContext("EditorPopup", null) { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.PSI_FILE.name -> file
        else -> null
      }
    }
    val action = ActionManager.getInstance().getAction("SwGenerateSelfContainedYamlSpecificationAction")!!

    // update must leave the action enabled for this Swagger 2 file before actionPerformed is run.
    action.update(event)
    assertEquals(true, event.presentation.isEnabled)
    action.actionPerformed(event)

    val scratch = ScratchFileService.getInstance().findFile(ScratchRootType.getInstance(), "api.v1.self-contained.yaml",
                                                            ScratchFileService.Option.existing_only)!!
    val text = String(scratch.contentsToByteArray())
    // The reference becomes the local pointer "#/definitions/Pet", and the definition itself
    // appears under definitions. In the output, strings are quoted, such as "object".
    assertEquals(true, text.contains("\$ref: \"#/definitions/Pet\""), text)
    assertEquals(true, text.contains("definitions:\n  Pet:\n    type: \"object\""), text)
  }

  @Test
  fun `a second export goes to a new scratch file of a free name, and the first stays open beside it`() {
    // The temporary folder's name differs on each run, so exports named after it cannot meet files
    // left by earlier runs.
    val name = dir.fileName.toString()
    val main = Files.writeString(dir.resolve("$name.yaml"), "openapi: 3.0.0\ninfo: {title: Pets, version: '1'}\npaths: {}\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!)!!
    val event = AnActionEvent.createFromDataContext("EditorPopup", null) { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.PSI_FILE.name -> file
        else -> null
      }
    }
    val action = ActionManager.getInstance().getAction("SwGenerateSelfContainedYamlSpecificationAction")!!

    action.actionPerformed(event)
    // At the second run the first name is taken, so the export goes to the same name with "_1"
    // added.
    action.actionPerformed(event)

    val exports = listOf("$name.self-contained.yaml", "$name.self-contained_1.yaml").map {
      ScratchFileService.getInstance().findFile(ScratchRootType.getInstance(), it, ScratchFileService.Option.existing_only)
    }
    // The open files must be exactly the two exports, in creation order. The first export stays
    // open when the second one opens.
    assertEquals(exports, FileEditorManager.getInstance(project).openFiles.toList())
  }

  @Test
  fun `a specification whose reference cannot be inlined is not exported`() {
    val name = dir.fileName.toString()
    val main = Files.writeString(dir.resolve("$name.yaml"),
                                 "openapi: 3.0.0\ninfo: {title: Pets, version: '1'}\npaths:\n  /pets:\n    get:\n      responses:\n" +
                                 "        '200':\n          \$ref: 'missing.yaml#/Ok'\n")
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!)!!
    val event = AnActionEvent.createFromDataContext("EditorPopup", null) { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.PSI_FILE.name -> file
        else -> null
      }
    }
    ActionManager.getInstance().getAction("SwGenerateSelfContainedYamlSpecificationAction")!!.actionPerformed(event)

    // No scratch file exists under the expected name, so the action wrote nothing.
    assertNull(ScratchFileService.getInstance().findFile(ScratchRootType.getInstance(), "$name.self-contained.yaml",
                                                         ScratchFileService.Option.existing_only))
  }
}
