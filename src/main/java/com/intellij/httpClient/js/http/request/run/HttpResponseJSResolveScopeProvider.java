/*
 * Narrows what JavaScript inside an HTTP request file resolves against, based on the kind of
 * handler the element sits in. Response handlers get the common and response stubs. Pre-request
 * handlers get the common, crypto and pre-request stubs. In both cases the core JavaScript and ES6
 * library files are added. A null result leaves the default scope; that happens outside HTTP
 * request files, outside both handler kinds, or when none of the chosen stubs resolve to a file.
 */
package com.intellij.httpClient.js.http.request.run;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.httpClient.http.request.psi.HttpPreRequestHandler;
import com.intellij.httpClient.http.request.psi.HttpResponseHandler;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.resolve.JSElementResolveScopeProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LightFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HttpResponseJSResolveScopeProvider implements JSElementResolveScopeProvider {
  @Override
  public @Nullable GlobalSearchScope getElementResolveScope(@NotNull PsiElement element) {
    PsiFile containingFile = element.getContainingFile();
    // A null containing file or another language means this provider has nothing to contribute.
    if (containingFile == null || !containingFile.getLanguage().is(HttpRequestLanguage.INSTANCE)) {
      return null;
    }
    Project project = element.getProject();

    if (insideResponseHandler(element)) {
      List<VirtualFile> vFiles = getLibraryFiles(HttpResponseHandlerJSProvider.COMMON_HANDLER_API_LIBRARY_FILE_POINTER,
                                                 HttpResponseHandlerJSProvider.RESPONSE_HANDLER_API_LIBRARY_FILE_POINTER);
      // When no stub file is found, the method falls through to null instead of building a scope
      // that holds only the standard library.
      if (!vFiles.isEmpty()) {
        vFiles.addAll(getStdLib());
        return GlobalSearchScope.filesScope(project, vFiles);
      }
    }
    else if (PsiTreeUtil.getParentOfType(element, HttpPreRequestHandler.class) != null) {
      List<VirtualFile> vFiles = getLibraryFiles(HttpResponseHandlerJSProvider.COMMON_HANDLER_API_LIBRARY_FILE_POINTER,
                                                 HttpResponseHandlerJSProvider.CRYPTO_API_LIBRARY_FILE_POINTER,
                                                 HttpResponseHandlerJSProvider.PRE_REQUEST_HANDLER_API_LIBRARY_FILE_POINTER);
      if (!vFiles.isEmpty()) {
        vFiles.addAll(getStdLib());
        return GlobalSearchScope.filesScope(project, vFiles);
      }
    }
    return null;
  }

  /**
   * Skips both pointers that were never created and pointers whose file cannot be found. It
   * returns a mutable list so the caller can append the standard library files to it.
   */
  private static List<VirtualFile> getLibraryFiles(NullableLazyValue<LightFilePointer> @NotNull ... filePointers) {
    return StreamEx.of(filePointers)
      .map(NullableLazyValue::getValue)
      .nonNull()
      .map(VirtualFilePointer::getFile)
      .nonNull()
      .toMutableList();
  }

  private static @NotNull ArrayList<VirtualFile> getStdLib() {
    // Copies the core files into a new list, so appending the ES6 files never touches the
    // collection the provider returned.
    ArrayList<VirtualFile> vFiles = new ArrayList<>(JSCorePredefinedLibrariesProvider.getJavaScriptCorePredefinedLibraryFiles());
    vFiles.addAll(JSCorePredefinedLibrariesProvider.getES6CorePredefinedLibraryFiles());
    return vFiles;
  }

  private static boolean insideResponseHandler(@NotNull PsiElement element) {
    // getParentOfType without a strict flag looks only at ancestors, so a handler element passed
    // in itself does not count as inside.
    return PsiTreeUtil.getParentOfType(element, HttpResponseHandler.class) != null;
  }
}
