/*
 * Checks the GraphQL add-variables intention end to end in a launched project. It writes a .http
 * file with three requests and finds the one registered intention. It asks whether the intention
 * is offered at three caret spots, then invokes it on the first query and compares that request's
 * new text.
 */
package com.intellij.httpClient.graphql.codeInsight

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpClientGraphQLAddVariablesJsonIntentionTest {
  // The registered intention is offered in a GRAPHQL query without variables (not in one
  // with them, nor in another request) and appends a variables block to the body.
  @Test
  fun `add variables intention appends a json block to a graphql query`(@TempDir folder: Path) {
    // Three requests split by ###: a GRAPHQL query without variables, a GRAPHQL query with a
    // variables block, and a POST whose body only looks like a query.
    val text = "GRAPHQL http://localhost/graphql\n\nquery { hello }\n\n###\nGRAPHQL http://localhost/graphql\n\nquery { hello(a: \$a) }\n\n{\"a\": 1}\n\n###\nPOST http://localhost/items\n\nquery { hello }\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file) as HttpRequestPsiFile
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<HttpClientGraphQLAddVariablesJsonIntention>().single()
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = PlainEditor(document, project, file, false)

    val available = listOf("query { hello }", "query { hello(", "POST").map { place ->
      editor.caretModel.moveToOffset(text.indexOf(place) + 2)
      intention.isAvailable(project, editor, psiFile)
    }
    assertEquals(listOf(true, false, false), available)

    editor.caretModel.moveToOffset(text.indexOf("hello"))
    intention.invoke(project, editor, psiFile)
    // Only the text before the first ### is compared, so this checks just the first request, which
    // gained a JSON block with a sample name and value.
    assertEquals("GRAPHQL http://localhost/graphql\n\nquery { hello }\n\n{\n  \"varName\": \"varValue\"\n}\n\n", document.text.substringBefore("###"))
  }
}
