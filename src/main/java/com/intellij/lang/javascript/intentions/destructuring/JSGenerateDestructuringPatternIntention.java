/*
 * An intention body that finds the variable around the caret, computes the expanded type of its
 * initializer and, if that is an object with properties, replaces the variable's name in the
 * document text with a pattern string built recursively by buildPattern. isApplicableType serves
 * both the entry check and each recursion step. toIdentifier supplies a binding name for keys that
 * are not valid identifiers, and the document is committed after the edit.
 */
package com.intellij.lang.javascript.intentions.destructuring;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts an object pattern of the initializer's properties in the place of the name of the variable at the caret; properties
 * that are objects with properties themselves are expanded in turn (down to {@link #MAX_DEPTH} levels).
 */
public class JSGenerateDestructuringPatternIntention {
  /**
   * The top pattern is depth 1, and a property is expanded only while depth is below 3, so a
   * pattern has at most three nested levels of braces.
   */
  private static final int MAX_DEPTH = 3;

  /**
   * Whether a value of the type can be destructured: an object with properties; for a pattern not expanded
   * ({@code expandAll} false, left empty to be filled in) a tuple too.
   */
  public static boolean isApplicableType(@Nullable JSType type, boolean expandAll) {
    // Primitives and arrays are rejected first; any other type yields its property list through
    // asRecordType.
    if (type == null || type instanceof JSPrimitiveType || type instanceof JSArrayType) return false;
    if (type instanceof JSTupleType) return !expandAll;
    return !type.asRecordType().getProperties().isEmpty();
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    JSVariable variable = PsiTreeUtil.getParentOfType(element, JSVariable.class);
    PsiElement nameIdentifier = variable != null ? variable.getNameIdentifier() : null;
    JSExpression initializer = variable != null ? variable.getInitializer() : null;
    if (nameIdentifier == null || initializer == null) return;
    JSType type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(JSResolveUtil.getExpressionJSType(initializer));
    // expandAll is true here, so a tuple initializer leaves the name unchanged.
    if (!isApplicableType(type, true)) return;
    TextRange range = nameIdentifier.getTextRange();
    editor.getDocument().replaceString(range.getStartOffset(), range.getEndOffset(), buildPattern(type, 1));
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
  }

  private static @NotNull String buildPattern(@NotNull JSType type, int depth) {
    List<String> parts = new ArrayList<>();
    for (JSRecordType.PropertySignature property : type.asRecordType().getProperties()) {
      JSType propertyType = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(property.getJSType());
      String name = property.getMemberName();
      // A name that is not a valid property name is quoted, with backslashes and quotes escaped;
      // "my-key" becomes "\"my-key\"".
      String key = JSSymbolUtil.isValidPropertyName(name) ? name : "\"" + StringUtil.escapeChars(name, '\\', '"') + "\"";
      // A valid name that is not expanded becomes a shorthand entry; a quoted one gets a binding
      // name, so "my-key" gives "\"my-key\": mykey". For a property "a" whose type has a number
      // property "b", depth 1 gives "a: {b}" and the whole pattern "{a: {b}}".
      parts.add(depth < MAX_DEPTH && isApplicableType(propertyType, true)
                ? key + ": " + buildPattern(propertyType, depth + 1)
                : key.equals(name) ? name : key + ": " + toIdentifier(name));
    }
    return "{" + String.join(", ", parts) + "}";
  }

  private static @NotNull String toIdentifier(@NotNull String name) {
    StringBuilder result = new StringBuilder();
    for (char c : name.toCharArray()) {
      if (Character.isJavaIdentifierPart(c)) result.append(c);
    }
    // Characters that cannot be part of an identifier are dropped; an empty result, or one that
    // cannot start an identifier, gets a leading underscore, so "1st" gives "_1st" and "--" gives
    // "_".
    if (result.length() == 0 || !Character.isJavaIdentifierStart(result.charAt(0))) result.insert(0, '_');
    return result.toString();
  }
}
