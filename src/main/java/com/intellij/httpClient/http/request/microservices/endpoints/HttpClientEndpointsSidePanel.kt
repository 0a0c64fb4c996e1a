/*
 * Shows an endpoints side panel that embeds an HTTP client editor, fills it with requests
 * generated for the selected URL targets, and marks the editable parts of those requests with
 * range highlighters. Each highlighter carries a SubstituteVariableAction under ACTION_KEY; caret,
 * mouse, keyboard and focus listeners on the editor show hints for these ranges and run the action
 * when the user clicks a range or presses a key on it. Generation goes through addRequests, which
 * hands InTabGenerationStrategy to the generation manager; the strategy adds the first
 * highlighters and sets isHighlightersInitialized. After that, each document change schedules at
 * most one refresh through addHighlightersIfNeeded once the document is committed. The
 * highlighters live in rangeHighlighters, which is shared by every path that adds, finds,
 * substitutes or removes them.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.httpClient.actions.generation.DefaultHttpRequestGenerationStrategy
import com.intellij.httpClient.actions.generation.GenerateFirstMethodStrategy
import com.intellij.httpClient.actions.generation.HttpRequestBodyInsertion
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestGenerationStrategy
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.MethodSubstitutionStrategy
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.IdeEventQueue
import com.intellij.microservices.endpoints.EndpointsSidePanel
import com.intellij.microservices.endpoints.EndpointsSidePanelProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.FocusManagerImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.ui.components.JBPanelWithEmptyText
import java.awt.BorderLayout
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.ArrayDeque
import java.util.Queue
import javax.swing.JComponent
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.sequences.sequence
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser

/**
 * Panel for one project; it creates the embedded editor lazily on the first showEditor call, so
 * members that touch myHttpClientEditor assume that call has already happened, and
 * removeHighlighters is the only one that checks for this.
 */
internal class HttpClientEndpointsSidePanel(internal val project: Project) : EndpointsSidePanel, Disposable, EmbeddedHttpClientEditor.EditorHolder {
  internal val component: JBPanelWithEmptyText = JBPanelWithEmptyText(BorderLayout())
    .withEmptyText(RestClientBundle.message("http.request.endpoints.tab.empty.panel.label"))
  /**
   * Serves as the output collection for every addOccurrenceHighlight call, so lastAddedElement
   * right after such a call is the highlighter that call just created.
   */
  internal val rangeHighlighters = RangeHighlightersModel(project)

  internal lateinit var myHttpClientEditor: EmbeddedHttpClientEditor
  /**
   * First-in, first-out queue of substitutions requested by mouse-driven caret moves;
   * mouseReleased takes one entry from it on each release.
   */
  private val events: Queue<RangeHighlighterEvent> = ArrayDeque()
  /**
   * Stays false until processAllRequests has highlighted the first generated requests; until then
   * document changes only prune invalid highlighters.
   */
  private var isHighlightersInitialized = false
  /**
   * Set when a committed-document refresh is pending, so a burst of edits schedules only one
   * addHighlightersIfNeeded call; that call clears it again.
   */
  private var hasTasksForCommittedDocument = false
  /**
   * True while addRequests is generating content, so the document listener does not schedule a
   * highlighter refresh for edits made by generation itself.
   */
  private var isGenerating: Boolean = false

  private val coroutinesService = HttpClientCoroutinesService.getInstance(project)

  override fun getComponent(): JComponent = component

  override fun getTitle(): String = RestClientBundle.message("group.HTTPClientGroup.text")

  /**
   * Available when the data context yields at least one URL target whose schemes are all HTTP or
   * all WebSocket schemes.
   */
  override suspend fun isAvailable(dataContext: DataContext): Boolean {
    return getSelectedHttpUrlTargetInfo(dataContext).any()
  }

  override fun update(dataContext: DataContext, isActive: Boolean) {
    // An inactive panel ignores updates; the modality state is captured on the calling thread so
    // the launched coroutine runs under it.
    if (!isActive) return
    val modalityState = ModalityState.defaultModalityState()
    coroutinesService.scope(Dispatchers.httpClientTasks + modalityState.asContextElement())
      .launch(block = HttpClientEndpointsSidePanelUpdateClosure(dataContext, this))
  }

