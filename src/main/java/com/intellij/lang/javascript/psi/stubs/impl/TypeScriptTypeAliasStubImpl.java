/*
 * Keeps a type alias as a named object stub, so the base class writes, reads and indexes its name.
 * Both constructors fix the element type to the type alias type, and createPsi builds the node
 * from the stub alone.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeAliasStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a type alias declaration: type T<A> = ...; it stores the named stub data (its name, indexed as a symbol).
 */
public final class TypeScriptTypeAliasStubImpl extends JSNamedObjectStubBase<TypeScriptTypeAlias> implements TypeScriptTypeAliasStub {
  public TypeScriptTypeAliasStubImpl(TypeScriptTypeAlias psi, StubElement parent) {
    // The constant 0 is handed to the named object stub constructor as it stands, along with the
    // fixed type alias element type.
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS, 0);
  }

  public TypeScriptTypeAliasStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    // Reads with the same fixed element type as the tree constructor, since the type is not
    // written to the stream.
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS);
  }

  @Override
  public TypeScriptTypeAlias createPsi() {
    // Unlike most stubs here, the node constructor takes only the stub, not the element type.
    return new TypeScriptTypeAliasImpl(this);
  }
}
