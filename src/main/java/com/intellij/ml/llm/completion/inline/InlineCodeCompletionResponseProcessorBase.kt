/*
 * Turns a stream of model characters into inline completions. getCompletion gives each completion
 * a fresh accumulator and feeds it characters until a subclass check or the end of the stream
 * stops it. completeResult then trims the text, closes open brackets around a placeholder comment,
 * reformats it inside a copy of the file and lets the subclass accept or decline it. When the code
 * is unfinished, the placeholder's position yields a source id, and the unread rest of the stream
 * is cached under that id so a later request can resume from it; otherwise the collection scope is
 * cancelled. currentDummyText is shared state, set before post-processing and read by the comment
 * helpers.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.util.registry.Registry
import com.intellij.application.options.CodeStyle
import com.intellij.diff.comparison.ComparisonManager
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.codeStyle.IndentHelper
import com.intellij.psi.impl.source.codeStyle.IndentHelperImpl
import com.intellij.psi.util.descendants
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Read from the registry at every newline, so the flag is checked for each line rather than once
 * per stream.
 */
private fun isFirstLineMode() = Registry.`is`("llm.inline.completion.firstLineMode")

abstract class InlineCodeCompletionResponseProcessorBase(protected val context: InlineCodeCompletionContext) : InlineCodeCompletionResponseProcessor {
  // Result of postProcessSuggestion: Processed carries the final text, and Declined carries a
  // reason that is reported to the publisher.
  sealed class ProcessingResult {
    class Processed(val text: String) : ProcessingResult()
    class Declined(val reason: Decision.DeclineReason) : ProcessingResult()
  }

  // Asserted non-null at construction, so a processor cannot be built for an editor without a
  // project.
  protected val project: Project = context.editor.project!!
  // Placeholder inserted for the current completion, or null when none was inserted; it is set
  // before post-processing so removeComments keeps the comment that carries it.
  internal var currentDummyText: String? = null

  protected fun PsiElement.containsDummyText(): Boolean = currentDummyText?.let { text.contains(it) } ?: false

  override suspend fun getCompletionItem(responseChars: CharSuspendingIterator, chScope: CoroutineScope, first: Boolean): CompletionItem? {
    return getCompletion(responseChars, chScope, first)?.asCompletionItem()
  }

  /**
   * Collects generated stream of characters and returns next first generated Completion.
   *
   * @param responseChars Flow of generated characters.
   * @param chScope Coroutine flow collection scope. Cancelled unless the rest of the stream is stored in the cache.
   * @param first Whether this is the first completion taken from responseChars
   * @return Next completion
   */
  protected suspend fun getCompletion(responseChars: CharSuspendingIterator, chScope: CoroutineScope, first: Boolean): Completion? {
    // On any failure the collection scope is cancelled before the exception is rethrown.
    val next = try {
      nextCompletion(responseChars, first)
    }
    catch (e: Throwable) {
      chScope.cancel()
      throw e
    }
    val nextSourceId = next?.nextSourceId
    // A source id means the completion stopped early. The cached closure keeps the same iterator
    // and scope, so a later request reads on from where this one stopped; without an id the scope
    // is cancelled.
    if (nextSourceId != null) {
      project.service<LLMInlineCompletionCacheManager>().storeCompletion(
        nextSourceId,
        InlineCodeCompletionResponseProcessorBaseGetCompletionClosure2(this, responseChars, chScope)
      )
    }
    else chScope.cancel()
    return next
  }

  /**
   * Creates a response processor for the context's provider and returns next first generated Completion.
   *
   * @param ctx Invocation context
   * @param responseChars Flow of generated characters.
   * @param chScope Coroutine flow collection scope.
   * @param first Whether this is the first completion taken from responseChars
   * @return Next completion
   */
  internal suspend fun getNextCompletionItem(ctx: InlineCodeCompletionContext, responseChars: CharSuspendingIterator,  chScope: CoroutineScope, first: Boolean): CompletionItem? {
    // Null when the editor has no project or the provider found is not an
    // InlineCodeCompletionProcessBase.
    val responseProcessor = if (ctx.editor.project != null) {
      (collectInlineCompletionProviders(ctx) as? InlineCodeCompletionProcessBase)?.createProcessor()
    }
    else null
    return responseProcessor?.getCompletionItem(responseChars, chScope, first)
  }

