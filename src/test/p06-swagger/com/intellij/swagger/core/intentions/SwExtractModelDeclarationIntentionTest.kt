/*
 * Drives the model-extraction intention, found among the registered intention extensions, in a
 * project started through the launcher on a temporary directory. Each case writes api.yaml, opens
 * a plain editor on its document and places the caret at the first occurrence of a marker string.
 * It then either asks whether the intention is available or runs it and compares the whole
 * document text afterwards. The first case checks availability on a reference and on an inline
 * schema, then the extracted layout. The second checks that missing components containers are
 * created.
 */
package com.intellij.swagger.core.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class SwExtractModelDeclarationIntentionTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    // The temporary directory is the launcher's only argument, and the trailing lambda does
    // nothing. The opened project is taken from the result, and the test fails if it is null.
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * trimIndent strips the common indentation. Writing ${'$'} puts a literal dollar sign in the
   * text, so $ref is not read as a string template.
   */
  private val spec = """
    openapi: 3.0.3
    info: {title: Pets, version: '1'}
    paths:
      /pets:
        get:
          responses:
            '200':
              description: ok
              content:
                application/json:
                  schema:
                    type: object
                    properties:
                      name:
                        type: string
                      tag:
                        ${'$'}ref: '#/components/schemas/Tag'
    components:
      schemas:
        Tag:
          type: string

  """.trimIndent()

  /**
   * single() fails the test if this intention is registered zero times or more than once.
   */
  private fun intention() = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
    .filterIsInstance<SwExtractModelDeclarationIntention>().single() as IntentionAction

  /** Opens the text as api.yaml with the caret at the marker, runs the intention there (without its rename dialog) and gives the new text. */
  private fun extract(text: String, caretAt: String): String {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("api.yaml"), text))!!
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // indexOf finds the first occurrence, so each marker must first appear where the caret is
    // meant to go.
    val editor = PlainEditor(document, project, file, false).also { it.caretModel.moveToOffset(text.indexOf(caretAt)) }
    // The property is set only around invoke and cleared in finally, so it does not stay set for
    // later tests even when invoke throws.
    System.setProperty("idea.is.unit.test", "true")
    try {
      intention().invoke(project, editor, PsiManager.getInstance(project).findFile(file)!!)
    }
    finally {
      System.clearProperty("idea.is.unit.test")
    }
    // The result is read from the document the editor changed, not from the file on disk.
    return document.text
  }

  // The registered intention, with the caret in an inline response schema, moves the schema under components/schemas as
  // "Schema" and puts a $ref to it in its place; on a $ref it is not offered.
  @Test
  fun `an inline schema is extracted to components and referenced`() {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("api.yaml"), spec))!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val intention = intention()
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)

    // This string appears only inside the $ref value, so the caret is on a reference, where the
    // intention must not be offered.
    editor.caretModel.moveToOffset(spec.indexOf("#/components/schemas/Tag"))
    assertFalse(intention.isAvailable(project, editor, psiFile))
    // The first "type: object" is the inline response schema, since Tag's schema is "type:
    // string". The caret therefore lands in the schema to be extracted.
    editor.caretModel.moveToOffset(spec.indexOf("type: object"))
    assertTrue(intention.isAvailable(project, editor, psiFile))
    assertEquals("Extract model declaration", intention.text)

    // The inline schema is replaced by a $ref to a new entry named Schema. That entry is appended
    // after Tag with all original children re-indented, and the nested $ref to Tag is kept
    // unchanged.
    assertEquals("""
      openapi: 3.0.3
      info: {title: Pets, version: '1'}
      paths:
        /pets:
          get:
            responses:
              '200':
                description: ok
                content:
                  application/json:
                    schema:
                      ${'$'}ref: '#/components/schemas/Schema'
      components:
        schemas:
          Tag:
            type: string
          Schema:
            type: object
            properties:
              name:
                type: string
              tag:
                ${'$'}ref: '#/components/schemas/Tag'

    """.trimIndent(), extract(spec, "type: object"))
  }

  // An inline request body goes under components/requestBodies, which are created when the file has no components yet.
  @Test
  fun `missing containers are created for an extracted request body`() {
    // This file has no components key, and the marker puts the caret inside the request body.
    val text = "openapi: 3.0.3\npaths:\n  /pets:\n    post:\n      requestBody:\n        description: a pet\n        content: {}\n" +
               "      responses: {'201': {description: created}}\n"
    // The components and requestBodies keys are appended at the end of the file, and the new body
    // is named RequestBody. Its keys move from eight spaces of indentation to six under the new
    // entry.
    assertEquals("openapi: 3.0.3\npaths:\n  /pets:\n    post:\n      requestBody:\n        \$ref: '#/components/requestBodies/RequestBody'\n" +
                 "      responses: {'201': {description: created}}\ncomponents:\n  requestBodies:\n    RequestBody:\n" +
                 "      description: a pet\n      content: {}\n", extract(text, "description: a pet"))
  }
}
