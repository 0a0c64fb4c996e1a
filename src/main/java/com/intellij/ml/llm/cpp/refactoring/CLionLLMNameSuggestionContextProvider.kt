/*
 * Builds the context a language model uses to suggest a new name for a C/C++ element that is being
 * renamed. getContext picks one of four builders based on the element's PSI type. Each builder
 * reads a replacement name, the original name and a context text inside smartReadAction calls,
 * then wraps them in a NameSuggestionContext. The declaration builder also chooses an object type
 * and looks up the project's naming convention for the matching entity kind.
 * declarationWithScopeText and kindToText render a declaration either verbatim or, when it is
 * long, as a skeleton of its members.
 */
package com.intellij.ml.llm.cpp.refactoring

import com.intellij.application.options.CodeStyle
import com.intellij.ml.llm.core.refactoring.NameSuggestionContext
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.ml.llm.core.refactoring.ObjectType
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCCppNamespace
import com.jetbrains.cidr.lang.psi.OCCppUsingStatement
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCDefineDirective
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition
import com.jetbrains.cidr.lang.psi.OCMacroParameter
import com.jetbrains.cidr.lang.psi.OCStructLike
import com.jetbrains.cidr.lang.psi.OCTypeParameterDeclaration
import com.jetbrains.cidr.lang.settings.NamingConventionRule
import com.jetbrains.cidr.lang.settings.OCCodeStyleSettings
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.types.OCStructType
import java.util.concurrent.atomic.AtomicReference

class CLionLLMNameSuggestionContextProvider : NameSuggestionContextProvider {
  companion object {
    /**
     * Character length at which declarationWithScopeText stops returning a declaration's full text
     * and switches to a member summary.
     */
    const val CONTEXT_THRESHOLD = 1000
  }

  /**
   * Any element kind not listed yields null, so the caller gets no context. The casts to
   * PsiNamedElement assume each listed PSI class is a named element; otherwise they throw.
   */
  override suspend fun getContext(project: Project, element: PsiElement): NameSuggestionContext? = when (element) {
    is OCDeclarator, is OCCppUsingStatement -> suggestNamesInDeclaration(project, element as PsiNamedElement)
    is OCStructLike, is OCCppNamespace -> suggestClassOrNamespaceNames(project, element as PsiNamedElement)
    is OCTypeParameterDeclaration -> suggestTemplateParameterNames(project, element)
    is OCDefineDirective, is OCMacroParameter -> suggestNamesInMacro(project, element as PsiNamedElement)
    else -> null
  }

  /**
   * The search starts at the parent, so the element itself is never returned. It stops at the
   * containing file and gives null if no class, namespace or function definition is found, or if
   * the input is null.
   */
  fun findClassFunctionOrNamespaceParent(element: PsiElement?): PsiElement? {
    element ?: return null
    var current: PsiElement? = element.parent
    while (current != null && current !is PsiFile) {
      when (current) {
        is OCStructLike,
        is OCCppNamespace,
        is OCFunctionDefinition,
          -> return current
      }
      current = current.parent
    }
    return null
  }

  private suspend fun suggestNamesInDeclaration(project: Project, declarator: PsiNamedElement): NameSuggestionContext {

    // Starts as VARIABLE, which is kept when the parent is neither a function definition nor a
    // declaration. The same holder is also handed to the declaration closure below.
    val objectType = AtomicReference<ObjectType?>(ObjectType.VARIABLE)
    val declaratorParent = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationDeclaratorParentClosure(declarator))

