package com.intellij.httpClient.js.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable
import com.intellij.httpClient.http.request.environment.getAllCustomDeclarationForContext
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JsRequestHandlerScriptVariablesProviderTest {
  // Through the registered declaration provider, a variable that a response handler file
  // stores with client.global.set is declared for the file's requests; a request.variables.set
  // call there declares nothing, being a pre-request handler's call.
  @Test
  fun `a response handler file declares the global variables it sets`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("login.js"), "client.global.set(\"token\", response.body.token);\nrequest.variables.set(\"other\", \"1\");\n")
    val text = "POST http://localhost/login\n\n> login.js\n\n###\nGET http://localhost/items\nAuthorization: {{token}} {{other}}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val (token, other) = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file)!!, HttpVariable::class.java).toList()

    assertEquals(listOf(HttpClientCustomVariable("token")), getAllCustomDeclarationForContext("token", token).toList())
    assertEquals(emptyList<HttpClientCustomVariable>(), getAllCustomDeclarationForContext("other", other).toList())
  }

  // The same call in an inline response handler declares the variable too, through the
  // JavaScript injected into the script; a name that nothing sets stays undeclared.
  @Test
  fun `an inline response handler declares the global variables it sets`(@TempDir folder: Path) {
    val text = "POST http://localhost/login\n\n> {% client.global.set(\"tok\", response.body.token) %}\n\n###\nGET http://localhost/items\nAuthorization: {{tok}} {{other}}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val (tok, other) = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(file)!!, HttpVariable::class.java).toList()

    assertEquals(listOf(HttpClientCustomVariable("tok")), getAllCustomDeclarationForContext("tok", tok).toList())
    assertEquals(emptyList<HttpClientCustomVariable>(), getAllCustomDeclarationForContext("other", other).toList())
  }
}
