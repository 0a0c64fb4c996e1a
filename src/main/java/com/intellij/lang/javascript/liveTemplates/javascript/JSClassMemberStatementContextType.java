/*
 * Decides whether the caret is inside a class member. If a base context type is set, it must
 * accept. From the caret's leaf the code then climbs to the nearest enclosing execution scope or
 * field, passing over arrow functions, and asks whether that element belongs to a class. The
 * expression variant also calls the static form, with itself as the context type.
 */
package com.intellij.lang.javascript.liveTemplates.javascript;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

public class JSClassMemberStatementContextType extends TemplateContextType {

  protected JSClassMemberStatementContextType() {
    super(JavaScriptBundle.message("js.class.member.statement.context.type"));
  }

  @Override
  public boolean isInContext(@NotNull final TemplateActionContext templateActionContext) {
    return isInContext(this, templateActionContext);
  }

  public static boolean isInContext(@NotNull TemplateContextType contextType, @NotNull final TemplateActionContext templateActionContext) {
    final TemplateContextType type = contextType.getBaseContextType();
    // Unlike the other context types here, a null base context type does not reject; the check
    // simply goes on.
    if (type != null && !type.isInContext(templateActionContext)) {
      return false;
    }
    final int offset = templateActionContext.getStartOffset();
    final PsiFile file = templateActionContext.getFile();
    final PsiElement at = file.findElementAt(offset);
    if (at == null) return false;
    PsiElement contextOfType = at;
    // skip arrow functions to reach the enclosing member
    do {
      // Each pass starts from the previous hit. In a method body holding () => { x }, the arrow
      // function is therefore skipped and the method becomes the element tested.
      contextOfType = PsiTreeUtil.getContextOfType(contextOfType, JSExecutionScope.class, JSField.class);
    } while (contextOfType instanceof JSFunction && ((JSFunction)contextOfType).isArrowFunction());
    return JSUtils.getMemberContainingClass(contextOfType) != null;
  }
}
