/*
 * Builds the Kotlin side of the inline-completion context: `start` seeds a Processor with the
 * completion place and the code around it, and `expandLevel` turns each PSI element the processor
 * hands back into output on an ExpansionBuilder. Files emit their package line, folded imports and
 * accessible top-level declarations as further expandable entries. Classes, functions,
 * initializers and properties emit their own children, pass their body or initializer to a
 * closure, and enqueue the references in the types they mention. When a property or
 * expression-bodied function has no written type, the inferred type is rendered and sent through
 * `builder.withModifiedPsi` together with a copy of the declaration parsed from its text.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.ExpansionBuilder
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector.Processor
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.docComments
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.ml.llm.completion.inline.skipped
import com.intellij.ml.llm.completion.inline.createPriorityProvider
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.isAncestor
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.idea.refactoring.changeSignature.getDeclarationBody
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassInitializer
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclarationWithInitializer
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtImportInfo
import org.jetbrains.kotlin.psi.KtPsiFactory

class KotlinInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {

  override fun accept(element: PsiElement): Boolean {
    val file = element.containingFile
    // Only source Kotlin files are handled; PSI from compiled Kotlin files is refused.
    return file is KtFile && !file.isCompiled
  }

  override fun expandLevel(element: PsiElement, builder: ExpansionBuilder, processor: Processor) {
    // Order matters: KtFunction is also a KtCallableDeclaration, so it must be tested before the
    // property branch, which would otherwise catch functions. Elements of any other type add
    // nothing.
    when (element) {
      is KtFile -> expandFile(element, builder, processor)
      is KtClassOrObject -> expandClass(element, builder, processor)
      is KtFunction -> expandMethod(element, builder, processor)
      is KtClassInitializer -> expandClassInitializer(element, builder, processor)
      is KtCallableDeclaration -> expandField(element, builder, processor)
      is KtBlockExpression -> expandBlock(element, builder, processor)
    }
  }

  private fun expandField(field: KtCallableDeclaration, builder: ExpansionBuilder, processor: Processor) {
    if (hasType(field)) {
      expandFieldImpl(field, builder)
    }
    else {
      // `analyze` opens a Kotlin Analysis API session on the property. When `renderAndProcessType`
      // returns null, the declaration is emitted as written in the else branch.
      val typeStr = analyze(field) { renderAndProcessType(getType(field), processor) }
      if (typeStr != null) {
        val factory = KtPsiFactory.contextual(field)
        // The copy is a new PSI element parsed from the property's text, separate from the file's
        // tree. The copy, the original, the factory and the rendered type all go to
        // `withModifiedPsi` together.
        val typedDecl = factory.createDeclaration<KtCallableDeclaration>(field.text)
        builder.withModifiedPsi(
          typedDecl, field,
          KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure(typedDecl, factory, typeStr),
          KotlinInlineCompletionContextCollectorExpandFieldInlinedWithExplicitTypeDefaultClosure(typedDecl, this, builder)
        )
      }
      else {
        expandFieldImpl(field, builder)
      }
    }
    // This runs after every branch and reads the original property's `typeReference`, not the
    // copy's.
    processor.enqueueAllReferencesUnder(field.typeReference)
  }

  internal fun expandFieldImpl(field: KtCallableDeclaration, builder: ExpansionBuilder) {
    // For properties, doc comments are dropped even when the caret is inside, unlike functions and
    // classes. Only the initializer goes to the closure, and the cast yields null for callables
    // that aren't KtDeclarationWithInitializer.
    builder.addChildrenFiltering(field, skip().docComments(true).process(
      (field as? KtDeclarationWithInitializer)?.initializer,
      KotlinInlineCompletionContextCollectorExpandFieldImplClosure(builder)
    ))
    builder.addText("\n")
  }

  private fun expandBlock(block: KtBlockExpression, builder: ExpansionBuilder, processor: Processor) {
    // Blocks from another file than the completion element, and blocks the access filter rejects,
    // add nothing.
    if (block.containingFile != processor.completionElement.containingFile) return
    if (!processor.isAccessible(block)) return
    withExplicitTypes(block, builder, processor) { it: KtBlockExpression ->
      expandBlockImpl(it, builder)
    }
  }

  private fun expandBlockImpl(block: KtBlockExpression, builder: ExpansionBuilder) {
    builder.addElementText(block)
  }

  private fun expandMethod(member: KtFunction, builder: ExpansionBuilder, processor: Processor) {
    // With strict = false, `isAncestor` counts the function itself, so the doc comment is kept
    // only when the completion element is this function or lies inside it.
    val skipDocComment = !member.isAncestor(processor.completionElement, false)
    // A block-bodied function with no written return type returns Unit, so there is nothing to
    // infer. Only expression bodies without a type reach the analysis branch.
    val skipTypeDeduction = member.hasBlockBody()
    if (skipTypeDeduction || hasType(member)) {
      expandMethodImpl(member, skipDocComment, builder)
    }
    else {
      val typeStr = analyze(member) { renderAndProcessType(getType(member), processor) }
      if (typeStr != null) {
        val factory = KtPsiFactory.contextual(member)
        val typedDecl = factory.createDeclaration<KtCallableDeclaration>(member.text)
        builder.withModifiedPsi(
          typedDecl, member,
          KotlinInlineCompletionContextCollectorUtilsWithExplicitTypeClosure(typedDecl, factory, typeStr),
          KotlinInlineCompletionContextCollectorExpandMethodInlinedWithExplicitTypeClosure(typedDecl, this, skipDocComment, builder)
        )
      }
      else {
        expandMethodImpl(member, skipDocComment, builder)
      }
    }
    // References in the return type, the receiver type and each parameter are enqueued on every
    // path, read from the original function.
    processor.enqueueAllReferencesUnder(member.typeReference)
    processor.enqueueAllReferencesUnder(member.receiverTypeReference)
    for (p in member.valueParameters) {
      processor.enqueueAllReferencesUnder(p)
    }
  }

  internal fun expandMethodImpl(member: KtFunction, skipDocComment: Boolean, builder: ExpansionBuilder) {
    builder.addChildrenFiltering(
      member, skip().docComments(skipDocComment).process(
      (member.bodyBlockExpression),
      KotlinInlineCompletionContextCollectorExpandMethodImplClosure(builder)
    )
    )
    builder.addText("\n")
  }

  private fun expandClassInitializer(member: KtClassInitializer, builder: ExpansionBuilder, processor: Processor) {
    val skipDocComment = !member.isAncestor(processor.completionElement, false)
    builder.addChildrenFiltering(member, skip().docComments(skipDocComment).process(
      member.body,
      KotlinInlineCompletionContextCollectorExpandClassInitializerClosure(builder)
    ))
    builder.addText("\n")
  }

  private fun expandFile(file: KtFile, builder: ExpansionBuilder, processor: Processor) {
    // The package directive is written as text, followed by the imports. Top-level declarations
    // are added as expandable entries rather than text, and only those the access filter allows.
    builder.addElementText(file.packageDirective)
    builder.addText("\n")
    expandImports(file, processor, builder)
    for (clazz in file.declarations) {
      if (processor.isAccessible(clazz)) {
        builder.addExpandable(clazz, "")
      }
    }
  }

  private fun expandImports(
    file: KtFile,
    processor: Processor,
    builder: ExpansionBuilder
  ) {
    val importList = file.importList ?: return
    val added = HashSet<String>()
    importList.imports.forEach {
      val directive = it
      // The directive containing the completion element is kept verbatim and never folded.
      if (directive.isAncestor(processor.completionElement)) {
        builder.addElementText(directive)
        return@forEach
      }
      val folded = foldImport(directive)
      val range = directive.textRange
      // Each other directive's range is marked skipped. Its replacement is written only the first
      // time its folded form appears: `import a.b.C` and `import a.b.D` both fold to `a.b.*`,
      // which is written once. A directive whose fold is null is dropped with no replacement.
      builder.skipped(range)
      if (folded != null && added.add(folded)) {
        builder.addText("import $folded\n")
      }
    }
  }

  // Folds an import into a star import of its package, keeping at most three leading segments
  private fun foldImport(it: KtImportInfo): String? {
    // Example: `a.b.c.d.E` has five segments, so `subList(0, min(4, 3))` gives `a.b.c.*`, while
    // `a.B` gives `a.*`. A single segment, or a missing `importedFqName`, returns null.
    val idents = it.importedFqName?.pathSegments() ?: return null
    if (idents.size < 2) return null
    return idents.subList(0, (idents.size - 1).coerceAtMost(3)).joinToString(".") + ".*"
  }

  private fun expandClass(clazz: KtClassOrObject, builder: ExpansionBuilder, processor: Processor) {
    // This follows the same doc-comment rule as functions. The body goes to a closure that gets
    // both the builder and the processor, and supertype references are enqueued after the class
    // output.
    val skipDocComment = !clazz.isAncestor(processor.completionElement, false)
    builder.addChildrenFiltering(clazz, skip().docComments(skipDocComment).process(
      clazz.body,
      KotlinInlineCompletionContextCollectorExpandClassClosure(builder, processor)
    ))
    builder.addText("\n")
    processor.enqueueAllReferencesUnder(clazz.superTypeList)
  }

  override fun start(place: PsiElement, processor: Processor) {
    processor.enqueue(place)
    processor.setupAccessFilter(KotlinInlineCompletionContextCollectorStartClosure(place))
    // This takes the nearest enclosing function's body. If there is no such function, or it has no
    // body, it takes the nearest class initializer's body instead.
    val bodyExpression = PsiTreeUtil.getContextOfType(place, KtFunction::class.java, true)?.bodyExpression ?: PsiTreeUtil.getContextOfType(place, KtClassInitializer::class.java, true)?.body
    // The body must actually contain the place, so a place in a parameter list or a default value
    // doesn't pull in the body's references.
    if (bodyExpression?.let { it.isAncestor(place, false) } == true) {
      processor.enqueueAllReferencesUnder(bodyExpression)
    }
    // KtClass does not match object declarations, so the nearest enclosing class, skipping
    // objects, supplies the members below. A place with no enclosing class yields null.
    val clazz = PsiTreeUtil.getContextOfType(place, KtClass::class.java, true)

    val classBody = clazz?.body
    if (classBody != null) {
      for (field in classBody.properties) {
        processor.enqueueAllReferencesUnder(field)
      }
    }
    if (clazz != null) {
      for (field in clazz.primaryConstructorParameters) {
        // Only val/var constructor parameters declare properties; plain parameters are skipped.
        if (field.hasValOrVar()) {
          processor.enqueueAllReferencesUnder(field)
        }
      }
    }
    // Without a class body there are no member functions, so ranking and the second access filter
    // are skipped.
    if (classBody == null) return
    val otherMethods = classBody.functions

    // Every function in the body is enqueued, including the one enclosing the place when it is a
    // member.
    for (method in otherMethods) {
      processor.enqueue(method)
    }
    val currentMethod = PsiTreeUtil.getContextOfType(place, KtFunction::class.java, true) ?: return
    val currentMethodName = currentMethod.name ?: return
    // Ranking needs a named enclosing function and a priority provider for that name; if either is
    // missing, `start` stops here.
    val priorityProvider = createPriorityProvider(currentMethodName) ?: return
    // `runBlockingCancellable` blocks this thread on the ranking closure while staying
    // cancellable. Each returned item's declaration body is then enqueued.
    val nameAndScore = runBlockingCancellable(KotlinInlineCompletionContextCollectorStartNameAndScoreClosure(otherMethods, currentMethod, priorityProvider))
    for (it in nameAndScore) {
      processor.enqueue(it.getDeclarationBody())
    }
    // The access filter is set up a second time, now built from the current method, the ranked
    // results and the place.
    processor.setupAccessFilter(KotlinInlineCompletionContextCollectorStartClosure5(currentMethod, nameAndScore, place))
  }
}
