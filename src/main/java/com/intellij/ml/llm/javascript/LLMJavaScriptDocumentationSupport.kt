/*
 * Finds, creates and replaces JSDoc comments for JavaScript and TypeScript declarations, and picks
 * which declarations to document from a caret or a selection. Both getDocComment and updateDoc go
 * through findComment, which returns the existing comment together with the element a new comment
 * should be inserted before. findComment tries the platform JSDoc lookups first, then a lazy chain
 * of fallbacks that covers Astro frontmatter and destructuring. Selection handling narrows the
 * selection to a common JS scope, collects declarations and top-level assignment targets in it,
 * and keeps those worth documenting. If none survive, it falls back to the nearest single target.
 */
package com.intellij.ml.llm.javascript

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.documentation.JSDocumentationUtils
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSSourceElement
import com.intellij.lang.javascript.psi.JSStatementList
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.lang.javascript.psi.util.JSTreeUtil
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.ml.llm.core.LLMDocumentationSupportWithBlockComments
import com.intellij.openapi.diagnostic.AttachmentFactory
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes

class LLMJavaScriptDocumentationSupport : LLMDocumentationSupportWithBlockComments {
  override val emptyDocumentation: String = "/**\n*\n*/"
  override val commentStart: String = "/**"
  override val commentEnd: String = "*/"
  override val docFormatInstruction: String = "write JSDoc"

  /**
   * Only the comment half of findComment is used; the insertion anchor is discarded here.
   */
  override fun getDocComment(element: PsiElement): PsiElement? = findComment(element).first

  /**
   * Returning null means no example documentation is offered for JavaScript targets.
   */
  override fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>? = null

  /**
   * There are three outcomes: replace an existing comment, insert a new one before the anchor, or
   * log an error and change nothing when no anchor exists.
   */
  override fun updateDoc(documentationTarget: PsiElement, newDocText: String) {
    val (existingComment, anchor) = findComment(documentationTarget)

    // The comment is built before the tree is touched, so a failing creation leaves the file
    // unchanged.
    val newComment = try {
      JSPsiElementFactory.createJSDocComment(newDocText, documentationTarget)
    } catch (e: AssertionError) {
      thisLogger().error(
        "Unable to create JSDoc comment",
        AttachmentFactory.createContext(newDocText)
      )
      throw e
    }

    if (existingComment != null) {
      // Replacing in place keeps the comment's position relative to the declaration and its
      // modifiers.
      existingComment.replace(newComment)
    }
    else if (anchor == null) {
      // This case only logs; no exception is thrown and the new comment is dropped.
      thisLogger().error(
        "Anchor for creating JSDoc is not found",
        AttachmentFactory.createContext(documentationTarget.text)
      )
    }
    else {
      val parent = anchor.parent
      parent.addBefore(newComment, anchor)
      // The newline is added at the anchor so the inserted comment ends up on its own line above
      // the declaration.
      JSChangeUtil.addWs(parent.node, anchor.node, "\n")
    }
  }

  /**
   * Lookup order is the comment found through parents (which also fills anchorRef), then the
   * target's own comment, then findDocFallback. A non-JSDoc result from the first lookup is
   * ignored by the cast.
   */
  private fun findComment(documentationTarget: PsiElement): Pair<JSDocComment?, PsiElement?> {
    val anchorRef = Ref<PsiElement>()
    val docCommentInParents = JSDocumentationUtils.findDocComment(documentationTarget, null, anchorRef)
    val existingComment = docCommentInParents as? JSDocComment
                          ?: JSDocumentationUtils.findOwnDocComment(documentationTarget)
                          ?: findDocFallback(documentationTarget)
    // The anchor is computed from anchorRef even when an existing comment was found, since callers
    // may need both.
    val anchor = adjustAnchor(anchorRef.get(), documentationTarget)
    return Pair(existingComment, anchor)
  }

  /**
   * When the candidate is itself a JSDoc comment, the anchor becomes the next non-whitespace
   * element after it. If nothing follows, the later rules apply. A destructuring parent wins over
   * the candidate, so a name inside `const {a, b} = obj` is anchored above the whole pattern's
   * context.
   */
  private fun adjustAnchor(candidate: PsiElement?, documentationTarget: PsiElement): PsiElement? {
    if (candidate is JSDocComment) {
      val anchor = PsiTreeUtil.skipWhitespacesForward(candidate)
      if (anchor != null) return anchor
    }
    val destructuringParent = getParentOfDestructuring(documentationTarget)
    return when {
      destructuringParent != null -> destructuringParent
      candidate != null -> candidate
      // For attribute list owners, anchoring on the attribute list puts the comment before
      // modifiers instead of between them and the name.
      documentationTarget is JSAttributeListOwner -> documentationTarget.attributeList ?: documentationTarget
      else -> documentationTarget
    }
  }