    // A using statement is always typed CLASS, whatever its parent.
    if (declarator is OCCppUsingStatement) {
      objectType.set(ObjectType.CLASS)
    }
    else if (declaratorParent is OCFunctionDefinition) {
      objectType.set(smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationClosure2(declaratorParent)))
    }
    else if (declaratorParent is OCDeclaration) {
      objectType.set(smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationClosure3(declarator, objectType)))
    }

    // Declarations use the fixed placeholder "x", while the other builders compute their new name.
    val newName = "x"
    val originalName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationOriginalNameClosure(declarator))

    val contextText = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInDeclarationContextTextClosure(declarator, this, declaratorParent, newName))

    // Naming rules come from the C/C++ custom code style settings of the project.
    val rules = CodeStyle.getSettings(project).getCustomSettings(OCCodeStyleSettings::class.java).NAMING_CONVENTION_RULES
    // A null or unmapped object type reaches error(), which throws IllegalStateException.
    val requiredEntityKind = when (objectType.get()) {
      ObjectType.CLASS -> NamingConventionRule.EntityKind.CLASS
      ObjectType.METHOD -> NamingConventionRule.EntityKind.CLASS_MEMBER_FUNCTION
      ObjectType.FUNCTION -> NamingConventionRule.EntityKind.GLOBAL_FUNCTION
      ObjectType.FIELD -> NamingConventionRule.EntityKind.CLASS_MEMBER_FIELD
      ObjectType.CONSTANT -> NamingConventionRule.EntityKind.GLOBAL_VARIABLE
      ObjectType.NAMESPACE -> NamingConventionRule.EntityKind.NAMESPACE
      ObjectType.ALIAS -> NamingConventionRule.EntityKind.TYPEDEF
      ObjectType.VARIABLE -> NamingConventionRule.EntityKind.LOCAL_VARIABLE
      else -> error("Unexpected object type ${objectType.get()}")
    }

    // The first rule whose entity kinds include the required kind wins. For example, with rules
    // [A: CLASS] and [B: CLASS, LOCAL_VARIABLE], a VARIABLE gets B's style. With no match the
    // convention stays an empty string.
    var namingConventionName = ""
    for (rule in rules) {
      if (rule.entityKind.contains(requiredEntityKind)) {
        namingConventionName = rule.namingConventionStyle.toString()
        break
      }
    }

    // The non-null assertion holds because the when above already threw for a null type.
    return NameSuggestionContext(newName, originalName, objectType.get()!!, contextText, namingConventionName)
  }

  /**
   * Returns a keyword prefix with a trailing space, or "" for anything else, including null. For
   * example, a CLASS_KEYWORD child with kind ENUM gives "enum class ", no such child with kind
   * UNION gives "union ", and CLASS_KEYWORD with kind UNION gives "".
   */
  private fun kindToText(declaration: PsiElement?): String {
    return when (declaration) {
      is OCCppNamespace -> "namespace "
      is OCStructLike -> {
        if (declaration.node.findChildByType(OCTokenTypes.CLASS_KEYWORD) != null) {
          when (declaration.kind) {
            OCSymbolKind.STRUCT -> "class "
            OCSymbolKind.ENUM -> "enum class "
            else -> ""
          }
        }
        else {
          when (declaration.kind) {
            OCSymbolKind.STRUCT -> "struct "
            OCSymbolKind.ENUM -> "enum "
            OCSymbolKind.UNION -> "union "
            else -> ""
          }
        }
      }
      else -> ""
    }
  }

  fun declarationWithScopeText(declaration: PsiNamedElement?): String {
    if (declaration == null) {
      return ""
    }

    // Short text is returned as-is. Null text, or text of 1000 or more characters, falls through
    // to the summary.
    val fullText = declaration.text
    if (fullText != null && fullText.length < CONTEXT_THRESHOLD) {
      return fullText
    }

    // The summary header looks like "namespace outer {\n".
    val scopeTextBuilder = StringBuilder().apply {
      append(kindToText(declaration)).append(declaration.name).append(" {\n")
    }

    // Only direct children that are namespaces or declarations are summarised; all other children
    // are dropped. A nested namespace becomes "namespace inner{}\n", with no space before the
    // brace.
    for (child in declaration.children) {
      when (child) {
        is OCCppNamespace -> {
          scopeTextBuilder.apply {
            append(kindToText(child)).append(child.name).append("{}\n")
          }
        }
        is OCDeclaration -> {
          // Struct-typed declarations are shown as an empty body, e.g. "struct Point{};\n". Other
          // declarations give type and name, e.g. "int count;\n", using only the first declarator,
          // or an empty name when there is none.
          if (child.type is OCStructType) {
            // Null when there is no type element or it has no struct-like child, and then
            // kindToText adds no keyword.
            val className = child.typeElement
              ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, OCStructLike::class.java).firstOrNull() }
            scopeTextBuilder.apply {
              append(kindToText(className)).append(child.type.name).append("{};\n")
            }
          }
          else {
            scopeTextBuilder.apply {
              append(child.type.name).append(" ").append(child.declarators.firstOrNull()?.name ?: "").append(";\n")
            }
          }
        }
      }
    }
    scopeTextBuilder.append("}\n")
    return scopeTextBuilder.toString()
  }

  private suspend fun suggestClassOrNamespaceNames(
    project: Project,
    declaration: PsiNamedElement
  ): NameSuggestionContext {
    // Each value is read in its own smartReadAction rather than under one shared read action.
    val newName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesNewNameClosure(declaration))
    val originalName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesOriginalNameClosure(declaration))
    val contextText = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestClassOrNamespaceNamesContextTextClosure(originalName, this, declaration, newName))
    // Namespaces are typed NAMESPACE, and every struct-like, including enums and unions, is typed
    // CLASS. No naming convention is passed here.
    return NameSuggestionContext(newName, originalName,
                                 if (declaration is OCCppNamespace) ObjectType.NAMESPACE else ObjectType.CLASS,
                                 contextText)
  }

  private suspend fun suggestTemplateParameterNames(
    project: Project,
    declaration: OCTypeParameterDeclaration
  ): NameSuggestionContext {
    val newName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesNewNameClosure(declaration))
    val originalName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesOriginalNameClosure(declaration))
    // Whole-word occurrences of the original name are replaced by the new name. For example, with
    // T to U, "template<typename T> T max(T a)" becomes "template<typename U> U max(U a)", while
    // "Type" is left untouched because of the \b word boundaries.
    val contextText = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestTemplateParameterNamesContextTextClosure(declaration))
      .replace(regex = Regex("\\b" + originalName + "\\b"), replacement = newName)
    // Template parameters are reported as CLASS.
    return NameSuggestionContext(newName, originalName, ObjectType.CLASS, contextText)
  }

  private suspend fun suggestNamesInMacro(
    project: Project,
    declaration: PsiNamedElement
  ): NameSuggestionContext {
    val newName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInMacroNewNameClosure(declaration))
    val originalName = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInMacroOriginalNameClosure(declaration))
    // The context text may be null, in which case the replacement is skipped and an empty string
    // is used below.
    val contextText = smartReadAction(project, CLionLLMNameSuggestionContextProviderSuggestNamesInMacroContextTextClosure(declaration))
      ?.replace(regex = Regex("\\b" + originalName + "\\b"), replacement = newName)
    // Macros and macro parameters are also reported as CLASS.
    return NameSuggestionContext(newName, originalName, ObjectType.CLASS, contextText ?: "")
  }
}
