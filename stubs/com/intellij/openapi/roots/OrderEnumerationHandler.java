// Stand-in for the host platform's OrderEnumerationHandler: a module's hook into the enumeration of its dependencies' roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class OrderEnumerationHandler {
  /** Adds roots of the type for the library or SDK entry to the urls; true when it did so and the entry's own roots are skipped. */
  public boolean addCustomRootsForLibraryOrSdk(@NotNull LibraryOrSdkOrderEntry forOrderEntry,
                                               @NotNull OrderRootType type,
                                               @NotNull Collection<String> urls) {
    return false;
  }

  public abstract static class Factory {
    public static final ExtensionPointName<Factory> EP_NAME = ExtensionPointName.create("com.intellij.orderEnumerationHandlerFactory");

    public abstract boolean isApplicable(@NotNull Module module);

    public abstract @NotNull OrderEnumerationHandler createHandler(@NotNull Module module);
  }
}