  private fun findDocFallback(documentationTarget: PsiElement): JSDocComment? {
    // Being lazy, the destructuring parent is computed at most once, and only if a supplier reads
    // it.
    val parentOfDestructuring = lazy { getParentOfDestructuring(documentationTarget) }
    // The sequence is lazy, so firstOrNull stops at the first element that is a JSDocComment.
    return sequenceOf<() -> PsiElement?>(
      LLMJavaScriptDocumentationSupportFindDocFallbackClosure(documentationTarget),
      { findDocInAstroScript(documentationTarget) },
      LLMJavaScriptDocumentationSupportFindDocFallbackClosure3(parentOfDestructuring),
      LLMJavaScriptDocumentationSupportFindDocFallbackClosure4(parentOfDestructuring)
    )
      .mapNotNull(LLMJavaScriptDocumentationSupportFindDocFallbackClosure5)
      .filterIsInstance<JSDocComment>()
      .firstOrNull()
  }

  /**
   * In Astro frontmatter, looks for a JSDoc comment placed before the parent
   * of the statement when that statement is the first child of its parent.
   */
  private fun findDocInAstroScript(documentationTarget: PsiElement): JSDocComment? =
    if (documentationTarget.language.id == "AstroFrontmatter")
      (JSUtils.findStatementAnchor(documentationTarget, true) ?: documentationTarget).takeIf {
        // The target itself is used when no statement anchor exists. Only whitespace is skipped
        // backward from the parent, so any other element in between yields null.
        it.prevSibling == null
      }?.parent?.let { PsiTreeUtil.skipWhitespacesBackward(it) } as? JSDocComment
    else null

  /**
   * The climb starts at the element's context, not the element. It returns null unless that
   * context is a destructuring, and otherwise climbs past every nested level. In `const {a: {b}} =
   * o`, for `b` it passes both patterns.
   */
  private fun getParentOfDestructuring(element: PsiElement?): PsiElement? {
    var candidate = element?.context

    if (!JSDestructuringUtil.isDestructuring(candidate)) return null

    while (JSDestructuringUtil.isDestructuring(candidate)) {
      candidate = candidate?.context
    }

    return candidate
  }

  /**
   * On whitespace directly inside a file, embedded content, object literal, block or TypeScript
   * object type, the next code element is taken. Inside a class, that element is taken only if it
   * is a member. A parameter is redirected to its declaring function, so documenting a parameter
   * documents the function.
   */
  override fun findNearestDocumentationTarget(element: PsiElement): PsiNameIdentifierOwner? {
    var candidate: PsiElement? = element as? PsiNameIdentifierOwner
    if (element is PsiWhiteSpace) {
      val parent = element.getParent()
      if (parent is JSFile || parent is JSEmbeddedContent ||
          parent is JSObjectLiteralExpression || parent is JSBlockStatement || parent is TypeScriptObjectType) {
        candidate = PsiTreeUtil.skipWhitespacesAndCommentsForward(element)
      } else if (parent is JSClass) {
        val next = PsiTreeUtil.skipWhitespacesAndCommentsForward(element)
        if (JSUtils.isMember(next)) {
          candidate = next
        }
      }
    }
    if (candidate == null) {
      // When the element is not itself named and no whitespace rule applied, the nearest named or
      // source-element ancestor is used.
      candidate = element.parentOfTypes(PsiNameIdentifierOwner::class, JSSourceElement::class)
    }
    if (candidate is JSParameter) {
      candidate = candidate.declaringFunction
    }
    return findDocumentationTargetInElement(candidate)
  }

  /**
   * Maps a statement-like element to the named element a comment describes. `a.b = function(){}`
   * gives its definition expression, `export default x` gives `x`, and `let x = 1, y = 2` gives
   * only `x`. Anything that is not a PsiNameIdentifierOwner yields null.
   */
  private fun findDocumentationTargetInElement(element: PsiElement?): PsiNameIdentifierOwner? {
    var current: PsiElement? = element
    when (element) {
      is JSExpressionStatement -> {
        val expression = element.expression
        if (expression is JSAssignmentExpression) {
          val lOperand = expression.lOperand
          if (lOperand is JSDefinitionExpression) {
            current = lOperand
          }
        }
      }
      is ES6ExportDefaultAssignment -> {
        current = element.expression
      }
      is JSProperty,
      is JSFunction,
      is JSVariable,
      is JSClass,
      is JSField -> {
        current = element
      }
      is JSVarStatement -> {
        val variables = element.variables
        if (variables.isNotEmpty()) {
          current = variables[0]
        }
      }
    }
    return current as? PsiNameIdentifierOwner
  }

