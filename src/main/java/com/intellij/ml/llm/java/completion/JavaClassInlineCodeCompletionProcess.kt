/*
 * Asks a language model whether a new member belongs at the caret inside a Java class, then checks
 * the answer. `buildContextAndInstructions` runs off the UI thread. It dumps the class text with a
 * marker at the caret offset and wraps that dump with the question into a request.
 * `createProcessor` supplies the response handler. It stops the stream using the brace-counting
 * accumulator, parses the answer as a class body and rejects empty, malformed or duplicate
 * members. It then re-indents the first member to match the class.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ui.EDT

class JavaClassInlineCodeCompletionProcess(
  private val contextClass: PsiClass,
  private val initial: PsiElement,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {
  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Dumping and tokenizing the class are too slow for the UI thread, so reaching this on the EDT
    // fails the assertion when assertions are enabled.
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createLocalPriorityProvider()
    // A null dump makes the whole method return null, so no request is built. The marker text must
    // stay identical to the one named in the prompt and instructions.
    val dump = contextClass.collectAndDump(context.editor.caretModel.offset, "<INSERT_CODE_HERE>",
                              tokenizer, priorityProvider) ?: return null
    val declarations = "Consider the following declarations:"
    val prompt = "What do you think, should a new method or new field be inserted instead of <INSERT_CODE_HERE> in the class below or class is already ok?"
    val instructions = "If some method or field should be inserted then answer with the code of the new method or field to insert at the position  <INSERT_CODE_HERE>."
    return dump.toCompletionRequest(declarations, prompt, instructions, true)
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : JavaInlineCodeCompletionProcess(context) {
      override fun createAccumulator(): CharStreamAccumulator {
        return JavaInlineCodeCompletionProcess.Accumulator()
      }

      /**
       * Returns the text unchanged, because `postProcessSuggestion` reformats the parsed member
       * itself.
       */
      override fun reformatResult(code: String): String = code

      override fun postProcessSuggestion(code: String): ProcessingResult {
        // Wraps the reply in a synthetic class whose context is `contextClass`, so names in the
        // reply resolve against the real class.
        val clazz = PsiElementFactory.getInstance(contextClass.project).createClassFromText(code, contextClass)
        // Only the first member is used, and any further members in the reply are dropped.
        val first = PsiTreeUtil.getChildrenOfTypeAsList(clazz, PsiMember::class.java).firstOrNull()
        if (first == null) {
          return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR);
        }
        if (!checkSyntaxCorrectness(first)) {
          return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR);
        }
        // Each lookup passes false, so only members declared directly in `contextClass` count as
        // duplicates. Methods are matched by signature, fields and inner classes by name. Other
        // member kinds skip the check.
        when (first) {
          is PsiMethod -> {
            if (contextClass.findMethodBySignature(first, false) != null) {
              return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE);
            }
          }
          is PsiField -> {
            if (contextClass.findFieldByName(first.name, false) != null) {
              return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE);
            }
          }
          is PsiClass -> {
            if (contextClass.findInnerClassByName(first.name, false) != null) {
              return ProcessingResult.Declined(Decision.DeclineReason.DUPLICATE);
            }
          }
        }
        // Comments are removed before reformatting, and the class's own indent is applied
        // afterwards.
        removeComments(first)
        val suggestion: String = reformat(first).text.trim()
        return ProcessingResult.Processed(withContextIndent(suggestion, getContextIndent(contextClass, contextClass)))
      }
    }
  }

  private fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    // `strict=true` skips `contextClass` itself, so a nested class uses its enclosing class's
    // name. A top-level class falls back to the file name, or to an empty string when there is no
    // file.
    val className = PsiTreeUtil.getContextOfType(contextClass, PsiClass::class.java, true)?.name
                    ?: context.editor.virtualFile?.nameWithoutExtension ?: ""
    return createPriorityProvider(className)
  }
}
