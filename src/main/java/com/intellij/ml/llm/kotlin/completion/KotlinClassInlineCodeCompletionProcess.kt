/*
 * Builds the model request that asks whether a new member belongs in a Kotlin class at the caret,
 * then turns the model's answer into insertable member text. buildContextAndInstructions dumps the
 * class around the caret offset, using a priority provider keyed by the class name.
 * createProcessor returns a processor that parses the answer, rejects it on syntax errors, strips
 * its comments, reformats it and re-indents it to the class. Each step resolves
 * contextClassPointer again and gives up, with null or Declined, once the class is gone.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.application.options.CodeStyle
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.java.completion.JavaInlineCodeCompletionProcess
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.codeStyle.IndentHelper
import com.intellij.psi.impl.source.codeStyle.IndentHelperImpl
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendantsOfType
import com.intellij.util.ui.EDT
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinClassInlineCodeCompletionProcess(
  private val contextClassPointer: SmartPsiElementPointer<KtClassOrObject>,
  private val initial: PsiElement,
  context: InlineCodeCompletionContext
) : InlineCodeCompletionProcessBase(context) {

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Must be called off the event dispatch thread; the assert only fires when JVM assertions are
    // enabled.
    assert(!EDT.isCurrentThreadEdt())
    val priorityProvider = createLocalPriorityProvider()
    // The smart pointer can lose its class after edits; returning null then means no request is
    // made.
    val contextClass: KtClassOrObject = contextClassPointer.element ?: return null
    // The marker passed here must match the one named in the instruction strings below.
    val dump = contextClass.collectAndDump(context.offset, "<INSERT_CODE_HERE>", tokenizer, priorityProvider) ?: return null
    return dump.toCompletionRequest(
      "Consider the following declarations:",
      "What do you think, should a new method or new property or new field be inserted instead of <INSERT_CODE_HERE> in the class below or class is already ok?",
      "If some method or property or field should be inserted then answer with the code of the new method or property or field to insert at the position  <INSERT_CODE_HERE>.",
      true
    )
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor {
    return object : JavaInlineCodeCompletionProcess(context) {

      override fun createAccumulator(): CharStreamAccumulator = Accumulator()


      /**
       * Returns the text unchanged, so the reformat inside postProcessSuggestion is this
       * processor's own formatting step.
       */
      override fun reformatResult(code: String): String {
        return code
      }

      override fun postProcessSuggestion(code: String): ProcessingResult {
        val contextClass: KtClassOrObject = contextClassPointer.element ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        val codeStyleManager = CodeStyleManager.getInstance(contextClass.project)
        val indentHelper = IndentHelper.getInstance() as IndentHelperImpl
        // Takes the indent of the class itself, not of its members.
        val indentCode = indentHelper.getIndent(contextClass.containingFile, contextClass.node)
        val indentOptions = CodeStyle.getIndentOptions(contextClass.containingFile)
        // Tabs are expanded to spaces, e.g. with TAB_SIZE 4 an indent of "\t\t" becomes eight
        // spaces.
        val contextIndent = IndentHelperImpl.fillIndent(indentOptions, indentCode).replace("\t", " ".repeat(indentOptions.TAB_SIZE))
        val elementFactory = KtPsiFactory.contextual(contextClass)

        // The suggestion is wrapped into a dummy class so that it can be parsed as a class member
        val dummyClass = elementFactory.createClass(
          "class CLASS_NAME {\n" +
              code +
              "\n" +
              "}")
        // Only the first declaration is kept and later ones are dropped; a missing body or an
        // empty body is declined.
        val suggestedCodePsiElement = dummyClass.body?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, KtDeclaration::class.java) }?.firstOrNull()
          ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)
        // An error element at any depth of the declaration rejects the whole suggestion.
        if (suggestedCodePsiElement.descendantsOfType<PsiErrorElement>().iterator().hasNext()) {
          return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
        }
        // The comments are copied to a list first, so deleting them does not change the tree while
        // the lazy sequence walks it.
        suggestedCodePsiElement.descendantsOfType<PsiComment>().toList().forEach { it.delete() }
        val formattedCode = codeStyleManager.reformat(suggestedCodePsiElement) as KtDeclaration
        // Lines after the first get contextIndent prefixed, e.g. "fun a() {\n    x\n}" with
        // contextIndent "    " gives "fun a() {\n        x\n    }".
        return ProcessingResult.Processed(
          formattedCode.text
            .trim()
            .splitToSequence('\n')
            .mapIndexed { index, line -> if (index == 0) line else contextIndent + line }
            .joinToString("\n")
        )
      }
    }
  }

  private fun createLocalPriorityProvider(): (suspend (String) -> Double)? {
    val contextClass: KtClassOrObject = contextClassPointer.element ?: return null
    // With strict set to false this returns contextClass itself, so its name is used unless it is
    // null.
    val currentClass = PsiTreeUtil.getContextOfType(contextClass, KtClassOrObject::class.java, false)
    // Without a class name, the file name without extension serves as the class name for
    // priorities.
    val className = currentClass?.name ?: context.editor.virtualFile?.nameWithoutExtension ?: ""
    // An empty class name is passed on as is when there is neither a class name nor a file.
    return createPriorityProvider(className)
  }
}
