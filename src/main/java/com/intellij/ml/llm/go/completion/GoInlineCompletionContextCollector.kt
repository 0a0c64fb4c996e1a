/*
 * Gathers Go-specific context for inline completion around the caret. start seeds the processor
 * with the outermost enclosing function or method, its receiver type, and the references in its
 * signature and body, then installs an access filter. expandLevel renders each element that
 * processor.isAccessible accepts into the builder, choosing by PSI kind, and queues more
 * references. Files render their package clause and imports plus placeholders for top-level
 * declarations; functions render with the body collapsed; type specs also queue their methods.
 */
package com.intellij.ml.llm.go.completion

import com.goide.GoLanguage
import com.goide.execution.testing.GoTestFinder
import com.goide.psi.GoBlock
import com.goide.psi.GoFile
import com.goide.psi.GoFunctionOrMethodDeclaration
import com.goide.psi.GoImportList
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoPackageClause
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarDefinition
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarOrConstDefinition
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.parentsOfType
import com.intellij.psi.util.siblings

class GoInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  override fun accept(element: PsiElement): Boolean {
    return element.containingFile.language is GoLanguage
  }

  override fun start(place: PsiElement, processor: Processor) {
    // outermost enclosing function or method
    val parentFunction = place.parentsOfType<GoFunctionOrMethodDeclaration>(true).lastOrNull()
    // Outside any function or method nothing is queued and no filter is installed.
    parentFunction ?: return

    processor.enqueue(parentFunction)
    // For a plain function the safe cast yields null, so enqueue is handed null; for a method it
    // gets the receiver's type spec.
    processor.enqueue((parentFunction as? GoMethodDeclaration)?.resolveTypeSpec())
    processor.enqueueAllReferencesUnder(parentFunction.signature)
    processor.enqueueAllReferencesUnder(parentFunction.block)
    // && binds tighter than ||, so a GoBlock passes outright and skips all three checks. Any other
    // element must have a use scope covering the function and lie in the project. Test-file
    // elements are admitted only when the caret's own file is a test file: editing foo.go rejects
    // a symbol from foo_test.go, while editing foo_test.go accepts it.
    processor.setupAccessFilter {
      it is GoBlock || PsiSearchScopeUtil.isInScope(it.useScope, parentFunction)
                       && place.manager.isInProject(it)
                       && (GoTestFinder.isTestFile(place.containingFile) || !GoTestFinder.isTestFile(it.containingFile))
    }
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    // Elements the filter from start rejects add no text and queue nothing.
    if (!processor.isAccessible(element)) {
      return
    }
    when (element) {
      is GoFile -> expandFile(element, builder, processor)
      is GoTypeSpec -> expandType(element, builder, processor)
      is GoFunctionOrMethodDeclaration -> expandFunctionOrMethod(element, builder, processor)
      is GoVarOrConstDefinition -> expandVarOrConst(element, builder, processor)
      is GoBlock -> expandBlock(element, builder, processor)
    }
  }

  private fun expandBlock(element: GoBlock, builder: ExpansionBuilder, processor: Processor) {
    builder.addElementText(element)
    // Unlike a function, a block is emitted whole and its inner references are followed.
    processor.enqueueAllReferencesUnder(element)
  }

  /**
   * Builds one line per definition, for example const a = 1 becomes "const " + "a" + " " + "= " +
   * "1" + newline; with no type and no expression it is just "var x " and a newline.
   */
  private fun expandVarOrConst(element: GoVarOrConstDefinition, builder: ExpansionBuilder, processor: Processor) {
    builder.addText(if (element is GoVarDefinition) "var " else "const ")
    builder.addElementText(element.identifier)
    builder.addText(" ")
    val type = element.findSiblingType()
    if (type != null) {
      builder.addElementText(type)
      builder.addText(" ")
      processor.enqueueAllReferencesUnder(type)
    }
    val expression = element.findExpression()
    if (expression != null) {
      builder.addText("= ")
      builder.addElementText(expression)
      processor.enqueueAllReferencesUnder(expression)
    }
    builder.addText("\n")
  }

  private fun expandType(typeSpec: GoTypeSpec, builder: ExpansionBuilder, processor: Processor) {
    builder.addText("type ")
    builder.addElementText(typeSpec)
    builder.addText("\n")
    // Queueing the methods lets a type later pull in its method declarations as well.
    typeSpec.methods.forEach(processor::enqueue)
    processor.enqueueAllReferencesUnder(typeSpec)
  }

  private fun expandFunctionOrMethod(
    functionOrMethodDeclaration: GoFunctionOrMethodDeclaration, builder: ExpansionBuilder, processor: Processor
  ) {
    // Every child except the body is copied, and the body becomes an expandable "{ ... }"
    // placeholder.
    builder.addChildrenFiltering(functionOrMethodDeclaration, skip().process(functionOrMethodDeclaration.block) {
      builder.addExpandable(it, "{ ... }")
    })
    builder.addText("\n")
    // Only signature references are queued here, whereas start also queues the body of the caret's
    // own function.
    processor.enqueueAllReferencesUnder(functionOrMethodDeclaration.signature)
  }

  private fun expandFile(file: GoFile, builder: ExpansionBuilder, processor: Processor) {
    builder.addText("// file name: ${file.name}\n")
    // Walks the top-level children in order, dropping whitespace and comments.
    file.firstChild.siblings(withSelf = true, forward = true)
      .filterNot { it is PsiWhiteSpace || it is PsiComment }
      .forEach {
        if (it is GoPackageClause || it is GoImportList) {
          builder.addElementText(it)
          builder.addText("\n")
        }
        else if (it is GoVarOrConstDeclaration) {
          // Each definition in a grouped var or const declaration becomes its own empty
          // placeholder, so each can expand separately.
          it.specList.flatMap { it.definitionList }.forEach {
            builder.addExpandable(it, "")
          }
        }
        else if (it is GoTypeDeclaration) {
          it.typeSpecList.forEach {
            builder.addExpandable(it, "")
          }
        }
        else if (it is GoFunctionOrMethodDeclaration) {
          builder.addExpandable(it, "")
        }
      }
  }
}