  fun showEditor() {
    // Creates the editor and its listeners only once; later calls just add the existing editor to
    // the panel again.
    if (!this::myHttpClientEditor.isInitialized) {
      initHttpClient()
    }

    component.add(myHttpClientEditor, BorderLayout.CENTER)
  }

  /**
   * Returns false when the highlighter was invalidated while waiting for focus, otherwise the
   * Boolean result of the substitution action.
   */
  internal suspend fun runSubstitution(rangeHighlighter: RangeHighlighter,
                                      substituteVariableAction: SubstituteVariableAction): Boolean {
    // wait until the focus settles down before substituting
    suspendCoroutine<Unit> {
      FocusManagerImpl.getInstance().doWhenFocusSettlesDown(HttpClientEndpointsSidePanelRunSubstitutionClosure2x1(it))
    }

    if (!rangeHighlighter.isValid) return false
    // The action is built while the highlighter is still tracked and highlighted; only afterwards
    // is the highlighter dropped from the model and from the editor.
    val action = substituteVariableAction.createActionOnSegment(rangeHighlighter)
    rangeHighlighters.remove(rangeHighlighter)
    HighlightManager.getInstance(project).removeSegmentHighlighter(myHttpClientEditor.editor, rangeHighlighter)
    val res = action.invoke(myHttpClientEditor) as Boolean

    // A substitution edits the request text, so request validity is re-checked after every run.
    myHttpClientEditor.checkRequestsValid()

    return res
  }

