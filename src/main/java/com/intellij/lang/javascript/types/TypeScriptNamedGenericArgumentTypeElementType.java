/*
 * Acts as the element type for named generic argument types, registered under the debug name
 * NAMED_GENERIC_ARG and derived from TypeScriptTypeElementType. construct wraps a parse-tree node
 * in TypeScriptNamedGenericArgumentTypeImpl. createStub and deserialize both produce
 * TypeScriptNamedGenericArgumentTypeStubImpl, one from a live PSI element and the other from a
 * serialized stream, and each receives the parent stub and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNamedGenericArgumentTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptNamedGenericArgumentTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNamedGenericArgumentTypeElementType extends TypeScriptTypeElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType> {
    public TypeScriptNamedGenericArgumentTypeElementType() {
        super("NAMED_GENERIC_ARG");
    }

    @Nullable
    @Override
    public PsiElement construct(@NotNull final ASTNode node) {
        return new TypeScriptNamedGenericArgumentTypeImpl(node);
    }

    @NotNull
    @Override
    public TypeScriptNamedGenericArgumentTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
        return new TypeScriptNamedGenericArgumentTypeStubImpl(dataStream, parentStub, this);
    }

    @NotNull
    @Override
    public TypeScriptNamedGenericArgumentTypeStub createStub(@NotNull final TypeScriptNamedGenericArgumentType psi, final StubElement parentStub) {
        return new TypeScriptNamedGenericArgumentTypeStubImpl(psi, parentStub, this);
    }

}
