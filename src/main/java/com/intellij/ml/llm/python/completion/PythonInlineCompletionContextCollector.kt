/*
 * Renders Python PSI as source-like text that serves as context for inline completion. start picks
 * the outermost function around the caret, else the outermost class, else the whole file. It
 * queues that element and the references in its header and body, then sets an access filter based
 * on use scope. expandLevel dispatches each element it receives by PSI type. Each expander writes
 * text or expandable placeholders into the builder and may queue more references, so the context
 * spreads outward from the caret through what the code uses.
 */
package com.intellij.ml.llm.python.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.parentsOfType
import com.jetbrains.python.psi.LanguageLevel
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIndentUtil
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyParameter
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyStatementList
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext

class PythonInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  /**
   * Only a PyFile that the PSI manager reports as part of the project is accepted, and the project
   * check runs first.
   */
  override fun accept(element: PsiElement): Boolean {
    val file = element.containingFile
    if (!element.manager.isInProject(file)) return false

    return file is PyFile
  }

  override fun expandLevel(element: PsiElement, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // PyClass and PyFunction are also PyStatement, so their branches must stay ahead of the
    // PyStatement branch. Elements of any other type add no text.
    when (element) {
      is PyFile -> expandFile(element, builder)
      is PyClass -> expandClass(element, builder, processor)
      is PyFunction -> expandFunction(element, builder, processor)
      is PyStatement -> expandStatement(element, builder)
      is PyTargetExpression -> expandTargetExpression(element, builder, processor)
      is PyParameter -> expandParameter(element, builder)
      is PyStatementList -> expandStatementList(element, builder, processor)
      else -> {}
    }
  }

  private fun expandTargetExpression(target: PyTargetExpression, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // Targets rejected by the access filter set in start add nothing, and their references are not
    // queued.
    if (!processor.isAccessible(target)) return

    val targetName = target.name
    val assignedValue = target.findAssignedValue()
    // For `x = foo(1)` this gives " = foo(1)". With no assigned value it gives an empty string.
    val assignedValueText = if (assignedValue != null) " = ${assignedValue.text}" else ""
    // A written annotation is copied as it stands. Without one, the inferred type is used as ":
    // name", and if no type can be inferred nothing is added.
    val annotationText = target.annotation?.text
                         ?: getAnnotationTextFromType(target)
    val indent = PyIndentUtil.getElementIndent(target)

    // The text is anchored at the start of the indent, not at the name. For example, a target at
    // offset 104 with a four-space indent is anchored at 100.
    builder.addTextRaw("$indent$targetName$annotationText$assignedValueText\n", target.textRange.startOffset - indent.length)
    // Names used in the assigned value are queued so that their definitions get expanded as well.
    processor.enqueueAllReferencesUnder(assignedValue)
  }

  private fun expandStatement(statement: PyStatement, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder) {
    // A top-level statement gets a blank line and its own indent in front of it. Nested statements
    // get only their text.
    if (PyUtil.isTopLevel(statement)) {
      builder.addText("\n")

      val indent = PyIndentUtil.getElementIndent(statement)
      builder.addTextRaw(indent, statement.textRange.startOffset - indent.length)
    }
    builder.addElementText(statement)
  }

  /**
   * An unannotated named parameter with an inferable type is rebuilt with that type as its
   * annotation. For example, `x=1` inferred as int is rendered as `x: int = 1`.
   */
  private fun expandParameter(parameter: PyParameter, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder) {
    if (parameter is PyNamedParameter && parameter.annotation == null && parameter.name != null) {
      val type = getType(parameter)
      if (type != null) {
        val newParameter = PyElementGenerator.getInstance(parameter.project).createParameter(
          parameter.name!!,
          parameter.defaultValueText,
          type.name,
          LanguageLevel.forElement(parameter)
        )
        if (newParameter != null) {
          expandParameterImpl(newParameter, builder)
        }
        // Once a type is found, the original parameter is never rendered, even if the generator
        // returns null.
        return
      }
    }
    expandParameterImpl(parameter, builder)
  }

  private fun expandParameterImpl(parameter: PyParameter, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder) {
    // All children are copied except the default value, which goes through the lambda below.
    builder.addChildrenFiltering(parameter,
                         skip().process<PyExpression>(
                                               (parameter as? PyNamedParameter)?.defaultValue) {
                           // Defaults longer than five characters become an empty expandable
                           // placeholder. `None` (4 chars) stays inline, while `"hello"` (7 chars)
                           // is collapsed.
                           if (it.textLength > 5) {
                             builder.addExpandable(it, "")
                           }
                           else {
                             builder.addElementText(it)
                           }
                         }
    )
  }


  private fun expandStatementList(block: PyStatementList, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // Statement lists from files other than the one being completed are not expanded.
    if (block.containingFile != processor.completionElement.containingFile) return
    expandStatementListImpl(block, builder, processor)
  }

  private fun expandStatementListImpl(block: PyStatementList, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // The whole block is added as it stands, and the names it uses are queued for further
    // expansion.
    builder.addElementText(block)
    processor.enqueueAllReferencesUnder(block)
  }

  /**
   * This is true only when the function is the first statement of an enclosing statement list, so
   * a function whose parent is the file itself gives false.
   */
  private fun isFirstFunctionInStatementList(function: PyFunction): Boolean {
    val currParent = function.parent
    if (currParent is PyStatementList) {
      if (currParent.statements.get(0) == function) return true
    }
    return false
  }

  /**
   * This is true when the sibling directly before the element, usually whitespace, spans the caret
   * offset. A missing sibling gives false.
   */
  private fun isPrevWhitespaceContainsCompletionElement(element: PyElement, processor: InlineCompletionLanguageContextCollector.Processor): Boolean {
    val prevSibling = element.prevSibling
    if (prevSibling != null && prevSibling.textRange.containsOffset(processor.completionOffset)) {
      return true
    }
    return false
  }

  private fun expandFunction(function: PyFunction, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    val indent = PyIndentUtil.getElementIndent(function)

    // Two newlines and the indent separate the function from the code before it. This is skipped
    // when it is first in its block, or when the caret lies in the gap just before it.
    if (!isFirstFunctionInStatementList(function) && !isPrevWhitespaceContainsCompletionElement(function, processor)) {
      builder.addText("\n")
      builder.addText("\n")
      builder.addTextRaw(indent, function.textRange.startOffset - indent.length)
    }

    // The body is replaced by an expandable placeholder: empty text for an empty body, "..."
    // otherwise. The signature children are copied.
    builder.addChildrenFiltering(function,
                         skip().process(
                                 function.statementList) {
                           if (it.statements.isEmpty()) {
                             builder.addExpandable(it, "")
                           }
                           else {
                             builder.addExpandable(it, "...")
                           }
                         }
    )
    // The return annotation and every parameter are scanned so that the types and defaults they
    // name are expanded.
    processor.enqueueAllReferencesUnder(function.annotation)
    function.parameterList.parameters.forEach { processor.enqueueAllReferencesUnder(it) }
  }

  private fun expandFile(file: PyFile, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder) {
    // A comment line with the file name comes first, and each child of the file follows as a
    // collapsed expandable with empty text.
    builder.addText("# file name: ${file.name}\n")
    file.children.forEach { topLevelElement -> builder.addExpandable(topLevelElement, "") }
    builder.addText("\n")
  }

  private fun expandClass(clazz: PyClass, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    val indent = PyIndentUtil.getElementIndent(clazz)

    // The spacing works as in expandFunction, but without the exception for being first in a
    // block.
    if (!isPrevWhitespaceContainsCompletionElement(clazz, processor)) {
      builder.addText("\n")
      builder.addText("\n")
      builder.addTextRaw(indent, clazz.textRange.startOffset - indent.length)
    }

    // Each class body statement becomes its own expandable. Statements rejected by the access
    // filter are left out entirely.
    builder.addChildrenFiltering(clazz,
                         skip().process(
                                 clazz.statementList) { body ->
                           body.statements.forEach { statement ->
                             if (processor.isAccessible(statement))
                               builder.addExpandable(statement, "")
                           }
                         }
    )

    processor.enqueueAllReferencesUnder(clazz.superClassExpressionList)
  }

  override fun start(place: PsiElement, processor: InlineCompletionLanguageContextCollector.Processor) {
    // parentsOfType walks upward and includes place itself, so lastOrNull yields the outermost
    // function. The class branch is used only when no function encloses the caret, so for a caret
    // inside a method, the method is queued rather than its class.
    when (val element = place.parentsOfType<PyFunction>(true).lastOrNull()
                        ?: place.parentsOfType<PyClass>(true).lastOrNull()) {
      is PyFunction -> {
        processor.enqueue(element)
        processor.enqueueAllReferencesUnder(element.statementList)
        processor.enqueueAllReferencesUnder(element.annotation)
        processor.enqueueAllReferencesUnder(element.parameterList)
      }
      is PyClass -> {
        processor.enqueue(element)
        processor.enqueueAllReferencesUnder(element.superClassExpressionList)
        processor.enqueueAllReferencesUnder(element.metaClassExpression)
      }
      else -> {
        // A caret outside any function or class queues the whole file.
        processor.enqueue(place.containingFile)
      }
    }

    // This filter is what isAccessible consults: it keeps only elements whose use scope contains
    // the caret position.
    processor.setupAccessFilter { PsiSearchScopeUtil.isInScope(it.useScope, place) }
  }

  private fun getType(typedElement: PyTypedElement): PyType? {
    // Types are evaluated with a code-completion context for the element's own file.
    val context = TypeEvalContext.codeCompletion(typedElement.project, typedElement.containingFile)
    return context.getType(typedElement)
  }

  private fun getAnnotationTextFromType(target: PyTargetExpression): String {
    val type = getType(target)
    if (type != null) {
      return ": " + type.name
    }
    return ""
  }
}