  private suspend fun nextCompletion(chars: CharSuspendingIterator, first: Boolean): Completion? {
    // A fresh accumulator per completion; only the first completion from a stream can stop in
    // first-line mode.
    val charStreamAccumulator = createAccumulator()
    charStreamAccumulator.isContinuation = !first
    val decision = accumulate(chars, charStreamAccumulator)
    val accumulated = charStreamAccumulator.snapshot()
    context.publisher.accumulationFinished(context, accumulated, decision)
    // Only a Return decision yields text. complete is true for a Finish, and renderOneLine is true
    // only when first-line mode caused the stop.
    val processed = if (decision is Decision.Return) {
      completeResult(accumulated, decision is Decision.Finish, decision.reason == Decision.StopReason.FIRST_LINE_MODE)
    } else null
    processed?.let { logger.info("Committed completion. Raw:\n${accumulated}}\nProcessed:${it.text}") } ?: logger.info("Canceled completion. Raw:\n$accumulated")
    return processed
  }

  private suspend fun accumulate(chars: CharSuspendingIterator, charStreamAccumulator: CharStreamAccumulator): Decision {
    while (true) {
      // Running out of characters counts as the model having finished the code.
      val ch = chars.next() ?: return Decision.Finish(Decision.StopReason.LLM_CODE_FINISHED)
      charStreamAccumulator.processNextChar(ch).takeIf { it != Decision.CONTINUE }?.let { return it }
    }
  }

  internal open fun findDummyText(code: String): String {
    var cnt = 0
    while (true) {
      val text = getDummyText(cnt.toString())
      if (!code.contains(text)) return text
      cnt++
    }
  }

  open class CharStreamAccumulator {
    val accumulatedText = StringBuilder()

    var isContinuation = false

    fun snapshot(): String = accumulatedText.toString()

    /**
     * Example: with first-line mode on and a first completion, the stream "x = 1\n" returns Enough
     * at the newline with "x = 1\n" accumulated.
     */
    fun processNextChar(ch: Char): Decision {
      // A non-CONTINUE fast decision ends the step at once; only Enough keeps the triggering
      // character, and any other decision drops it.
      fastCheck(ch).takeIf { it != Decision.CONTINUE }?.let {
        if (it is Decision.Enough) accumulatedText.append(ch)
        return it
      }
      accumulatedText.append(ch)
      // A closing code fence ends the completion and is cut off, so "foo()```" leaves "foo()".
      if (accumulatedText.endsWith("```")) {
        accumulatedText.delete(accumulatedText.length - 3, accumulatedText.length)
        return Decision.Finish(Decision.StopReason.LLM_CODE_FINISHED)
      }
      // slowCheck runs only at line ends, on the trimmed text so far.
      return if (ch == '\n') {
        if (!isContinuation && isFirstLineMode()) Decision.Enough(Decision.StopReason.FIRST_LINE_MODE)
        else slowCheck(accumulatedText.trim())
      }
      else Decision.CONTINUE
    }

    protected open fun fastCheck(ch: Char): Decision = Decision.CONTINUE

    protected open fun slowCheck(unfinishedCode: CharSequence): Decision = Decision.CONTINUE
  }

  internal suspend fun completeResult(
    code: String,
    complete: Boolean,
    renderOneLine: Boolean
  ): Completion? {
    logger.info("Accumulated code:\n$code")
    // Whitespace-only output yields no completion.
    val trimmed = code.trim().toString()
    if (trimmed.isEmpty()) return null
    // When generation stopped right after a newline without finishing, the processed text gets a
    // newline plus context.indent spaces; for example, indent 4 appends "\n    ".
    val addNewLine = !complete && code.endsWith("\n")
    // Reformats the code, then lets the subclass decide; a decline is reported and becomes null.
    val process = fun(completeCode: String): String? {
      val formatted = reformatResult(completeCode)
      val status = postProcessSuggestion(formatted)
      if (status is ProcessingResult.Declined) {
        context.publisher.postProcessingDeclinedCode(context, status.reason)
      }
      return (status as? ProcessingResult.Processed)?.text?.let {
        if (addNewLine) it + "\n" + " ".repeat(context.indent) else it
      }
    }
    return trackCompletionContinuation(
      trimmed,
      complete,
      renderOneLine,
      process
    )
  }

