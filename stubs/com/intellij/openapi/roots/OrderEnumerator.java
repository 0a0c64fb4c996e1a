// Stand-in for the host platform's OrderEnumerator: walks a module's direct dependencies (modules and libraries), filtered.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;

public final class OrderEnumerator {
  private final Module myModule;
  private boolean myProductionOnly;
  private boolean myLibrariesOnly;

  private OrderEnumerator(@NotNull Module module) {
    myModule = module;
  }

  public static @NotNull OrderEnumerator orderEntries(@NotNull Module module) {
    return new OrderEnumerator(module);
  }

  public @NotNull OrderEnumerator productionOnly() {
    myProductionOnly = true;
    return this;
  }

  public @NotNull OrderEnumerator librariesOnly() {
    myLibrariesOnly = true;
    return this;
  }

  /**
   * The stand-in's modules have no SDK and no source entries among their dependencies, so these filters change nothing.
   */
  public @NotNull OrderEnumerator withoutSdk() {
    return this;
  }

  public @NotNull OrderEnumerator withoutModuleSourceEntries() {
    return this;
  }

  public void forEachModule(@NotNull Processor<? super Module> processor) {
    if (myLibrariesOnly) return;
    for (OrderEntry entry : ModuleRootManager.getInstance(myModule).getOrderEntries()) {
      if (entry instanceof ModuleOrderEntry moduleEntry && moduleEntry.getModule() != null && accepts(moduleEntry)
          && !processor.process(moduleEntry.getModule())) return;
    }
  }

  public void forEachLibrary(@NotNull Processor<? super Library> processor) {
    for (OrderEntry entry : ModuleRootManager.getInstance(myModule).getOrderEntries()) {
      // Unlike the platform, which hands the processor only the libraries that resolve, this stub
      // passes on whatever getLibrary returns for each accepted entry.
      if (entry instanceof LibraryOrderEntry libraryEntry && accepts(libraryEntry) && !processor.process(libraryEntry.getLibrary())) return;
    }
  }

  private boolean accepts(@NotNull ExportableOrderEntry entry) {
    return !myProductionOnly || entry.getScope() != DependencyScope.TEST;
  }
}
