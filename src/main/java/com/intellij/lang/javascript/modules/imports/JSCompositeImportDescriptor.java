/*
 * Groups several import descriptors under one import type. The type is stored separately, while
 * the module, names and prefix kind all come from the first descriptor in the list. The list is
 * kept as passed, so it must be non-empty before any delegating getter runs, or get(0) throws.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSCompositeImportDescriptor implements JSImportDescriptor {
  @NotNull
  private final List<JSImportDescriptor> myDescriptors;
  @NotNull
  private final JSImportExportType myType;

  public JSCompositeImportDescriptor(@NotNull List<JSImportDescriptor> descriptors,
                                     @NotNull JSImportExportType type) {
    myDescriptors = descriptors;
    myType = type;
  }

  @Override
  public @NotNull JSModuleDescriptor getModuleDescriptor() {
    return myDescriptors.get(0).getModuleDescriptor();
  }

  @Override
  public @Nullable String getExportedName() {
    return myDescriptors.get(0).getExportedName();
  }

  @Override
  public @Nullable String getImportedName() {
    return myDescriptors.get(0).getImportedName();
  }

  @Override
  public @NotNull JSImportExportType getImportType() {
    // Returns the composite's own type, not the first descriptor's.
    return myType;
  }

  @Override
  public @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() {
    return myDescriptors.get(0).getImportExportPrefixKind();
  }

  public @NotNull List<JSImportDescriptor> getDescriptors() {
    // Returns the stored list itself, so changing it through this reference changes what the
    // delegating getters return.
    return myDescriptors;
  }
}
