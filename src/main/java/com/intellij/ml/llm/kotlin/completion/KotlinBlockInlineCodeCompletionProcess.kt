/*
 * Runs an LLM inline completion inside a Kotlin code block. It dumps the block around the caret
 * with an insertion marker as the prompt, then turns the model's answer into insertable text.
 * Every suggestion goes through postProcessSuggestion, which tries fixElseBranch for answers
 * starting with "else" and otherwise uses formatCode. formatCode parses the answer as a block,
 * rejects syntax errors, strips comments, renames unresolved member calls in a copy of the
 * document, then reformats and re-indents to the context. The context element is held through a
 * smart pointer and re-read at each step; if it is gone, the request yields no prompt or the
 * suggestion is declined as an internal IDE problem.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.publisher
import com.intellij.ml.llm.completion.inline.PostprocessingFix
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.descendants
import com.intellij.psi.util.parents
import com.intellij.util.ui.EDT
import org.jetbrains.kotlin.idea.core.resolveType
import org.jetbrains.kotlin.idea.references.KtReferenceMutateService
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtIfExpression
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtStatementExpression
import org.jetbrains.kotlin.psi.KtWhenEntry
import org.jetbrains.kotlin.psi.psiUtil.getReceiverExpression

/**
 * prevStatement is the statement before the caret, if any, and only steers how answers starting
 * with "else" are handled.
 */
