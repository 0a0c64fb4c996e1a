/*
 * Represents the default binding of an export declaration. It finds what the binding refers to
 * only by resolving the binding's child references. It keeps no state of its own.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedExportedDefaultBindingStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import java.util.Collection;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the default binding of an export declaration: export a from "m".
 */
public class ES6ExportedDefaultBindingImpl extends StubBasedPsiElementBase<ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding>> implements ES6ExportedDefaultBinding {
  public ES6ExportedDefaultBindingImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportedDefaultBindingImpl(@NotNull ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** What the references of the binding resolve to. */
  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    // Every resolved element is returned, not just the first, so a name with several candidate
    // targets yields all of them.
    return JSResolveResult.resolveChildReferences(this);
  }
}
