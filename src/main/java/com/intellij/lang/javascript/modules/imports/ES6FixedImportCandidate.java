/*
 * Builds an import descriptor for a candidate whose module path and import/export type are fixed
 * when it is constructed, rather than worked out from the target element. The descriptor pairs a
 * module descriptor made from the unquoted module text with import info that uses the candidate
 * name as both exported and local name.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6FixedImportCandidate extends JSSimpleImportCandidate {
  /**
   * Import/export type passed straight into the import info.
   */
  @NotNull private final JSImportExportType myType;
  @NotNull private final String myModuleText;

  public ES6FixedImportCandidate(@NotNull String name,
                                 @Nullable JSElement candidate,
                                 @NotNull PsiElement place,
                                 @NotNull JSImportExportType type,
                                 @NotNull String unquotedModule) {
    super(name, candidate, place);
    myType = type;
    myModuleText = unquotedModule;
  }

  @Override
  @Nullable
  protected JSImportDescriptor createDescriptor() {
    PsiElement element = getElement();

    // Without the element no prefix kind can be detected, so no descriptor is returned; the place
    // is checked the same way below.
    if (element == null) return null;

    // The module descriptor is built from the stored module text alone, with null as its first
    // argument.
    JSModuleDescriptor.SimpleModuleDescriptor moduleDescriptor = new JSModuleDescriptor.SimpleModuleDescriptor(null, myModuleText);
    PsiElement place = getPlace();
    if (place == null) return null;
    ES6ImportPsiUtil.CreateImportExportInfo info =
      new ES6ImportPsiUtil.CreateImportExportInfo(getName(), getName(), myType, JSImportDescriptorBuilder.detectPrefixKind(element, place));
    return new JSSimpleImportDescriptor(moduleDescriptor, info);
  }
}
