/*
 * Builds the source text of a new class or interface declaration and hands it to insertBefore. The
 * constructor keeps only plain values: a flag, the argument list, a count of type arguments and
 * the expected type as text. invoke takes the name from the start element's text and appends, in
 * order, the keyword and name, any type parameters, any TypeScript base, the body and any
 * constructor.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.validation.fixes.CreateJSVariableIntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the unresolved class or interface a reference names, before the top-level statement that uses it: with a type
 * parameter for each type argument written ({@code new Foo<A, B>()}), a constructor taking the arguments of the
 * {@code new} expression, and (in TypeScript) the expected type as its base.
 */
public class ES6CreateClassOrInterfaceFix extends LocalQuickFixOnPsiElement {
  private final boolean myInterface;
  private final @Nullable JSArgumentList myConstructorArguments;
  /**
   * Only the number of type arguments is kept, because invoke writes fresh names for them and
   * never uses the arguments' own text.
   */
  private final int myTypeParameterCount;
  private final @Nullable String myExpectedTypeText;

  public ES6CreateClassOrInterfaceFix(@NotNull PsiElement expression, boolean isInterface, @Nullable JSArgumentList constructorArguments,
                                      @Nullable TypeScriptTypeArgumentList genericsList, @Nullable JSType expectedType) {
    super(expression);
    myInterface = isInterface;
    myConstructorArguments = constructorArguments;
    // For new Foo<A, B>() the count is 2; with no list it is 0, and no angle brackets are written.
    myTypeParameterCount = genericsList != null ? genericsList.getTypeArguments().length : 0;
    // Kept as text because it is only appended after extends or implements; null means no base is
    // written.
    myExpectedTypeText = expectedType != null ? expectedType.getTypeText() : null;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message(myInterface ? "javascript.create.interface.intention.name" : "javascript.create.class.intention.name");
  }

  @Override
  public @NotNull String getFamilyName() {
    // The family name is the same as the text, so the interface fix and the class fix have
    // different family names.
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    String name = startElement.getText();
    List<String> typeParameters = new ArrayList<>();
    // The first name has no digit and later ones add their index, so a count of 3 gives T, T1, T2.
    for (int i = 0; i < myTypeParameterCount; i++) typeParameters.add(i == 0 ? "T" : "T" + i);
    StringBuilder text = new StringBuilder(myInterface ? "interface " : "class ").append(name);
    if (!typeParameters.isEmpty()) text.append("<").append(String.join(", ", typeParameters)).append(">");
    // A base is written only in TypeScript files: an interface extends the expected type and a
    // class implements it, as in class Foo<T> implements Bar.
    if (myExpectedTypeText != null && DialectDetector.isTypeScript(startElement)) {
      text.append(myInterface ? " extends " : " implements ").append(myExpectedTypeText);
    }
    text.append(" {\n");
    // An interface never gets a constructor, and neither does a class whose new expression has no
    // arguments or had no argument list.
    if (!myInterface && myConstructorArguments != null && myConstructorArguments.getArguments().length > 0) {
      text.append("  constructor(").append(CreateJSVariableIntentionAction.parameterListText(myConstructorArguments)).append(") {\n  }\n");
    }
    text.append("}\n");
    // With a count of 1, no base and arguments (x, y), the text is class Foo<T>, then a
    // constructor line holding whatever parameterListText returns for (x, y), then a closing brace
    // and a line break.
    CreateJSVariableIntentionAction.insertBefore(startElement, true, text.toString());
  }
}
