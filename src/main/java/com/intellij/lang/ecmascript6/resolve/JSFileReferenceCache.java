/*
 * Resolves the text of an ES6 module reference to the PSI elements it points at, as a per-project
 * service. The public entry points get the reference text and pick a module context element. The
 * private resolveDirectModules unquotes the text and computes the targets, through a cache when
 * the context has a virtual file. Unless unindexed files are allowed, it then drops targets whose
 * file is an unindexed JS file. Each context element holds its own cache as user data: a
 * soft-referenced concurrent map from unquoted reference text to a CachedValue.
 */
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.reference.SoftReference;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.AdditionalIndexableFileSet;
import com.intellij.util.indexing.AdditionalIndexedRootsScope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSFileReferenceCache {
  /**
   * User-data key for the per-context map; the map sits behind a soft reference, so it can be
   * collected and is then rebuilt empty on the next lookup.
   */
  private static final Key<Supplier<Map<String, CachedValue<Collection<PsiElement>>>>> KEY = Key.create("module.ref.map.key");

  @NotNull
  private final NotNullLazyValue<GlobalSearchScope> myIndexedFilesInProjectScope;

  public static JSFileReferenceCache getInstance(@NotNull Project project) {
    return project.getService(JSFileReferenceCache.class);
  }

  public JSFileReferenceCache(@NotNull Project project) {
    myIndexedFilesInProjectScope = NotNullLazyValue.lazy(
      () -> {
        AdditionalIndexableFileSet additionalIndexableFileSet = new AdditionalIndexableFileSet(project);
        return new AdditionalIndexedRootsScope(GlobalSearchScope.allScope(project),
                                               additionalIndexableFileSet);
      }
    );
  }

  @NotNull
  Collection<PsiElement> resolveModuleReferences(@NotNull PsiElement referenceOwner, boolean includeUnindexedFiles) {
    String referenceText = JSFileReferencesUtil.getReferenceModuleText(referenceOwner);
    // Null or empty reference text resolves to an empty list without looking up a context.
    if (StringUtil.isEmpty(referenceText)) return Collections.emptyList();
    return resolveModuleReference(referenceOwner, referenceText, includeUnindexedFiles);
  }

  @NotNull
  public Collection<PsiElement> resolveModuleReference(@Nullable PsiElement context, @NotNull String referenceText, boolean includeUnindexedFiles) {
    if (context == null || StringUtil.isEmpty(referenceText)) return Collections.emptyList();
    PsiElement moduleContext = getModuleContext(context);
    if (moduleContext == null) return Collections.emptySet();
    Collection<PsiElement> directModules = resolveDirectModules(moduleContext, referenceText, includeUnindexedFiles);
    // Only this entry point merges augmentations into the result; resolveDirectModules returns the
    // direct targets alone.
    return JSFileReferencesUtil.mergeWithAugmentations(context, directModules);
  }

  @NotNull
  public Collection<PsiElement> resolveDirectModules(@NotNull PsiElement moduleReference) {
    String referenceText = JSFileReferencesUtil.getReferenceModuleText(moduleReference);
    if (StringUtil.isEmpty(referenceText)) return Collections.emptyList();
    PsiElement context = getModuleContext(moduleReference);
    if (context == null) return Collections.emptySet();
    // Passes false, so this overload always filters out unindexed JS files.
    return resolveDirectModules(context, referenceText, false);
  }

  @Nullable
  public static PsiElement getModuleContext(@NotNull PsiElement moduleReference) {
    // With no containing file there is no context, and callers return an empty collection.
    PsiFile containingFile = moduleReference.getContainingFile();
    if (containingFile == null) return null;

    // getOriginalFile maps a non-physical copy back to the file it came from, so the copy and the
    // original share one cache.
    PsiFile file = containingFile.getOriginalFile();
    if (file instanceof JSFile) return file;

    // For a non-JS file, an external module found around the reference becomes the context; a file
    // result is again unwrapped to its original.
    PsiElement module = ES6PsiUtil.findExternalModule(moduleReference);
    if (module != null) {
      return module instanceof PsiFile ? ((PsiFile)module).getOriginalFile() : module;
    }

    return file;
  }

  @NotNull
  private Collection<PsiElement> resolveDirectModules(@NotNull PsiElement element, @NotNull String quotedRef, boolean includeUnindexedFiles) {
    // Cache keys use the unquoted text, so the same path written with single or double quotes
    // shares one entry.
    String unquotedRef = JSStringUtil.unquoteStringLiteralValue(quotedRef);

    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    // A context with no virtual file is resolved fresh on every call and never cached.
    Collection<PsiElement> result =
      file == null
      ? JSFileReferencesUtil.INSTANCE.calculateMainModules(element, unquotedRef)
      : getCachedModules(element, unquotedRef);
    if (!includeUnindexedFiles) {
      // Builds a new filtered collection; an element with no containing file is kept, since
      // isUnindexedJSFile(null) is false.
      result = ContainerUtil.filter(result, it -> !isUnindexedJSFile(it.getContainingFile()));
    }
    return result;
  }

  @NotNull
  private Collection<PsiElement> getCachedModules(@NotNull PsiElement element, @NotNull String unquotedRef) {
    Map<String, CachedValue<Collection<PsiElement>>> map = getLibraryFilesMap(element);
    return getCachedValue(element, unquotedRef, map).getValue();
  }

  @NotNull
  private CachedValue<Collection<PsiElement>> getCachedValue(@NotNull PsiElement context,
                                                                    @NotNull String unquotedRef,
                                                                    @NotNull Map<String, CachedValue<Collection<PsiElement>>> map) {
    // Fast path without allocation; on a miss, two threads may both create a value, but
    // putIfAbsent keeps the first one and discards the other, so all callers share a single
    // CachedValue.
    CachedValue<Collection<PsiElement>> value = map.get(unquotedRef);
    if (value != null) return value;
    value = createLibraryCachedValueForText(context, unquotedRef);
    CachedValue<Collection<PsiElement>> prev = map.putIfAbsent(unquotedRef, value);
    return prev == null ? value : prev;
  }

  @NotNull
  CachedValue<Collection<PsiElement>> createLibraryCachedValueForText(@NotNull PsiElement context, @NotNull String unquotedRef) {
    Project project = context.getProject();
    // The provider reruns when any tracked dependency changes. The dependencies are those reported
    // for the reference plus the resolved elements themselves, so editing a target also
    // invalidates the entry. The false argument turns off tracking of the value itself.
    return CachedValuesManager.getManager(project).createCachedValue(() -> {
      Collection<PsiElement> allResolveResults = JSFileReferencesUtil.INSTANCE.calculateMainModules(context, unquotedRef);
      HashSet<Object> deps = new HashSet<>(JSFileReferencesUtil.INSTANCE.getAllDependencies(context, unquotedRef));
      deps.addAll(allResolveResults);
      return CachedValueProvider.Result.create(allResolveResults, deps);
    }, false);
  }

  @NotNull
  private static Map<String, CachedValue<Collection<PsiElement>>> getLibraryFilesMap(@NotNull PsiElement context) {
    Supplier<Map<String, CachedValue<Collection<PsiElement>>>> data = context.getUserData(KEY);
    // deref yields null both when no supplier is stored and when the soft reference was collected;
    // either case installs a fresh empty map.
    Map<String, CachedValue<Collection<PsiElement>>> result = SoftReference.deref(data);
    if (result != null) return result;
    result = new ConcurrentHashMap<>();
    context.putUserData(KEY, JSFileReferencesUtil.INSTANCE.createSoftRef(result));
    return result;
  }

  public boolean isUnindexedJSFile(@Nullable PsiFile file) {
    if (file == null) return false;
    // Cached per file and invalidated by VFS structure changes. A file whose type is not in the JS
    // index set is never counted as unindexed.
    Boolean value = CachedValuesManager.getCachedValue(file, () -> {
      boolean isJSFile = JavaScriptIndex.getFileTypesToIndexJS().contains(file.getFileType());
      if (!isJSFile) {
        return CachedValueProvider.Result.create(false, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      }
      VirtualFile virtualFile = file.getVirtualFile();
      // A JS file counts as unindexed when it has no virtual file, is not acceptable to the JS
      // index, or lies outside the lazily built indexed scope. This result also depends on the
      // file itself.
      boolean isIndexed = virtualFile != null && JavaScriptIndex.isAcceptableFile(virtualFile) &&
                          myIndexedFilesInProjectScope.getValue().contains(virtualFile);
      return CachedValueProvider.Result.create(!isIndexed, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, file);
    });
    // Treats a null cached result as false.
    return Boolean.TRUE.equals(value);
  }
}