  // The closure reads the document and builds PSI, so it runs inside a read action.
  internal suspend fun trackCompletionContinuation(
    code: String,
    complete: Boolean,
    renderOneLine: Boolean,
    process: (String) -> String?
  ): Completion? = readAction(
    InlineCodeCompletionResponseProcessorBaseTrackCompletionContinuationClosure2(complete, this, code, process, renderOneLine)
  )

  protected abstract fun createAccumulator(): CharStreamAccumulator

  protected abstract fun postProcessSuggestion(code: String): ProcessingResult

  // idx is the placeholder position in result; -1 means processing lost it, and no continuation id
  // is made.
  internal fun computePromptSourceId(result: String, idx: Int): PromptSourceIdentity? {
    if (idx == -1) {
      logger.info("Failed to find position to continue completion")
      return null
    }
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(context.editor.document) ?: return null
    // The completion is spliced in at the caret in a file copy, and idx is mapped to an offset in
    // that copy.
    val (file, offset) = parseCompletedFile(result, idx) ?: return null
    return PromptCacheIdentity.createSource(psiFile, file, offset)
  }

  protected open fun getDummyText(appendix: String): String = "/* dummy$appendix */"

  /**
   * For "{ a }" this yields "a": the outer braces are dropped and the text between them is
   * trimmed.
   */
  protected fun String.trimBlock(): String = if (startsWith('{') && endsWith("}")) substring(1, length - 1).trim() else this

  // Appends the placeholder and closes the brackets left open in the code
  fun completeResult(code: String, placeHolder: String): String {
    // Each opener pushes its closer, a character equal to the top closer pops it, and unmatched
    // closers are ignored. Example: "foo(a, {" gives the code, a newline, the placeholder, a
    // newline, then "})". '<' also counts as an opener, so "a < b" gets '>' appended.
    val toClose = Stack<Char>()
    val o2c = mapOf('{' to '}', '[' to ']', '<' to '>', '(' to ')')
    for (ch in code) {
      if (toClose.isNotEmpty() && toClose.peek() == ch) toClose.pop()
      else o2c[ch]?.let { toClose.push(it) }
    }
    // Balanced code comes back unchanged, and the continuation closure detects this to drop the
    // placeholder.
    if (toClose.isEmpty()) return code
    val res = StringBuilder(code)
    res.append("\n")
    res.append(placeHolder)
    res.append("\n")
    while (toClose.isNotEmpty()) {
      res.append(toClose.pop())
    }
    return res.toString()
  }

  fun parseCompletedFile(code: String, idx: Int): Pair<PsiFile, Int>? {
    val editor = context.editor
    val project = editor.project ?: run {
      logger.info("Project is null in parseCompletedFile")
      return null
    }
    val virtualFile = editor.virtualFile
    val psiFile = virtualFile?.findPsiFile(project) ?: run {
      logger.info("PsiFile is null in parseCompletedFile")
      return null
    }
    val offset = editor.caretModel.offset
    val originalText = editor.document.text
    val newText = with(StringBuilder()) {
      append(originalText, 0, offset)
      append(code)
      append(originalText, offset, originalText.length)
      toString()
    }
    // createFileFromText with the original file gives an in-memory copy of the same kind; the
    // editor's document is not modified.
    val tempFile = PsiFileFactory.getInstance(project).createFileFromText(newText, psiFile) ?: run {
      logger.info("Temporary file is null in parseCompletedFile")
      return null
    }
    // Example: caret 100 and idx 12 give offset 112.
    return tempFile to (offset + idx)
  }

