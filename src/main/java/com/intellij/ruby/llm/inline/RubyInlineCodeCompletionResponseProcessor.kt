/*
 * Checks and tidies code returned by the model before it is offered as an inline suggestion.
 * postProcessSuggestion parses the text with the language level of the file behind the shared
 * block pointer. It declines the suggestion when that file is gone or the parse fails the syntax
 * check, and otherwise strips comments and reformats it.
 */
package com.intellij.ruby.llm.inline

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessorBase
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil

class RubyInlineCodeCompletionResponseProcessor(
  private val contextBlockPointer: SmartPsiElementPointer<RPsiElement>,
  context: InlineCodeCompletionContext,
) : InlineCodeCompletionResponseProcessorBase(context) {

  override fun createAccumulator(): CharStreamAccumulator {
    return CharStreamAccumulator()
  }

  override fun postProcessSuggestion(code: String): ProcessingResult {
    val containingFile = contextBlockPointer.containingFile
    return if (containingFile == null) {
      ProcessingResult.Declined(Decision.DeclineReason.UNSUPPORTED_CONTEXT)
    }
    else {
      val generatedElement = RubyElementFactory.createElementFromText(project, code, RubyPsiUtil.getLanguageLevel(containingFile))

      when {
        !checkSyntaxCorrectness(generatedElement) -> ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)

        else -> {
          // Comments are stripped before reformatting, so the returned text is the reformatted
          // tree without them.
          removeComments(generatedElement)
          return ProcessingResult.Processed(CodeStyleManager.getInstance(context.project).reformat(generatedElement).text)
        }
      }
    }
  }
}
