/*
 * Opens a project on a temporary folder for each test and checks the registered action that
 * creates a new OpenAPI specification. dialogOf asks the action to fill a RecordingBuilder through
 * buildDialog. The builder keeps the dialog's title and the template names the action offers. The
 * tests then create files from those internal templates with
 * CreateFileFromTemplateAction.createFileFromTemplate. One test checks the specification type
 * detected in each new file. The other checks that a name already in use is refused and the
 * existing file is left as it was.
 */
package com.intellij.swagger.core.actions

import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.util.IncorrectOperationException
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class CreateOpenapiSpecificationFromTemplateActionTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    // Launcher.run gets the temporary folder as its only argument. The !! fails setup at once if
    // no project was opened.
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    // The project is closed and disposed after every test, so the next test starts with a fresh
    // one.
    ProjectManager.getInstance().closeAndDispose(project)
  }

  // The registered "new specification" action offers five kinds; the host fills its dialog through buildDialog and creates
  // the file named by the user from the kind's internal file template. Each file so made is recognised as a specification of the
  // kind's version.
  @Test
  fun `each kind of the new specification action makes a specification of its version`() {
    // Both lookups carry !!, so a folder that the virtual file system or PSI does not know fails
    // here, not later.
    val directory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(dir)!!)!!
    val builder = dialogOf(directory)

    assertEquals("New OpenAPI Specification", builder.title)
    val types = builder.templateNames.map { templateName ->
      val template = FileTemplateManager.getInstance(project).getInternalTemplate(templateName)
      // Each file is named "new-" plus its template name, so the five files never clash inside the
      // one folder.
      val file = CreateFileFromTemplateAction.createFileFromTemplate("new-$templateName", template, directory, null, false, emptyMap())!!
      file.virtualFile.detectSpecificationType(file)
    }
    // The expected list follows the order of templateNames: two OpenAPI 3 kinds, two Swagger 2
    // kinds, then one AsyncAPI 2.6 kind.
    assertEquals(listOf(SwSpecificationType.OPENAPI_3, SwSpecificationType.OPENAPI_3, SwSpecificationType.SWAGGER_2,
                        SwSpecificationType.SWAGGER_2, SwSpecificationType.ASYNCAPI_2_6), types)
  }

  /**
   * buildDialog is not public, so it is looked up on CreateFileFromTemplateAction and made
   * accessible. It is then invoked on the registered action instance, and the returned builder
   * holds what that action recorded.
   */
  private fun dialogOf(directory: PsiDirectory): CreateFileFromTemplateDialog.RecordingBuilder {
    val action = ActionManager.getInstance().getAction("CreateOpenapiSpecificationFromTemplateAction")
    val builder = CreateFileFromTemplateDialog.RecordingBuilder()
    CreateFileFromTemplateAction::class.java
      .getDeclaredMethod("buildDialog", Project::class.java, PsiDirectory::class.java, CreateFileFromTemplateDialog.Builder::class.java)
      .apply { isAccessible = true }
      .invoke(action, project, directory, builder)
    return builder
  }

  @Test
  fun `a name that exists is refused and its file stays`() {
    val existing = Files.writeString(dir.resolve("petstore.yaml"), "openapi: 3.0.0\n")
    val directory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(dir)!!)!!
    // The first offered kind is enough here, since the refusal is expected from the file name
    // alone.
    val template = FileTemplateManager.getInstance(project).getInternalTemplate(dialogOf(directory).templateNames.first())

    val error = assertThrows<IncorrectOperationException> {
      CreateFileFromTemplateAction.createFileFromTemplate("petstore.yaml", template, directory, null, false, emptyMap())
    }
    // The error names the clashing file, and the next check reads the file from disk to show its
    // text is unchanged.
    assertEquals("petstore.yaml already exists", error.message)
    assertEquals("openapi: 3.0.0\n", Files.readString(existing))
  }
}
