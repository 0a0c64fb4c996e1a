/*
 * Runs LLM inline completion inside a Java code block: it builds a prompt with the caret marked by
 * a placeholder, then filters and shapes the model's answer. While text streams in, the
 * accumulator parses it as a block once it has two line breaks, and discards it on a syntax error
 * before its last line. When the answer is complete, text starting with "else" first goes through
 * fixElseBranch, which strips or keeps the else. formatCode then checks the syntax, removes
 * comments, rejects duplicates of the enclosing member, and reformats and indents the result.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiIfStatement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiStatement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.util.ui.EDT
import java.util.concurrent.Callable

class JavaBlockInlineCodeCompletionProcess(
  val contextBlock: PsiCodeBlock,
  val prevStatement: PsiStatement?,
  private val initial: PsiElement,
  context: InlineCodeCompletionContext,
) : InlineCodeCompletionProcessBase(context) {
  override fun createProcessor(): InlineCodeCompletionResponseProcessor = object : JavaInlineCodeCompletionProcess(
    context
  ) {
    private val elementFactory = PsiElementFactory.getInstance(project)

    override fun createAccumulator(): CharStreamAccumulator = object : Accumulator() {
      override fun slowCheck(unfinishedCode: CharSequence): Decision {
        val newLines = unfinishedCode.count { it == '\n' }
        // With fewer than two line breaks there is no finished line to judge, so streaming
        // continues without parsing.
        if (newLines < 2) {
          return Decision.CONTINUE
        }
        else return ReadAction.nonBlocking(Callable {
          val code =
            if (unfinishedCode.startsWith("else")) {
              // A leading "else" cannot parse inside a fresh block, so its four characters are
              // dropped before checking.
              unfinishedCode.subSequence(4, unfinishedCode.length).toString()
            }
            else unfinishedCode

          val newBlock = "{\n$code\n}"
          val block = elementFactory.createCodeBlockFromText(newBlock, contextBlock)
          // Searching backward from two before the end skips the wrapper's closing "\n}" and finds
          // the newline before the model's last line. For code "a;\nb", the block "{\na;\nb\n}"
          // has lastIndex 7, and the search from index 5 finds index 4.
          val lastNewLine = newBlock.lastIndexOf('\n', newBlock.lastIndex - 2)
          val errors = block.descendants().filterIsInstance<PsiErrorElement>()
          for (errorElement in errors) {
            // Errors at or after lastNewLine lie in the last line, which may still be unfinished,
            // so they are tolerated.
            if (errorElement.textRange.startOffset < lastNewLine) {
              return@Callable Decision.Discard(DeclineReason.SYNTAX_ERROR)
            }
          }
          return@Callable Decision.CONTINUE
        }).executeSynchronously()
      }
    }

    // The code is returned unchanged here, because formatting is done in formatCode.
    override fun reformatResult(code: String): String = code

    override fun postProcessSuggestion(code: String): ProcessingResult {
      fixElseBranch(code)?.let { return it }
      return formatCode(code)
    }

    private fun formatCode(code: String): ProcessingResult {
      // The braces make the text parse as a block, and contextBlock serves as the context for
      // resolving names.
      val block = elementFactory.createCodeBlockFromText("{\n$code\n}", contextBlock)
      if (!checkSyntaxCorrectness(block)) {
        return ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
      }

      removeComments(block)
      val containingMember = PsiTreeUtil.getContextOfType(contextBlock, PsiMember::class.java, true)
      // If there is no enclosing member, the duplicate check is skipped.
      if (containingMember != null && !checkDuplicate(block, containingMember)) {
        return ProcessingResult.Declined(DeclineReason.DUPLICATE)
      }

      val reformatted = reformat(block).text.trim()
      val trimmed = reformatted.trimBlock()
      // The trimmed text is re-indented to contextBlock's indentation.
      return ProcessingResult.Processed(withContextIndent(trimmed, getContextIndent(contextBlock, contextBlock)))
    }

    private fun fixElseBranch(code: String): ProcessingResult? {
      if (!code.startsWith("else")) {
        return null
      }
      // With no previous statement, else is allowed only when contextBlock's grandparent is an if
      // statement, as when the block is an if branch body.
      if (prevStatement == null) {
        val parentCatchBlock = contextBlock.parent.parent
        if (parentCatchBlock !is PsiIfStatement) {
          return ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        }
        val drop = code.substring(4).trim()
        val elseStatement = elementFactory.createStatementFromText(drop, contextBlock)
        if (elseStatement !is PsiIfStatement) {
          return ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        }
        val firstConditional = parentCatchBlock.condition?.text
        val secondConditional = elseStatement.condition?.text
        // The model's else-if is accepted only if its condition text matches the enclosing if's
        // condition exactly.
        if (firstConditional != secondConditional) {
          return ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        }
        val catchBlock = elseStatement.thenBranch?.text?.trim() ?: return ProcessingResult.Declined(DeclineReason.SYNTAX_ERROR)
        // The braces of the then-branch are removed so that its statements are processed as plain
        // code for the current block.
        if (catchBlock.startsWith('{') && catchBlock.endsWith("}")) {
          return postProcessSuggestion(catchBlock.substring(1, catchBlock.length - 1).trim())
        }
        return postProcessSuggestion(catchBlock)
      }
      // An else is kept only after an if whose chain does not already end in a plain else. The
      // rest is processed and then "else " is put back in front.
      if (prevStatement is PsiIfStatement && !isClosedIfStatement(prevStatement)) {
        // we can provide else suggestion
        val drop = code.substring(4).trim()
        val processed = postProcessSuggestion(drop)
        if (processed is ProcessingResult.Processed) {
          return ProcessingResult.Processed("else ${processed.text}")
        }
        return processed
      }
      // Returning null passes the code, including its "else", unchanged to formatCode.
      return null
    }

    // The else-if chain is followed recursively. For example, if / else if / else is closed, but
    // if / else if is not.
    fun isClosedIfStatement(statement: PsiIfStatement): Boolean {
      val elseBranch = statement.elseBranch ?: return false
      if (elseBranch is PsiIfStatement) {
        return isClosedIfStatement(elseBranch)
      }
      return true
    }
  }

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createLocalPriorityProvider()
    // The placeholder is placed at the caret offset. A null result from collectAndDump means no
    // request is built.
    val attachment = contextBlock.collectAndDump(context.editor.caretModel.offset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider)
                     ?: return null
    val declarations = "Consider the following declarations:"
    val prompt = "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?"
    val instructions = """If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.${"\n"}Don't generate the whole function definition."""
    return attachment.toCompletionRequest(declarations, prompt, instructions, true)
  }

  private fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    val currentClass = PsiTreeUtil.getContextOfType(contextBlock, PsiClass::class.java, true)
    val className = currentClass?.name ?: ""
    val currentMethod = PsiTreeUtil.getContextOfType(contextBlock, PsiMethod::class.java, true)
    val methodName = currentMethod?.name ?: ""
    // A missing class or method name becomes empty, so a method in an unnamed class gives ".run".
    val location = "$className.$methodName"
    return createPriorityProvider(location)
  }
}