  open fun reformatResult(code: String): String {
    // Reformats only the inserted range in the copy, then diffs the real document against the
    // copy. The changed fragment, read from the copy's side, is the formatted completion.
    val (file, offset) = parseCompletedFile(code, 0) ?: return code
    CodeStyleManager.getInstance(project).reformatText(file, offset, offset + code.length)
    val diff = ComparisonManager.getInstance().compareChars(
      context.editor.document.text,
      file.text,
      ComparisonPolicy.DEFAULT,
      EmptyProgressIndicator()
    )

    // If formatting changed text outside the insertion, or nothing differs, there is not exactly
    // one fragment, and the unformatted code is returned.
    val theOnlyDiff = diff.singleOrNull()
    if (theOnlyDiff == null) {
      logger.info("Diff contains ${diff.size} parts instead of single part")
      return code
    }
    val answer = file.text.substring(theOnlyDiff.startOffset2, theOnlyDiff.endOffset2)
    logger.info("Formatted code:$answer")
    return answer
  }

  protected fun reformat(block: PsiElement) = CodeStyleManager.getInstance(block.project).reformat(block)

  // The first line is left as is and later lines get contextIndent; for example, "a\nb" with two
  // spaces gives "a\n  b".
  protected fun withContextIndent(trimmed: String, contextIndent: String) = trimmed.splitToSequence('\n').mapIndexed(InlineCodeCompletionResponseProcessorBaseWithContextIndentClosure(contextIndent)).joinToString("\n")

  protected fun getContextIndent(contextBlock: PsiElement, indentNode: PsiElement): String {
    // The indent is filled with tabs or spaces according to the file's code style, then tabs are
    // expanded; with TAB_SIZE 4, a tab plus two spaces becomes six spaces.
    val indentCode = IndentHelper.getInstance().getIndent(contextBlock.containingFile, indentNode.node)
    val indentOptions = CodeStyle.getIndentOptions(contextBlock.containingFile)
    val contextIndentWithTabs = IndentHelperImpl.fillIndent(indentOptions, indentCode)
    return contextIndentWithTabs.replace("\t", " ".repeat(indentOptions.TAB_SIZE))
  }

  protected fun checkSyntaxCorrectness(block: PsiElement): Boolean {
    return block.descendants(false)
      .filter(InlineCodeCompletionResponseProcessorBaseCheckSyntaxCorrectnessInlinedDescendantsOfTypeDefaultClosure)
      .none()
  }

  protected fun removeComments(block: PsiElement, alsoRemoveWhitespace: Boolean = false) {
    // toList() collects the elements before any deletion. Comments carrying the placeholder are
    // kept, and elements already invalidated by an earlier deletion are skipped.
    for (it in block.descendants(false).filterIsInstance<PsiComment>().toList()) {
      if (!it.containsDummyText() && it.isValid) {
        it.delete()
      }
    }
    if (alsoRemoveWhitespace) {
      for (it in block.descendants(false).filterIsInstance<PsiWhiteSpace>().toList()) {
        if (it.isValid) {
          it.delete()
        }
      }
    }
  }

  protected fun checkDuplicate(block: PsiElement, context: PsiElement): Boolean {
    // Works on copies, so stripping comments and whitespace does not change the live PSI.
    val toCheck = block.copy()
    removeComments(toCheck, true)
    // Short single-line blocks return true at once; "{ x++ }" shrinks to "{x++}", which is five
    // characters on one line.
    if (toCheck.textLength < 40 && !block.text.trimBlock().trim('\n').contains("\n")) return true

    val contextCopy = context.copy()
    removeComments(contextCopy, true)

    val toCheckText = toCheck.text.trimBlock()
    val cntxtText = contextCopy.text
    // Returns false only when the stripped block text occurs exactly once in the stripped context;
    // text that is absent or repeated returns true.
    val first = cntxtText.indexOf(toCheckText)
    if (first == -1) return true
    if (cntxtText.indexOf(toCheckText, first + toCheckText.length) != -1) return true
    return false
  }
}
