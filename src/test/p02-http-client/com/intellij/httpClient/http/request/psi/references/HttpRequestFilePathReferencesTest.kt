package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.json.psi.JsonProperty
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.httpClient.http.request.codeInsight.HttpClientOverrideLineMarkerProvider
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox

class HttpRequestFilePathReferencesTest {
  // Through the registered PSI service, a `< file` read into the body and a `>> file` the
  // response is saved to resolve segment by segment to the files they name; a path after another
  // variable has no references.
  @Test
  fun `input and output paths of a request resolve to their files`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("data"))
    Files.writeString(folder.resolve("data/body.json"), "{}")
    Files.createDirectories(folder.resolve("out"))
    val text = "POST http://localhost/items\nContent-Type: application/json\n\n< ./data/body.json\n\n>> out/saved.json\n\n" +
               "###\nGET http://localhost/items\n\n>> {{dir}}/saved.json\n" +
               "###\nGET http://localhost/items\n\n>> {{\$projectRoot}}/out/saved.json\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!

    val input = PsiTreeUtil.findChildOfType(psiFile, HttpFilePath::class.java)!!
    assertEquals(listOf(".", "data", "body.json"), input.references.map { it.canonicalText })
    assertEquals(folder.resolve("data/body.json").toString(), (input.references.last().resolve() as PsiFileSystemItem).virtualFile.path)

    val (saved, afterVariable, underProjectRoot) = PsiTreeUtil.findChildrenOfType(psiFile, HttpOutputFilePath::class.java).toList()
    assertEquals(listOf(folder.resolve("out").toString(), null),
                 saved.references.map { (it.resolve() as PsiFileSystemItem?)?.virtualFile?.path })
    assertNull(afterVariable.references.firstOrNull())
    // {{$projectRoot}} is filled in by the registered substitutor factory, so the rest resolves under it
    assertEquals(listOf(folder.resolve("out").toString(), null),
                 underProjectRoot.references.map { (it.resolve() as PsiFileSystemItem?)?.virtualFile?.path })
  }

  // A body file renamed from the dialog to a name taken beside it is refused before its path changes; it keeps its name.
  @Test
  fun `a body file is not renamed to a taken name, nor is its path`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("payload.json"), "{}")
    Files.writeString(folder.resolve("other.json"), "[]")
    val text = "POST http://localhost/items\n\n< ./payload.json\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val payload = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("payload.json"))!!)!!
    val dialog = object : RenameDialog(project, payload, null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "other.json"
    dialog.ok()
    assertEquals(text, PsiManager.getInstance(project).findFile(file)!!.text)
    assertEquals("payload.json", payload.name)
  }

  // {{variables}} in a message body are references: a file variable shadows the environments,
  // an environment variable resolves to its property in the public and the private file, a dynamic
  // variable to its description's element, an unknown name to nothing.
  @Test
  fun `variables in a message body resolve to their declarations`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost", "user": "ann"}}""")
    Files.writeString(folder.resolve("http-client.private.env.json"), """{"dev": {"user": "bob"}}""")
    val text = "@host = example.org\n\nPOST http://localhost/items\n\n{\"h\": \"{{host}}\", \"u\": \"{{user}}\", \"id\": \"{{\$uuid}}\", \"x\": \"{{nothing}}\"}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val body = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(file)!!, HttpMessageBody::class.java)!!

    val (host, user, uuid, nothing) = body.references.toList()
    assertEquals(listOf("host", "user", "uuid", "nothing"), body.references.map { it.canonicalText })
    assertEquals("@host = example.org", (host.resolve() as HttpFileVariable).text.trim())
    val userTargets = (user as PsiPolyVariantReference).multiResolve(false).map { it.element as JsonProperty }
    assertEquals(listOf("\"ann\"", "\"bob\""), userTargets.map { it.value!!.text })
    assertNull(user.resolve())
    assertEquals("uuid", (uuid.resolve() as HttpDynamicVariable).name)
    assertNull(nothing.resolve())
  }

  // Go to declaration from the caret on a body's variable or an output path finds the element's reference
  // that holds the caret.
  @Test
  fun `the caret on a body variable or an output path finds its declaration`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost"}, "prod": {"host": "example.org"}}""")
    Files.createDirectories(folder.resolve("saved"))
    Files.writeString(folder.resolve("saved/out.json"), "{}")
    val text = "POST http://localhost/items\n\n{\"h\": \"{{host}}\"}\n\n>> saved/out.json\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)

    editor.caretModel.moveToOffset(text.indexOf("host}}"))
    val host = TargetElementUtil.findReference(editor) as PsiPolyVariantReference
    assertEquals(listOf("\"localhost\"", "\"example.org\""), host.multiResolve(false).map { (it.element as JsonProperty).value!!.text })
    editor.caretModel.moveToOffset(text.indexOf("out.json"))
    assertEquals(folder.resolve("saved/out.json").toString(), (TargetElementUtil.findReference(editor)!!.resolve() as PsiFileSystemItem).virtualFile.path)
  }

  // A search for an environment variable defined in two environments finds the body's
  // variable, which resolves to both.
  @Test
  fun `a variable of two environments is found in a message body`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost"}, "prod": {"host": "example.org"}}""")
    val text = "POST http://localhost/items\n\n{\"h\": \"{{host}}\"}\n"
    Files.writeString(folder.resolve("api.http"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val env = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("http-client.env.json"))!!)!!

    for (host in PsiTreeUtil.findChildrenOfType(env, JsonProperty::class.java).filter { it.name == "host" }) {
      val found = ReferencesSearch.search(host, GlobalSearchScope.projectScope(project)).findAll()
      assertEquals(listOf(text.indexOf("host}}")), found.map { it.element.textRange.startOffset + it.rangeInElement.startOffset })
    }
  }

  // {{variables}} in a URL and a header are references: the one at the caret resolves to its
  // declarations, and a search for a file variable finds them beside the body's; an unknown name resolves to nothing.
  @Test
  fun `variables in a URL and a header resolve to their declarations`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost"}}""")
    val text = "@name = ann\n\nPOST http://{{host}}/items\nX-Name: {{name}}\nX-Other: {{nothing}}\n\n{\"n\": \"{{name}}\"}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!

    assertEquals("\"localhost\"", (psiFile.findReferenceAt(text.indexOf("host}}"))!!.resolve() as JsonProperty).value!!.text)
    val name = psiFile.findReferenceAt(text.indexOf("name}}"))!!.resolve() as HttpFileVariable
    assertNull(psiFile.findReferenceAt(text.indexOf("nothing}}"))!!.resolve())
    val found = ReferencesSearch.search(name, GlobalSearchScope.projectScope(project)).findAll()
    assertEquals(listOf(text.indexOf("name}}"), text.lastIndexOf("name}}")), found.map { it.element.textRange.startOffset + it.rangeInElement.startOffset }.sorted())
  }

  // A file variable whose value uses the environment variable of its own name gets the
  // registered overriding gutter mark; one that shadows nothing gets none.
  @Test
  fun `a file variable overriding an environment variable gets a gutter mark`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost"}}""")
    val text = "@host = {{host}}:8080\n@other = {{host}}\n\nGET http://{{host}}/items\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val (host, other) = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file)!!, HttpFileVariable::class.java).toList()

    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<HttpClientOverrideLineMarkerProvider>().single()
    assertEquals("Overrides the environment variable of the same name", provider.getLineMarkerInfo(host)!!.lineMarkerTooltip)
    assertNull(provider.getLineMarkerInfo(other))
  }
}
