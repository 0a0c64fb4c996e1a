/*
 * Passes a code block to a consumer with inferred types written out. It looks for lambdas without
 * formal parameter types and for variables whose type the explicit-type inspection can expand. If
 * any exist, it rewrites a copy of the block inside the builder's modified-PSI callbacks and hands
 * that copy to the action. Otherwise it passes the original block unchanged.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.codeInspection.VariableTypeCanBeExplicitInspection
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.LambdaUtil
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLambdaExpression
import com.intellij.psi.PsiVariable
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.descendants

fun withExplicitTypes(
  block: PsiCodeBlock,
  builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
  processor: InlineCompletionLanguageContextCollector.Processor,
  action: (block: PsiCodeBlock) -> Unit
) {
  // The copy is made only when at least one element needs a type, so already explicit blocks skip
  // parsing and rewriting.
  if (untypedElements(block).any()) {
    // Parsing with the original block as context lets references in the copy resolve as they would
    // at the original location.
    val typedBlock = JavaPsiFacade.getElementFactory(block.project).createCodeBlockFromText(block.text, block)
    // The first callback substitutes types before the second runs the action, so the action always
    // sees the rewritten copy.
    builder.withModifiedPsi(typedBlock, block,
                            { substituteAllTypes(typedBlock) },
                            { action(typedBlock) })
  }
  else {
    action(block)
  }
}

private fun untypedElements(codeBlock: PsiCodeBlock): Sequence<PsiElement> {
  // Every nested descendant is visited, including lambdas and variables inside other lambdas.
  return codeBlock.descendants { true }.filter {
    it is PsiLambdaExpression && !it.hasFormalParameterTypes() ||
    it is PsiVariable && VariableTypeCanBeExplicitInspection.getTypeElementToExpand(it) != null
  }
}

private fun substituteAllTypes(typedBlock: PsiCodeBlock) {
  for (typed in untypedElements(typedBlock)) {
    try {
      if (typed is PsiLambdaExpression) {
        // Parameter text with formal types is derived from the lambda's functional interface type;
        // a null result leaves this lambda untouched.
        val paramList = LambdaUtil.createLambdaParameterListWithFormalTypes(typed.functionalInterfaceType, typed, false)
        if (paramList != null) {
          // Wrapping the text in a dummy method declaration lets it parse into a real parameter
          // list, which replaces the lambda's list after class names are shortened.
          val paramListWithFormalTypes = JavaPsiFacade.getElementFactory(typed.project)
            .createMethodFromText("void foo$paramList", typed).parameterList
          JavaCodeStyleManager.getInstance(typed.project).shortenClassReferences(paramListWithFormalTypes)
          typed.parameterList.replace(paramListWithFormalTypes)
        }
      }
      else if (typed is PsiVariable) {
        val typeElement = typed.typeElement
        PsiTypesUtil.replaceWithExplicitType(typeElement)
      }
    }
    catch (pce: ProcessCanceledException) {
      throw pce
    }
    catch (th: Throwable) {
      logger<JavaInlineCompletionContextCollector>().warn(th)
    }
  }
}
