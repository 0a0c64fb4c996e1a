/*
 * Registers a predefined JavaScript library made of four bundled TypeScript declaration stubs that
 * are loaded from classpath resources. Each stub is resolved lazily into a file pointer the first
 * time its value is asked for. A missing resource is logged as an error and yields a null pointer.
 * getPredefinedLibraries collects the four pointers and offers the library only when every one of
 * them resolved, and the resolve-scope provider in this package reads the same pointers.
 */
package com.intellij.httpClient.js.http.request.run;

import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LightFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.net.URL;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class HttpResponseHandlerJSProvider extends JSPredefinedLibraryProvider {
  public static final String LIBRARY_NAME = "HTTP Pre-Request and Response Handler";

  /**
   * Package-visible so the resolve-scope provider can combine a different subset of these stubs
   * for each handler kind.
   */
  static final NullableLazyValue<LightFilePointer> COMMON_HANDLER_API_LIBRARY_FILE_POINTER = provideFilePointer("http-client.common.d.ts");
  static final NullableLazyValue<LightFilePointer> RESPONSE_HANDLER_API_LIBRARY_FILE_POINTER = provideFilePointer("http-client.d.ts");
  static final NullableLazyValue<LightFilePointer> PRE_REQUEST_HANDLER_API_LIBRARY_FILE_POINTER = provideFilePointer("http-client.pre-request.d.ts");
  static final NullableLazyValue<LightFilePointer> CRYPTO_API_LIBRARY_FILE_POINTER = provideFilePointer("http-client.crypto.d.ts");

  private static @NotNull NullableLazyValue<LightFilePointer> provideFilePointer(@NotNull String fileName) {
    // The lambda runs on the first getValue call, and its result, including null for a missing
    // resource, is kept for later calls.
    NullableLazyValue<LightFilePointer> pointer = NullableLazyValue.atomicLazyNullable(() -> {
      URL libFileUrl = getLibFileUrl(fileName);
      if (libFileUrl == null) {
        return null;
      }
      return new LightFilePointer(VfsUtilCore.convertFromUrl(libFileUrl)) {
        @Override
        public @Nullable VirtualFile getFile() {
          VirtualFile file = super.getFile();
          if (file != null) {
            // Tags the file as a bundled library file each time it is resolved;
            // putUserDataIfAbsent keeps any value that is already set.
            file.putUserDataIfAbsent(BUNDLED_LIBRARY_FILE, true);
          }
          return file;
        }
      };
    });
    return pointer;
  }

  private static @Nullable URL getLibFileUrl(@NotNull String fileName) {
    // The leading slash makes the path absolute from the classpath root, not relative to this
    // class's package.
    URL libFileUrl = HttpResponseHandlerJSProvider.class.getResource("/com/intellij/ws/rest/client/stubs/" + fileName);
    if (libFileUrl == null) {
      Logger.getInstance(HttpResponseHandlerJSProvider.class).error(
        "Can not find URL for '" + fileName + "', the installation is possibly broken.");
      return null;
    }
    return libFileUrl;
  }

  @Override
  public ScriptingLibraryModel @NotNull [] getPredefinedLibraries(@NotNull Project project) {
    // nonNull drops the pointers whose resource was not found, so the array length below counts
    // the stubs that are actually present.
    VirtualFilePointer[] files = StreamEx.of(
        COMMON_HANDLER_API_LIBRARY_FILE_POINTER,
        RESPONSE_HANDLER_API_LIBRARY_FILE_POINTER,
        PRE_REQUEST_HANDLER_API_LIBRARY_FILE_POINTER,
        CRYPTO_API_LIBRARY_FILE_POINTER
      )
      .map(NullableLazyValue::getValue)
      .nonNull()
      .toArray(VirtualFilePointer.EMPTY_ARRAY);

    // the library is only offered when all four stub files are available
    if (files.length != 4) {
      return ScriptingLibraryModel.EMPTY_ARRAY;
    }

    return new ScriptingLibraryModel[]{
      ScriptingLibraryModel.createPredefinedLibrary(LIBRARY_NAME, files, false)
    };
  }
}
