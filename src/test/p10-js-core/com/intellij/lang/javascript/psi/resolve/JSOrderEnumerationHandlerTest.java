/*
 * Looks up the registered JS order-enumeration handler factory, builds a handler for a module, and
 * passes it three library entries in turn. One URL list is shared by all three calls, so its final
 * size shows that only the first call added anything.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEnumerationHandler;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;
import com.intellij.webcore.ScriptingLibraryProperties;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered order-enumeration handler gives a scripting library's source files as its roots; other
 * libraries and a scripting library without files are left to the host.
 */
class JSOrderEnumerationHandlerTest {
  @Test
  void registeredHandlerGivesScriptingLibrarySourceFiles(@TempDir Path folder) {
    Module module = new Module(new HostProject(folder), "web");
    OrderEnumerationHandler handler = OrderEnumerationHandler.Factory.EP_NAME.getExtensionList().stream()
      .filter(JSOrderEnumerationHandler.FactoryImpl.class::isInstance).findFirst().orElseThrow().createHandler(module);
    List<String> urls = new ArrayList<>();

    // A scripting library with no ordinary roots, whose properties list a single file URL.
    LibraryEx scripting = new LibraryEx("jquery", List.of(), new ScriptingLibraryProperties(List.of("file:///lib/jquery.js")));
    // true means the handler supplied the roots itself, so the host adds none; the library's file
    // URL is appended to urls.
    assertTrue(handler.addCustomRootsForLibraryOrSdk(entry(module, scripting), OrderRootType.SOURCES, urls));
    assertEquals(List.of("file:///lib/jquery.js"), urls);

    LibraryEx empty = new LibraryEx("empty", List.of(), new ScriptingLibraryProperties(List.of()));
    LibraryEx plain = new LibraryEx("plain", List.of("file:///lib/a.jar"), null);
    // A scripting library that lists no files gets false, the same as a library with no scripting
    // properties.
    assertFalse(handler.addCustomRootsForLibraryOrSdk(entry(module, empty), OrderRootType.SOURCES, urls));
    assertFalse(handler.addCustomRootsForLibraryOrSdk(entry(module, plain), OrderRootType.CLASSES, urls));
    // Still one entry, so neither false call appended a URL to the shared list.
    assertEquals(1, urls.size());
  }

  private static LibraryOrderEntry entry(Module module, LibraryEx library) {
    return new LibraryOrderEntry(module, library, DependencyScope.COMPILE, false);
  }
}
