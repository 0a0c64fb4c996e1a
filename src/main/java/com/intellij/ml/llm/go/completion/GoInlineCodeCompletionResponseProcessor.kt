/*
 * Validates and shapes the model's streamed Go completion before it is shown. While streaming, an
 * accumulator counts braces so output stops at an unmatched closing brace or excessive nesting.
 * Afterwards, the code is wrapped in a synthetic function with the original signature, reformatted
 * and syntax-checked. The block is then re-indented to match the enclosing block, whose indent
 * comes from `GoIndentHelper`.
 */
package com.intellij.ml.llm.go.completion

import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoSignatureOwner
import com.goide.psi.GoStatementsHolder
import com.goide.psi.impl.GoElementFactory
import com.intellij.application.options.CodeStyle
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason.INTERNAL_IDE_PROBLEM
import com.intellij.ml.llm.completion.inline.Decision.DeclineReason.SYNTAX_ERROR
import com.intellij.ml.llm.completion.inline.Decision.Enough
import com.intellij.ml.llm.completion.inline.Decision.Finish
import com.intellij.ml.llm.completion.inline.Decision.StopReason.BLOCK_BALANCE
import com.intellij.ml.llm.completion.inline.Decision.StopReason.TOO_NESTED
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase.ProcessingResult.Declined
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase.ProcessingResult.Processed
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.impl.source.codeStyle.IndentHelperImpl

class GoInlineCodeCompletionResponseProcessor(
  private val parentBlockPointer: SmartPsiElementPointer<GoStatementsHolder>,
  private val parentSignatureOwnerPointer: SmartPsiElementPointer<GoSignatureOwner>,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionResponseProcessorBase(context) {
  /**
   * A fresh accumulator is created per response, so `nestingLevel` starts at 0 for each stream.
   */
  override fun createAccumulator() = object : CharStreamAccumulator() {
    private var nestingLevel = 0
    override fun fastCheck(ch: Char): Decision {
      if (ch == '{') nestingLevel++
      if (ch == '}') nestingLevel--
      if (nestingLevel < 0) return Finish(BLOCK_BALANCE)
      // For example, the stream `{{}}}` reaches -1 at its fifth character and finishes there,
      // because the brace closes the enclosing block; a fifth unclosed `{` reaches level 5 and
      // stops as too nested.
      if (nestingLevel > 4) return Enough(TOO_NESTED)
      return super.fastCheck(ch)
    }
  }

  override fun postProcessSuggestion(code: String): ProcessingResult {
    // Reusing the real signature text keeps parameters and results in scope for parsing, while the
    // fixed name avoids depending on the original one.
    val enclosingFunction = parentSignatureOwnerPointer.dereference()?.signature
      ?.let { signature ->
        GoElementFactory.createFunctionDeclaration(project, "a", signature.text, "{\n$code\n}", null)
      } ?: return Declined(INTERNAL_IDE_PROBLEM)
    val formattedFunction = reformat(enclosingFunction) as? GoFunctionDeclaration ?: return Declined(INTERNAL_IDE_PROBLEM)
    val block = formattedFunction.block ?: return Declined(INTERNAL_IDE_PROBLEM)
    // Checks run on the reformatted block, so syntax errors are reported as a decline rather than
    // inserted.
    if (!checkSyntaxCorrectness(block)) return Declined(SYNTAX_ERROR)
    val parentBlock = parentBlockPointer.dereference() ?: return Declined(INTERNAL_IDE_PROBLEM)
    // The synthetic block's text is trimmed and then shifted to the column of the real parent
    // block.
    return Processed(withContextIndent(block.text.trimBlock(), parentBlock.getIndent()))
  }

  /**
   * The column count from `GoIndentHelper` is turned into an indent string using the file's indent
   * options for tabs and spaces.
   */
  private fun GoStatementsHolder.getIndent(): String = GoIndentHelper().let { helper ->
    helper.getIndent(containingFile, node)
      .let { IndentHelperImpl.fillIndent(CodeStyle.getIndentOptions(containingFile), it) }
  }
}
