/*
 * Builds the PHP code context that an inline LLM completion sees around the caret. `start` seeds
 * the processor's queue with the caret element, the references in the enclosing function body and
 * class, and the class's own methods and fields. It then adds the bodies of small sibling methods
 * in priority order. The processor later calls `expandLevel` for each queued element, which writes
 * that element's text through the builder and enqueues further references. The access filter set
 * up in `start` decides which elements are kept.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.processRange
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpClassHierarchyUtils
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefUtil
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.ParameterList
import com.jetbrains.php.lang.psi.elements.PhpAttributesList
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList

class PhpInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {
  override fun accept(element: PsiElement): Boolean = element.containingFile is PhpFile

  override fun start(place: PsiElement, processor: InlineCompletionLanguageContextCollector.Processor) {
    processor.enqueue(place)
    // The first filter keeps only elements for which `isInScope` holds relative to the caret
    // element. A second filter is set up at the end of this method, but only when every early
    // return below is passed.
    processor.setupAccessFilter { isInScope(it, place) }

    val function = PsiTreeUtil.getParentOfType(place, Function::class.java, true)
    // The body is taken as the last `GroupStatement` child of the function. It is null when there
    // is no enclosing function or the function has no such child.
    val functionBody = function
      ?.let { f -> PsiTreeUtil.getChildrenOfTypeAsList(f, GroupStatement::class.java).lastOrNull() }

    // References in the body and doc comment are queued only when the caret lies inside the body
    // itself. If the caret is in the signature or parameter list, these references are not queued.
    if (PsiTreeUtil.isAncestor(functionBody, place, false)) {
      processor.enqueueAllReferencesUnder(functionBody)
      processor.enqueueAllReferencesUnder(function?.docComment)
    }

    val parent = PsiTreeUtil.getParentOfType(place, PhpClass::class.java, true)
    processor.enqueueAllReferencesUnder(parent)
    processor.enqueueAllReferencesUnder(parent?.docComment)

    parent?.ownMethods
      ?.forEach {
        processor.enqueue(it)
      }

    parent?.ownFields
      ?.forEach {
        processor.enqueueAllReferencesUnder(it)
      }

    // enqueue bodies of the other small methods, ordered by priority relative to the current function name
    val methodName = function?.name ?: return
    val pattern = createPriorityProvider(methodName) ?: return
    val methods = parent?.ownMethods ?: return

    val methodsByPriority = methods
      .filter { it != function }
      .filter { processor.tokenizer.count(it?.text ?: "") < 400 }

    // The ordering closure runs inside `runBlockingCancellable`, so cancelling the progress aborts
    // the sort.
    val sortedMethods = runBlockingCancellable(PhpInlineCompletionContextCollectorStartSortedMethodsClosure(methodsByPriority, pattern))
    sortedMethods.forEach {
      // Each sibling contributes only its last `GroupStatement`, which is its body. Methods
      // without a body enqueue null.
      processor.enqueue(PsiTreeUtil.getChildrenOfTypeAsList(it, GroupStatement::class.java).lastOrNull())
    }

    processor.setupAccessFilter(PhpInlineCompletionContextCollectorStartClosure5(function, sortedMethods, this, place))
  }

  /**
   * All three checks must pass: the element's use scope contains the caret element, the element
   * belongs to the project, and its file is not library source.
   */
  internal fun isInScope(element: PsiElement, originalPlace: PsiElement) =
    PsiSearchScopeUtil.isInScope(element.useScope, originalPlace)
    && element.manager.isInProject(element)
    && !PhpRefUtil.isInLibrarySource(element, element.containingFile?.virtualFile)

  override fun expandLevel(element: PsiElement,
                           builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                           processor: InlineCompletionLanguageContextCollector.Processor) {
    // Element kinds not listed here add no text.
    when (element) {
      is PhpFile -> expandFile(element, builder, processor)
      is PhpClass -> expandClass(element, builder, processor)
      is Function -> expandMethod(element, builder, processor)
      is PhpClassFieldsList -> expandClassFields(element, builder, processor)
      is Field -> expandField(element, builder, processor)
      is GroupStatement -> expandBlock(element, builder, processor)
    }
  }

  private fun expandClassFields(element: PhpClassFieldsList, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // Each field is added as its own expandable element, so its text comes later from
    // `expandField`.
    element.fields.forEach { f -> builder.addExpandable(f, "") }
  }

  private fun expandBlock(element: GroupStatement, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // Blocks are expanded only when they are in the same file as the completion element and pass
    // the access filter. Otherwise nothing is written and no references are queued.
    if (element.containingFile != processor.completionElement.containingFile) return
    if(!processor.isAccessible(element)) return

    builder.addElementText(element)

    processor.enqueueAllReferencesUnder(element)
  }

  private fun expandField(element: Field, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    // Only the attribute class name is written, without arguments. For example, an attribute with
    // arguments is rendered as `#[Name] `.
    element.attributes.forEach { attr ->
      attr.classReference?.let { ref ->
        builder.addText("#[" + ref.name + "] ")
      }
    }

    val accessModifier = element.modifier
    // For constants only the access part of the modifier is written, followed by `const`, giving
    // for example `public const `. Other fields use the modifier's full string form.
    if (element.isConstant) {
      builder.addText(accessModifier.access.toString() + " ")
      builder.addText("const ")
    }
    else {
      builder.addText("$accessModifier ")
    }

    builder.addElementText(element.typeDeclaration)
    processor.enqueueAllReferencesUnder(element.typeDeclaration)
    builder.addText(" ")

    // Children of the field are filtered, and its default value is handed to the closure for
    // separate treatment.
    builder.addChildrenFiltering(element, skip().process(element.defaultValue, PhpInlineCompletionContextCollectorExpandFieldClosure2(builder)))
    builder.addText(";\n")

    processor.enqueueAllReferencesUnder(element.docComment)
    PsiTreeUtil.getChildrenOfTypeAsList(element, PhpAttributesList::class.java)
      .forEach { processor.enqueueAllReferencesUnder(it) }
  }

  private fun expandMethod(element: Function, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                           processor: InlineCompletionLanguageContextCollector.Processor) {
    element.attributes.forEach { attr ->
      attr.classReference?.let { ref ->
        builder.addText("#[" + ref.name + "] ")
      }
    }

    // The body is the last `GroupStatement` child. It goes to the closure so that the signature is
    // written apart from the body.
    val body = PsiTreeUtil.getChildrenOfTypeAsList<GroupStatement?>(element, GroupStatement::class.java).lastOrNull()

    builder.addChildrenFiltering(element, skip().process(body, PhpInlineCompletionContextCollectorExpandMethodClosure2(builder)))
    builder.addText("\n")

    processor.enqueueAllReferencesUnder(element.typeDeclaration)

    // Only the first parameter list is scanned, and when none exists, null is passed.
    PsiTreeUtil.getChildrenOfTypeAsList(element, ParameterList::class.java)
      .firstOrNull()
      .let { processor.enqueueAllReferencesUnder(it) }

    processor.enqueueAllReferencesUnder(element.docComment)
    PsiTreeUtil.getChildrenOfTypeAsList(element, PhpAttributesList::class.java)
      .forEach { processor.enqueueAllReferencesUnder(it) }
  }

  private fun expandClass(element: PhpClass, builder: InlineCompletionLanguageContextCollector.ExpansionBuilder, processor: InlineCompletionLanguageContextCollector.Processor) {
    element.attributes.forEach { attr ->
      attr.classReference?.let { ref ->
        builder.addText("#[" + ref.name + "] ")
      }
    }

    // the children between the class braces are passed through the range filter
    val lbrace = PhpPsiUtil.getChildOfType(element, PhpTokenTypes.chLBRACE)
    val rbrace = PhpPsiUtil.getChildOfType(element, PhpTokenTypes.chRBRACE)
    builder.addChildrenFiltering(element, skip().processRange(lbrace, rbrace, PhpInlineCompletionContextCollectorExpandClassClosure2(builder, processor)))
    builder.addText("\n")

    // Immediate parents, meaning the superclass and interfaces, are enqueued so that their
    // declarations can be expanded later.
    PhpClassHierarchyUtils.getImmediateParents(element).forEach { processor.enqueue(it) }

    processor.enqueueAllReferencesUnder(element.docComment)
    PsiTreeUtil.getChildrenOfTypeAsList(element, PhpAttributesList::class.java)
      .forEach { processor.enqueueAllReferencesUnder(it) }
  }

  private fun expandFile(element: PhpFile,
                         builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
                         processor: InlineCompletionLanguageContextCollector.Processor) {
    // Only top-level functions and classes that pass the access filter are rendered. Constants and
    // other definitions are dropped.
    val topLevelElements = element.topLevelDefs
      .values()
      .filter { it is Function || it is PhpClass }
      .filter { processor.isAccessible(it) }

    val namespaces = topLevelElements.map { it.namespaceName }.toSet()
    // Braced namespace syntax is used only when the elements span more than one namespace and one
    // of them is global. For example, elements in `\App` and `\` give true, and each element is
    // wrapped in its own `namespace … { … }`.
    val global = (namespaces.size > 1) && namespaces.any { PhpLangUtil.isGlobalNamespaceFQN(it) }

    for (e in topLevelElements) {
      val namespace = e.namespaceName
      if (global) {
        builder.addText("namespace " + PhpLangUtil.toName(namespace) + " {\n")
      }
      else if (!PhpLangUtil.isGlobalNamespaceFQN(namespace)) {
        // Without braced mode, every element in a non-global namespace is preceded by its own
        // `namespace X;` line, even when the namespace repeats. Elements in the global namespace
        // get no header.
        builder.addText("namespace " + PhpLangUtil.toName(namespace) + ";\n")
      }

      // The element's text comes from a later expansion, `expandClass` or `expandMethod`. The
      // closing brace written next follows the placeholder.
      builder.addExpandable(e, "")
      if (global) builder.addText("}")
    }
  }

}
