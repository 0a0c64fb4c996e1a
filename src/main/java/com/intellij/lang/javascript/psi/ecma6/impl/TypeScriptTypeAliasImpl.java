/*
 * Models a type alias through the class interface, so code written for classes can treat an alias
 * as one with no supertypes and no members. Its name comes from the stub when one is present, and
 * its aliased type is the first type declaration child, turned into a JSType on demand by
 * getParsedTypeDeclaration.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeAliasStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type alias declaration: type T<A> = ....
 */
public class TypeScriptTypeAliasImpl extends JSStubElementImpl<TypeScriptTypeAliasStub> implements TypeScriptTypeAlias {
  public TypeScriptTypeAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTypeAliasImpl(@NotNull TypeScriptTypeAliasStub stub) {
    // The stub constructor always uses the type-alias element type rather than taking one as a
    // parameter.
    super(stub, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS);
  }

  /** The name kept in the stub where the alias is built from one, else read from the tree. */
  @Override
  public @Nullable String getName() {
    // A stub that is not a named stub is handled like no stub at all.
    return getStub() instanceof JSNamedObjectStubBase<?> stub ? stub.getName() : TypeScriptTypeAlias.super.getName();
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    return JSUtils.findFunctionByNameAndKind(this, name, kind);
  }

  @Override
  public boolean isInterface() {
    // An alias never counts as an interface, even when it names an object type.
    return false;
  }

  @Override
  public JSClass @NotNull [] getSuperClasses() {
    // An alias has neither extends nor implements clause, so both supertype arrays are empty, and
    // getSupers from JSClass merges them into an empty array too.
    return new JSClass[0];
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return new JSClass[0];
  }

  @Override
  public @Nullable JSTypeDeclaration getTypeDeclaration() {
    // The first type declaration among the direct children is taken as the aliased type.
    return PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
  }

  @Override
  public @Nullable JSType getParsedTypeDeclaration() {
    JSTypeDeclaration declaration = getTypeDeclaration();
    // Null when no type declaration child exists.
    return declaration != null ? declaration.getJSType() : null;
  }

  /** A type alias declares no members of its own. */
  @Override
  public @NotNull List<JSElement> getMembers() {
    // As a result getFunctions and getFields from JSClass come back empty and getConstructor
    // returns null.
    return List.of();
  }
}
