/*
 * Supplies the source file URLs of scripting libraries as SOURCES roots during order enumeration,
 * for modules where web features are available. FactoryImpl creates a new, stateless handler for
 * each such module, and the handler reports custom roots only for library entries carrying
 * ScriptingLibraryProperties.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleTypeWithWebFeatures;
import com.intellij.openapi.roots.LibraryOrSdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEnumerationHandler;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;
import com.intellij.openapi.roots.libraries.LibraryProperties;
import com.intellij.webcore.ScriptingLibraryProperties;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class JSOrderEnumerationHandler extends OrderEnumerationHandler {

  @Override
  public boolean addCustomRootsForLibraryOrSdk(final @NotNull LibraryOrSdkOrderEntry forOrderEntry,
                                               final @NotNull OrderRootType type,
                                               final @NotNull Collection<String> urls) {
    // SDK entries, other root types and libraries without ScriptingLibraryProperties all fall
    // through to false, so no custom roots are reported for them.
    if (forOrderEntry instanceof LibraryOrderEntry) {
      final LibraryEx library = (LibraryEx)((LibraryOrderEntry)forOrderEntry).getLibrary();
      // A library entry whose library is null adds nothing.
      if (library == null) return false;
      final LibraryProperties properties = library.getProperties();
      if (properties instanceof ScriptingLibraryProperties && type == OrderRootType.SOURCES) {
        final Collection<String> urlList = ((ScriptingLibraryProperties)properties).getSourceFilesUrls();
        // An empty URL list also returns false rather than claiming custom roots.
        if (urlList.isEmpty()) return false;
        // Adds the library's source file URLs as source roots and returns true.
        urls.addAll(urlList);
        return true;
      }
    }
    return false;
  }

  public static class FactoryImpl extends Factory {
    @Override
    public boolean isApplicable(@NotNull final Module module) {
      // The handler is offered only for modules where ModuleTypeWithWebFeatures reports
      // availability.
      return ModuleTypeWithWebFeatures.isAvailable(module);
    }

    @Override
    public @NotNull OrderEnumerationHandler createHandler(@NotNull final Module module) {
      return new JSOrderEnumerationHandler();
    }
  }
}
