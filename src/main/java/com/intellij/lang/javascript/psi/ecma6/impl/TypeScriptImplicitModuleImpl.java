package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitModuleStub;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the implicit module of a TypeScript file that imports or exports.
 */
public class TypeScriptImplicitModuleImpl extends JSStubElementImpl<TypeScriptImplicitModuleStub> implements TypeScriptImplicitModule {
  public TypeScriptImplicitModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptImplicitModuleImpl(@NotNull TypeScriptImplicitModuleStub stub) {
    super(stub, TypeScriptStubElementTypes.IMPLICIT_MODULE);
  }

  /** The implicit module of a file has no quoted name. */
  @Override
  public @Nullable String getExternalModuleText() {
    return null;
  }

  /** The file it stands for is a module of its own. */
  @Override
  public boolean isExternal() {
    return true;
  }

  /** It is the file's own module, which adds to no other. */
  @Override
  public boolean isAugmentation() {
    return false;
  }
}
