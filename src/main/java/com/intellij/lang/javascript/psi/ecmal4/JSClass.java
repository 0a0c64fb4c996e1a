package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a class node.
 */
public interface JSClass extends com.intellij.lang.javascript.psi.JSSourceElement, com.intellij.lang.javascript.psi.JSNamedElement, JSSuppressionHolder {
  /** The class's name: the first identifier among its children; null where the name is left out. */
  @Override
  default @Nullable String getName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) return child.getText();
    }
    return null;
  }

  @Override
  default PsiElement setName(@NotNull String name) {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) {
        child.getPsi().replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
        return this;
      }
    }
    throw new IncorrectOperationException("An anonymous class is not renamed: " + name);
  }

  /** The identifier the class's name is written in; null where the name is left out. */
  default @Nullable PsiElement getNameIdentifier() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) return child.getPsi();
    }
    return null;
  }

  /** The functions among the class's members, in source order. */
  default JSFunction @NotNull [] getFunctions() {
    return ContainerUtil.filterIsInstance(getMembers(), JSFunction.class).toArray(new JSFunction[0]);
  }

  /** The fields among the class's members, in source order. */
  default JSField @NotNull [] getFields() {
    return ContainerUtil.filterIsInstance(getMembers(), JSField.class).toArray(new JSField[0]);
  }

  /** The field of the given name among the class's members; null where there is none. */
  default @Nullable JSField findFieldByName(@Nullable String name) {
    for (JSField field : getFields()) {
      if (name != null && name.equals(field.getName())) return field;
    }
    return null;
  }

  /** The classes it extends, then the interfaces it implements. */
  default JSClass @NotNull [] getSupers() {
    return ArrayUtil.mergeArrays(getSuperClasses(), getImplementedInterfaces());
  }

  /** The function of the given name and kind (a method, a getter, a setter, the constructor) in the class; null where there is none. */
  @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind);

  /** The constructor declared in the class; null where it has none. */
  default @Nullable JSFunction getConstructor() {
    for (JSElement member : getMembers()) {
      if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) return (JSFunction)member;
    }
    return null;
  }

  /** The private members ({@code #name}) of the class with the given name. */
  /** The members of that name. */
  default @NotNull List<JSElement> findMembersByName(@NotNull String name) {
    List<JSElement> result = new ArrayList<>();
    for (JSElement member : getMembers()) {
      if (member instanceof PsiNamedElement && name.equals(((PsiNamedElement)member).getName())) result.add(member);
    }
    return result;
  }

  default @NotNull List<JSElement> findPrivateMembersByName(@NotNull String name) {
    List<JSElement> result = new ArrayList<>();
    for (JSElement member : getMembers()) {
      if (name.startsWith("#") && member instanceof PsiNamedElement && name.equals(((PsiNamedElement)member).getName())) result.add(member);
    }
    return result;
  }

  /** The type of the class's instances. */
  default @NotNull JSType getJSType() {
    return JSNamedTypeFactory.createType(StringUtil.notNullize(getQualifiedName()), JSTypeSourceFactory.createTypeSource(this, true),
                                         JSContext.INSTANCE);
  }

  /** The type of the class itself (its constructor and static members). */
  default @NotNull JSType getStaticJSType() {
    return JSNamedTypeFactory.createType(StringUtil.notNullize(getQualifiedName()), JSTypeSourceFactory.createTypeSource(this, true),
                                         JSContext.STATIC);
  }

  /** The list after {@code extends}; null where the class extends nothing. */
  default @Nullable JSReferenceList getExtendsList() {
    for (JSReferenceList list : PsiTreeUtil.getChildrenOfTypeAsList(this, JSReferenceList.class)) {
      if (JSElementTypes.EXTENDS_LISTS.contains(list.getNode().getElementType())) return list;
    }
    return null;
  }

  /** The list after {@code implements}; null where the class implements nothing. */
  default @Nullable JSReferenceList getImplementsList() {
    for (JSReferenceList list : PsiTreeUtil.getChildrenOfTypeAsList(this, JSReferenceList.class)) {
      if (list.getNode().getElementType() == JSElementTypes.IMPLEMENTS_LIST) return list;
    }
    return null;
  }

  /** The modifiers written before the class ({@code declare}, {@code abstract}); null where none are. */
  default @Nullable JSAttributeList getAttributeList() {
    return PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
  }

  /** True for an interface declaration. */
  boolean isInterface();

  /** The classes this one extends (for an interface, the interfaces it extends). */
  JSClass @NotNull [] getSuperClasses();

  /** The interfaces a class says it implements; empty for an interface. */
  JSClass @NotNull [] getImplementedInterfaces();

  /** The members declared in the class's body: fields, methods, accessors, signatures, in source order. */
  @NotNull List<JSElement> getMembers();

  /** The class's name qualified by the namespace it is declared in; a class of a module is named by its plain name. */
  default @Nullable String getQualifiedName() {
    String name = this instanceof PsiNamedElement ? ((PsiNamedElement)this).getName() : null;
    for (PsiElement scope = JSUseScopeProvider.getLexicalScopeOrFile(this);
         name != null && scope instanceof TypeScriptModule && ((TypeScriptModule)scope).getName() != null;
         scope = JSUseScopeProvider.getLexicalScopeOrFile(scope)) {
      StringBuilder namespace = new StringBuilder();
      for (ASTNode part = ((TypeScriptModule)scope).getNameIdentifier().getNode();
           part != null && part.getElementType() != JSTokenTypes.LBRACE; part = part.getTreeNext()) {
        if (part.getElementType() == JSTokenTypes.IDENTIFIER || part.getElementType() == JSTokenTypes.DOT) namespace.append(part.getText());
      }
      name = namespace + "." + name;
    }
    return name;
  }
}
