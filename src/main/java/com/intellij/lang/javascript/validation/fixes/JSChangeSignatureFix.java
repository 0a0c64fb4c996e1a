/*
 * Rewrites the text between a function's parentheses in the editor document, in one of two modes
 * fixed at construction: matching a call's arguments, or keeping the current parameters and giving
 * them the types set through the setters. The setters must run before invoke for their values to
 * be written. invoke first builds one text per parameter, then writes the return type, then
 * replaces the parameter text, and finally commits the document so the PSI tree matches it.
 * Nothing is written when the parameter list, either parenthesis or the document is missing.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes a function's signature: to the arguments of a call (a parameter a position, the existing ones kept, new ones
 * named after the arguments and typed {@code any} in TypeScript where typed), or, without a call, keeping the parameters
 * and giving them the types and the return type set on the fix.
 */
public class JSChangeSignatureFix extends LocalQuickFixOnPsiElement {
  /**
   * Taken once at construction for the title, so getText needs no access to the function; null for
   * an unnamed function.
   */
  private final @Nullable String myFunctionName;
  /**
   * The call whose arguments the new parameters follow; when null, invoke keeps the parameters,
   * the same as when myKeepParameters is true.
   */
  private final @Nullable JSArgumentList myArgumentList;
  /**
   * Asks for ": any" on parameters created from arguments; invoke applies it only when the
   * function is TypeScript.
   */
  private final boolean myTyped;
  private final boolean myKeepParameters;
  /**
   * Text of the return type to write, or null to leave the return type untouched.
   */
  private @Nullable String myReturnType;
  /**
   * Maps a parameter name to its type text; the empty default makes every lookup return null, so
   * parameters keep their text unless setParameterTypes was called.
   */
  private @NotNull Map<String, String> myParameterTypes = Map.of();

  public JSChangeSignatureFix(@NotNull JSFunction function, @Nullable JSArgumentList argumentList, boolean typed) {
    // keepParameters false, so a non-null argument list reshapes the parameters to the call.
    this(function, argumentList, typed, false);
  }

  public JSChangeSignatureFix(@NotNull JSFunction function, @Nullable JSArgumentList argumentList, boolean typed, boolean keepParameters) {
    // The function becomes the fix's element and arrives in invoke as startElement.
    super(function);
    myFunctionName = function.getName();
    myArgumentList = argumentList;
    myTyped = typed;
    myKeepParameters = keepParameters;
  }

  public void setReturnType(@Nullable String returnType) {
    myReturnType = returnType;
  }

  public void setParameterTypes(@NotNull Map<String, String> parameterTypes) {
    myParameterTypes = parameterTypes;
  }

  @Override
  public @NotNull String getText() {
    return JavaScriptBundle.message("javascript.fix.change.signature", myFunctionName);
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.change.signature.family");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    JSFunction function = (JSFunction)startElement;
    JSParameterList parameterList = function.getParameterList();
    // The parenthesis tokens bound the edit: only the text strictly between them is replaced.
    ASTNode lParen = parameterList != null ? parameterList.getNode().findChildByType(JSTokenTypes.LPAR) : null;
    ASTNode rParen = parameterList != null ? parameterList.getNode().findChildByType(JSTokenTypes.RPAR) : null;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (lParen == null || rParen == null || document == null) return;
    JSParameterListElement[] parameters = function.getParameters();
    List<String> texts = new ArrayList<>();
    if (myKeepParameters || myArgumentList == null) {
      // Each parameter's type is looked up by its name; a parameter without a name skips the
      // lookup and keeps its text.
      for (JSParameterListElement parameter : parameters) texts.add(parameterText(parameter, parameter.getName() != null ? myParameterTypes.get(parameter.getName()) : null));
    }
    else {
      JSExpression[] arguments = myArgumentList.getArguments();
      // The names derived from the arguments come as one comma-separated string and are split back
      // into one name per argument.
      String[] names = CreateJSVariableIntentionAction.parameterListText(myArgumentList).split(", ");
      boolean typed = myTyped && DialectDetector.isTypeScript(function);
      // The loop runs over the arguments, so for f(a) called as f(x, y) position 0 keeps "a" as
      // written and position 1 takes the second derived name, plus ": any" when typed; parameters
      // beyond the argument count are dropped.
      for (int i = 0; i < arguments.length; i++) {
        texts.add(i < parameters.length ? parameters[i].getText() : names[i] + (typed ? ": any" : ""));
      }
    }
    // The return type stands after the parameters, so it is written first.
    if (myReturnType != null) {
      PsiElement returnType = function.getReturnTypeElement();
      if (returnType != null) {
        // An existing return type is replaced in place; otherwise ": type" goes right after ')'.
        document.replaceString(returnType.getTextRange().getStartOffset(), returnType.getTextRange().getEndOffset(), myReturnType);
      }
      else {
        document.insertString(rParen.getTextRange().getEndOffset(), ": " + myReturnType);
      }
    }
    // These offsets still come from the unchanged PSI; they stay valid because the return type
    // edit lies after ')' and shifts nothing before it.
    document.replaceString(lParen.getTextRange().getEndOffset(), rParen.getTextRange().getStartOffset(), String.join(", ", texts));
    // The commit makes the PSI tree match the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /**
   * Returns the parameter's text with the given type; with a null type, or when the name is not
   * found in the text, the text is returned unchanged.
   */
  private static @NotNull String parameterText(@NotNull JSParameterListElement parameter, @Nullable String type) {
    String text = parameter.getText();
    if (type == null) return text;
    // Ranges below are made relative to the parameter text by subtracting this offset.
    int start = parameter.getTextRange().getStartOffset();
    PsiElement typeElement = parameter instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)parameter).getTypeElement() : null;
    // The type element's range is shifted into the parameter text and that slice replaced: "x:
    // string" with type "number" gives "x: number".
    if (typeElement != null) return typeElement.getTextRange().shiftLeft(start).replace(text, type);
    // Without a written type the type goes right after the name (and the '?' of an optional parameter).
    String name = parameter.getName();
    // The first occurrence of the name in the text is taken as the name itself.
    int nameStart = name != null ? text.indexOf(name) : -1;
    if (nameStart < 0) return text;
    // For "b?" with type "string", the name ends at 1 and the '?' moves nameEnd to 2, giving "b?:
    // string"; for "b = 1", nameEnd is 1, giving "b: string = 1".
    int nameEnd = nameStart + name.length() + (text.startsWith("?", nameStart + name.length()) ? 1 : 0);
    // An empty range at nameEnd, so replace inserts without removing any text.
    return new TextRange(nameEnd, nameEnd).replace(text, ": " + type);
  }
}
