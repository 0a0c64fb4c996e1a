/*
 * Runs the registered unresolved-variable inspection over .http files in launched projects whose
 * folder holds environment files. A helper visits every PSI element with the inspection's visitor
 * and returns what was reported. Each test selects the dev environment for the file and checks the
 * single report. It then applies a fix and reads the edited document, either the .http file or the
 * private environment file.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpClientUnresolvedVariableInspectionTest {
  private fun problems(file: PsiFile): List<ProblemDescriptor> {
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<HttpClientUnresolvedVariableInspection>().single()
    val holder = ProblemsHolder(InspectionManager.getInstance(file.project), file, true)
    val visitor = inspection.buildVisitor(holder, true)
    // accept only visits the given element, so this recursion walks the whole tree depth-first,
    // each parent before its children.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results
  }

  // With the dev environment selected, the registered inspection reports a variable that
  // neither dev nor the file declares, with its fixes (another environment declaring it offered
  // for selection); the file-variable fix declares it, after which nothing is reported.
  @Test
  fun `a variable no environment of the run declares is reported until a file variable declares it`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("http-client.env.json"), "{\"dev\": {\"host\": \"localhost\"}, \"prod\": {\"token\": \"t\"}}")
    val file = LocalFileSystem.getInstance().findFileByNioFile(
      Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/items\nAuthorization: {{token}}\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    // With dev selected, host resolves, and token, which only prod declares, is the one problem.
    HttpClientSelectedEnvironments.getInstance(project)[file] = "dev"

    val found = problems(psiFile).single()
    assertEquals("Unresolved variable token in environment dev", found.descriptionTemplate)
    assertEquals(listOf("Add token to the dev environment", "Add token to the private dev environment",
                        "Select the prod environment, which defines token", "Set token in a pre-request handler",
                        "Set token in the pre-request handler file", "Add file variable token"), found.fixes.map { it.name })

    // The last fix declares token as a file variable with a placeholder value at the top of the
    // file.
    found.fixes.last().applyFix(project, found)
    assertEquals("@token = value\n\nGET http://{{host}}/items\nAuthorization: {{token}}\n", FileDocumentManager.getInstance().getDocument(file)!!.text)
    // The PSI file is looked up again after the edit and the inspection is rerun, which now
    // reports nothing.
    assertEquals(emptyList<ProblemDescriptor>(), problems(PsiManager.getInstance(project).findFile(file)!!))
  }

  @Test
  fun `the private-environment fix adds the variable to the private file's environment`(@TempDir folder: Path) {
    // dev lacks token in both the shared and the private file, so the private-environment fix has
    // to write it into the private file's dev object.
    Files.writeString(folder.resolve("http-client.env.json"), "{\"dev\": {\"host\": \"localhost\"}}")
    val privateFile = Files.writeString(folder.resolve("http-client.private.env.json"), "{\"dev\": {\"secret\": \"s\"}}")
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/{{token}}\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    HttpClientSelectedEnvironments.getInstance(project)[file] = "dev"

    val found = problems(PsiManager.getInstance(project).findFile(file)!!).single()
    found.fixes.single { it.name == "Add token to the private dev environment" }.applyFix(project, found)
    val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(privateFile)!!)!!
    // The new entry is appended after the existing one with a comma and no space, using value as
    // its placeholder.
    assertEquals("{\"dev\": {\"secret\": \"s\",\"token\": \"value\"}}", document.text)
  }
}
