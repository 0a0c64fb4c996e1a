/*
 * Turns a resolved JavaScript element into a one-line HTML definition. The entry method picks a
 * shape by the element's PSI kind (function item, class, variable, other named element) and builds
 * it in a StringBuilder, escaping names and initializer text as XML. Both entry methods share
 * getFunctionDefinition for functions. Variables run through appendOptionality,
 * appendTypeWithSeparatorForOwner and appendVariableInitializer in that order, so keyword, bold
 * name, type and initializer follow one another. Function return types and variable types both
 * reach the text through appendType, and the protected hooks let a subclass change substitution,
 * separator or optionality without touching the entry method.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the one-line definition shown on hover and in quick navigation for JavaScript elements: functions with
 * their parameters and return type, variables with keyword, type and initializer, classes with what they extend.
 */
public class JavaScriptQuickNavigateBuilder extends JSQuickNavigateBuilder {
  /**
   * The checks run from the specific kinds to the generic PsiNamedElement fallback, so the
   * fallback must stay last or it would catch any named function, class or variable first.
   */
  @Override
  public @Nullable @NlsSafe String getQuickNavigateInfoForNavigationElement(@NotNull PsiElement element,
                                                                           @NotNull PsiElement originalElement,
                                                                           boolean jsDoc) {
    if (element instanceof JSFunctionItem function) {
      // Only a JSElement can be given to getTypeSubstitutor; other function items use EMPTY, which
      // is also all this class's getTypeSubstitutor returns.
      JSTypeSubstitutor substitutor = element instanceof JSElement jsElement
                                      ? getTypeSubstitutor(jsElement, originalElement)
                                      : JSTypeSubstitutor.EMPTY;
      // mapParametersToInfos accepts only a JSFunction, so the same mapping is repeated here for
      // any function item, each parameter without extra info (null).
      List<JSDocParameterInfoPrinter> parameters =
        ContainerUtil.map(function.getParameters(), parameter -> new JSDocParameterInfoPrinter(parameter, null));
      JSDocBuilderSimpleInfo returnInfo = new JSDocBuilderSimpleInfo();
      // The return type may be null; getFunctionDefinition then writes no ": type" after the
      // parentheses.
      returnInfo.setJSType(function.getReturnType());
      return getFunctionDefinition(function, getFunctionNameWithHtml(function, substitutor), substitutor, parameters, returnInfo,
                                   originalElement, jsDoc).toString();
    }
    if (element instanceof JSClass jsClass) {
      // A class without a name still yields a line: the null name becomes empty, giving "class
      // <b></b>".
      StringBuilder result = new StringBuilder("class <b>").append(StringUtil.escapeXmlEntities(StringUtil.notNullize(jsClass.getName())));
      result.append("</b>");
      // An empty string is passed for the package name, which this class's
      // appendClassExtendsAndImplements does not read.
      appendClassExtendsAndImplements(jsClass, originalElement, "", result);
      return result.toString();
    }
    if (element instanceof JSVariable variable) {
      StringBuilder result = new StringBuilder();
      JSVarStatement statement = variable.getStatement();
      // With no statement or no keyword, the line starts directly with the bold name.
      JSVarStatement.VarKeyword keyword = statement != null ? statement.getVarKeyword() : null;
      if (keyword != null) {
        result.append(keyword.getText()).append(' ');
      }
      result.append("<b>").append(StringUtil.escapeXmlEntities(StringUtil.notNullize(variable.getName()))).append("</b>");
      // A type at the use exists only when the hover is on an expression, e.g. a reference to the
      // variable; otherwise it is null.
      JSType narrowedType = originalElement instanceof JSExpression expression ? JSResolveUtil.getExpressionJSType(expression) : null;
      // The declared type wins: declared number and narrowed string gives number; no declared type
      // and narrowed string gives string.
      JSType toUse = appendOptionality(variable, variable.getJSType(), narrowedType, result, originalElement);
      // When both types are null, the owner's own getJSType is tried again, so a variable with no
      // known type gets no ": type" at all.
      appendTypeWithSeparatorForOwner(variable, toUse, getTypeSubstitutor(variable, originalElement), result, originalElement, jsDoc);
      // The initializer goes last, e.g. "const <b>x</b>: number = 5".
      appendVariableInitializer(variable, result);
      return result.toString();
    }
    // Any other element with a name shows just that name in bold; an unnamed one gives null,
    // meaning no definition line.
    if (element instanceof PsiNamedElement named && named.getName() != null) {
      return "<b>" + StringUtil.escapeXmlEntities(named.getName()) + "</b>";
    }
    return null;
  }

  /**
   * The substitutor for the generic types of the element as seen from the original element; the plain builder
   * shows the declared types.
   */
  protected @NotNull JSTypeSubstitutor getTypeSubstitutor(@NotNull JSElement element, @NotNull PsiElement originalElement) {
    // EMPTY leaves generic types as declared.
    return JSTypeSubstitutor.EMPTY;
  }

  /**
   * The substitutor is not used here; the name is only escaped and bolded, with a null name
   * becoming empty.
   */
  protected @NotNull String getFunctionNameWithHtml(@NotNull JSFunctionItem functionItem, @NotNull JSTypeSubstitutor substitutor) {
    return "<b>" + StringUtil.escapeXmlEntities(StringUtil.notNullize(functionItem.getName())) + "</b>";
  }

