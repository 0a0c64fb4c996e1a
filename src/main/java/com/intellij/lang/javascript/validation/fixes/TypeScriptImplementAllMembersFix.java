/*
 * Gathers the missing methods into one ordered set, first from the class's implemented interfaces
 * and then from its superclasses. It then builds their text through an anonymous
 * TypeScriptImplementMembersFix whose elements are that set, and inserts all of it before the
 * class's closing brace in a single document edit. collect filters each base type's functions. For
 * a given name and kind, the first base seen wins, so interfaces take precedence over
 * superclasses.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Implements in a class every method of its interfaces and the abstract methods of its superclasses that it does not
 * declare; optional methods ({@code foo?()}) too unless only the required ones are asked for. The methods are written
 * before the class's closing brace, abstract where the class implements them abstractly.
 */
public class TypeScriptImplementAllMembersFix extends LocalQuickFixOnPsiElement {
  /**
   * Passed to TypeScriptImplementMembersFix; it decides whether each generated method is abstract
   * or gets a body.
   */
  private final boolean myAbstract;
  /**
   * When true, methods marked optional with '?' are skipped.
   */
  private final boolean myRequiredOnly;

  public TypeScriptImplementAllMembersFix(@NotNull PsiElement classOrExpression, boolean isAbstract, boolean requiredOnly) {
    super(classOrExpression);
    myAbstract = isAbstract;
    myRequiredOnly = requiredOnly;
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message(myRequiredOnly ? "typescript.fix.implement.required.members" : "typescript.fix.implement.all.members");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Passing false lets the start element be the class itself as well as something inside it.
    JSClass jsClass = PsiTreeUtil.getParentOfType(startElement, JSClass.class, false);
    if (jsClass == null) return;
    // A LinkedHashSet keeps collection order, which becomes the order in which the methods are
    // written.
    Set<TypeScriptFunction> toImplement = new LinkedHashSet<>();
    for (JSClass anInterface : jsClass.getImplementedInterfaces()) {
      collect(jsClass, anInterface, false, toImplement);
    }
    for (JSClass superClass : jsClass.getSuperClasses()) {
      // An interface listed among the superclasses contributes all its methods; a class
      // contributes only its abstract ones.
      collect(jsClass, superClass, !superClass.isInterface(), toImplement);
    }
    ASTNode rBrace = jsClass.getNode().findChildByType(JSTokenTypes.RBRACE);
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // Nothing is written when no method is missing, when the class node has no closing-brace
    // token, or when the file has no document.
    if (toImplement.isEmpty() || rBrace == null || document == null) return;

    // The override makes the fix build text for exactly the collected methods.
    TypeScriptImplementMembersFix fix = new TypeScriptImplementMembersFix(jsClass, myAbstract) {
      @Override
      public Set<TypeScriptFunction> getElementsToProcess() {
        return toImplement;
      }
    };
    StringBuilder text = new StringBuilder();
    for (TypeScriptFunction function : fix.getElementsToProcess()) {
      String functionText = fix.buildFunctionText(function, null);
      // A null text is skipped; each method's text is followed by a line break.
      if (functionText != null) text.append(functionText).append('\n');
    }
    // All the methods go in with one insertion at the brace's start offset, so they end up just
    // inside the class body.
    document.insertString(rBrace.getStartOffset(), text.toString());
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /** The methods of the type that the class lacks: of a superclass only the abstract ones. */
  private void collect(@NotNull JSClass jsClass, @NotNull JSClass type, boolean abstractOnly, @NotNull Set<TypeScriptFunction> result) {
    for (JSFunction function : type.getFunctions()) {
      // Constructors, unnamed functions and functions that are not TypeScriptFunction are never
      // collected.
      if (!(function instanceof TypeScriptFunction) || function.isConstructor() || function.getName() == null) continue;
      JSAttributeList attributeList = function.getAttributeList();
      if (abstractOnly && (attributeList == null || !attributeList.hasModifier(JSAttributeList.ModifierType.ABSTRACT))) continue;
      // A QUEST child token marks an optional method such as foo?().
      if (myRequiredOnly && function.getNode().findChildByType(JSTokenTypes.QUEST) != null) continue;
      // A method the class already declares with the same name and kind is skipped; kind is
      // compared, so a getter and a setter of one name count as different.
      if (jsClass.findFunctionByNameAndKind(function.getName(), function.getKind()) != null) continue;
      // A method already collected from an earlier base is skipped, so a method declared in two
      // interfaces is written only once.
      if (result.stream().anyMatch(f -> function.getName().equals(f.getName()) && function.getKind() == f.getKind())) continue;
      result.add((TypeScriptFunction)function);
    }
  }
}
