package com.intellij.lang.javascript.inspections;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * String concatenation that can be written as an ES6 template string; holds the fix that rewrites it.
 */
public class JSStringConcatenationToES6TemplateInspection {
  /**
   * Replaces a quoted string literal, with the whole `+` concatenation it stands in, by one template string: the literals'
   * text goes in as it is (a backquote and `${` escaped), every other operand as an interpolation.
   */
  public static class ReplaceWithTemplateFix {
    private final PsiElement myElement;

    public ReplaceWithTemplateFix(@NotNull PsiElement element) {
      myElement = element;
    }

    public boolean isAvailable(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      return startElement.isValid() && startElement instanceof JSLiteralExpression literal && literal.isQuotedLiteral();
    }

    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      JSExpression concatenation = (JSExpression)startElement;
      while (concatenation.getParent() instanceof JSBinaryExpression binary && binary.getOperationSign() == JSTokenTypes.PLUS) {
        concatenation = binary;
      }
      StringBuilder template = new StringBuilder("`");
      appendOperand(concatenation, template);
      template.append('`');
      JSExpression replacement = (JSExpression)JSChangeUtil.createExpressionFromText(project, template.toString()).getPsi();
      JSChangeUtil.replaceExpression(concatenation, replacement);
    }

    private static void appendOperand(@NotNull JSExpression operand, @NotNull StringBuilder template) {
      if (operand instanceof JSBinaryExpression binary && binary.getOperationSign() == JSTokenTypes.PLUS &&
          binary.getLOperand() != null && binary.getROperand() != null && hasQuotedLiteral(binary)) {
        appendOperand(binary.getLOperand(), template);
        appendOperand(binary.getROperand(), template);
      }
      else if (operand instanceof JSLiteralExpression literal && literal.isQuotedLiteral()) {
        String text = literal.getText();
        int start = template.length();
        template.append(text, 1, Math.max(1, text.length() - 1));
        // the literal's own escapes stand as they are; what would end or open something in a template is escaped
        escape(template, start);
      }
      else {
        template.append("${").append(operand.getText()).append('}');
      }
    }

    private static boolean hasQuotedLiteral(JSExpression expression) {
      if (expression instanceof JSBinaryExpression binary && binary.getOperationSign() == JSTokenTypes.PLUS) {
        return hasQuotedLiteral(binary.getLOperand()) || hasQuotedLiteral(binary.getROperand());
      }
      return expression instanceof JSLiteralExpression literal && literal.isQuotedLiteral();
    }

    private static void escape(@NotNull StringBuilder template, int start) {
      for (int i = start; i < template.length(); i++) {
        char c = template.charAt(i);
        if (c == '\\') {
          i++;
        }
        else if (c == '`') {
          template.insert(i++, '\\');
        }
        else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
          template.insert(++i, '\\');
          i++;
        }
      }
    }
  }
}
