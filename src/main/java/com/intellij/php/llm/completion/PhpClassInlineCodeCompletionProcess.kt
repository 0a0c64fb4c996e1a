/*
 * Builds an inline-completion request for a PHP class when the caret sits between members, and
 * turns the reply into one new member. The class is dumped with a placeholder at the live caret
 * offset. Its attachments are ranked by a priority provider keyed to the class name and trimmed to
 * the token budget left after the fixed prompt text. The processor parses the reply inside a dummy
 * class and keeps the first method, constant or field list. It reformats that element and indents
 * it to match the class.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ui.EDT
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList
import com.jetbrains.php.lang.psi.elements.PhpClassMember
import com.jetbrains.php.lang.psi.elements.PhpPsiElement

class PhpClassInlineCodeCompletionProcess(
  private val contextClassPointer: SmartPsiElementPointer<PhpClass>,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    assert(!EDT.isCurrentThreadEdt())

    // Built before the class pointer is resolved below; a null provider is passed through to
    // collectAndDump.
    val caretPositionLocationProvider = createLocalPriorityProvider()

    val contextClass = contextClassPointer.element ?: return null

    // Uses the editor's current caret offset at the time the request is built, not a value
    // captured at construction.
    val dump = contextClass.collectAndDump(
      context.editor.caretModel.offset,
      "<INSERT_CODE_HERE>",
      tokenizer,
      caretPositionLocationProvider
    ) ?: return null

    val declarations = "Consider the following declarations:"

    val instructions = """
      |If some method or property should be inserted then answer with the code of the new method or property to insert at the position  <INSERT_CODE_HERE>.
    """.trimMargin()

    val prompt =
      "What do you think, should a new method or new property be inserted instead of " +
      "<INSERT_CODE_HERE> in the class below or class is already ok?"

    // The fixed texts are counted with their joining newlines, and the rest of MAX_TOKENS is left
    // for the class dump and its attachments.
    val contextLimit = MAX_TOKENS - tokenizer.count(declarations + "\n" + prompt + "\n" + instructions)
    return dump.limit(tokenizer, contextLimit).toCompletionRequest(declarations, prompt, instructions, true)
  }

  override fun createProcessor(): PhpInlineCodeCompletionResponseProcessor {
    return object : PhpInlineCodeCompletionResponseProcessor(context) {
      override fun postProcessSuggestion(code: String): ProcessingResult {
        val contextClass = contextClassPointer.element ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        // Wrapping the reply in a dummy class lets member declarations parse in their normal
        // context.
        val newFile = PhpPsiElementFactory.createPhpPsiFromText(project, PhpClass::class.java, "class a {\n${code}\n}")
        // Only the first direct child that is a class member or field list is taken; any further
        // members in the reply are dropped. A reply with none is declined as a syntax error.
        val member = PhpPsiUtil.getChildByCondition<PhpPsiElement>(newFile) { e -> (e is PhpClassMember || e is PhpClassFieldsList) }
                     ?: return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        val formatted  = reformat(member)
        return ProcessingResult.Processed(withContextIndent(formatted.text.trim(), getContextIndent(contextClass, contextClass)))
      }
    }
  }

  /**
   * Prioritizes by the enclosing class name, or by the file name if there is none.
   */
  private fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    // An invalidated pointer gives no priority provider rather than failing the request.
    val contextClass = contextClassPointer.element ?: return null
    // Non-strict lookup includes the class itself, so its own name is used when available.
    val currentClass = PsiTreeUtil.getContextOfType(contextClass, PhpClass::class.java, false)
    // Falls back to the file name without its extension when no class name is found, and to an
    // empty string when the editor has no file.
    return createPriorityProvider(currentClass?.getName() ?: context.editor.virtualFile?.nameWithoutExtension ?: "")
  }

}
