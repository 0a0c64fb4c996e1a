/*
 * Builds the text of a method or property signature as a string and hands it to addMember.
 * addMember either inserts that text after the anchor in the document or, when there is no anchor,
 * delegates to CreateJSVariableIntentionAction.addClassMember. Parameter lists, return types and
 * property types are copied as source text from the base declaration. substitute then rewrites the
 * type-parameter names in that text to the given type arguments by whole-word regex matching.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.ecmascript6.TypeScriptMemberInfo;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the members a class lacks into it, after an anchor (the class body's opening brace): methods with the parameters
 * and return type of the element that declares them, properties with its type; members of an interface, or abstract
 * ones, without bodies. Type parameters of the base are written as the given type arguments.
 */
public final class TypeScriptImplementMemberUtil {
  private TypeScriptImplementMemberUtil() {
  }

  public static void addDistinctFunctionToClass(@NotNull TypeScriptMemberInfo memberInfo, @NotNull String name, @NotNull JSClass jsClass,
                                                @Nullable PsiElement anchor, @NotNull Map<String, String> typeArguments, boolean isAbstract) {
    JSElement element = memberInfo.getElement();
    // A property whose initializer is a function counts as a method; any other element gives a
    // method with () and no return type.
    JSFunction function = element instanceof JSFunction ? (JSFunction)element
                          : element instanceof JSProperty ? ((JSProperty)element).tryGetFunctionInitializer() : null;
    JSParameterList parameterList = function != null ? function.getParameterList() : null;
    PsiElement returnType = function != null ? function.getReturnTypeElement() : null;
    // The abstract keyword is written only in a class, never in an interface. With name foo,
    // parameter list (x: T), return type T and T mapped to string, this builds foo(x: string):
    // string.
    String text = (isAbstract && !jsClass.isInterface() ? "abstract " : "") + name +
                  (parameterList != null ? substitute(parameterList.getText(), typeArguments) : "()") +
                  (returnType != null ? ": " + substitute(returnType.getText(), typeArguments) : "");
    // Abstract members and interface members end with ';'; all others get an empty body spread
    // over two lines.
    addMember(jsClass, anchor, isAbstract || jsClass.isInterface() ? text + ";" : text + " {\n}");
  }

  public static void addPropertyToClass(@NotNull JSClass jsClass, @Nullable PsiElement anchor, @NotNull String name,
                                        @NotNull List<TypeScriptMemberInfo> memberInfos, @NotNull Map<String, String> typeArguments,
                                        boolean isAbstract) {
    String typeText = null;
    // The first member info whose property value has a known type supplies the type; if none has
    // one, any is written.
    for (TypeScriptMemberInfo memberInfo : memberInfos) {
      JSElement element = memberInfo.getElement();
      JSType type = element instanceof JSProperty ? JSResolveUtil.getExpressionJSType(((JSProperty)element).getValue()) : null;
      if (type != null) {
        typeText = type.getTypeText();
        break;
      }
    }
    addMember(jsClass, anchor, (isAbstract && !jsClass.isInterface() ? "abstract " : "") + name + ": " +
                               (typeText != null ? substitute(typeText, typeArguments) : "any") + JSCodeStyleSettings.getSemicolon(jsClass));
  }

  private static @NotNull String substitute(@NotNull String text, @NotNull Map<String, String> typeArguments) {
    // An empty map leaves the text unchanged and skips the regex work.
    if (typeArguments.isEmpty()) return text;
    StringBuilder alternatives = new StringBuilder();
    for (Map.Entry<String, String> entry : typeArguments.entrySet()) {
      if (alternatives.length() > 0) alternatives.append('|');
      // Each name is quoted so that regex characters in it match literally, and the names are
      // joined as alternatives.
      alternatives.append(java.util.regex.Pattern.quote(entry.getKey()));
    }
    // The \b boundaries keep a name from matching inside a longer one: with T mapped to string,
    // Array<T> becomes Array<string> but TValue is left alone.
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\b(?:" + alternatives + ")\\b").matcher(text);
    StringBuffer result = new StringBuffer();
    while (matcher.find()) {
      // The matched text is exactly one of the quoted keys, so the lookup finds it;
      // quoteReplacement keeps a $ or \ in the argument from being read as a group reference.
      matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(typeArguments.get(matcher.group())));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  private static void addMember(@NotNull JSClass jsClass, @Nullable PsiElement anchor, @NotNull String text) {
    // Without an anchor, the member is added through
    // CreateJSVariableIntentionAction.addClassMember instead of by raw text insertion.
    if (anchor == null) {
      CreateJSVariableIntentionAction.addClassMember(jsClass, text);
      return;
    }
    Document document = PsiDocumentManager.getInstance(jsClass.getProject()).getDocument(jsClass.getContainingFile());
    if (document == null) return;
    // The member starts on a new line after the anchor, and every line is indented by two spaces,
    // so the body " {\n}" becomes " {\n  }".
    document.insertString(anchor.getTextRange().getEndOffset(), "\n  " + text.replace("\n", "\n  "));
    PsiDocumentManager.getInstance(jsClass.getProject()).commitDocument(document);
  }
}
