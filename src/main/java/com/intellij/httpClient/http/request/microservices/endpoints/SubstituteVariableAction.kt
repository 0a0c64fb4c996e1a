/*
 * Provides the ways to fill in one segment of an HTTP request URL in an embedded editor: a host, a
 * request method or a plain variable. Each variant can run on its own through
 * createActionOnSegment, which returns an action that reports success as a Boolean. It can also
 * add its segment to a shared TemplateBuilderImpl through addToTemplate, using the lookup items
 * that the variant supplies. The host and method variants keep a smart pointer to the request
 * target and resolve it only when they run. If the target can no longer be resolved, the action
 * returns false and addToTemplate leaves that segment out.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.actions.generation.HttpHostChooser
import com.intellij.httpClient.actions.generation.HttpMethodChooser
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.actions.generation.TemplateFinishAdapter
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPointerManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal sealed class SubstituteVariableAction {
  class AuthorityAction(element: HttpRequestTarget, val context: RequestUrlContextInfo) : SubstituteVariableAction() {
    /**
     * A smart pointer rather than the element itself, so a target that no longer resolves shows up
     * as null in getRequestTarget instead of being used directly.
     */
    private val pointer = SmartPointerManager.createPointer(element)

    private fun getRequestTarget(): HttpRequestTarget? = pointer.element

    /**
     * The segment is ignored here, because the host chooser works on the whole request target.
     */
    override fun createActionOnSegment(segment: Segment): EmbeddedHttpClientAction =
      ::runAction

    suspend fun runAction(httpClient: EmbeddedHttpClientEditor): Boolean {
      // A target that no longer resolves ends the action with false; otherwise the chooser's own
      // result is returned.
      return HttpHostChooser(listOf(getRequestTarget() ?: return false)).chooseHost(httpClient.editor, context)
    }

    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement>? {
      // Returns null rather than an empty list, so addToTemplate adds no template field for this
      // segment.
      return HttpHostChooser(listOf(getRequestTarget() ?: return null)).findHosts(context)
    }

    override val clickHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.click.address.hint")
    override val enterHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.enter.address.hint")
  }

  class MethodAction(
    element: HttpRequestTarget,
    val methods: Collection<String>,
  ) : SubstituteVariableAction() {
    private val pointer = SmartPointerManager.createPointer(element)

    private fun getRequestTarget(): HttpRequestTarget? = pointer.element

    /**
     * Success means the chooser returned a method; a null choice or a target that no longer
     * resolves gives false.
     */
    override fun createActionOnSegment(segment: Segment): EmbeddedHttpClientAction = action@{
      HttpMethodChooser(
        listOf(getRequestTarget() ?: return@action false),
        methods,
      ).chooseMethod(it.editor) != null
    }

    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement>? {
      return HttpMethodChooser(listOf(getRequestTarget() ?: return null), methods).lookupElements()
    }

    override val clickHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.click.method.hint")
    override val enterHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.enter.method.hint")
  }

  object VariableAction : SubstituteVariableAction() {
    override fun createActionOnSegment(segment: Segment): EmbeddedHttpClientAction {
      // Copies the offsets into a TextRange captured by the returned action, so later calls reuse
      // these exact offsets.
      val variableSegment = TextRange(segment.startOffset, segment.endOffset)
      return action@{ httpClient: EmbeddedHttpClientEditor ->
        val tb = TemplateBuilderImpl(httpClient.psiFile)
        tb.replaceElement(httpClient.psiFile, variableSegment, "VAR",
                          ConstantNode(variableSegment.subSequence(httpClient.editor.document.charsSequence).toString()), true)
        // Suspends the action until the listener fires, and resumes with true if the template
        // finished and false if it was broken off.
        val success = suspendCoroutine { continuation ->
          // the listener reports whether the template was broken off
          val listener = TemplateFinishAdapter {
            continuation.resume(!it)
          }

          WriteCommandAction.writeCommandAction(httpClient.editor.project)
            .withName(RestClientBundle.message("http.request.endpoints.tab.variable.substitute.command.name"))
            .run<RuntimeException> {
              httpClient.editor.caretModel.moveToOffset(0)
              val template = tb.buildInlineTemplate()
              TemplateManager.getInstance(httpClient.editor.project)
                .startTemplate(httpClient.editor, template, listener.templateListener())
            }

          listener.registerStateDisposer(httpClient.editor)
        }
        return@action success
      }
    }

    /**
     * An empty list, not null, so addToTemplate still adds the segment as an editable field with
     * no suggestions.
     */
    override suspend fun getLookupElementsForTemplate(): Collection<LookupElement> {
      return emptyList()
    }

    override val clickHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.click.variable.hint")
    override val enterHintText: String
      get() = RestClientBundle.message("http.request.endpoints.tab.enter.variable.hint")
  }

  /**
   * Only VariableAction uses the segment; the other variants act on their whole request target.
   */
  abstract fun createActionOnSegment(segment: Segment): EmbeddedHttpClientAction

  suspend fun addToTemplate(httpClient: EmbeddedHttpClientEditor, segment: Segment, templateBuilderImpl: TemplateBuilderImpl) {
    // Null lookups leave the segment untouched in the template.
    val lookupElements = getLookupElementsForTemplate() ?: return
    val value = httpClient.document.charsSequence.subSequence(segment.startOffset, segment.endOffset).toString()
    // The segment's string form is used as the variable name, so segments with different ranges
    // get separate fields; each starts with its current text and offers the lookup items.
    templateBuilderImpl.replaceRange(TextRange.create(segment), segment.toString(), ConstantNode(value).withLookupItems(lookupElements), true)
  }

  /**
   * Null means this segment is left out of addToTemplate.
   */
  protected abstract suspend fun getLookupElementsForTemplate(): Collection<LookupElement>?

  @get:NlsContexts.HintText
  abstract val clickHintText: String
  @get:NlsContexts.HintText
  abstract val enterHintText: String
}
