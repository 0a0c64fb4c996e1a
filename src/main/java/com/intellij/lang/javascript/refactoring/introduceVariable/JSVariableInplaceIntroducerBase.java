package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.refactoring.introduce.BaseIntroduceSettings;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceDialog;
import com.intellij.lang.javascript.refactoring.introduce.JSBaseIntroduceHandler;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.introduce.inplace.InplaceVariableIntroducer;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Introduce Variable in place: declares the variable with the first suggested name and the settings of
 * {@link #getInplaceIntroduceSettings}, then lets its name be edited in place among the suggestions.
 */
public abstract class JSVariableInplaceIntroducerBase extends InplaceVariableIntroducer<JSExpression> {
  protected final @Nullable DialectOptionHolder myDialectOptionHolder;
  protected final @NotNull BaseIntroduceSettings myInitialSettings;
  protected final JSBaseIntroduceHandler.BaseIntroduceContext<BaseIntroduceSettings> myContext;
  protected final JSBaseIntroduceHandler<? extends JSElement, BaseIntroduceSettings, ? extends JSBaseIntroduceDialog> myHandler;
  /** The names the running template offers; null before it starts. */
  protected @Nullable List<String> myNameSuggestions;
  private @Nullable JSVarStatement myDeclaration;

  protected JSVariableInplaceIntroducerBase(Project project,
                                            Editor editor,
                                            JSExpression[] occurrences,
                                            FileType fileType,
                                            JSBaseIntroduceHandler<? extends JSElement, BaseIntroduceSettings, ? extends JSBaseIntroduceDialog> handler,
                                            JSBaseIntroduceHandler.BaseIntroduceContext<BaseIntroduceSettings> context) {
    super(null, editor, project, occurrences);
    myHandler = handler;
    myContext = context;
    myInitialSettings = context.settings;
    myDialectOptionHolder = DialectDetector.dialectOfElement(context.expression);
  }

  protected abstract Settings getInplaceIntroduceSettings(String name);

  /** Declares the variable and starts editing its name; nothing happens where the handler cannot declare it here. */
  public void performInplaceIntroduce() {
    String[] names = suggestNames(myInitialSettings.isReplaceAllOccurrences(), null);
    Settings settings = getInplaceIntroduceSettings(names[0]);
    myDeclaration = WriteCommandAction.writeCommandAction(myProject).compute(
      () -> ((JSIntroduceVariableHandler)myHandler).introduce(myContext, settings));
    if (myDeclaration == null) return;
    // The template works on the document: the declaration goes into it first.
    PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
    startTemplate(names);
  }

  /** Declares the variable again with the settings now chosen (the keyword), keeping its name, and starts editing the name anew. */
  protected void restartInplaceIntroduceTemplate() {
    JSVariable variable = getVariable();
    if (variable == null) return;
    Settings settings = getInplaceIntroduceSettings(variable.getName());
    String keyword = JSIntroduceVariableHandler.getKeyword(settings.getIntroducedVarType());
    JSVarStatement declaration = myDeclaration;
    String text = declaration.getText();
    JSVarStatement.VarKeyword oldKeyword = declaration.getVarKeyword();
    String newText = oldKeyword != null ? keyword + text.substring(oldKeyword.getText().length()) : text;
    myDeclaration = WriteCommandAction.writeCommandAction(myProject).compute(
      () -> (JSVarStatement)declaration.replace(JSPsiElementFactory.createJSStatement(newText, declaration)));
    startTemplate(suggestNames(myInitialSettings.isReplaceAllOccurrences(), getVariable()));
  }

  /** The names to offer: for a declared variable its name first, then those the handler suggests for the expression. */
  protected String @NotNull [] suggestNames(boolean replaceAll, @Nullable JSVariable variable) {
    LinkedHashSet<String> names = new LinkedHashSet<>();
    if (variable != null && variable.getName() != null) names.add(variable.getName());
    if (myInitialSettings.getVariableName() != null) names.add(myInitialSettings.getVariableName());
    names.addAll(Arrays.asList(JSBaseIntroduceHandler.suggestNames(myContext.expression)));
    return names.toArray(new String[0]);
  }

  private void startTemplate(String @NotNull [] names) {
    myElementToRename = (PsiNamedElement)getVariable();
    myNameSuggestions = Arrays.asList(names);
    performInplaceRefactoring(new LinkedHashSet<>(myNameSuggestions));
  }

  private @Nullable JSVariable getVariable() {
    JSVariable[] variables = myDeclaration != null ? myDeclaration.getVariables() : new JSVariable[0];
    return variables.length > 0 ? variables[0] : null;
  }

  @Override
  protected void moveOffsetAfter(boolean success) {
    if (success) performPostIntroduceTasks();
  }

  /** After the name is chosen: the document holds it and the caret stands after the declaration. */
  protected void performPostIntroduceTasks() {
    PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
    if (myDeclaration != null && myDeclaration.isValid()) myEditor.getCaretModel().moveToOffset(myDeclaration.getTextRange().getEndOffset());
  }
}
