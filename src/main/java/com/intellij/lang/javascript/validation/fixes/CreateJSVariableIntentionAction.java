/*
 * Quick fix that declares an unresolved name, and the home of text helpers the other create fixes
 * share. Its applyFix places a class field through addClassMember, or a let or const declaration
 * through insertBefore. The function fixes reuse both helpers and parameterListText. Each helper
 * finds an anchor, takes the indent of the anchor's line, edits the document text and commits the
 * document.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the unresolved name a problem was reported on: a variable ({@code let}, or {@code const} for a constant) before
 * the statement that uses it (before the top-level statement for module scope), or a field of the enclosing class.
 */
public class CreateJSVariableIntentionAction implements LocalQuickFix {
  private final String myName;
  private final boolean myField;
  private final boolean myConstant;
  private final boolean myModuleScope;

  public CreateJSVariableIntentionAction(String name, boolean field, boolean constant, boolean isModuleScope) {
    myName = name;
    myField = field;
    myConstant = constant;
    myModuleScope = isModuleScope;
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message(myField ? "javascript.create.field.intention.name" :
                                    myConstant ? "javascript.create.constant.intention.name" : "javascript.create.variable.intention.name", myName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement place = descriptor.getPsiElement();
    String semicolon = JSCodeStyleSettings.getSemicolon(place);
    if (myField) {
      JSClass jsClass = PsiTreeUtil.getParentOfType(place, JSClass.class);
      // The field is just the name and the semicolon, such as x; and without an enclosing class
      // nothing is written.
      if (jsClass != null) addClassMember(jsClass, myName + semicolon);
      return;
    }
    // A constant gets undefined as its initializer, since a const declaration needs one: const x =
    // undefined; while a variable is just let x.
    insertBefore(place, myModuleScope, (myConstant ? "const " + myName + " = undefined" : "let " + myName) + semicolon);
  }

  /** Writes the text on a line of its own before the statement holding the place (the top-level one for module scope). */
  public static void insertBefore(@NotNull PsiElement place, boolean moduleScope, @NotNull String text) {
    // For module scope the walk starts at the place itself and climbs to the child of the file,
    // the top-level statement. Otherwise the anchor is the nearest enclosing statement, the place
    // itself included.
    PsiElement anchor = moduleScope ? place : PsiTreeUtil.getParentOfType(place, JSStatement.class, false);
    if (moduleScope) {
      while (anchor.getParent() != null && !(anchor.getParent() instanceof PsiFile)) anchor = anchor.getParent();
    }
    if (anchor == null) return;
    Document document = PsiDocumentManager.getInstance(place.getProject()).getDocument(place.getContainingFile());
    if (document == null) return;
    int offset = anchor.getTextRange().getStartOffset();
    int lineStart = document.getLineStartOffset(document.getLineNumber(offset));
    // The indent is the text between the line start and the anchor; if other code precedes the
    // anchor on its line, no indent is used.
    String indent = document.getCharsSequence().subSequence(lineStart, offset).toString();
    if (!indent.isBlank()) indent = "";
    // Each line break inside the text is followed by the indent too, and the trailing newline plus
    // indent puts the anchor back at its old column. With a four-space indent, let x; takes the
    // anchor's place and the statement moves to the next line, still four spaces in.
    document.insertString(offset, text.replace("\n", "\n" + indent) + "\n" + indent);
    PsiDocumentManager.getInstance(place.getProject()).commitDocument(document);
  }

  /** Writes the member text as the first member of the class body (or object literal), one level deeper than it. */
  public static void addClassMember(@NotNull PsiElement jsClass, @NotNull String text) {
    ASTNode lBrace = jsClass.getNode().findChildByType(JSTokenTypes.LBRACE);
    Document document = PsiDocumentManager.getInstance(jsClass.getProject()).getDocument(jsClass.getContainingFile());
    if (lBrace == null || document == null) return;
    int classStart = jsClass.getTextRange().getStartOffset();
    int lineStart = document.getLineStartOffset(document.getLineNumber(classStart));
    String indent = document.getCharsSequence().subSequence(lineStart, classStart).toString();
    if (!indent.isBlank()) indent = "";
    // Members sit two spaces deeper than the class line: a class indented four spaces gets members
    // at six.
    indent += "  ";
    // The text goes right after the opening brace, so the new member comes before the existing
    // ones.
    document.insertString(lBrace.getTextRange().getEndOffset(), "\n" + indent + text.replace("\n", "\n" + indent));
    PsiDocumentManager.getInstance(jsClass.getProject()).commitDocument(document);
  }

  /** The parameter names for the arguments of the call whose callee is the place: an argument's own name where it is a plain reference. */
  public static @NotNull String parameterListText(@Nullable PsiElement place) {
    PsiElement parent = place != null ? place.getParent() : null;
    // Only a reference that is itself the callee qualifies: for run(a, b), the place run yields a,
    // b, while the place a yields nothing.
    if (place instanceof JSReferenceExpression && parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == place) {
      return parameterListText(((JSCallExpression)parent).getArgumentList());
    }
    return "";
  }

  public static @NotNull String parameterListText(@Nullable JSArgumentList argumentList) {
    List<String> names = new ArrayList<>();
    JSExpression[] arguments = argumentList != null ? argumentList.getArguments() : new JSExpression[0];
    for (int i = 0; i < arguments.length; i++) {
      JSExpression argument = arguments[i];
      String name = argument instanceof JSReferenceExpression && ((JSReferenceExpression)argument).getQualifier() == null
                    ? ((JSReferenceExpression)argument).getReferenceName() : null;
      // An argument that is an unqualified reference keeps its name, and any other becomes p plus
      // its one-based position. A repeated name falls back as well: run(x, 1, x) gives x, p2, p3.
      names.add(name != null && !names.contains(name) ? name : "p" + (i + 1));
    }
    return String.join(", ", names);
  }
}
