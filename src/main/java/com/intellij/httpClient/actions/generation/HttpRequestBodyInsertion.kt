/*
 * Inserts Content-Type headers and JSON request bodies after HTTP request targets, driven by a URL
 * context's RequestContextData. The context-taking insertRequestBodyAndContentType dispatches on
 * the data kind. Custom body templates are started at each target's end. Content-type data runs a
 * header template per target, and when the header reads back as application/json, a body built
 * from the schema's properties goes below the last header and the caret moves into it. Only
 * targets under a request whose method is in METHODS_ALLOWING_REQUEST_BODY are handled, one after
 * another, and each template is awaited through startTemplate before the next target starts.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.suggested.endOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.parentOfType
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Matched against the method text exactly as written, so membership is case-sensitive: "post" is
 * not in the set.
 */
internal val METHODS_ALLOWING_REQUEST_BODY: Set<String> = setOf("POST", "PUT", "PATCH", "GRAPHQL")

private const val INSERT_BODY_COMMAND_NAME = "Insert.Request.Body"

private const val NEW_LINE = "\n"
private const val EMPTY_LINE = "$NEW_LINE$NEW_LINE"
private const val JSON_INDENT = "  "

/**
 * Does nothing when the request has no body; the caret move itself runs on the EDT dispatcher.
 */
internal suspend fun tryMoveCaretInsideRequestBody(httpRequest: HttpRequest, editor: Editor) {
  val bodyOffset = computeRequestBodyOffset(httpRequest) ?: return
  withContext(Dispatchers.EDT) {
    editor.caretModel.moveToOffset(bodyOffset)
  }
}

/**
 * Returns null without a body, otherwise two characters before the body's end. A body spanning
 * 40..50 gives 48, which is just before a closing "\n}" like the one jsonBodyText writes.
 */
fun computeRequestBodyOffset(httpRequest: HttpRequest): Int? {
  val requestBody = httpRequest.requestBody ?: return null
  return requestBody.endOffset - 2
}

