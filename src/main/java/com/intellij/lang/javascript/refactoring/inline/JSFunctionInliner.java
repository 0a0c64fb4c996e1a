/*
 * handleFunction gives settings only after checking that the function reduces to one result
 * expression and that every usage is the callee of a call; otherwise it shows an error hint and
 * gives null. doInlineUsage then handles one reference at a time. It maps each parameter name to
 * its argument's text and splices those texts over the parameter references in a copy of the
 * result's text. It then parses that text in the call's context and puts it in place of the call.
 * removeDefinition removes a declaration that is a variable through JSVarOrFieldInliner, and any
 * other through the base class.
 */
package com.intellij.lang.javascript.refactoring.inline;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inlines a function whose body is one {@code return} of an expression (or an arrow function's expression body): each call
 * is replaced by that expression, its parameters replaced by the call's arguments (the parameter's default value, or
 * {@code undefined}, for a missing one).
 */
class JSFunctionInliner extends JSInlineHandler.Inliner {
  private final @NotNull JSFunction myFunction;

  JSFunctionInliner(@NotNull PsiElement declaration, @NotNull JSFunction function) {
    super(declaration);
    myFunction = function;
  }

  /**
   * Reports why the inline can't run, under the inline refactoring's title.
   */
  static void inlineFunctionProblem(@NotNull String message, @Nullable Editor editor, @NotNull Project project) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, RefactoringBundle.message("inline.title"), null);
  }

  /** The settings for inlining the function; null, with the reason shown, where its body or a usage can't be inlined. */
  static @Nullable JSInlineHandler.Settings handleFunction(@NotNull JSFunction function,
                                                          @Nullable Editor editor,
                                                          boolean invokedOnReference,
                                                          @NotNull NotNullLazyValue<Collection<PsiReference>> usages) {
    // The body is checked before usages.getValue() is read, so a function whose body can't be
    // inlined is rejected without the usage search running.
    if (getResultExpression(function) == null) {
      inlineFunctionProblem(JavaScriptBundle.message("javascript.refactoring.cannot.inline.function.body"), editor, function.getProject());
      return null;
    }
    // A single usage that is not a call, such as f passed along in arr.map(f), stops the whole
    // inline, since there is no call there to replace.
    for (PsiReference usage : usages.getValue()) {
      if (getCall(usage.getElement()) == null) {
        inlineFunctionProblem(JavaScriptBundle.message("javascript.refactoring.cannot.inline.function.not.called", function.getName()), editor,
                              function.getProject());
        return null;
      }
    }
    return new JSInlineHandler.Settings(usages, invokedOnReference);
  }

  /** The expression the function evaluates to: an arrow function's expression body, or the value of a body that is one return. */
  private static @Nullable JSExpression getResultExpression(@NotNull JSFunction function) {
    JSBlockStatement block = function.getBlock();
    if (block == null) {
      // With no block, only an arrow function has an expression body; its first direct expression
      // child is taken as the result.
      return function.isArrowFunction() ? PsiTreeUtil.getChildOfType(function, JSExpression.class) : null;
    }
    JSSourceElement[] statements = block.getStatementListItems();
    // Exactly one statement, and it must be a return; a bare return; has a null expression and so
    // also counts as not inlinable.
    return statements.length == 1 && statements[0] instanceof JSReturnStatement ? ((JSReturnStatement)statements[0]).getExpression() : null;
  }

  /** The call the reference is the callee of; null for any other usage. */
  private static @Nullable JSCallExpression getCall(@NotNull PsiElement reference) {
    PsiElement parent = reference.getParent();
    // The reference must be the callee itself: in g(f) the parent of f is a call, but f is an
    // argument, so this gives null.
    return parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == reference ? (JSCallExpression)parent : null;
  }

  @Override
  @NotNull JSInlineHandlerResult doInlineUsage(@NotNull JSReferenceExpression reference) {
    JSCallExpression call = getCall(reference);
    JSExpression result = getResultExpression(myFunction);
    // If either is missing, the usage is left as it is and the empty result is returned.
    if (call == null || result == null) return JSInlineHandlerResult.EMPTY;

    JSParameter[] parameters = myFunction.getParameterVariables();
    JSExpression[] arguments = call.getArguments();
    Map<String, String> argumentTexts = new HashMap<>();
    for (int i = 0; i < parameters.length; i++) {
      // Arguments beyond the parameter count are dropped, and a missing argument takes the
      // parameter's default text, else undefined. A non-primary argument is wrapped in
      // parentheses, so x + y in a * 2 gives (x + y) * 2, not x + y * 2.
      JSExpression value = i < arguments.length ? arguments[i] : parameters[i].getInitializer();
      String argument = value == null ? "undefined" : value.getText();
      argumentTexts.put(parameters[i].getName(), value == null || JSVarOrFieldInliner.isPrimary(value) ? argument : "(" + argument + ")");
    }
    // the parameters' references in the result, replaced in its text from the last to the first
    StringBuilder text = new StringBuilder(result.getText());
    int resultStart = result.getTextRange().getStartOffset();
    // findChildrenOfType leaves out the root, so a result that is itself a bare reference, as in
    // return a, is added by hand.
    List<JSReferenceExpression> references = new ArrayList<>(PsiTreeUtil.findChildrenOfType(result, JSReferenceExpression.class));
    if (result instanceof JSReferenceExpression) references.add((JSReferenceExpression)result);
    // Working from the last start offset to the first keeps the earlier offsets valid. For a + b,
    // b at offset 4 is replaced first, then a at 0.
    references.sort(Comparator.comparingInt((JSReferenceExpression r) -> r.getTextRange().getStartOffset()).reversed());
    for (JSReferenceExpression parameterReference : references) {
      // Only unqualified names are looked up, so in obj.a the member name a is kept and only a
      // bare a is replaced.
      String argument = parameterReference.getQualifier() == null ? argumentTexts.get(parameterReference.getReferenceName()) : null;
      if (argument != null) {
        int start = parameterReference.getTextRange().getStartOffset() - resultStart;
        text.replace(start, start + parameterReference.getTextLength(), argument);
      }
    }
    // The rewritten text is parsed with the call as context, and a copy of it replaces the call;
    // that replacement is what the result holds.
    JSExpression body = JSPsiElementFactory.createJSExpression(text.toString(), call);
    return new JSInlineHandlerResult(JSVarOrFieldInliner.replaceWithCopy(call, body));
  }

  @Override
  void removeDefinition(@NotNull PsiElement element) {
    if (element instanceof JSVariable) {
      JSVarOrFieldInliner.removeVariable(element);
    }
    else {
      super.removeDefinition(element);
    }
  }
}
