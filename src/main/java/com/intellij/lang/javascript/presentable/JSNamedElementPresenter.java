package com.intellij.lang.javascript.presentable;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a named JavaScript element for messages: its name, its qualified name, and its kind ("function foo").
 */
public class JSNamedElementPresenter {
  private final @NotNull PsiElement myElement;
  private final @NotNull Capitalization myCapitalization;
  private final boolean myAddElementKind;
  private @Nullable String myOverriddenShortName;

  public JSNamedElementPresenter(@NotNull PsiElement element) {
    this(element, Capitalization.LowerCase, true);
  }

  public JSNamedElementPresenter(@NotNull PsiElement element, @NotNull Capitalization capitalization) {
    this(element, capitalization, true);
  }

  public JSNamedElementPresenter(@NotNull PsiElement element, @NotNull Capitalization capitalization, boolean addElementKind) {
    myElement = element;
    myCapitalization = capitalization;
    myAddElementKind = addElementKind;
  }

  /** Replaces the element's own name in the presentations below, e.g. by a formatted signature. */
  public void overrideShortName(@Nullable String shortName) {
    myOverriddenShortName = shortName;
  }

  /** The element's name; an element without one is presented as anonymous. */
  public @NotNull String getShortName() {
    if (myOverriddenShortName != null) return myOverriddenShortName;
    String name = myElement instanceof PsiNamedElement ? ((PsiNamedElement)myElement).getName() : null;
    return name != null ? name : JavaScriptBundle.message("element.name.anonymous");
  }

  /** The qualified name where the element has one, otherwise the short name. */
  public @NotNull String getQualifiedName() {
    String qualifiedName = null;
    if (myElement instanceof JSPsiElementBase) qualifiedName = ((JSPsiElementBase)myElement).getQualifiedName();
    else if (myElement instanceof JSFunctionItem) qualifiedName = ((JSFunctionItem)myElement).getQualifiedName();
    return qualifiedName != null ? qualifiedName : getShortName();
  }

  /** The kind of the element ("class", "method", "local variable" ...), capitalized as asked. */
  public @NotNull String describeElementKind() {
    String kind = JavaScriptBundle.message(getElementKindKey());
    return switch (myCapitalization) {
      case LowerCase -> kind;
      case UpperCase -> StringUtil.capitalize(kind);
      case EachWordUpperCase -> StringUtil.capitalizeWords(kind, " ", true, true);
    };
  }

  /** The kind followed by the short name ("function foo"), plain text. */
  public @NotNull String describeWithShortName() {
    return describeWithShortName(false);
  }

  /** The kind followed by the short name ("function foo"); the name in bold when htmlEmphasize is set. */
  public @NotNull String describeWithShortName(boolean htmlEmphasize) {
    String name = htmlEmphasize ? "<b>" + StringUtil.escapeXmlEntities(getShortName()) + "</b>" : getShortName();
    return myAddElementKind ? describeElementKind() + " " + name : name;
  }

  private @NotNull String getElementKindKey() {
    if (myElement instanceof JSClass) return "javascript.language.term.class";
    if (myElement instanceof JSFunctionItem) {
      JSFunctionItem function = (JSFunctionItem)myElement;
      if (function.isGetProperty()) return "javascript.language.term.getter";
      if (function.isSetProperty()) return "javascript.language.term.setter";
      return PsiTreeUtil.getParentOfType(myElement, JSClass.class) != null
             ? "javascript.language.term.method" : "javascript.language.term.function";
    }
    if (myElement instanceof JSParameter) return "javascript.language.term.parameter";
    if (myElement instanceof JSField) return "javascript.language.term.field";
    if (myElement instanceof JSVariable) {
      JSVariable variable = (JSVariable)myElement;
      if (variable.isLocal()) {
        return variable.isConst() ? "javascript.language.term.local.const" : "javascript.language.term.local.variable";
      }
      return variable.isConst() ? "javascript.language.term.constant" : "javascript.language.term.variable";
    }
    if (myElement instanceof JSProperty) return "javascript.language.term.property";
    return "javascript.language.term.element";
  }
}
