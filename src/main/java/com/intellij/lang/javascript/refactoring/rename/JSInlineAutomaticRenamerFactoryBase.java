package com.intellij.lang.javascript.refactoring.rename;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the inline automatic renamers of a pair a library call hands back in an array
 * ({@code const [count, setCount] = React.useState(0)}): renaming the first variable in place renames the second, named "set"
 * and the first name capitalized, and its references along.
 */
public abstract class JSInlineAutomaticRenamerFactoryBase implements JSInlineAutomaticRenamerFactory {
  private static final String SETTER_PREFIX = "set";

  /** The method whose call gives the pair. */
  protected abstract @NotNull String getMethodName();

  /** The template variable of the second variable's declaration. */
  protected abstract @NotNull String getMainVariableName();

  /** The template variable of the second variable's references, following the declaration's. */
  protected abstract @NotNull String getReferenceVariableName();

  /** The name the method may be called on. */
  protected abstract @NotNull String getPackageName();

  @Override
  public void addTemplateVariables(@NotNull TemplateBuilderImpl builder, @NotNull PsiNamedElement elementToRename,
                                   @NotNull String initialName, @NotNull String variableName) {
    JSVariable setter = findSetter(elementToRename, initialName);
    PsiElement identifier = setter != null ? setter.getNameIdentifier() : null;
    if (identifier == null) return;
    builder.replaceElement(identifier, new TextRange(0, identifier.getTextLength()), getMainVariableName(), new Expression() {
      @Override
      public @Nullable Result calculateResult(ExpressionContext context) {
        TextResult name = context != null ? context.getVariableValue(variableName) : null;
        return new TextResult(SETTER_PREFIX + StringUtil.capitalize(name != null ? name.getText() : initialName));
      }
    }, false);
    for (PsiReference reference : ReferencesSearch.search(setter, new LocalSearchScope(setter.getContainingFile())).findAll()) {
      builder.replaceElement(reference.getElement(), reference.getRangeInElement(), getReferenceVariableName(), getMainVariableName(), false);
    }
  }

  /**
   * The second variable of the array pattern the element is first of, where the pattern takes a call of the method (bare or on
   * the package name) and the second variable is named after the first; null otherwise.
   */
  private @Nullable JSVariable findSetter(@NotNull PsiNamedElement element, @NotNull String initialName) {
    if (!(element instanceof JSVariable) || !(element.getParent() instanceof JSDestructuringArray pattern)) return null;
    JSVariable[] variables = PsiTreeUtil.getChildrenOfType(pattern, JSVariable.class);
    if (variables == null || variables.length != 2 || variables[0] != element) return null;
    if (!(pattern.getParent() instanceof JSDestructuringElement destructuring) ||
        !(destructuring.getInitializer() instanceof JSCallExpression call) ||
        !(call.getMethodExpression() instanceof JSReferenceExpression method) ||
        !getMethodName().equals(method.getReferenceName())) {
      return null;
    }
    JSExpression qualifier = method.getQualifier();
    if (qualifier != null && !(qualifier instanceof JSReferenceExpression packageReference && packageReference.getQualifier() == null &&
                               getPackageName().equals(packageReference.getReferenceName()))) {
      return null;
    }
    return (SETTER_PREFIX + StringUtil.capitalize(initialName)).equals(variables[1].getName()) ? variables[1] : null;
  }
}
