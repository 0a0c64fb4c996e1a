/*
 * A quick fix that reads the tag name from the start of the JSX literal's text and inserts a stub
 * component with that name, a class or a function depending on the component type given when the
 * fix was made. The same type picks the message in getText, and getFamilyName reuses that message,
 * so the two variants differ in both.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.refactoring.react.extractComponent.ReactExtractComponentHandlerBase;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Declares the React component a JSX tag names ({@code <Foo/>}), before the top-level statement that uses it: a class
 * extending {@code React.Component} with a render method, or a function of the props.
 */
public class JSXCreateComponentFix extends LocalQuickFixOnPsiElement {
  /**
   * Matches an opening angle bracket, optional whitespace, then word characters or dollar signs;
   * for "<Foo bar={1}/>" group 1 is "Foo".
   */
  private static final Pattern TAG_NAME = Pattern.compile("<\\s*([\\w$]+)");
  private final ReactExtractComponentHandlerBase.ComponentType myType;

  public JSXCreateComponentFix(@NotNull JSXmlLiteralExpression expression, @NotNull ReactExtractComponentHandlerBase.ComponentType type) {
    super(expression);
    myType = type;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message(myType == ReactExtractComponentHandlerBase.ComponentType.Class
                                    ? "javascript.create.class.component" : "javascript.create.function.component");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Matcher matcher = TAG_NAME.matcher(startElement.getText());
    // lookingAt anchors the match at the start of the text, so a literal that does not open with a
    // named tag, such as a fragment "<>", leaves the file unchanged.
    if (!matcher.lookingAt()) return;
    String name = matcher.group(1);
    String text = myType == ReactExtractComponentHandlerBase.ComponentType.Class
                  ? "class " + name + " extends React.Component {\n  render() {\n    return null;\n  }\n}\n"
                  : "function " + name + "(props) {\n  return null;\n}\n";
    CreateJSVariableIntentionAction.insertBefore(startElement, true, text);
  }
}