internal class HttpRequestBodyInsertion(
  requestTargets: Collection<HttpRequestTarget>,
  private val stopAtVariants: Boolean,
) {
  init {
    // An empty collection throws IllegalStateException, before first() below could fail.
    check(requestTargets.isNotEmpty())
  }

  // only targets whose request method allows a body
  private val myFilteredRequestTargets = requestTargets.filter { requestTarget ->
    requestTarget.parentOfType<HttpRequest>()?.method?.text in METHODS_ALLOWING_REQUEST_BODY
  }

  /**
   * Taken from the first unfiltered target, so it is set even when no target passes the method
   * filter.
   */
  internal val myProject: Project = requestTargets.first().project

  suspend fun insertRequestBodyAndContentType(
    editor: Editor,
    context: RequestUrlContextInfo,
  ) {
    // An EmptyRequestContext inserts nothing.
    when (val bodyData = context.requestContextData) {
      is RequestContextData.EmptyRequestContext -> return
      is RequestContextData.CustomRequestBodyTemplate -> insertCustomBodyTemplate(editor, bodyData)
      is RequestContextData.ContentTypesAndJsonRequestBody,
      is RequestContextData.OnlyContentTypes -> insertContentTypeAndMaybeBody(editor, bodyData)
    }
  }

  private suspend fun insertContentTypeAndMaybeBody(
    editor: Editor,
    bodyData: RequestContextData,
  ) {
    // Only the two kinds routed here by the dispatcher reach this point; the else branch returns
    // without changes.
    val (contentTypes, bodySchema) = when (bodyData) {
      is RequestContextData.ContentTypesAndJsonRequestBody -> bodyData.contentTypes to bodyData.requestBodySchema
      is RequestContextData.OnlyContentTypes -> bodyData.contentTypes to null
      else -> return
    }


    for (requestTarget in myFilteredRequestTargets) {
      // The template begins with a newline, so starting it at the target's end puts the header on
      // the line after the URL.
      editor.caretModel.moveToOffset(requestTarget.endOffset)

      // An empty set of content types gives null, and that target is skipped.
      val contentType = suggestDefaultContentType(contentTypes) ?: continue
      val template = contentTypeTemplate(contentTypes, contentType, stopAtVariants)
      // Suspends until the template is finished or cancelled; the Boolean result is not used.
      startTemplate(template, editor)

      // The inserted header is read back from the PSI; if the user picked a non-JSON type, that
      // target gets no body and the loop moves on to the next one.
      if (!wasJsonContentTypeSelected(requestTarget)) continue

      insertRequestBodyAndContentType(requestTarget, editor, bodySchema)
    }
  }

  private suspend fun insertRequestBodyAndContentType(
    requestTarget: HttpRequestTarget,
    editor: Editor,
    bodySchema: OasSchema?,
  ) {
    val httpRequest = requestTarget.parentOfType<HttpRequest>()
                      ?: return

    // The body goes after the last header, which includes the Content-Type just inserted because
    // the listener commits the document on finish. Without headers it goes right after the target.
    val lastHeaderEndOffset = httpRequest.headerFieldList.lastOrNull()?.endOffset ?: requestTarget.endOffset

    // The document edit runs inside a write action and as a command, so it can be undone as one
    // step.
    writeAction {
      CommandProcessor.getInstance().executeCommand(
        myProject,
        HttpRequestBodyInsertionInsertRequestBodyAndContentTypeInvokeInlinedExecuteCommandClosure3x1(editor, lastHeaderEndOffset, this@HttpRequestBodyInsertion, bodySchema),
        "Insert.Request.Body",
        "Generate.Http.Request",
      )
    }
    // Runs after the write action, so it reads the request body created by the insertion.
    tryMoveCaretInsideRequestBody(httpRequest, editor)
  }

  private suspend fun insertCustomBodyTemplate(
    editor: Editor,
    bodyData: RequestContextData.CustomRequestBodyTemplate
  ) {
    // Every target gets the same template, and each run is awaited before the caret moves to the
    // next target.
    for (requestTarget in myFilteredRequestTargets) {
      editor.caretModel.moveToOffset(requestTarget.endOffset)
      startTemplate(bodyData.bodyTemplate, editor)
    }
  }

  internal suspend fun startTemplate(template: Template, editor: Editor): Boolean {
    // Resumes with true when the template finishes normally, and with false when it is broken off
    // or cancelled.
    return suspendCancellableCoroutine { cont ->
      CommandProcessor.getInstance().executeCommand(myProject, {
        TemplateManager.getInstance(myProject).startTemplate(editor, template, false, emptyMap(), HttpRequestBodyInsertionStartTemplateClosure2x1x1(this@HttpRequestBodyInsertion, editor, cont))
      }, "Insert.Request.Body", "Generate.Http.Request")
    }
  }

  private fun wasJsonContentTypeSelected(requestTarget: HttpRequestTarget): Boolean {
    val httpRequest = requestTarget.parentOfType<HttpRequest>()
    // The value is compared as an exact string, so "application/json; charset=utf-8" counts as not
    // JSON and gets no body.
    val contentType = httpRequest?.getHeaderField("Content-Type")?.getValue(HttpRequestVariableSubstitutor.empty())
    return contentType == "application/json"
  }

  /**
   * application/json wins when present; otherwise the first element in the set's iteration order
   * is used, and an empty set gives null.
   */
  private fun suggestDefaultContentType(contentTypeVariants: Set<String>): String? =
    if (contentTypeVariants.contains("application/json")) "application/json"
    else contentTypeVariants.firstOrNull()


  private fun contentTypeTemplate(
    contentTypeVariants: Set<String>,
    defaultContentType: String,
    stopAtVariants: Boolean,
  ): Template {
    val template = TemplateImpl("CONTENT_TYPE_TEMPLATE", "")
    newLine(template)
    contentTypeHeader(template, contentTypeVariants, defaultContentType, stopAtVariants)
    return template
  }

  private fun contentTypeHeader(
    template: Template,
    contentTypeVariants: Set<String>,
    defaultContentType: String,
    shouldStop: Boolean,
  ) {
    template.addTextSegment("Content-Type: ")
    // A choice field appears only with more than one variant and stopping enabled. For
    // {"text/plain", "application/json"} the field defaults to application/json and offers both as
    // lookups. A single variant, or shouldStop false, writes the default as plain text.
    if (contentTypeVariants.size > 1 && shouldStop) {
      template.addVariable("CONTENT_TYPE",
                           ConstantNode(defaultContentType).withLookupStrings(contentTypeVariants),
                           ConstantNode(defaultContentType), true)
    }
    else {
      template.addTextSegment(defaultContentType)
    }
  }

  /**
   * Creates JSON body text from schema properties with default values for their types
   */
  fun jsonBodyText(bodySchema: OasSchema?): String {
    // For properties id (INTEGER) and name (STRING) this gives "\n\n{\n  \"id\": 0,\n  \"name\":
    // \"\"\n}". A null schema or no properties gives "\n\n{\n  \n}". The leading blank line
    // separates the body from the headers.
    val properties = bodySchema?.properties.orEmpty()
    return properties.joinToString(",\n  ", prefix = "\n\n{\n  ", postfix = "\n}") { property ->
      val name = property.name
      val defaultValue = defaultValueForType(property.schema)
      """"$name": $defaultValue"""
    }
  }

  private fun newLine(template: Template) {
    template.addTextSegment("\n")
  }

  /**
   * Types not listed fall back on the reference: a non-empty reference becomes {}, and anything
   * else becomes null.
   */
  private fun defaultValueForType(typeSchema: OasSchema): String = when (typeSchema.type) {
    OasSchemaType.INTEGER, OasSchemaType.NUMBER -> "0"
    OasSchemaType.STRING -> "\"\""
    OasSchemaType.BOOLEAN -> "false"
    OasSchemaType.ARRAY -> "[]"
    OasSchemaType.OBJECT -> "{}"
    else -> if (typeSchema.reference.isNullOrEmpty()) "null" else "{}"
  }
}
