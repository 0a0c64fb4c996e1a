/*
 * Collects JavaScript and TypeScript source text around a completion place for inline completion,
 * working through a processor that hands PSI elements back one level at a time. start installs an
 * access filter and enqueues the place. expandLevel then dispatches each element by PSI type to a
 * helper. Each helper writes text to the builder, registers children as expandable with a
 * placeholder, or enqueues referenced declarations for later levels. accept decides which elements
 * this collector handles, and getLanguageId names the file type.
 */
package com.intellij.ml.llm.javascript.completion.js

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.ml.llm.completion.inline.addChildrenFiltering
import com.intellij.ml.llm.completion.inline.addElementText
import com.intellij.ml.llm.completion.inline.addText
import com.intellij.ml.llm.completion.inline.docComments
import com.intellij.ml.llm.completion.inline.process
import com.intellij.ml.llm.completion.inline.skip
import com.intellij.ml.llm.javascript.completion.isPrivateMember
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.isAncestor

class JSInlineCompletionContextCollector : InlineCompletionLanguageContextCollector {

    override fun start(place: PsiElement, processor: InlineCompletionLanguageContextCollector.Processor) {
        // The project scope is built once per start call and captured by the filter lambda below.
        val projectScope = GlobalSearchScope.projectScope(place.project)
        // Only elements visible from the place and located inside the project are accessible
        processor.setupAccessFilter { e ->
            val file = e.containingFile?.virtualFile
            // Both conditions must hold: the element's use scope must contain the place, and its
            // file must be a project file. Elements without a virtual file are rejected.
            PsiSearchScopeUtil.isInScope(e.useScope, place) &&
                    file != null && projectScope.accept(file)
        }
        processor.enqueue(place)
    }

    override fun expandLevel(
        element: PsiElement,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) = when (element) {
        is JSFile -> expandFile(element, builder, processor)
        is JSClass -> expandClass(element, builder, processor)
        is JSFunction -> expandFunction(element, builder, processor)
        is JSVarStatement, is JSExpressionStatement -> expandStatement(element, builder, processor)
        is JSBlockStatement, is JSTypedEntity -> expandBlock(element, builder, processor)
        is JSReferenceList -> expandReferenceList(element, builder, processor)
        is ES6ImportExportDeclaration -> expandImportExport(element, builder, processor)
        else -> Unit
    }

    private fun expandImportExport(
        element: ES6ImportExportDeclaration,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        // Import and export declarations reuse the reference-list handling, which emits their text
        // and enqueues accessible resolved targets, then end with a newline.
        expandReferenceList(element, builder, processor)
        builder.addText("\n")
    }

    private fun expandReferenceList(
        element: PsiElement,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        builder.addElementText(element)
        processor.enqueueIfAccessible(element)
    }

    private fun expandStatement(
        statement: PsiElement,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        // The non-strict ancestor check keeps doc comments only when the statement is, or
        // contains, the completion element. For any other statement they are filtered out.
        val skipDocComment = !statement.isAncestor(processor.completionElement, strict = false)
        builder.addChildrenFiltering(statement, skip().docComments(skipDocComment))
    }

    private fun expandBlock(
        block: PsiElement,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        // Block bodies and typed entities are emitted in full only when they lie in the completion
        // element's file and pass the access filter. Otherwise nothing is added for them.
        if (block.containingFile != processor.completionElement.containingFile) {
            return
        }
        if (!processor.isAccessible(block)) {
            return
        }
        builder.addElementText(block)
    }

    private fun expandFunction(
        function: JSFunction,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        val skipDocComment = !function.isAncestor(processor.completionElement, strict = false)
        // The body is replaced by an expandable "{ ... }" placeholder, so the signature is written
        // now and the body only if the builder later expands it.
        builder.addChildrenFiltering(function, skip().docComments(skipDocComment).process(
            function.block,
        ) { builder.addExpandable(it, "{ ... }") })
        builder.addText("\n")
        // References in parameters are followed only to accessible targets, while the return type
        // element is enqueued unchecked and may be null.
        processor.enqueueIfAccessible(function.parameterList)
        processor.enqueue(function.returnTypeElement)
    }

    private fun expandClass(
        clazz: JSClass,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        val skipDocComment = !clazz.isAncestor(processor.completionElement, strict = false)
        // Direct children are sorted into four cases: doc comments are dropped unless the class
        // contains the completion element; leaf tokens such as braces are copied verbatim;
        // accessible non-private members become expandable with an empty placeholder; and anything
        // else is omitted.
        for (it in PsiTreeUtil.getChildrenOfTypeAsList(clazz, PsiElement::class.java)) {
            when {
                it is JSDocComment && skipDocComment -> continue
                it is LeafPsiElement -> builder.addElementText(it)
                processor.isAccessible(it) && !it.isPrivateMember() -> builder.addExpandable(it, "")
                else -> {}
            }
        }
        builder.addText("\n")
        // Super classes are enqueued without an accessibility check.
        for (superClass in clazz.supers) {
            processor.enqueue(superClass)
        }
    }

    private fun expandFile(
        file: JSFile,
        builder: InlineCompletionLanguageContextCollector.ExpansionBuilder,
        processor: InlineCompletionLanguageContextCollector.Processor
    ) {
        // Top-level statements that pass the filter become expandable entries with empty
        // placeholders, and inaccessible ones leave no trace.
        for (statement in file.statements) {
            if (processor.isAccessible(statement)) {
                builder.addExpandable(statement, "")
            }
        }
    }

    override fun accept(element: PsiElement): Boolean {
        // Embedded JavaScript content is accepted before the language test, so it is handled
        // regardless of its host file's language.
        if (element is JSEmbeddedContent) {
            return true
        }
        val file = element.containingFile
        // Declaration files are excluded even when their language is a JS dialect. For example,
        // "lib.d.ts" returns false while "lib.ts" passes.
        if (file.language !is JSLanguageDialect ||
            file.name.endsWith(".d.ts")) {
            return false
        }
        return true
    }

    /**
     * Gives the lowercased file type name, so a type named "JavaScript" yields "javascript".
     */
    override fun getLanguageId(file: PsiFile): String = StringUtil.toLowerCase(file.fileType.name)
}

// Enqueues the accessible targets of all references found inside the element
private fun InlineCompletionLanguageContextCollector.Processor.enqueueIfAccessible(element: PsiElement?) {
    // Resolves every reference in the element's subtree and skips unresolved references and
    // inaccessible targets. A null element does nothing. There is one enqueue per reference, so a
    // target referenced twice is passed twice.
    element?.descendants { true }
        ?.flatMap { it.references.toList() }
        ?.mapNotNull { it.resolve()?.takeIf(this::isAccessible) }
        ?.forEach(this::enqueue)
}