  /**
   * The type parameters of a generic function as written ({@code <T, U extends T>}); null for other functions.
   */
  protected @Nullable String getGenerics(@NotNull JSFunctionItem functionItem, @NotNull JSTypeSubstitutor substitutor) {
    // Non-owners and owners with no type parameters both give null, so "<>" is never produced; T
    // and U extends T give "<T, U extends T>".
    if (!(functionItem instanceof TypeScriptTypeParameterListOwner owner)) return null;
    TypeScriptTypeParameter[] parameters = owner.getTypeParameters();
    if (parameters.length == 0) return null;
    return "<" + StringUtil.join(parameters, PsiElement::getText, ", ") + ">";
  }

  protected @NotNull List<JSDocParameterInfoPrinter> mapParametersToInfos(@NotNull JSFunction function) {
    return ContainerUtil.map(function.getParameters(), parameter -> new JSDocParameterInfoPrinter(parameter, null));
  }

  protected @NotNull JSDocBuilderSimpleInfo mapReturnTypeToInfo(@NotNull JSFunction function) {
    JSDocBuilderSimpleInfo info = new JSDocBuilderSimpleInfo();
    info.setJSType(function.getReturnType());
    return info;
  }

  @Override
  public @NotNull CharSequence getFunctionDefinitionWithHighlighting(@NotNull JSFunctionItem functionItem,
                                                                     @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                                                     @NotNull JSDocBuilderSimpleInfo returnInfo,
                                                                     @NotNull PsiElement originalElement,
                                                                     boolean jsDoc) {
    // Only the substitutor is computed here; the given parameters and return info are used
    // unchanged.
    JSTypeSubstitutor substitutor = getTypeSubstitutor(functionItem, originalElement);
    return getFunctionDefinition(functionItem, getFunctionNameWithHtml(functionItem, substitutor), substitutor, parameters, returnInfo,
                                 originalElement, jsDoc);
  }

  /**
   * {@code function name(a: T, b?: U): R}: a getter or setter shows its accessor keyword, the return type is left out
   * when unknown.
   */
  public @NotNull CharSequence getFunctionDefinition(@NotNull JSFunctionItem functionItem,
                                                    @NotNull String escapedName,
                                                    @NotNull JSTypeSubstitutor substitutor,
                                                    @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                                    @NotNull JSDocBuilderSimpleInfo returnInfo,
                                                    @NotNull PsiElement originalElement,
                                                    boolean jsDoc) {
    StringBuilder result = new StringBuilder();
    // A getter is tested before a setter; an item that is neither is written with "function ".
    result.append(functionItem.isGetProperty() ? "get " : functionItem.isSetProperty() ? "set " : "function ");
    result.append(escapedName).append('(');
    // The first flag puts ", " only between parameters: two give "(a, b)", none give "()".
    boolean first = true;
    for (JSDocParameterInfoPrinter parameter : parameters) {
      if (!first) result.append(", ");
      first = false;
      result.append(parameter.getParameterHtml(originalElement));
    }
    result.append(')');
    JSType returnType = returnInfo.type;
    if (returnType != null) {
      // E.g. a number return type adds ": number" after the closing parenthesis.
      appendType(originalElement, JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(returnType, originalElement, false).toString(),
                 result);
    }
    return result;
  }

  /**
   * The type to show for a variable or field: the declared type, else the type at the use.
   */
  protected JSType appendOptionality(@NotNull JSElement variableOrField,
                                     @Nullable JSType declaredType,
                                     @Nullable JSType narrowedType,
                                     @NotNull StringBuilder builder,
                                     @NotNull PsiElement originalElement) {
    // The builder is not written to here; only the choice of type is made.
    return declaredType != null ? declaredType : narrowedType;
  }

  protected void appendTypeWithSeparatorForOwner(@NotNull JSElement typeOwner,
                                                 @Nullable JSType toUse,
                                                 @NotNull JSTypeSubstitutor substitutor,
                                                 @NotNull StringBuilder builder,
                                                 @NotNull PsiElement originalElement,
                                                 boolean jsDoc) {
    // The owner's type is a fallback used only when no type was passed in.
    JSType type = toUse != null ? toUse : typeOwner instanceof JSTypeOwner owner ? owner.getJSType() : null;
    if (type != null) {
      appendType(originalElement, JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(type, originalElement, false).toString(),
                 builder);
    }
  }

  /** Appends the type's HTML after its separator. */
  protected void appendType(@NotNull PsiElement originalElement, @NotNull String typeHtml, @NotNull StringBuilder builder) {
    builder.append(": ").append(typeHtml);
  }

  protected void appendVariableInitializer(@NotNull JSVariable variable, @NotNull StringBuilder result) {
    // Only a literal or reference initializer has text here; any other initializer appends
    // nothing.
    String text = variable.getLiteralOrReferenceInitializerText();
    if (text != null) {
      result.append(" = ").append(StringUtil.escapeXmlEntities(text));
    }
  }

  protected void appendClassExtendsAndImplements(@NotNull JSClass jsClass,
                                                 @NotNull PsiElement originalElement,
                                                 @NotNull String packageNameOrEmptyString,
                                                 @NotNull StringBuilder result) {
    // Extends comes before implements, e.g. "class <b>A</b> extends B implements I, J".
    appendClassNames(" extends ", jsClass.getSuperClasses(), result);
    appendClassNames(" implements ", jsClass.getImplementedInterfaces(), result);
  }

  private static void appendClassNames(@NotNull String keyword, JSClass @NotNull [] classes, @NotNull StringBuilder result) {
    // An empty array appends nothing, so a keyword is never written without names after it.
    if (classes.length == 0) return;
    // The names are joined first and escaped as one string; a class without a name adds an empty
    // entry.
    result.append(keyword).append(StringUtil.escapeXmlEntities(StringUtil.join(classes, c -> StringUtil.notNullize(c.getName()), ", ")));
  }
}
