package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A file of JavaScript or one of its dialects.
 */
public interface JSFile extends PsiFile, JSElement, JSModuleStatusOwner, JSExecutionScope, JSStatementList, JSSuppressionHolder {
  @Override
  @NotNull String getName();

  /**
   * Whether the file is a CommonJS module: it imports or exports through {@code require(...)}, {@code module.exports} or
   * {@code exports}, and has no ES6 import or export of its own.
   */
  boolean isCommonJSModule();

  /**
   * The module texts the file names, as written (quotes included): the from clauses of its imports and exports and the
   * arguments of its {@code require(...)} calls.
   */
  @NotNull Set<String> getReferencedPaths();

  /** The statements and declarations at the file's top level, in order. */
  default JSSourceElement @NotNull [] getStatements() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSSourceElement.class).toArray(new JSSourceElement[0]);
  }

  /** Whether the file declares tests in one of the styles of {@link #getTestFileType()}. */
  default boolean isTestFile() {
    return getTestFileType() != null;
  }

  /**
   * The style the file declares its tests in, from its top-level calls: node:test when it imports that module,
   * describe/it (Jasmine, Jest, Mocha BDD) before suite (Mocha TDD), then test; null when it declares none.
   */
  default @org.jetbrains.annotations.Nullable JSTestFileType getTestFileType() {
    String text = getText();
    if (text.contains("'node:test'") || text.contains("\"node:test\"")) return JSTestFileType.NODE_JS_TEST_RUNNER;
    if (java.util.regex.Pattern.compile("(?m)^\\s*(describe|it)(\\.\\w+)*\\s*\\(").matcher(text).find()) return JSTestFileType.JASMINE;
    if (java.util.regex.Pattern.compile("(?m)^\\s*suite(\\.\\w+)*\\s*\\(").matcher(text).find()) return JSTestFileType.TDD;
    if (java.util.regex.Pattern.compile("(?m)^\\s*test(\\.\\w+)*\\s*\\(").matcher(text).find()) return JSTestFileType.JASMINE;
    return null;
  }

  /**
   * The pragmas the file's top-level comments set ({@code /** @jsx h *\/} gives {@code @jsx} to {@code h}), by name with the
   * at sign; a later comment overrides an earlier one. The directives the file starts with ({@code "use client";}) are there
   * too, by their text, with an empty value.
   */
  default @NotNull java.util.Map<String, String> getPragmaFlags() {
    java.util.Map<String, String> flags = new java.util.HashMap<>();
    java.util.regex.Pattern pragma = java.util.regex.Pattern.compile("(@\\w+)[ \\t]+([^\\s*]+)");
    boolean inPrologue = true;
    for (com.intellij.psi.PsiElement child : getChildren()) {
      if (inPrologue && !(child instanceof com.intellij.psi.PsiComment) && !(child instanceof com.intellij.psi.PsiWhiteSpace)) {
        String directive = child instanceof JSExpressionStatement statement &&
                           statement.getExpression() instanceof JSLiteralExpression literal ? literal.getStringValue() : null;
        if (directive != null) flags.put(directive, "");
        inPrologue = directive != null;
      }
      if (!(child instanceof com.intellij.psi.PsiComment)) continue;
      java.util.regex.Matcher matcher = pragma.matcher(child.getText());
      while (matcher.find()) flags.put(matcher.group(1), matcher.group(2));
    }
    return flags;
  }
}