  /**
   * Returns true as soon as a substitution is scheduled for the highlighter under the caret, not
   * when it succeeds; false means there was no highlighter with an action at that offset.
   */
  internal fun runActionForRangeHighlighterUnderCaret(caretOffset: Int) : Boolean {
    val rangeHightlighter = rangeHighlighters.findRangeHighlighter(caretOffset) ?: return false
    val action = rangeHightlighter.getUserData(ACTION_KEY) ?: return false
    // Captured before the substitution removes the highlighter, so the search for the next
    // highlighter can start from where this one began.
    val rangeOffset = rangeHightlighter.startOffset
    coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      // A failed or skipped substitution leaves the caret where it is.
      runSubstitution(rangeHightlighter, action) || return@launch

      navigateToNextHighlighter(rangeOffset)
    }
    return true
  }

  /**
   * Moves the caret to the first highlighter after rangeOffset, wrapping around to the first
   * highlighter; with no highlighters left, the caret does not move.
   */
  internal fun navigateToNextHighlighter(rangeOffset: Int) {
    val hasNext =
      (rangeHighlighters.getNextRangeHighlighter(rangeOffset) ?: rangeHighlighters.firstOrNull())?.let {
        myHttpClientEditor.editor.caretModel.moveToOffset(it.startOffset)
      }
    hasNext ?: return
  }

  private fun showHintAtOffset(message: @NlsContexts.HintText String, position: VisualPosition) {
    // Deferred with invokeLater, so the hint is shown after the current event has been handled.
    invokeLater(runnable = HttpClientEndpointsSidePanelShowHintAtOffsetClosure(message, this, position))
  }

  /**
   * Queues the action of the highlighter under the new caret position; nothing is queued while
   * text is selected or when the highlighter carries no action.
   */
  private fun scheduleVariableSubstitute(event: CaretEvent) {
    val offset = myHttpClientEditor.editor.logicalPositionToOffset(event.newPosition)
    if (myHttpClientEditor.editor.selectionModel.hasSelection()) return
    val rangeHighlighter = rangeHighlighters.findRangeHighlighter(offset) ?: return
    val action = rangeHighlighter.getUserData(ACTION_KEY)
    if (action != null)
      events.offer(RangeHighlighterEvent(rangeHighlighter, action))
  }

  internal fun hasRangeHighlighterInOffset(offset: Int) = rangeHighlighters.hasRangeHighlighterInOffset(offset)

  suspend fun addRequests(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
    withContext(Dispatchers.EDT) {
      // Suppresses the document listener's refresh while generation edits the document.
      isGenerating = true
      @Suppress("UnstableApiUsage")
      val reference = DocumentReferenceManager.getInstance().create(myHttpClientEditor.document)
      val addRequestsToFileCommand = Runnable {
        // Records a non-undoable action on this document, so undo does not step back across the
        // regeneration.
        UndoManager.getInstance(project).nonundoableActionPerformed(reference, false)
        runWriteAction(HttpClientEndpointsSidePanelAddRequestsAddRequestsToFileCommandClosure2x1x1(this@HttpClientEndpointsSidePanel))
        HttpRequestGenerationManager(project)
          .generateRequestInHttpEditor(generationRequests, InTabGenerationStrategy())
      }

      // Runs clearing and generation as one command with no name or group id.
      CommandProcessor.getInstance()
        .executeCommand(project,
                        addRequestsToFileCommand,
                        null,
                        null,
                        UndoConfirmationPolicy.DEFAULT)
      isGenerating = false
    }
  }

  private fun initHttpClient() {
    // The panel passes itself as the editor holder, so the editor calls back into isRequestValid
    // and openFile.
    myHttpClientEditor = EmbeddedHttpClientEditor(project, this)

    myHttpClientEditor.editor.caretModel.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        // The real current event tells mouse-driven caret moves, which queue a substitution, apart
        // from keyboard moves, which only show the enter hint.
        val currentEvent = IdeEventQueue.getInstance().trueCurrentEvent
        if (currentEvent is MouseEvent) {
          scheduleVariableSubstitute(event)
        }

        val editor = myHttpClientEditor.editor
        if (currentEvent is KeyEvent) {
          val rangeHighlighter = rangeHighlighters.findRangeHighlighter(editor.logicalPositionToOffset(event.newPosition))
          rangeHighlighter?.getUserData(ACTION_KEY)?.enterHintText?.let { hint ->
            showHintAtOffset(hint, editor.logicalToVisualPosition(event.newPosition))
          }
        }
      }
    })

    myHttpClientEditor.editor.addEditorMouseListener(object : EditorMouseListener {
      override fun mouseReleased(event: EditorMouseEvent) {
        // A release with no queued event does nothing; otherwise the oldest queued highlighter and
        // its start offset are handed to a coroutine on the EDT.
        val pollEvent: RangeHighlighterEvent = events.poll() ?: return
        val caretOffset = pollEvent.rangeHighlighter.startOffset
        coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement())
          .launch(block = HttpClientEndpointsSidePanelInitHttpClientMouseReleasedClosure2x1(this@HttpClientEndpointsSidePanel,
                                                                                               pollEvent, caretOffset))
      }
    })

    myHttpClientEditor.editor.addEditorMouseMotionListener(object : EditorMouseMotionListener {
      override fun mouseMoved(event: EditorMouseEvent) {
        val templateManager = TemplateManager.getInstance(project)
        // No hover hints while a live template is running or while text is selected.
        if (templateManager.getActiveTemplate(myHttpClientEditor.editor) != null) return
        if (myHttpClientEditor.editor.selectionModel.hasSelection()) return
        val hint = rangeHighlighters.findRangeHighlighter(event.offset)?.getUserData(ACTION_KEY)?.clickHintText ?: return
        showHintAtOffset(hint, event.visualPosition)
      }
    })

    myHttpClientEditor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Highlighters whose ranges were destroyed by the edit are always pruned, even before
        // initialization or during generation.
        rangeHighlighters.removeInvalid(myHttpClientEditor.editor)
        if (!isHighlightersInitialized) return

        myHttpClientEditor.checkRequestsValid()
        if (isGenerating) return
        if (hasTasksForCommittedDocument) return

        hasTasksForCommittedDocument = true
        // The refresh reads PSI, so it waits until the document is committed; the flag set above
        // keeps further edits from queuing a second refresh meanwhile.
        PsiDocumentManager.getInstance(project).performForCommittedDocument(myHttpClientEditor.document) {
          addHighlightersIfNeeded()
        }
      }
    })

    // On focus gain, shows the enter hint of the highlighter under the caret, if it has one.
    myHttpClientEditor.editor.contentComponent.addFocusListener(object: FocusAdapter() {
      override fun focusGained(e: FocusEvent) {
        val offset = myHttpClientEditor.editor.caretModel.offset
        val rangeHighlighter = rangeHighlighters.findRangeHighlighter(offset)
        rangeHighlighter?.getUserData(ACTION_KEY)?.enterHintText?.let { hint ->
          showHintAtOffset(hint, myHttpClientEditor.editor.offsetToVisualPosition(offset))
        }
      }
    })

    // Ties the embedded editor's lifetime to the panel; the panel's own dispose does nothing else.
    Disposer.register(this, myHttpClientEditor)
  }

  override fun dispose() = Unit

  override fun isRequestValid(request: HttpRequest): Boolean {
    // A request counts as valid only when the variable sequence built for it yields no element.
    val variables = sequence(HttpClientEndpointsSidePanelIsRequestValidVariablesClosure(request))
    return variables.none()
  }

  /**
   * Opens the file in its own editor and replays every highlighter's action into a live template
   * for that file; highlighters without an action are skipped.
   */
  override fun openFile(virtualFile: VirtualFile) {
    coroutinesService.scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      val editor = DefaultHttpRequestGenerationStrategy.prepareEditorForFile(project, virtualFile) ?: return@launch
      val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return@launch
      val builder = TemplateBuilderImpl(file)
      rangeHighlighters.forEach { rangeHighlighter ->
        val action = rangeHighlighter.getUserData(ACTION_KEY) ?: return@forEach
        action.addToTemplate(myHttpClientEditor, rangeHighlighter, builder)
      }

      WriteCommandAction.writeCommandAction(project)
        .withName(RestClientBundle.message("http.request.endpoints.tab.variable.substitute.command.name"))
        .run<Nothing> {
          // Starts the collected template in the opened editor inside a named write command.
          builder.run(editor, true)
        }
    }
  }

  fun removeHighlighters() {
    // Without this guard, touching the lateinit editor before showEditor would throw.
    if (!this::myHttpClientEditor.isInitialized) return

    val manager = HighlightManager.getInstance(project)
    rangeHighlighters.forEach { rangeHighlighter ->
      manager.removeSegmentHighlighter(myHttpClientEditor.editor, rangeHighlighter)
    }
    rangeHighlighters.clear()
  }

  /**
   * Clears the pending flag first, so edits made during this refresh can schedule the next one.
   */
  private fun addHighlightersIfNeeded() {
    hasTasksForCommittedDocument = false
    // Lazy sequence of variable ranges and placeholder ranges from request blocks, each passed
    // through a filter closure; it is consumed only by the loop below, so the filters run while
    // highlighters are being added.
    val newRanges = sequence<TextRange> {
      findAllVariablesRanges(myHttpClientEditor.psiFile)
        .filter(HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesNewVariablesClosure1x1(this@HttpClientEndpointsSidePanel))
        .also { yieldAll(it) }

      HttpRequestPsiUtils.getRequestBlocks(myHttpClientEditor.psiFile).asSequence()
        .map(HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x1)
        .flatMap(HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x2)
        .filter(HttpClientEndpointsSidePanelAddHighlightersIfNeededNewRangesPlaceholdersClosure1x3(this@HttpClientEndpointsSidePanel))
        .also { yieldAll(it) }
    }

    val manager = HighlightManager.getInstance(project)
    val addedHighlighters = mutableSetOf<RangeHighlighter>()
    for (range in newRanges) {
      manager.addOccurrenceHighlight(myHttpClientEditor.editor, range.startOffset, range.endOffset,
                                     EditorColors.LIVE_TEMPLATE_ATTRIBUTES, 0, rangeHighlighters)
      // The highlighter just created gets the variable action and is remembered, so the cleanup
      // below leaves it alone.
      rangeHighlighters.lastAddedElement.apply {
        putUserData(ACTION_KEY, SubstituteVariableAction.VariableAction)
      }.also {
        addedHighlighters.add(it)
      }
    }

    removeHighlightersOnWrongPlaces(manager, addedHighlighters)
  }

  /**
   * Deletes existing highlighters whose start lies inside a dynamic variable whose name is not a
   * placeholder; highlighters added in this pass are left alone.
   */
  private fun removeHighlightersOnWrongPlaces(highlightManager: HighlightManager,
                                              highlightersToIgnore: Set<RangeHighlighter>) {
    val file = myHttpClientEditor.psiFile
    val highlightersToDelete = rangeHighlighters.filter { highlighter ->
      if (highlightersToIgnore.contains(highlighter)) return@filter false
      val elementUnderHighlighter = file.findElementAt(highlighter.startOffset)
      val variable = elementUnderHighlighter?.let {
        // strict=true skips the leaf found at the offset itself and searches only its ancestors.
        PsiTreeUtil.getParentOfType(it, HttpDynamicVariable::class.java, true)
      }
      variable != null && !HttpRequestPlaceholderUtil.isPlaceholder(variable.name)
    }
    highlightersToDelete.forEach { wrongHighlighter ->
      highlightManager.removeSegmentHighlighter(myHttpClientEditor.editor, wrongHighlighter)
    }
    rangeHighlighters.removeAll(highlightersToDelete.toSet())
  }

  /**
   * Generation strategy that writes into the embedded editor instead of opening a file, and always
   * takes the first method for a URL.
   */
  private inner class InTabGenerationStrategy : HttpRequestGenerationStrategy {
    override suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor> {
      val virtualFile = myHttpClientEditor.psiFile.virtualFile
      return Pair(virtualFile, myHttpClientEditor.editor)
    }

    override fun generationRequestMethodSubstitutionStrategy(
      generationRequest: HttpRequestUrlsGenerationRequest,
    ): MethodSubstitutionStrategy {
      return GenerateFirstMethodStrategy
    }

    /**
     * Highlights every variable in the generated file, then turns on document-driven refreshes and
     * puts the caret on the first highlighter.
     */
    override suspend fun processAllRequests(requests: List<HttpRequest>, currentEditor: Editor) {
      val highlightManager = HighlightManager.getInstance(project)
      for (variableRange in findAllVariablesRanges(myHttpClientEditor.psiFile)) {
        highlightManager.addOccurrenceHighlight(
          myHttpClientEditor.editor,
          variableRange.startOffset, variableRange.endOffset,
          EditorColors.LIVE_TEMPLATE_ATTRIBUTES,
          0, rangeHighlighters
        )
        rangeHighlighters.lastAddedElement
          .putUserData(ACTION_KEY, SubstituteVariableAction.VariableAction)
      }
      myHttpClientEditor.checkRequestsValid()

      isHighlightersInitialized = true
      rangeHighlighters.firstOrNull()?.let { firstHighlighter ->
        myHttpClientEditor.editor.caretModel.moveToOffset(firstHighlighter.startOffset)
      }
    }

    /**
     * Inserts the first authority of the context in front of each generated request target; when
     * the context has several authorities, it highlights each inserted authority so it can be
     * swapped, and highlights the method when the URL allows more than one.
     */
    override suspend fun processAfterGenerationRequestCompleted(
      generationRequest: HttpRequestUrlsGenerationRequest,
      requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo>,
      currentEditor: Editor
    ) {
      val onlyOneAuthority = generationRequest.context.onlyOneAuthorityWithScheme
      // The context is passed through notEmpty before first(), so at least one authority is
      // expected here.
      val firstAuthority = with(RequestUrlContextInfo) { generationRequest.context.notEmpty() }
        .authoritiesWithScheme.first()

      // Each earlier insertion pushes later targets right by the authority length, relying on
      // targets coming in document order; for example, with an authority of length 8 and targets
      // at 0, 20 and 40, the inserts go at 0, 28 and 56.
      val placesToInsert = requestTargets.toList().mapIndexed { index, (target, urlInfo) ->
        Pair(target.startOffset + firstAuthority.length * index, urlInfo)
      }
      WriteCommandAction.writeCommandAction(project).run<Nothing> {
        for ((placeToInsert, _) in placesToInsert) {
          myHttpClientEditor.document.insertString(placeToInsert, firstAuthority)
        }
        // Committing makes the PSI match the inserted text before the body insertion and
        // findElementAt below read it.
        PsiDocumentManager.getInstance(project).commitDocument(myHttpClientEditor.document)
      }

      val insertion = HttpRequestBodyInsertion(requestTargets.keys, false)
      insertion.insertRequestBodyAndContentType(myHttpClientEditor.editor, generationRequest.context)
      // With a single authority there is nothing to choose, so no authority or method highlighters
      // are added.
      if (onlyOneAuthority) return

      val manager = HighlightManager.getInstance(project)
      for ((placeToInsert, urlInfo) in placesToInsert) {
        manager.addOccurrenceHighlight(myHttpClientEditor.editor,
                                       placeToInsert, placeToInsert + firstAuthority.length,
                                       EditorColors.LIVE_TEMPLATE_ATTRIBUTES,
                                       0, rangeHighlighters)

        val element = myHttpClientEditor.psiFile.findElementAt(placeToInsert) ?: continue
        val request = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: continue
        val requestTarget = request.requestTarget ?: continue
        rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY,
                                                       SubstituteVariableAction.AuthorityAction(requestTarget,
                                                                                                generationRequest.context))
        val method = request.method ?: continue
        // The method gets its own highlighter only when the URL offers more than one method.
        if (urlInfo.methods.size > 1) {
          manager.addOccurrenceHighlight(myHttpClientEditor.editor,
                                         method.startOffset, method.endOffset,
                                         EditorColors.LIVE_TEMPLATE_ATTRIBUTES,
                                         0, rangeHighlighters)
          rangeHighlighters.lastAddedElement.putUserData(ACTION_KEY,
                                                         SubstituteVariableAction.MethodAction(requestTarget,
                                                                                               urlInfo.methods))
        }
      }
    }
  }

  /**
   * Creates one panel per project for the endpoints tool.
   */
  class Provider : EndpointsSidePanelProvider {
    override fun create(project: Project): EndpointsSidePanel = HttpClientEndpointsSidePanel(project)
  }

  companion object {
    /**
     * Key that attaches a highlighter's substitution action; highlighters without it are ignored
     * by every handler.
     */
    private val ACTION_KEY: Key<SubstituteVariableAction> = Key.create("http.client.tab.host.context")
  }
}

