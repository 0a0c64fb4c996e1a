/*
 * An import candidate that also serves as its own import descriptor, for a name imported under
 * itself from a module known only by name. The constructor builds the import info with the same
 * name as both the imported and the local name, and it keeps the optional element only for
 * getElement. getDescriptor returns this object, and getPriority returns a constant 1.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A candidate that is its own import descriptor: a name imported under itself from a module known by name only
 * (a Node core module, a hardcoded library export).
 */
public class JSImportCandidateDescriptor extends JSSimpleImportDescriptor implements JSImportCandidate {

  @NotNull
  private final String myName;

  @Nullable
  private final PsiElement myElement;

  public JSImportCandidateDescriptor(@NotNull String moduleName,
                                     @NotNull String name,
                                     @Nullable PsiElement element,
                                     @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind prefixKind,
                                     @NotNull JSImportExportType importType) {
    // The name is both the exported and the local name, so the name readFile yields an import of
    // readFile under readFile, with no alias.
    super(null, moduleName, new ES6ImportPsiUtil.CreateImportExportInfo(name, name, importType, prefixKind));
    myName = name;
    // The element may be null when no declaration backs the name.
    myElement = element;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull JSImportDescriptor getDescriptor() {
    // The candidate is its own descriptor, so nothing has to be built when it is chosen.
    return this;
  }

  @Override
  public int getPriority() {
    return 1;
  }
}
