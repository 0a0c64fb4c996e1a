/*
 * Pairs a module descriptor with the description of one imported element. Every element accessor
 * delegates to the stored info, and the module comes from the constructor, either given directly
 * or built from a PSI element and an unquoted name.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSimpleImportDescriptor implements JSImportDescriptor {

  @NotNull
  private final JSModuleDescriptor myModule;

  @NotNull
  private final JSImportedElementDescriptor myInfo;

  public JSSimpleImportDescriptor(@NotNull JSModuleDescriptor module, @NotNull JSImportedElementDescriptor info) {
    myModule = module;
    // Unwraps a nested descriptor: passing a JSSimpleImportDescriptor whose info is X stores X,
    // and the new module replaces the old one.
    myInfo = info instanceof JSSimpleImportDescriptor descriptor ? descriptor.getImportedInfo() : info;
  }

  /**
   * The module descriptor is built from the possibly null PSI element and the unquoted name. Info
   * is stored as given, without the unwrapping of the other constructor.
   */
  public JSSimpleImportDescriptor(@Nullable PsiElement module, @NotNull String unquotedModuleName, @NotNull JSImportedElementDescriptor info) {
    myModule = new JSModuleDescriptor.SimpleModuleDescriptor(module, unquotedModuleName);
    myInfo = info;
  }

  @Override
  @Nullable
  public String getExportedName() {
    return myInfo.getExportedName();
  }

  @Override
  @Nullable
  public String getImportedName() {
    return myInfo.getImportedName();
  }

  @Override
  @NotNull
  public JSImportExportType getImportType() {
    return myInfo.getImportType();
  }

  @Override
  @NotNull
  public ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() {
    return myInfo.getImportExportPrefixKind();
  }

  @Override
  @NotNull
  public JSModuleDescriptor getModuleDescriptor() {
    return myModule;
  }

  /**
   * Returns the stored info, which is never a JSSimpleImportDescriptor when it came through the
   * first constructor.
   */
  public JSImportedElementDescriptor getImportedInfo() {
    return myInfo;
  }
}
