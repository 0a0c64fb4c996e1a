package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptGlobalModuleExportDeclarationStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.Collections;

/**
 * PSI of {@code export as namespace Name;}: the declaration file is a module that global code also reaches under Name.
 */
public class TypeScriptGlobalModuleExportDeclarationImpl extends JSStubElementImpl<TypeScriptGlobalModuleExportDeclarationStub>
  implements TypeScriptGlobalModuleExportDeclaration {
  public TypeScriptGlobalModuleExportDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptGlobalModuleExportDeclarationImpl(@NotNull TypeScriptGlobalModuleExportDeclarationStub stub,
                                                     @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The module declared in its file: the file itself. */
  @Override
  public @NotNull Collection<PsiElement> getModules() {
    PsiFile file = getContainingFile();
    return file != null ? Collections.singletonList(file) : Collections.emptyList();
  }
}