class KotlinBlockInlineCodeCompletionProcess(
  internal val contextBlockPointer: SmartPsiElementPointer<KtElement>,
  private val prevStatement: KtExpression?,
  private val initial: PsiElement,
  context: InlineCodeCompletionContext,
) : InlineCodeCompletionProcessBase(context) {
  /**
   * Snapshot of the document text taken at construction; checkResolveCorrectness inserts
   * suggestions into this copy at caretOffset, so later editor changes are not seen there.
   */
  private val documentText = context.editor.document.text
  private val caretOffset = context.offset

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Must run off the event dispatch thread; with assertions enabled, a call from it fails here.
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createLocalPriorityProvider()
    val contextBlock: KtElement = contextBlockPointer.element ?: return null
    // The caret position is replaced by the marker the instructions refer to; a null dump ends the
    // request without a prompt.
    val contextDump = contextBlock.collectAndDump(caretOffset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider)
                      ?: return null
    // The instructions ask whether anything is needed at all, and if so, for only the code at the
    // marker rather than the whole function.
    return contextDump.toCompletionRequest(
      "Consider the following declarations:",
      "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?",
      "If some code should be inserted then answer with new code to insert at the position  <INSERT_CODE_HERE>.\nDon't generate the whole function definition.",
      optional = true)
  }

  private fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    val contextBlock: KtElement = contextBlockPointer.element ?: return null
    // The true flag skips contextBlock itself; a block in function bar of class Foo gives the key
    // "Foo.bar", while a top-level function gives an empty class part.
    val className = PsiTreeUtil.getContextOfType(contextBlock, KtClass::class.java, true)?.name ?: ""
    val methodName = PsiTreeUtil.getContextOfType(contextBlock, KtFunction::class.java, true)?.name
    return createPriorityProvider("$className.${methodName}")
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : KotlinInlineCodeCompletionResponseProcessor(context) {
      override fun createAccumulator(): InlineCodeCompletionResponseProcessorBase.CharStreamAccumulator {
        return KotlinBlockInlineCodeCompletionProcessCreateProcessorCreateAccumulatorClosure1x1(this@KotlinBlockInlineCodeCompletionProcess)
      }

      override fun reformatResult(code: String): String {
        return code
      }

      override fun postProcessSuggestion(code: String): InlineCodeCompletionResponseProcessorBase.ProcessingResult {
        // fixElseBranch returns null when the answer needs no else-specific handling, so the
        // general path runs; its recursive calls come back here with the stripped text.
        return fixElseBranch(code) ?: formatCode(code)
      }

      private fun formatCode(code: String): InlineCodeCompletionResponseProcessorBase.ProcessingResult {
        val contextBlock = contextBlockPointer.element
                           ?: return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(
                             DeclineReason.INTERNAL_IDE_PROBLEM)
        val psiFactory = KtPsiFactory.contextual(contextBlock)
        // The contextual factory parses the fragment against contextBlock, so later resolve checks
        // see the surrounding declarations.
        var block = psiFactory.createBlock(code)
        // An answer that is a whole function or one extra braced block is reduced to its inner
        // statements.
        block = unwrapBlock(block)
        if (!checkSyntaxCorrectness(block)) {
          return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        }
        // Comments are removed before resolving and reformatting, so they never reach the returned
        // text.
        removeComments(block)
        // Null only when the context pointer is gone; a block that cannot be fixed comes back
        // unchanged, so unresolved code is not declined here.
        block = checkResolveCorrectness(block)
                ?: return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(DeclineReason.UNRESOLVABLE)
        // The indent is measured at the nearest enclosing statement, when entry or direct child of
        // a block, falling back to contextBlock itself.
        val indentNode = contextBlock.parents(withSelf = true).firstOrNull {
          it is KtStatementExpression || it is KtWhenEntry || it.parent is KtBlockExpression
        } ?: contextBlock
        // The reformatted text is trimmed of surrounding whitespace and braces before each line
        // gets the context indent.
        var result = reformat(block).text.trim()
        result = result.trimBlock()
        result = withContextIndent(result, getContextIndent(contextBlock, indentNode))
        return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Processed(result)
      }

      private fun unwrapBlock(block: KtBlockExpression): KtBlockExpression {
        val statements = block.statements
        // E.g. "fun f() { a() }" as the sole statement yields its body block; anything else,
        // including several statements, keeps the original block.
        when (val first = statements.singleOrNull()) {
          is KtNamedFunction -> return first.bodyBlockExpression ?: block
          is KtBlockExpression -> return first
        }
        return block
      }

      private fun fixElseBranch(code: String): InlineCodeCompletionResponseProcessorBase.ProcessingResult? {
        // Answers not starting with "else" go straight to formatCode.
        if (!code.startsWith("else")) return null
        // Without a previous statement, only a contextBlock whose grandparent is an if expression
        // is handled, as when it is the body of one of that if's branches.
        if (prevStatement == null) {
          val contextBlock = contextBlockPointer.element
                             ?: return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(
                               DeclineReason.INTERNAL_IDE_PROBLEM)
          val psiFactory = KtPsiFactory.contextual(contextBlock)
          val parentIfStatement = contextBlock.parent.parent
          logger.info("PostProcessing: code is started with 'else': $parentIfStatement")
          if (parentIfStatement is KtIfExpression) {
            // The first four characters ("else") are dropped before parsing; e.g. "else if (x > 0)
            // { y() }" inside if (x > 0) repeats the enclosing condition, so its then branch is
            // stripped to "y()" and processed.
            val generatedStatement = psiFactory.createExpression(code.substring(4).trim())
            if (generatedStatement is KtIfExpression && parentIfStatement.condition?.text == generatedStatement.condition?.text) {
              val thenBranchText = generatedStatement.then?.text?.trim()
              return if (thenBranchText != null) {
                if (thenBranchText.startsWith('{') && thenBranchText.endsWith("}")) {
                  postProcessSuggestion(thenBranchText.substring(1, thenBranchText.length - 1).trim())
                }
                else {
                  postProcessSuggestion(thenBranchText)
                }
              }
              else {
                InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
              }
            }
            else if (generatedStatement is KtLambdaExpression && contextBlock == parentIfStatement.`else`) {
              val blockText = generatedStatement.text.trim()
              return if (blockText.startsWith('{') && blockText.endsWith("}")) {
                postProcessSuggestion(blockText.substring(1, blockText.length - 1).trim())
              }
              else {
                postProcessSuggestion(blockText)
              }
            }
          }
          // Any other else-answer at this position is declined.
          return InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        }
        else if (prevStatement is KtIfExpression && !prevStatement.isClosedIfExpression()) {
          val processingResult = postProcessSuggestion(code.substring(4).trim())
          return if (processingResult is InlineCodeCompletionResponseProcessorBase.ProcessingResult.Processed) {
            InlineCodeCompletionResponseProcessorBase.ProcessingResult.Processed("else " + processingResult.text)
          }
          else {
            processingResult
          }
        }
        // After a closed if or a statement that is not an if, the answer is left to formatCode.
        return null
      }

      // inserts the block into the document copy and tries to fix its unresolved references by renaming them
      private fun checkResolveCorrectness(block: KtBlockExpression): KtBlockExpression? {
        val timeBeforeResolve = System.currentTimeMillis()
        val contextBlock = contextBlockPointer.element ?: return null
        val psiFactory = KtPsiFactory.contextual(contextBlock)
        // block.text includes its braces, so caretOffset + 1 falls just inside them; the nearest
        // enclosing lambda expression is then taken as the inserted block in the copy.
        val newText = StringBuilder(documentText).insert(caretOffset, block.text)
        val newBlock = KtPsiFactory.contextual(contextBlock.containingKtFile).createFile(newText.toString()).findElementAt(caretOffset + 1)
          ?.contextOfType<KtLambdaExpression>()
        // An exception while fixing is logged and treated like no fix, keeping the original block.
        val fixedBlock = runCatching { tryFixReferencesInBlock(newBlock) }.getOrLogException(logger)
        return if (fixedBlock != null) {
          // The fixed copy's braces are stripped and the text is re-parsed as a block in the real
          // context.
          val fixedBlockText = fixedBlock.text.trim().removePrefix("{").removeSuffix("}").trim()
          logger.info("fixedBlock:\n$fixedBlockText")
          // The fix is reported only when at least one reference was renamed.
          context.publisher.fixApplied(context, PostprocessingFix.RENAME_REFERENCES)
          logger.info("checkResolveCorrectness: ${System.currentTimeMillis() - timeBeforeResolve} ms")
          psiFactory.createBlock(fixedBlockText)
        }
        else {
          logger.info("checkResolveCorrectness: ${System.currentTimeMillis() - timeBeforeResolve} ms")
          block
        }
      }

      // check that else branch is not missing in the whole if statement
      private fun KtIfExpression.isClosedIfExpression(): Boolean {
        // E.g. "if (a) x else if (b) y" is open because the nested if lacks an else; adding "else
        // z" closes it.
        val elseBranch = `else` ?: return false
        return when (elseBranch) {
          is KtIfExpression -> elseBranch.isClosedIfExpression()
          else -> true
        }
      }

      private fun tryFixReferencesInBlock(block: KtExpression?): KtExpression? {
        if (block == null) return null
        var somethingChanged = false
        val renameService = ApplicationManager.getApplication().getService(KtReferenceMutateService::class.java)
        // Only unresolved names with an explicit receiver are considered, such as bar in
        // foo.bar(); resolved names and bare names are skipped.
        for (ktElement in block.descendants()) {
          if (ktElement !is KtNameReferenceExpression) continue
          val reference = ktElement.mainReference
          val resolved = reference.resolve()
          if (resolved != null) {
            continue
          }
          val receiverExpression = ktElement.getReceiverExpression() ?: continue
          logger.info("Fixing resolve for ${receiverExpression.text}.${ktElement.text}")
          val call = ktElement.parent as? KtCallExpression
          // Argument counts are 0 when the name is not the callee of a call; they go to the
          // scoring closure together with the candidates.
          val argsExpected = call?.valueArguments?.size ?: 0
          val lambdaExpected = call?.lambdaArguments?.size ?: 0
          // Candidates are the function names in the member scope of the receiver's type; a
          // receiver without a resolvable type, or with no functions, leaves the name as written.
          val scope = receiverExpression.resolveType()?.memberScope ?: continue
          val nameCandidates = scope.functionNames ?: continue
          if (nameCandidates.isEmpty()) continue
          val priorityProvider = createPriorityProvider(ktElement.text) ?: continue
          // Blocks cancellably while the closure picks a candidate paired with a score; null means
          // none was chosen and the name is left unchanged.
          val nameAndScore = runBlockingCancellable(
            KotlinBlockInlineCodeCompletionProcessCreateProcessorTryFixReferencesInBlockNameAndScoreClosure1x1(
              nameCandidates, priorityProvider, scope, argsExpected, lambdaExpected))
                             ?: continue
          // The reference in the file copy is renamed to the chosen function name.
          renameService.handleElementRename(reference, nameAndScore.first.asString())
          somethingChanged = true
        }
        // Null signals that nothing was renamed, so checkResolveCorrectness keeps the block it was
        // given.
        return if (somethingChanged) block else null
      }
    }
  }
}
