/*
 * Handles TypeScript object type literals under the debug name OBJECT_TYPE, as a
 * TypeScriptTypeElementType subclass. construct wraps a parse-tree node in
 * TypeScriptObjectTypeImpl, and createStub and deserialize yield TypeScriptObjectTypeStubImpl from
 * a PSI element or from a stub stream, each given the parent stub and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptObjectTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptObjectTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptObjectTypeStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptObjectTypeElementType extends TypeScriptTypeElementType<TypeScriptObjectTypeStub, TypeScriptObjectType> {
    public TypeScriptObjectTypeElementType() {
        super("OBJECT_TYPE");
    }

    @NotNull
    @Override
    public TypeScriptObjectTypeStub createStub(@NotNull final TypeScriptObjectType psi, final StubElement parentStub) {
        return new TypeScriptObjectTypeStubImpl(psi, parentStub, this);
    }

    @Nullable
    @Override
    public PsiElement construct(@NotNull final ASTNode node) {
        return new TypeScriptObjectTypeImpl(node);
    }

    @NotNull
    @Override
    public TypeScriptObjectTypeStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
        return new TypeScriptObjectTypeStubImpl(dataStream, parentStub, this);
    }
}
