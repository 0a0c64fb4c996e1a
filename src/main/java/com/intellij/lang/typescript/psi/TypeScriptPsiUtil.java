package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helpers over the TypeScript PSI.
 */
public final class TypeScriptPsiUtil {
  private TypeScriptPsiUtil() {
  }

  /**
   * Whether the parameter also declares a field of its class: a constructor parameter with an access modifier or
   * readonly ({@code constructor(private x: number)}).
   */
  public static boolean isFieldParameter(@NotNull JSParameter parameter) {
    JSFunction function = parameter.getDeclaringFunction();
    if (function == null || function.getKind() != JSFunction.FunctionKind.CONSTRUCTOR) return false;
    JSAttributeList attributeList = PsiTreeUtil.getChildOfType(parameter, JSAttributeList.class);
    if (attributeList == null) return false;
    for (ASTNode child = attributeList.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (JSTokenTypes.ACCESS_MODIFIERS.contains(child.getElementType()) || child.getElementType() == JSTokenTypes.READONLY_KEYWORD) {
        return true;
      }
    }
    return false;
  }

  /**
   * The declarations of the function's overload group in source order: the overload signatures and the implementation,
   * that is the functions of the same name in the same scope; just the function where it is not overloaded.
   */
  public static @NotNull List<TypeScriptFunction> getAllOverloadSignatures(@NotNull TypeScriptFunction function) {
    PsiElement parent = function.getParent();
    String name = function.getName();
    if (parent == null || name == null) return List.of(function);
    List<TypeScriptFunction> result = new ArrayList<>();
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptFunction && Objects.equals(name, ((TypeScriptFunction)child).getName())) {
        result.add((TypeScriptFunction)child);
      }
    }
    return result;
  }
}
