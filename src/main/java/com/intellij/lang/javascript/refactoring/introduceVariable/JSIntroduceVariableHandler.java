package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.refactoring.introduce.BaseIntroduceSettings;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceDialog;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce Variable: declares a variable initialized with the selected expression before the statement holding it, puts the
 * variable in the place of the expression's occurrences and lets its name be edited in place.
 */
public class JSIntroduceVariableHandler extends JSBaseIntroduceHandler<JSVarStatement, BaseIntroduceSettings, JSBaseIntroduceDialog> {
  private static final String LAST_INTRODUCE_TYPE = "js.introduce.variable.type";

  @Override
  protected void invokeWithContext(@NotNull Project project, @NotNull Editor editor, @NotNull BaseIntroduceContext<BaseIntroduceSettings> context) {
    new JSVariableInplaceIntroducer(project, editor, context.occurrences, this, context, () -> {}, false).performInplaceIntroduce();
  }

  @Override
  protected @NotNull BaseIntroduceSettings createInitialSettings(@NotNull JSExpression expression, @NotNull String name) {
    return new BaseIntroduceSettings() {
      @Override
      public boolean isReplaceAllOccurrences() {
        return true;
      }

      @Override
      public String getVariableName() {
        return name;
      }

      @Override
      public String getVariableType() {
        return null;
      }
    };
  }

  /**
   * Declares the variable the settings name before the statement holding the first occurrence (in its place, where the
   * expression is that whole statement) and puts the variable's name in the place of the occurrences; returns the declaration.
   */
  public @Nullable JSVarStatement introduce(@NotNull BaseIntroduceContext<BaseIntroduceSettings> context, @NotNull Settings settings) {
    JSExpression[] occurrences = settings.isReplaceAllOccurrences() ? context.occurrences : new JSExpression[]{context.expression};
    JSStatement anchor = findAnchorStatement(occurrences);
    if (anchor == null || anchor.getParent() == null) return null;
    String type = settings.getVariableType() != null ? ": " + settings.getVariableType() : "";
    String text = getKeyword(settings.getIntroducedVarType()) + " " + settings.getVariableName() + type + " = " + context.expression.getText() + ";";
    JSStatement declaration = JSPsiElementFactory.createJSStatement(text, anchor);
    boolean replaceAnchor = occurrences.length == 1 && isWholeStatement(occurrences[0]);
    for (JSExpression occurrence : occurrences) {
      if (replaceAnchor) break;
      occurrence.replace(JSPsiElementFactory.createJSExpression(settings.getVariableName(), occurrence));
    }
    PsiElement added = replaceAnchor ? anchor.replace(declaration)
                                     : JSChangeUtil.isBlockStatementContainer(anchor.getParent())
                                       ? JSChangeUtil.blockDoAddBefore(declaration, anchor)
                                       : JSChangeUtil.doAddBefore(anchor.getParent(), declaration, anchor);
    return (JSVarStatement)added;
  }

  static @NotNull String getKeyword(@NotNull Settings.IntroducedVarType type) {
    return switch (type) {
      case VAR -> JSVarStatement.VarKeyword.VAR.getText();
      case LET -> JSVarStatement.VarKeyword.LET.getText();
      case CONST -> JSVarStatement.VarKeyword.CONST.getText();
    };
  }

  /** Whether the dialect declares variables with the keyword: var always, let and const where the dialect has them. */
  public static boolean varTypeEnabled(@Nullable DialectOptionHolder dialect, @NotNull Settings.IntroducedVarType type) {
    return switch (type) {
      case VAR -> true;
      case LET -> DialectDetector.hasFeature(dialect, JSLanguageFeature.LET_DEFINITIONS);
      case CONST -> DialectDetector.hasFeature(dialect, JSLanguageFeature.CONST_DEFINITIONS);
    };
  }

  /** The keyword last chosen in the project where the dialect has it; else const where the dialect has it, else var. */
  public static @NotNull Settings.IntroducedVarType getLastIntroduceType(@NotNull Project project, @Nullable DialectOptionHolder dialect) {
    String last = PropertiesComponent.getInstance(project).getValue(LAST_INTRODUCE_TYPE);
    for (Settings.IntroducedVarType type : Settings.IntroducedVarType.values()) {
      if (type.name().equals(last) && varTypeEnabled(dialect, type)) return type;
    }
    return varTypeEnabled(dialect, Settings.IntroducedVarType.CONST) ? Settings.IntroducedVarType.CONST : Settings.IntroducedVarType.VAR;
  }

  public static void setLastIntroduceType(@NotNull Project project, @NotNull Settings.IntroducedVarType type) {
    PropertiesComponent.getInstance(project).setValue(LAST_INTRODUCE_TYPE, type.name());
  }
}