  override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiNameIdentifierOwner> {
    // An empty selection, or a common parent that is not a JSElement, gives an empty list.
    val commonParent = findCommonParent(root, selectionModel.selectionStart, selectionModel.selectionEnd) as? JSElement
                       ?: return emptyList()

    val declarations = findDeclarationsInSelection(commonParent)
    val namedDeclarations = declarations.asSequence()
      .filterIsInstance<PsiNameIdentifierOwner>()
      .filter { pair -> selectionModel.containsElement(pair) && isMeaningfulToDocumentInSelection(pair) }
      .toList()

    // If no declaration passes both checks, the result holds at most one element, the nearest
    // target of the common parent.
    return namedDeclarations.ifEmpty { listOfNotNull(findNearestDocumentationTarget(commonParent)) }
  }

  private fun findDeclarationsInSelection(scope: JSElement): Collection<PsiElement> {
    // The LinkedHashSet keeps discovery order and drops elements found by both passes.
    val declarations = LinkedHashSet<PsiElement>()
    // Find all declarations within this scope
    findDeclarationsInScope(scope, declarations)
    // Find declarations in the form of assignment expressions
    findAssignmentDeclarations(scope, declarations)
    return declarations
  }

  private fun findDeclarationsInScope(scope: JSElement, results: MutableCollection<PsiElement>) {
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(scope, { node, _ ->
      results.add(node)
    }, false)
  }

  private fun findAssignmentDeclarations(scope: JSElement, results: MutableCollection<PsiElement>) {
    // Only statement lists contribute assignments; other scopes rely on the declaration pass
    // alone.
    if (scope is JSStatementList) {
      val statementListItems = scope.statementListItems
      statementListItems.asSequence()
        .filterIsInstance<JSExpressionStatement>()
        .mapNotNull(LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure)
        .filterIsInstance<JSAssignmentExpression>()
        // We gather the definition expressions of top-level assignment statements
        .mapNotNull(LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure2)
        .filter(LLMJavaScriptDocumentationSupportFindAssignmentDeclarationsClosure3)
        .forEach(results::add)
    }
  }

  private fun isMeaningfulToDocumentInSelection(element: PsiElement): Boolean {
    // Import bindings and specifiers describe code elsewhere, so they are never offered.
    if (element is ES6ImportedBinding
        || element is ES6ImportSpecifierAlias
        || element is ES6ImportSpecifier
    ) return false

    // Names inside destructuring patterns are excluded because their comment would belong to the
    // enclosing declaration.
    if (getParentOfDestructuring(element) != null) {
      return false
    }

    // Variables need special additional treatment
    if (element is JSVariable && !JSUtils.isMember(element)) {
      val initializer = element.initializerOrStub
      return when {
        // We want to document function expressions, including arrow functions
        initializer is JSFunctionExpression -> true
        // we want to skip documenting `const a = require("foo")`
        initializer is JSCallExpression && initializer.isRequireCall -> false
        else -> {
          // With strict lookup this is the enclosing statement, so its parent is the scope. `const
          // x = 1` at file level passes, while the same line inside a function body does not.
          val parentOfType = PsiTreeUtil.getParentOfType(element, JSSourceElement::class.java, true)
          // We only want to allow documenting top-level (or namespace-level) variables
          val scope = parentOfType?.parent
          scope is PsiFile || scope is JSEmbeddedContent || scope is TypeScriptModule
        }
      }
    }
    // Members and non-variable declarations, such as functions and classes, are always accepted
    // here.
    return true
  }

  private fun findCommonParent(root: PsiElement, startOffset: Int, endOffset: Int): PsiElement? {
    // A zero-length selection has no common parent.
    if (startOffset == endOffset) {
      return null
    }
    val startElement = findElementAtInRoot(root, startOffset) ?: return null
    // The end offset is exclusive, so the last selected character sits at endOffset - 1.
    val endElement = findElementAtInRoot(root, endOffset - 1) ?: return null

    val commonParent = PsiTreeUtil.findCommonParent(startElement, endElement) ?: return null

    val selectionRange = TextRange.create(startOffset, endOffset)
    // A scope-defining parent that extends past the selection is searched directly. Otherwise the
    // search moves to the first strict ancestor accepted by the closure, or keeps commonParent if
    // none is.
    return if (JSTreeUtil.definesScope(commonParent.node) && !selectionRange.contains(commonParent.textRange)) {
      commonParent
    }
    else {
      PsiTreeUtil.findFirstParent(commonParent, true, LLMJavaScriptDocumentationSupportFindCommonParentClosure) ?: commonParent
    }
  }

  private fun findElementAtInRoot(root: PsiElement, offset: Int): PsiElement? =
    if (root is PsiFile) root.viewProvider.findElementAt(offset, root.getLanguage())
    else root.findElementAt(offset)

  override fun buildDocFromSuggestion(suggestion: String): String {
    val result = super.buildDocFromSuggestion(suggestion)
    return if (result == "/***/") emptyDocumentation else result
  }
}
