/*
 * Edits HTTP client environment files from the IDE. addVariableToEnvironment finds the JSON file
 * for a named environment and makes it writable. Inside one named write command it appends a
 * variable with a placeholder string value, then starts a live template so the user can type over
 * the placeholder. addPropertyToObject does the comma-aware insertion, and
 * createHttpClientEnvInDirectory adapts a Kotlin callback for the new-environment action. Results
 * are true when the variable was added, false when nothing was changed, and a failure when files
 * stay read-only.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.template.TemplateBuilderFactoryImpl
import com.intellij.httpClient.actions.environment.HttpRequestNewEnvironmentFileAction
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.ide.actions.OpenFileAction
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.ReadonlyStatusHandler
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.function.Consumer

/**
 * Written as the new variable's value and reused as the template's default text, so the user sees
 * it ready to be replaced.
 */
private const val VARIABLE_VALUE = "value"
private const val GROUP = "Add.Configuration"

/**
 * Both wrap a Kotlin Result: a false success means no change was made, while a failure carries the
 * exception that explains why.
 */
private fun asSuccess(success: Boolean): HttpClientEnvironmentModificationResult = HttpClientEnvironmentModificationResult(Result.success(success))
private fun asFailure(result: Throwable): HttpClientEnvironmentModificationResult = HttpClientEnvironmentModificationResult(Result.failure(result))

fun addVariableToEnvironment(project: Project,
                             envName: String,
                             variableName: String,
                             context: PsiFile,
                             toPrivate: Boolean): HttpClientEnvironmentModificationResult {
  // Any step here can yield null: an unknown environment, no file on the requested private or
  // public side, a non-JSON file, no top-level object, or a non-object environment value. Any such
  // null falls through to the false result at the end.
  HttpClientEnvironmentsProvider.getByName(context, envName)
    ?.getFile(toPrivate)
    ?.let { it as? JsonFile }
    ?.let { envFile ->
      val status = ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(listOf(envFile.virtualFile))
      if (status.hasReadonlyFiles()) return asFailure(HttpClientEnvironmentModificationFailedException(status.readonlyFilesMessage))

      JsonUtil.getTopLevelObject(envFile)?.let { topLevel ->
        JsonUtil.getPropertyValueOfType(topLevel, envName, JsonObject::class.java)?.let { envObject ->
          OpenFileAction.openFile(envFile.virtualFile, project)
          // The opened file is expected to become the selected editor. If no text editor is
          // selected, nothing is written and the result is false.
          val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return asSuccess(false)
          WriteCommandAction.writeCommandAction(project)
            .withName(HttpClientExecutorBundle.message("http.client.request.error.message.add.to.env.quickfix"))
            .run<Throwable> {
              val elementGenerator = JsonElementGenerator(project)
              val jsonProperty = elementGenerator.createProperty(variableName, elementGenerator.createStringLiteral(VARIABLE_VALUE).text)
              val property = addPropertyToObject(elementGenerator, envObject, jsonProperty)
              // The document is unblocked after the PSI change so that the template, which works
              // on the document text, can start in the editor.
              PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.document)
              val stringLiteral = property.value as JsonStringLiteral
              changeValue(envObject, stringLiteral, editor)
            }

          return asSuccess(true)
        }
      }
    }

  return asSuccess(false)
}

private fun changeValue(envObject: JsonObject,
                        stringLiteral: JsonStringLiteral,
                        editor: Editor) {
  val templateBuilder = TemplateBuilderFactoryImpl.getInstance().createTemplateBuilder(envObject)
  // The range leaves out the quotes. For "value", with a length of 7, it covers offsets 1 to 6, so
  // only the text between the quotes becomes editable.
  templateBuilder.replaceElement(stringLiteral, TextRange(1, stringLiteral.textLength - 1), VARIABLE_VALUE)
  templateBuilder.run(editor, true)
}

@RequiresWriteLock
fun addPropertyToObject(elementGenerator: JsonElementGenerator, jsonObject: JsonObject, property: JsonProperty): JsonProperty {
  // An empty object needs no separator; otherwise a comma goes before lastChild, the closing
  // brace.
  if (jsonObject.propertyList.isNotEmpty()) {
    val comma = elementGenerator.createComma()
    // Add a separating comma unless the element before the closing brace already is one
    val lastComma = PsiTreeUtil.skipWhitespacesBackward(jsonObject.lastChild)
    if (lastComma?.elementType != comma.elementType) {
      jsonObject.addBefore(comma, jsonObject.lastChild)
    }
  }
  // The property goes just before the closing brace and so becomes the last member. The cast
  // relies on addBefore returning the inserted element.
  return jsonObject.addBefore(property, jsonObject.lastChild) as JsonProperty
}

@RequiresEdt
fun createHttpClientEnvInDirectory(
  psiDirectory: PsiDirectory,
  environmentType: HttpRequestNewEnvironmentFileAction.EnvironmentType,
  defaultVariableName: String? = null,
  defaultEnvName: String? = null,
  editor: Editor? = null,
  envNameChosenListener: ((String) -> Unit)? = null,
) {
  // Wraps the Kotlin function in a java.util.function.Consumer for the Java action; a null
  // listener stays null.
  HttpRequestNewEnvironmentFileAction.createHttpClientEnv(
    psiDirectory, environmentType, defaultVariableName, defaultEnvName, editor,
    envNameChosenListener?.let { callback -> Consumer { callback(it) } },
  )
}
