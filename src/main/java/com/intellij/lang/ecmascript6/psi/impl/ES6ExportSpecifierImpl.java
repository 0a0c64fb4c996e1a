package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ExportSpecifierStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of one exported name in the braces of an export declaration.
 */
public class ES6ExportSpecifierImpl extends StubBasedPsiElementBase<ES6ExportSpecifierStub> implements ES6ExportSpecifier {
  public ES6ExportSpecifierImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ExportSpecifierImpl(@NotNull ES6ExportSpecifierStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public @Nullable ES6ImportExportSpecifierAlias getAlias() {
    return PsiTreeUtil.getChildOfType(this, ES6ImportExportSpecifierAlias.class);
  }

  /** The name token the specifier starts with. */
  @Override
  public @Nullable String getDeclaredName() {
    ASTNode name = getNode().getFirstChildNode();
    return name != null ? name.getText() : null;
  }
}
