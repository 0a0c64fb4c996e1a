/*
 * Builds a prompt asking the model what, if anything, belongs at the caret inside a Python block,
 * then fits the streamed answer to that block. buildContextAndInstructions dumps the block behind
 * contextBlockPointer with a marker at the caret and wraps it in fixed instructions. The processor
 * from createProcessor re-resolves the same pointer later. Answers inside a function go through
 * processInsideFunction, which parses them and regroups nested defs; other blocks only get their
 * indent changed.
 */
package com.intellij.ml.llm.python.completion

import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionResponseProcessor
import com.intellij.ml.llm.completion.inline.collectAndDump
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.ui.EDT
import com.jetbrains.python.psi.LanguageLevel
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil
import com.jetbrains.python.psi.PyStatementList
import com.jetbrains.python.psi.PyStatementListContainer

class PythonInlineCodeCompletionProcess(
  private val contextBlockPointer: SmartPsiElementPointer<PsiElement>,
  context: InlineCodeCompletionContext,
) : InlineCodeCompletionProcessBase(context) {

  /**
   * Captured at construction, so the background build below works on that state rather than on
   * later edits.
   */
  private val documentText = context.editor.document.text
  private val caretOffset = context.editor.caretModel.offset

  override fun buildContextAndInstructions(tokenizer: Tokenizer): CompletionRequestForCaching? {
    // Context collection must run off the event dispatch thread; with assertions enabled, a call
    // on it fails here.
    assert(!EDT.isCurrentThreadEdt())

    val priorityProvider = createPriorityProvider(documentText)

    // If the block was deleted or invalidated since construction, no request is built, and a null
    // dump below cancels it too.
    val contextBlock = contextBlockPointer.element ?: return null
    // This marker must match the one named in the prompt strings below.
    val context = contextBlock.collectAndDump(
      caretOffset,
      "<INSERT_CODE_HERE>",
      tokenizer,
      priorityProvider
    ) ?: return null

    val beforeAttachment = "Consider the following declarations:"
    val attachmentPostfix =
      "What do you think, should something be inserted instead of <INSERT_CODE_HERE> in the function below or function is already ok?"
    val askForCompletion =
      "If some code should be inserted then answer with new code to insert at the position <INSERT_CODE_HERE>.\n" +
      "Don't generate the whole function definition."

    return context.toCompletionRequest(
      beforeAttachment,
      attachmentPostfix,
      askForCompletion,
      optional = true
    )
  }

  override fun createProcessor(): InlineCodeCompletionResponseProcessor = object : PythonInlineCodeCompletionResponseProcessor(context) {

    // slowCheck only delegates, so streaming decisions are those of the Python Accumulator.
    override fun createAccumulator(): CharStreamAccumulator = object : Accumulator() {
      override fun slowCheck(unfinishedCode: CharSequence): Decision {
        return super.slowCheck(unfinishedCode)
      }
    }

    // Returned unchanged; all indentation work happens in postProcessSuggestion.
    override fun reformatResult(code: String): String {
      return code
    }

    override fun postProcessSuggestion(code: String): ProcessingResult {
      // Resolved again because the PSI may have changed while the answer streamed; a lost element
      // declines the suggestion.
      val contextBlock = contextBlockPointer.element
                         ?: return ProcessingResult.Declined(Decision.DeclineReason.INTERNAL_IDE_PROBLEM)

      val codeZeroIndent = removeIndent(code, contextBlock)

      return when {
        contextBlock is PyFunction -> processInsideFunction(contextBlock, codeZeroIndent)
        contextBlock is PyStatementList && contextBlock.parent is PyFunction -> processInsideFunction(contextBlock.parent as PyFunction, codeZeroIndent)
        else -> {
          // For a container such as a class or if, its inner statement list gives the indent, so
          // code lands one level inside it.
          val indent = if (contextBlock is PyStatementListContainer) PyIndentUtil.getElementIndent(contextBlock.statementList)
          else PyIndentUtil.getElementIndent(contextBlock)
          val resultCode = PyIndentUtil.changeIndent(codeZeroIndent, false, indent).trimStart()
          ProcessingResult.Processed(resultCode)
        }
      }
    }

    fun processInsideFunction(
      function: PyFunction,
      code: String,
    ): ProcessingResult {
      val elementGenerator = PyElementGenerator.getInstance(project)
      val statementListIndent = PyIndentUtil.getElementIndent(function.statementList)
      val singleIndent = PyIndentUtil.getIndentFromSettings(function.containingFile)
      // Wrap the suggestion into a dummy function so it can be parsed and reformatted
      val functionText = "def f():\n" + PyIndentUtil.changeIndent(code, false, singleIndent)
      try {
        val parsedFunction = elementGenerator.createFromText(LanguageLevel.forElement(function), PyFunction::class.java, functionText)
        // A result that is not a PyFunction is thrown and, like any parse or reformat failure,
        // ends as SYNTAX_ERROR.
        val reformattedFunction = CodeStyleManager.getInstance(function.project).reformat(parsedFunction) as? PyFunction ?: throw Exception()

        val statements = reformattedFunction.statementList.statements
        // A nested def with the target's own name means the model rewrote the whole function; only
        // its body is kept, and it goes first.
        val sameNameFunction = statements.firstOrNull { it is PyFunction && it.name == function.name } as? PyFunction
        // Other nested defs whose first parameter is self are treated as sibling methods and
        // placed after the body at the function's own indent.
        val sameLevelFunctions = statements.filter {
          it is PyFunction && it != sameNameFunction && it.parameterList.parameters.isNotEmpty() && it.parameterList.parameters[0].name == "self"
        }
        // Everything else is body code, shifted to the function's statement-list indent.
        val otherStatements = statements.filter { it !in sameLevelFunctions && it != sameNameFunction }
        var bodyText = ""
        if (sameNameFunction != null) {
          val sameNameFunctionBodyText = sameNameFunction.statementList.text
          val textWithIndent = PyIndentUtil.getElementIndent(sameNameFunction.statementList) + sameNameFunctionBodyText
          bodyText += PyIndentUtil.changeIndent(textWithIndent, false, statementListIndent).trimStart() + "\n\n"
        }
        for (otherStatement in otherStatements) {
          val textWithIndent = PyIndentUtil.getElementIndent(otherStatement) + otherStatement.text
          val textToAdd = PyIndentUtil.changeIndent(textWithIndent, false, statementListIndent)
          when {
            // Only the first piece is trimmed at the start, matching the same-name body above.
            bodyText.isEmpty() -> bodyText += textToAdd.trimStart() + "\n"
            else -> bodyText += textToAdd + "\n"
          }
        }
        // An answer holding only sibling methods still gets a valid body: for a method at indent
        // four and suggestion def g(self): pass, the result is pass, blank lines, then g at indent
        // four.
        if (bodyText.isEmpty()) {
          bodyText += "pass\n\n"
        }
        if (sameLevelFunctions.isNotEmpty()) {
          bodyText += "\n"
        }
        for (sameLevelFunction in sameLevelFunctions) {
          val textWithIndent = PyIndentUtil.getElementIndent(sameLevelFunction) + sameLevelFunction.text
          bodyText += PyIndentUtil.changeIndent(textWithIndent, false, PyIndentUtil.getElementIndent(function)) + "\n\n"
        }
        return ProcessingResult.Processed(bodyText)
      } catch (ex: Exception) {
        return ProcessingResult.Declined(Decision.DeclineReason.SYNTAX_ERROR)
      }
    }

    private fun removeIndent(code: String, contextBlock: PsiElement): String {
      val codeLines = code.lines()
      val singleIndent = PyIndentUtil.getIndentFromSettings(contextBlock.containingFile)
      // Single-line answers are kept as they are.
      val result = if (codeLines.size > 1) {
        val firstLine = codeLines[0].trim()
        when {
          // When the first line opens a block or an unclosed call, one indent unit from the
          // settings is used instead of none, keeping the rest nested under it.
          firstLine.endsWith(":") || firstLine.endsWith("(") -> PyIndentUtil.changeIndent(code, true, singleIndent)
          else -> PyIndentUtil.changeIndent(code, true, "")
        }
      } else {
        code
      }
      return result.trimStart()
    }

  }

}
