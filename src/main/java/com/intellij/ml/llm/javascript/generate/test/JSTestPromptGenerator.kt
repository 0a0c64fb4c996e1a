/*
 * Builds a text prompt that asks a language model to write tests for a JavaScript class, method or
 * function. createPrompt gathers the element's name, the text of its enclosing class, its export
 * style and the exported declarations its signatures refer to. It then joins these with an
 * optional test-framework hint into one string. collectContextElements walks the element's
 * signatures and members and passes type annotations to collectExportedContext, which resolves
 * references and follows imports. The object keeps no mutable state.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.javascript.testing.JSTestRunnerManager
import com.intellij.javascript.testing.JsPackageDependentTestRunConfigurationProducer
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler
import com.intellij.lang.javascript.psi.JSElementBase
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.ml.llm.javascript.completion.isPrivateMember
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import java.nio.file.Path
import kotlin.io.path.nameWithoutExtension

object JSTestPromptGenerator {
  /**
   * For these file type names, the prompt names the file with its extension and adds a note about
   * the framework.
   */
  private val requireExplicitFileExt = arrayOf(
      "Vue.js",
      "Astro",
      "Svelte",
  )
  private val guideline = """
        |- Write a description of the function or the method being tested.
        |- Test file should be complete and compilable, without need for further actions.
        |- Ensure that each test focuses on a single use case to maintain clarity and readability.""".trimMargin()

  fun createPrompt(
    elementForTest: PsiElement,
    testFilePath: Path
  ): String {
    val elementName = elementForTest.elementName()
    val contextClass: JSClass? = PsiTreeUtil.getParentOfType(elementForTest, JSClass::class.java, true)
    // A method is sent as the whole text of its class, so its fields and sibling methods appear in
    // the prompt too.
    val mainContext = contextClass?.text ?: elementForTest.text
    // distinct drops a declaration that was reached twice, for example a type used by both a
    // parameter and the return value.
    val relatedContext = collectContextElements(elementForTest).distinct()
    // For a method, the export check runs on its class, because the method itself is not exported.
    val exportType = if (ES6ImportHandler.isExportedWithDefault(contextClass ?: elementForTest)) "default" else "named"

    val containingFile = elementForTest.containingFile

    var frameworkClarification = ""
    val virtualFile = containingFile.virtualFile
    var containingFileName = virtualFile?.nameWithoutExtension
    // For a Vue file, the prompt names the file `Foo.vue` instead of `Foo`. Without a virtual
    // file, the name is null and is interpolated as the text "null".
    if (containingFile.fileType.name in requireExplicitFileExt) {
      frameworkClarification = "It is a popular Javascript framework"
      containingFileName = virtualFile?.name
    }

    // Only function and method prompts get the export line.
    val command = if (elementForTest is JSClass) {
      "Write `${testFilePath.nameWithoutExtension}` tests for the `$elementName` class"
    }
    else {
      val whatTest = if (contextClass != null) {
        "Write `${testFilePath.nameWithoutExtension}` tests for the `$elementName` method in the `${contextClass.name}` class"
      }
      else {
        "Write `${testFilePath.nameWithoutExtension}` tests for the `$elementName` function"
      }
      val whereExported = "which is `$exportType` exported from the `$containingFileName` file."
      "$whatTest\n$whereExported"
    }

    val testFrameworkName = guessTestFrameworkName(containingFile)
    val frameWorkDescription = if (testFrameworkName != null) "\nUse `$testFrameworkName` javascript test framework" else ""
    return """
You are a rock-star ${containingFile.fileType.name} developer.$frameworkClarification
$command

Guideline:
```
$guideline$frameWorkDescription
```
Here is the original code:
```
$mainContext
${relatedContext.joinToString("\n") { it.text }}```""".trimIndent()
  }

  private fun guessTestFrameworkName(file: PsiFile): String? {
    val set = JSTestRunnerManager.getInstance().findPackageDependentProducers(file)
    // Only the first producer found is used, and an empty set gives null, so no framework line is
    // added.
    return (set.firstOrNull() as JsPackageDependentTestRunConfigurationProducer?)?.configurationType?.displayName
  }


  /**
   * A single list is shared by all recursive calls, and results are appended in the order they are
   * visited.
   */
  private fun collectContextElements(psiElement: PsiElement, result: MutableList<PsiElement> = mutableListOf()): MutableList<PsiElement> {
    // A variable statement contributes only when it declares exactly one variable; the code
    // recurses into that variable's initializer, such as an arrow function.
    when (psiElement) {
      is JSFunction -> {
        psiElement.returnTypeElement?.let { it.collectExportedContext(result) }
        psiElement.parameters.forEach { it.typeElement?.let { el -> el.collectExportedContext(result) } }
      }
      is JSVarStatement -> psiElement.variables
        .singleOrNull()
        ?.initializerOrStub
        ?.let { collectContextElements(it, result) }
      is JSClass -> {
        // Private fields are skipped, but every function, private or not, is searched through.
        psiElement.fields.filter { !it.isPrivateMember() }.forEach { it.typeElement?.let { el -> el.collectExportedContext(result) } }
        psiElement.functions.forEach { collectContextElements(it, result) }
      }
    }
    return result
  }

  /**
   * For a variable statement, the name of the first declared variable is returned.
   */
  internal fun PsiElement.elementName(): String? = when (this) {
    is JSVarStatement -> variables.firstOrNull()?.name
    is JSNamedElement -> name
    else -> null
  }


  // Adds exported declarations referenced from this element, following import specifiers into their import declarations
  private fun PsiElement.collectExportedContext(collectTo: MutableList<PsiElement>) {
    descendants { true }
      .flatMap { desc -> desc.references.mapNotNull { it.resolve() }.toList() }
      .filter {
        // An import specifier is never added itself. Instead its declaration is searched
        // recursively, and false keeps the specifier out of the result.
        if (it is ES6ImportSpecifier) {
          it.declaration?.let { declaration -> declaration.collectExportedContext(collectTo) }
          false
        }
        else {
          // Only exported JavaScript declarations are kept, so local and unexported targets are
          // excluded.
          it is JSElementBase && (it.isExported() || it.isExportedWithDefault())
        }
      }
      .forEach { collectTo.add(it) }
  }
}
