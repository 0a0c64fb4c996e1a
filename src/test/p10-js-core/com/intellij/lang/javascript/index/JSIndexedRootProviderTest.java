package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.library.JSLibraryKind;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.IndexableSetContributor;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered root provider hands the files of the registered predefined libraries (the Nashorn definitions)
 * to the index, for every project and for a given one.
 */
class JSIndexedRootProviderTest {
  @Test
  void registeredProviderIndexesThePredefinedLibraryFiles(@TempDir Path folder) {
    JSIndexedRootProvider provider = IndexableSetContributor.EP_NAME.findExtensionOrFail(JSIndexedRootProvider.class);
    assertSame(JSLibraryKind.INSTANCE, provider.getLibraryKind());

    assertTrue(hasNashornDefinitions(provider.getAdditionalRootsToIndex()));
    assertTrue(hasNashornDefinitions(provider.getAdditionalProjectRootsToIndex(new HostProject(folder))));
  }

  private static boolean hasNashornDefinitions(Set<VirtualFile> files) {
    return files.stream().anyMatch(file -> file.getName().equals("nashorn.d.ts"));
  }
}
