/*
 * Decides what extra text and caret moves follow when the user accepts a JavaScript or TypeScript
 * keyword from completion. Parenthesized keywords share an abstract handler that reads spacing
 * options from code style settings at the start offset. Block keywords reuse one template handler.
 * The `return`, `constructor`, `function` and `class` handlers inspect the PSI at the completion
 * start offset to choose what to insert. The `class`, `interface` and `enum` handlers run a base
 * handler first and then may schedule a name-suggestion popup.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.ecmascript6.psi.JSClassExpression
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.JBIterable
import java.util.Objects

object JSKeywordInsertHandlers {

  /**
   * Any keyword not listed gets null, so only the keyword text itself is inserted.
   */
  fun getInsertHandlerForKeyword(keyword: JSCompletionKeyword): InsertHandler<LookupElement>? {
    return when (keyword) {
      JSCompletionKeyword.FUNCTION -> functionInsertHandler
      JSCompletionKeyword.WHILE -> whileInsertHandler
      JSCompletionKeyword.FOR -> forInsertHandler
      JSCompletionKeyword.IF -> ifInsertHandler
      JSCompletionKeyword.SWITCH -> switchInsertHandler
      JSCompletionKeyword.WITH -> withInsertHandler
      JSCompletionKeyword.DO -> doInsertHandler
      JSCompletionKeyword.TRY -> tryInsertHandler
      JSCompletionKeyword.FINALLY -> finallyInsertHandler
      JSCompletionKeyword.CATCH -> catchInsertHandler
      JSCompletionKeyword.RETURN -> returnInsertHandler
      JSCompletionKeyword.CONSTRUCTOR -> constructorInsertHandler
      JSCompletionKeyword.CLASS -> classInsertHandler
      JSCompletionKeyword.REQUIRE -> requireInsertHandler
      JSCompletionKeyword.INTERFACE -> interfaceInsertHandler
      JSCompletionKeyword.ENUM -> enumInsertHandler
      else -> null
    }
  }

  /**
   * Spacing before the parenthesis comes from the JavaScript-specific function setting, while
   * spacing inside it uses the common method-parentheses setting.
   */
  private val FUNCTION_EXPRESSION_INSERT_HANDLER = object : JSParenthesesInsertHandler() {
    override fun addSpaceBeforeParentheses(context: PsiElement): Boolean = getCustomSettings(context).SPACE_BEFORE_FUNCTION_LEFT_PARENTH
    override fun addSpacesWithinParentheses(context: PsiElement): Boolean = getCommonSettings(context).SPACE_WITHIN_METHOD_PARENTHESES
  }

  /**
   * Parentheses are added only when the token at the keyword start belongs to a function
   * expression. Otherwise a name is expected next, so only a space is added.
   */
  private val functionInsertHandler: InsertHandler<LookupElement> = InsertHandler { context, item ->
    val element = context.file.findElementAt(context.startOffset)
    if (element != null && element.parent is JSFunctionExpression) {
      FUNCTION_EXPRESSION_INSERT_HANDLER.handleInsert(context, item)
    }
    else {
      AddSpaceInsertHandler.INSTANCE.handleInsert(context, item)
    }
  }

  private val whileInsertHandler: InsertHandler<LookupElement> = WhileParenthesesInsertHandler()
  private val forInsertHandler: InsertHandler<LookupElement> = object : JSParenthesesInsertHandler() {
    override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_FOR_PARENTHESES
    override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_FOR_PARENTHESES
  }
  private val ifInsertHandler: InsertHandler<LookupElement> = object : JSParenthesesInsertHandler() {
    override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_IF_PARENTHESES
    override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_IF_PARENTHESES
  }

  private val switchInsertHandler: InsertHandler<LookupElement> = SwitchParenthesesInsertHandler()

  /**
   * `with` shares the very same handler instance as `while`, so any change to `while` spacing also
   * affects `with`.
   */
  private val withInsertHandler = whileInsertHandler
  /**
   * `do`, `try` and `finally` all share one block-statement handler.
   */
  private val doInsertHandler: InsertHandler<LookupElement> = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER
  private val tryInsertHandler: InsertHandler<LookupElement> = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER
  private val finallyInsertHandler: InsertHandler<LookupElement> = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER
  private val catchInsertHandler: InsertHandler<LookupElement> = object : JSParenthesesInsertHandler() {
    override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_CATCH_PARENTHESES
    override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_CATCH_PARENTHESES
  }

  /**
   * Does nothing when the keyword is not inside any function, because every later decision depends
   * on that function's return type and return statements.
   */
  private val returnInsertHandler: InsertHandler<LookupElement> = InsertHandler { ctx, _ ->
    val function = PsiTreeUtil.getParentOfType(ctx.file.findElementAt(ctx.startOffset), JSFunction::class.java) ?: return@InsertHandler
    val type = function.returnType
    val semicolon = JSCodeStyleSettings.getSemicolon(function)
    if (type is JSVoidType || type is JSUndefinedType) {
      // For void or undefined functions, the semicolon is added only when some return statement
      // passes the BareReturnOutsideCaret filter.
      if (iterateReturns(function).filter(BareReturnOutsideCaret(ctx)).isNotEmpty()) {
        // With a no-semicolon code style the semicolon string is empty, so nothing is inserted.
        if (semicolon.isNotEmpty()) {
          JSKeywordInsertHandlerBase.insertString(ctx, semicolon)
        }
      }
    }
    // A typed space already separates the keyword, so no second whitespace is added; any semicolon
    // inserted above stays in place.
    if (ctx.completionChar == ' ') return@InsertHandler
    // no whitespace for void-like types unless some return in the function matches
    if (skipWhitespaceForType(type) && !iterateReturns(function).filter(ReturnWithExpression).isNotEmpty()) return@InsertHandler
    JSKeywordInsertHandlerBase.insertWhitespace(ctx)
  }

  /**
   * Handles the case where the parser read the typed `constructor` as a class field name; the
   * whole field statement is replaced by a real constructor.
   */
  private val constructorInsertHandler: InsertHandler<LookupElement> = InsertHandler { ctx, _ ->
    val file = ctx.file
    val at = file.findElementAt(ctx.startOffset) ?: return@InsertHandler
    val parent = at.parent
    if (parent is JSField && parent.nameIdentifier === at) {
      var prefix: String = ""
      val grandParent = parent.parent
      // Text before the field inside its statement is kept as a prefix. For example, in `public
      // constructor` the field text is found at index 7, so the prefix becomes `public `.
      if (grandParent is ES6FieldStatementImpl) {
        val grandText = grandParent.text
        val text = parent.text
        val i = grandText.indexOf(text)
        // An index of 0 means nothing precedes the field, and -1 means it was not found; in both
        // cases the prefix stays empty.
        if (i > 0) {
          prefix = grandText.substring(0, i)
        }
      }

      val jsClass = JSResolveUtil.getClassOfContext(parent) ?: return@InsertHandler

      val extendsList = jsClass.extendsList
      var body: String = ""
      // Declared classes and definition files get a constructor signature without a body. All
      // other classes get `{}`, or `{super();}` when the extends list is non-empty, using the
      // style's semicolon.
      if (!JSPsiImplUtils.hasModifier(jsClass.attributeList, JSAttributeList.ModifierType.DECLARE) &&
          !TypeScriptUtil.isDefinitionFile(at.containingFile)) {
        val superCall = if (extendsList != null && extendsList.members.isNotEmpty()) "super()${JSCodeStyleSettings.getSemicolon(at)}" else ""
        body = " {${superCall}}"
      }
      // The constructor is parsed from a throwaway class `Z` and swapped in for the statement.
      // requireNonNull throws if that parsed class has no constructor.
      val newConstructor = grandParent.replace(
        Objects.requireNonNull<JSFunction?>(JSPsiElementFactory.createJSClass("class Z { $prefix constructor()$body }", parent).constructor)) as JSFunction
      // The offset plus one puts the caret just after the `(`, ready for parameters.
      ctx.editor.caretModel.moveToOffset(Objects.requireNonNull<JSParameterList>(newConstructor.parameterList).textOffset + 1)
    }
  }

  private val classInsertHandler: InsertHandler<LookupElement> = AutoPopupNameInsertHandler(InsertHandler { context, item ->
    val at = context.file.findElementAt(context.startOffset)
    // A space is skipped only for a class expression whose style puts no space before `{`; in
    // every other case, including a missing token, a space is added.
    if (at == null || at.parent !is JSClassExpression || JSCodeStyleSettings.getSettings(at).SPACE_BEFORE_CLASS_LBRACE) {
      AddSpaceInsertHandler.INSTANCE.handleInsert(context, item)
    }
  })

  /**
   * `require` is spaced like an ordinary method call.
   */
  private val requireInsertHandler: InsertHandler<LookupElement> = object : JSParenthesesInsertHandler() {
    override fun addSpaceBeforeParentheses(context: PsiElement): Boolean = getCommonSettings(context).SPACE_BEFORE_METHOD_CALL_PARENTHESES
    override fun addSpacesWithinParentheses(context: PsiElement): Boolean = getCommonSettings(context).SPACE_WITHIN_METHOD_CALL_PARENTHESES
  }

  private val interfaceInsertHandler: InsertHandler<LookupElement> = AutoPopupNameInsertHandler(AddSpaceInsertHandler.INSTANCE)

  private val enumInsertHandler: InsertHandler<LookupElement> = AutoPopupNameInsertHandler(AddSpaceInsertHandler.INSTANCE)

  /**
   * True for an unknown, void, undefined or any type, where a value after `return` is not expected
   * by default.
   */
  private fun skipWhitespaceForType(type: JSType?): Boolean {
    return type == null || type is JSVoidType || type is JSUndefinedType || JSTypeUtils.isAnyType(type)
  }

  /**
   * Walks the function's PSI tree and keeps return statements. Subtrees matched by FunctionElement
   * are not descended into.
   */
  private fun iterateReturns(function: JSFunction): JBIterable<JSReturnStatement> {
    return SyntaxTraverser.psiTraverser(function).forceIgnore(FunctionElement).filter(JSReturnStatement::class.java)
  }

  internal abstract class JSParenthesesInsertHandler : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
      // Inserts nothing when automatic parentheses are disabled, unless the user completed by
      // typing `(` explicitly.
      if (!EditorSettingsExternalizable.getInstance().isInsertParenthesesAutomatically && context.completionChar != '(') return
      // Falls back to the file so the settings lookups always receive an element, even when no
      // token exists at the offset.
      val contextElement: PsiElement = context.file.findElementAt(context.startOffset) ?: context.file
      // Only the two spacing flags vary between subclasses; the remaining arguments are fixed for
      // every parenthesized keyword.
      ParenthesesInsertHandler.getInstance(true, addSpaceBeforeParentheses(contextElement), addSpacesWithinParentheses(contextElement), true, false).handleInsert(context, item)
    }

    abstract fun addSpaceBeforeParentheses(context: PsiElement): Boolean
    abstract fun addSpacesWithinParentheses(context: PsiElement): Boolean
    protected fun getCommonSettings(context: PsiElement): CommonCodeStyleSettings = JSCodeStyleSettings.getCommonSettings(context)
    protected fun getCustomSettings(context: PsiElement): JSCodeStyleSettings = JSCodeStyleSettings.getSettings(context)
  }

  /**
   * Runs the base handler first, so the space or other text already exists before the element at
   * the start offset is checked for smart name suggestions.
   */
  private class AutoPopupNameInsertHandler(private val baseInsertHandler: InsertHandler<LookupElement>) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
      baseInsertHandler.handleInsert(context, item)

      val place = context.file.findElementAt(context.startOffset)
      if (JSNameSuggestionsUtil.isSmartNameAvailable(place)) {
        // The popup is only scheduled, not shown immediately, so the editor can finish applying
        // the insertion first.
        AutoPopupController.getInstance(context.project).scheduleAutoPopup(context.editor)
      }
    }
  }
}
