package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the type the code expects at an expression (or object-literal property) from where it stands: the declared type of
 * the variable it initializes or the target it is assigned to, the return type of the function it is returned from, the type
 * of the parameter it is passed to, or the type of the property it is the value of in an object literal whose own type is
 * expected. Null where nothing around the element declares one.
 */
public class ExpectedTypeEvaluator {
  protected final @NotNull PsiElement myParent;
  protected final @NotNull JSExpectedTypeKind myExpectedTypeKind;

  public ExpectedTypeEvaluator(@NotNull PsiElement parent, @NotNull JSExpectedTypeKind expectedTypeKind) {
    myParent = parent;
    myExpectedTypeKind = expectedTypeKind;
  }

  public @Nullable JSType findExpectedType() {
    if (myParent instanceof JSProperty) {
      return findPropertyType((JSProperty)myParent);
    }
    PsiElement parent = JSUtils.getParentSkipParentheses(myParent);
    PsiElement element = myParent;
    while (element.getParent() instanceof JSParenthesizedExpression) {
      element = element.getParent();
    }
    for (JSFrameworkSpecificHandler handler : JSFrameworkSpecificHandler.EP_NAME.allForLanguageOrAny(myParent.getLanguage())) {
      JSType type = handler.findExpectedType(element, parent, myExpectedTypeKind);
      if (type != null) return type;
    }
    if (parent instanceof JSInitializerOwner && parent instanceof JSTypeDeclarationOwner &&
        ((JSInitializerOwner)parent).getInitializer() == element) {
      return ((JSTypeDeclarationOwner)parent).getJSType();
    }
    if (parent instanceof JSAssignmentExpression) {
      JSDefinitionExpression definition = ((JSAssignmentExpression)parent).getDefinitionExpression();
      return definition != null && definition != element ? definition.getJSType() : null;
    }
    if (parent instanceof JSReturnStatement) {
      JSFunctionItem function = PsiTreeUtil.getParentOfType(parent, JSFunctionItem.class);
      return function != null ? function.getReturnType() : null;
    }
    if (parent instanceof JSArgumentList && parent.getParent() instanceof JSCallLikeExpression) {
      int index = Arrays.asList(((JSArgumentList)parent).getArguments()).indexOf(element);
      return index < 0 ? null : handleFunctionCallType((JSCallLikeExpression)parent.getParent(), index, myExpectedTypeKind);
    }
    if (parent instanceof JSProperty && ((JSProperty)parent).getValue() == element) {
      return findPropertyType((JSProperty)parent);
    }
    return null;
  }

  /**
   * The type of the property of that name in the type expected for the object literal the property is written in.
   */
  private @Nullable JSType findPropertyType(@NotNull JSProperty property) {
    String name = property instanceof PsiNamedElement ? ((PsiNamedElement)property).getName() : null;
    PsiElement literal = property.getParent();
    if (name == null || !(literal instanceof JSObjectLiteralExpression)) return null;
    JSType literalType = new ExpectedTypeEvaluator(literal, myExpectedTypeKind).findExpectedType();
    if (literalType == null) return null;
    for (JSRecordType.TypeMember member : literalType.asRecordType().getTypeMembers()) {
      if (member instanceof JSRecordType.PropertySignature && name.equals(((JSRecordType.PropertySignature)member).getMemberName())) {
        return ((JSRecordType.PropertySignature)member).getJSType();
      }
    }
    return null;
  }

  /**
   * The type of the parameter that the argument at the index is passed to, in the functions the callee resolves to; an
   * index past the parameters falls to a trailing rest parameter.
   */
  public static @Nullable JSType handleFunctionCallType(@NotNull JSCallLikeExpression call, int index, @NotNull JSExpectedTypeKind expectedTypeKind) {
    JSExpression method = call.getMethodExpression();
    if (!(method instanceof JSReferenceExpression)) return null;
    for (PsiElement target : JSResolveResult.resolveReference((JSReferenceExpression)method)) {
      if (!(target instanceof JSFunctionItem)) continue;
      JSParameterItem[] parameters = ((JSFunctionItem)target).getParameters();
      JSParameterItem parameter = index < parameters.length ? parameters[index]
                                  : parameters.length > 0 && parameters[parameters.length - 1].isRest() ? parameters[parameters.length - 1]
                                  : null;
      JSType type = parameter != null ? parameter.getJSType() : null;
      if (type != null) return type;
    }
    return null;
  }
}
