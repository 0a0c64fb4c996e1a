/*
 * Tests renaming of {…} variables in OpenAPI YAML, both path placeholders and server URL
 * variables. Each rename builds a VariableDeclarationInfo from PathVariableDeclaringReference
 * objects on the declaring element, and asks the handler for the variable's usages. It then runs
 * SwYamlPathVariableRenameProcessor with a RenameDialog subclass that only supplies the new name.
 * Two tests find the reference from an editor's caret through a data context, while the others
 * build it from a text range. The last test calls handler.invoke headlessly and records which
 * element the dialog is built for through a name-suggestion provider that is registered only for
 * that call.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.microservices.url.parameters.PathVariableDeclaringReference
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.NameSuggestionProvider
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.swagger.core.refactoring.findReferenceOfType
import com.intellij.swagger.core.refactoring.findReferencesOfType
import com.intellij.swagger.core.refactoring.getReferenceText
import host.Launcher
import host.Registry
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.HeadlessException
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox

class SwYamlPathVariableRenameTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  // Renaming `{petId}` of a path through the registered handler and the rename processor renames the path's placeholder and
  // the operation's path parameter of that name, not other parameters or another path's.
  @Test
  fun `a path variable is renamed with the parameters of its operations`() {
    // single() fails unless the handler is registered exactly once.
    val handler = ExtensionPointName<PsiElementRenameHandler>("com.intellij.renameHandler").extensionList
      .filterIsInstance<SwYamlPathVariableRenameHandler>().single()
    val text = """
      |openapi: 3.0.3
      |paths:
      |  /pets/{petId}:
      |    get:
      |      parameters:
      |        - name: petId
      |          in: path
      |        - name: limit
      |          in: query
      |  /owners/{ownerId}:
      |    get:
      |      parameters:
      |        - name: petId
      |          in: query
      |""".trimMargin()
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("api.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // findElementAt gives the leaf at the offset; with strict set to false, getParentOfType climbs
    // to the key-value of "/pets/{petId}".
    val path = PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("/pets/{petId}")), YAMLKeyValue::class.java, false)!!
    // The range is relative to the key-value's start: in "/pets/{petId}" offsets 7..12 cover
    // "petId", without the braces.
    val declaration = VariableDeclarationInfo(listOf(PathVariableDeclaringReference(path, TextRange(7, 12))))
    // Overriding getNewName lets the processor read "id" without the dialog ever being shown.
    val dialog = object : RenameDialog(project, path, null, null) {
      override fun getNewName() = "id"
    }

    // findVariableUsages collects the places the processor rewrites along with the declaration.
    SwYamlPathVariableRenameProcessor(project, handler.findVariableUsages(declaration), handler, declaration, dialog).run()

    // replaceFirst changes only the path parameter of /pets; the query parameter named petId under
    // /owners and the limit parameter keep their text.
    assertEquals(text.replace("/pets/{petId}", "/pets/{id}").replaceFirst("name: petId", "name: id"), PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }

  // A server URL's `{host}` is renamed with the variable of that server that declares it, not with another server's.
  @Test
  fun `a server variable is renamed with its declaration`() {
    // The handler is created directly; this test does not go through the extension point.
    val handler = SwYamlPathVariableRenameHandler()
    val text = """
      |openapi: 3.0.3
      |servers:
      |  - url: https://{host}/v1
      |    variables:
      |      host:
      |        default: example.com
      |  - url: https://{region}.example.com
      |    variables:
      |      host:
      |        default: a
      |paths: {}
      |""".trimMargin()
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("servers.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    // Here the declaring element is the URL scalar itself, not a key-value.
    val url = PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf("https://{host}")), YAMLScalar::class.java, false)!!
    val declaration = VariableDeclarationInfo(listOf(PathVariableDeclaringReference(url, TextRange(9, 13))))
    val dialog = object : RenameDialog(project, url, null, null) {
      override fun getNewName() = "server"
    }

    SwYamlPathVariableRenameProcessor(project, handler.findVariableUsages(declaration), handler, declaration, dialog).run()

    // Only the first server's variable is renamed; the second server also declares host, but its
    // URL uses {region}, so it stays.
    assertEquals(text.replace("https://{host}", "https://{server}").replaceFirst("      host:", "      server:"),
                 PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }

  // With the caret on a path's `{itemId}`, the reference declaring the variable is found, so the registered handler is offered there.
  @Test
  fun `the handler is offered with the caret on a path variable`() {
    val handler = ExtensionPointName<PsiElementRenameHandler>("com.intellij.renameHandler").extensionList
      .filterIsInstance<SwYamlPathVariableRenameHandler>().single()
    val text = "openapi: 3.0.3\npaths:\n  /items/{itemId}:\n    get:\n      parameters:\n        - name: itemId\n          in: path\n"
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("items.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val editor = (FileEditorManager.getInstance(project).openFile(virtualFile, true).first { it is TextEditor } as TextEditor).editor
    // "itemId}" appears only in the path key, so the +2 puts the caret inside the placeholder and
    // not on the parameter name.
    editor.caretModel.moveToOffset(text.indexOf("itemId}") + 2)
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.PSI_FILE, file)
      .add(CommonDataKeys.EDITOR, editor).build()
    assertTrue(handler.isAvailableOnDataContext(context))

    // The declaring reference under the caret is found from the context; `!!` fails the test if
    // there is none.
    val reference = findReferenceOfType<PathVariableDeclaringReference>(context)!!
    // Every declaring reference on the same element with the same text makes up the declaration;
    // getReferenceText gives the text inside the range.
    val declaration = VariableDeclarationInfo(findReferencesOfType<PathVariableDeclaringReference>(reference.element, reference.getReferenceText()).toList())
    // The dialog is built over the declaration's element and the open editor, as the handler would
    // build it.
    val dialog = object : RenameDialog(project, declaration.declarationPsiElement, null, editor) {
      override fun getNewName() = "id"
    }
    SwYamlPathVariableRenameProcessor(project, handler.findVariableUsages(declaration), handler, declaration, dialog).run()

    // Every "itemId" changes: the placeholder in the path and the name of its path parameter.
    assertEquals(text.replace("itemId", "id"), PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }

  // With the caret on a server URL's `{region}`, the handler is offered there too and renames it with the server's `region` variable.
  @Test
  fun `the handler is offered with the caret on a server URL variable`() {
    val handler = SwYamlPathVariableRenameHandler()
    val text = "openapi: 3.0.3\nservers:\n  - url: https://{region}.example.com\n    variables:\n      region:\n        default: eu\npaths: {}\n"
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("region.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val editor = (FileEditorManager.getInstance(project).openFile(virtualFile, true).first { it is TextEditor } as TextEditor).editor
    // "region}" appears only in the URL, so the caret lands inside the placeholder.
    editor.caretModel.moveToOffset(text.indexOf("region}") + 2)
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.PSI_FILE, file)
      .add(CommonDataKeys.EDITOR, editor).build()
    assertTrue(handler.isAvailableOnDataContext(context))

    // A server variable has one declaring reference here, so the list holds just that one.
    val declaration = VariableDeclarationInfo(listOf(findReferenceOfType<PathVariableDeclaringReference>(context)!!))
    val dialog = object : RenameDialog(project, declaration.declarationPsiElement, null, editor) {
      override fun getNewName() = "zone"
    }
    SwYamlPathVariableRenameProcessor(project, handler.findVariableUsages(declaration), handler, declaration, dialog).run()

    // Both the URL placeholder and the variable key change; "default: eu" holds no "region" and
    // stays.
    assertEquals(text.replace("region", "zone"), PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }

  // The registered handler opens the rename dialog over the variable, not over the path key: the dialog offers `user` (not
  // `/users/{user}`), and an emptied name leaves OK disabled.
  @Test
  fun `the rename dialog offers the variable's name and refuses an empty one`() {
    val handler = ExtensionPointName<PsiElementRenameHandler>("com.intellij.renameHandler").extensionList
      .filterIsInstance<SwYamlPathVariableRenameHandler>().single()
    val text = "openapi: 3.0.3\npaths:\n  /users/{user}:\n    get:\n      parameters:\n        - name: user\n          in: path\n"
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("users.yaml"), text))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val editor = (FileEditorManager.getInstance(project).openFile(virtualFile, true).first { it is TextEditor } as TextEditor).editor
    editor.caretModel.moveToOffset(text.indexOf("user}") + 2)
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.PSI_FILE, file)
      .add(CommonDataKeys.EDITOR, editor).build()
    // the dialog asks the name-suggestion providers about the element it renames; it cannot show headless
    val asked = ArrayList<PsiElement>()
    // The provider records each element and returns null, so it suggests no names.
    val provider = NameSuggestionProvider { element, _, _ -> asked.add(element); null }
    // Registered only around invoke and removed in finally, so no other test sees it.
    Registry.registerExtension("com.intellij.nameSuggestionProvider", provider)
    try {
      // No elements are passed, so the handler must find the variable from the context; the dialog
      // consults the providers and then fails to show headless.
      assertThrows(HeadlessException::class.java) { handler.invoke(project, PsiElement.EMPTY_ARRAY, context) }
    }
    finally {
      Registry.unregisterExtension("com.intellij.nameSuggestionProvider", provider)
    }
    // asked.first() fails if the handler never reached the dialog; the dialog is rebuilt over the
    // same element so its field can be inspected.
    val dialog = RenameDialog(project, asked.first(), null, editor)
    // The cast assumes the dialog's content panel is the name combo box.
    val field = dialog.contentPanel as JComboBox<*>
    // Offering "user" rather than "/users/{user}" shows the dialog targets the variable and not
    // the path key.
    assertEquals("user", field.editor.item)
    field.editor.item = ""
    assertFalse(dialog.isOKActionEnabled)
    // The document is unchanged, because the dialog was never confirmed.
    assertEquals(text, PsiDocumentManager.getInstance(project).getDocument(file)!!.text)
  }
}