/**
 * Collects the ranges of every non-blank variable, every placeholder dynamic variable and
 * qualifying variables inside message bodies, in file offsets and in traversal order.
 */
internal fun findAllVariablesRanges(file: PsiFile): Sequence<TextRange> =
  SyntaxTraverser.psiTraverser(file)
    .filter(HttpRequestCompositeElement::class.java)
    .asSequence()
    .flatMap { element ->
      return@flatMap when(element) {
        is HttpVariable -> element
          .name
          ?.takeIf(String::isNotBlank)
          ?.let {
            // A variable with a null or blank name contributes no range.
            sequenceOf(element.textRange)
          } ?: return@flatMap emptySequence()
        is HttpDynamicVariable -> element
          .name
          .takeIf(HttpRequestPlaceholderUtil::isPlaceholder)
          ?.let {
            // Dynamic variables count only when their name is a placeholder.
            sequenceOf(element.textRange)
          } ?: return@flatMap emptySequence()
        is HttpMessageBody -> element
          .text
          .let { messageBody ->
            HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody).asSequence()
              .map { it to HttpRequestPsiUtils.getVariableNameRange(messageBody, it).substring(messageBody) }
              .filter { (_, range) ->
                HttpRequestPlaceholderUtil.isPlaceholder(range) || !range.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) && range.isNotBlank()
              }
              .map { (range) -> range.shiftRight(element.startOffset) }
          }
        else -> return@flatMap emptySequence()
      }
    }

/**
 * Reads the slow data provider on the EDT, then queries URL targets in a read action on the
 * default dispatcher.
 */
internal suspend fun getSelectedHttpUrlTargetInfo(dataContext: DataContext): Sequence<UrlTargetInfo> {
  val slowDataProvider = withContext(Dispatchers.EDT) {
    dataContext.getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER)
  } ?: return emptySequence()

  return withContext(Dispatchers.Default) {
    // A missing provider, or data that is not an Iterable, gives an empty sequence.
    readAction { slowDataProvider.getData(EndpointsProvider.URL_TARGET_INFO.name) as? Iterable<UrlTargetInfo> }
    ?.asSequence()
    ?.filter {
      // Keeps a target only if all its schemes are HTTP schemes or all are WebSocket schemes; a
      // target with no schemes passes, since containsAll of an empty set is true.
      UrlConstants.HTTP_SCHEMES.containsAll(it.schemes) || UrlConstants.WS_SCHEMES.containsAll(it.schemes)
    } ?: emptySequence()
  }
}
