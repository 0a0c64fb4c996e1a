/*
 * Defines an extension point through which contributors produce module references for a path
 * string in JavaScript PSI, plus static helpers that collect, resolve and cache-track them.
 * getReferences keeps only the registered contributors whose isApplicable accepts the context,
 * concatenates their references, checks them in unit-test mode and by default appends a
 * completion-only reference. resolveReferences resolves each reference and keeps only the targets
 * of the highest-weight references that resolve. getAllDependencies merges contributor-specific
 * cache dependencies with VFS, project-root, dumb-mode and applicable-contributor trackers.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.JSModuleCompletionOnlyReference;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.frameworks.modules.JSParentReference;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexImpl;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSModuleReferenceContributor {
  /**
   * Contributors registered under this name are the ones getSortedExtensions and
   * getAllDependencies iterate.
   */
  ExtensionPointName<JSModuleReferenceContributor> EP_NAME = ExtensionPointName.create("JavaScript.moduleReferenceContributor");

  /**
   * Used by checkReferencesAreHard to report soft references.
   */
  @NotNull Logger LOG = Logger.getInstance(JSModuleReferenceContributor.class);

  /**
   * @param context for which references are created
   * @param provider - optional parameter.
   */
  PsiReference @NotNull [] getAllReferences(@NotNull String unquotedEscapedText,
                                            @NotNull PsiElement context,
                                            int offsetInElement,
                                            @Nullable PsiReferenceProvider provider);

  /**
   * Gate used by getReferences, getAllDependencies and ApplicableExtensionsModificationTracker; a
   * contributor returning false adds no references or dependencies for that context.
   */
  boolean isApplicable(@NotNull PsiElement context);

  /**
   * Weight given to references that are not JSModuleBaseReference in resolveReferences, and the
   * key getSortedExtensions orders contributors by, highest first.
   */
  default int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.DEFAULT.weight();
  }

  default @NotNull Collection<LookupElement> getLookupElements(@NotNull String unquotedEscapedText, @NotNull PsiElement host) {
    return Collections.emptyList();
  }

  /**
   * Asks this contributor alone for references at offset 0 with no provider, then keeps only the
   * targets of the heaviest references that resolve to something. Equal weights accumulate: for
   * resolving weights 5, 10, 10 the first sets maxWeight to 5, the second clears that and sets 10,
   * the third appends, so targets of both weight-10 references are returned.
   */
  default @NotNull Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String path) {
    PsiReference[] paths = getAllReferences(path, context, 0, null);
    if (paths.length == 0) return ContainerUtil.emptyList();
    List<PsiElement> result = new SmartList<>();
    // Starting at MIN_VALUE makes the first resolving reference always pass the weight check.
    int maxWeight = Integer.MIN_VALUE;
    for (PsiReference p : paths) {
      Collection<PsiElement> resolved = resolveModuleReference(p);
      if (!resolved.isEmpty()) {
        int weight = p instanceof JSModuleBaseReference ? ((JSModuleBaseReference)p).getWeight() : getDefaultWeight();
        if (weight >= maxWeight) {
          if (weight > maxWeight) {
            result.clear();
            maxWeight = weight;
          }
          result.addAll(resolved);
        }
      }
    }
    return result;
  }

  default @NotNull List<JSImportDescriptor> getAdditionalDescriptors(@NotNull JSImportPathConfiguration configuration,
                                                                     @NotNull JSImportDescriptor baseDescriptor) {
    return Collections.emptyList();
  }

  @Deprecated(forRemoval = true)
  default PsiReference @NotNull [] getCommonJSModuleReferences(@NotNull String unquotedEscapedText,
                                                               @NotNull PsiElement host,
                                                               int offset,
                                                               @Nullable PsiReferenceProvider provider) {
    return getAllReferences(unquotedEscapedText, host, offset, provider);
  }

  /**
   * Uses every registered contributor in descending default-weight order, so references come out
   * in that order, and appends the completion reference.
   */
  static PsiReference @NotNull [] getReferences(@NotNull String unquoted,
                                                @NotNull PsiElement context,
                                                int offset,
                                                @Nullable PsiReferenceProvider provider) {
    return getReferences(unquoted, context, offset, provider, getSortedExtensions());
  }

  static PsiReference @NotNull [] getReferences(@NotNull String unquoted,
                                                @NotNull PsiElement context,
                                                int offset,
                                                @Nullable PsiReferenceProvider provider,
                                                @NotNull Collection<? extends JSModuleReferenceContributor> extensions) {
    return getReferences(unquoted, context, offset, provider, extensions, true);
  }

  static PsiReference @NotNull [] getReferences(@NotNull String unquoted,
                                                @NotNull PsiElement context,
                                                int offset,
                                                @Nullable PsiReferenceProvider provider,
                                                @NotNull Collection<? extends JSModuleReferenceContributor> extensions,
                                                boolean addCompletionReference) {
    // filter keeps the order of extensions; with none applicable the method returns at once, so no
    // completion reference is added either.
    List<? extends JSModuleReferenceContributor> applicable =
      ContainerUtil.filter(extensions, ext -> ext.isApplicable(context));
    if (applicable.isEmpty()) return PsiReference.EMPTY_ARRAY;

    List<PsiReference> result = new SmartList<>();
    for (JSModuleReferenceContributor contributor : applicable) {
      PsiReference[] refs = contributor.getAllReferences(unquoted, context, offset, provider);
      ContainerUtil.addAll(result, refs);
    }
    checkReferencesAreHard(result);

    if (addCompletionReference) {
      // The completion-only reference receives the applicable contributors and whether none of
      // them produced a reference; it is added after checkReferencesAreHard, so that check never
      // sees it.
      result.add(new JSModuleCompletionOnlyReference(unquoted, context, offset, applicable, result.isEmpty()));
    }

    // With the completion reference added the list is never empty; an empty array comes back only
    // when addCompletionReference is false and no contributor returned anything.
    return result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(PsiReference.EMPTY_ARRAY);
  }

  private static void checkReferencesAreHard(@NotNull List<PsiReference> refs) {
    // Runs only in unit-test mode; soft references are logged as errors but stay in the list.
    if (refs.isEmpty() || !ApplicationManager.getApplication().isUnitTestMode()) return;

    for (PsiReference ref : refs) {
      if (ref.isSoft()) {
        LOG.error("All references from module contributors must be hard (isSoft=false). Incorrect reference: " + ref.getClass());
      }
    }
  }

  /**
   * Null or unquoted literals yield no references; offset 1 puts the reference ranges just after
   * the opening quote of the literal text.
   */
  static PsiReference[] getReferencesForStringLiteral(@Nullable JSLiteralExpression literalExpression,
                                                      @Nullable PsiReferenceProvider provider) {
    if (literalExpression == null || !literalExpression.isQuotedLiteral()) return PsiReference.EMPTY_ARRAY;
    String text = literalExpression.getText();
    String unquotedEscapedText = JSStringUtil.unquoteStringLiteralValue(text);
    return getReferences(unquotedEscapedText, literalExpression, 1, provider);
  }

  static @NotNull Collection<PsiElement> resolveModuleReference(@Nullable PsiReference reference) {
    ProgressManager.checkCanceled();
    // Parent references, null, and any FileReference that is not the last path segment give an
    // empty result, so of a file path only the final segment yields targets.
    if (reference instanceof JSParentReference ||
        reference == null ||
        reference instanceof FileReference && !((FileReference)reference).isLast()) {

      return ContainerUtil.emptyList();
    }
    if (reference instanceof PsiPolyVariantReference) {
      ResolveResult[] resolveResults = ((PsiPolyVariantReference)reference).multiResolve(false);
      List<PsiElement> toReturn = JSResolveResult.toElements(resolveResults);
      // When multiResolve returned results but the one-argument toElements kept none, it retries
      // with the false variant instead of returning nothing.
      if (toReturn.isEmpty() && resolveResults.length != 0) toReturn = JSResolveResult.toElements(resolveResults, false);
      return toReturn;
    }

    // A null from resolve becomes an empty list.
    return ContainerUtil.createMaybeSingletonList(reference.resolve());
  }

  static @NotNull Collection<JSModuleReferenceContributor> getSortedExtensions() {
    List<JSModuleReferenceContributor> extensions = new ArrayList<>(EP_NAME.getExtensionList());
    // Negating the weight sorts descending; List.sort is stable, so contributors with equal weight
    // keep registration order.
    extensions.sort(Comparator.comparing(el -> -el.getDefaultWeight()));
    return extensions;
  }

  default @NotNull Collection<?> getDependencies(@NotNull String unquoted, @NotNull PsiElement host) {
    return Collections.emptyList();
  }

  static @NotNull Collection<?> getAllDependencies(@NotNull String unquoted, @NotNull PsiElement host) {
    // A set drops duplicate dependency objects returned by several contributors.
    HashSet<Object> dependencies = new HashSet<>();
    Project project = host.getProject();
    for (JSModuleReferenceContributor contributor : EP_NAME.getExtensionList()) {
      if (!contributor.isApplicable(host)) continue;
      ContainerUtil.addAll(dependencies, contributor.getDependencies(unquoted, host));
    }
    // Common invalidators: VFS structure changes, project roots, a tracker whose count flips
    // between 1 and 0 as dumb mode starts and ends, and one that changes when the set of
    // applicable contributors changes.
    dependencies.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    dependencies.add(ProjectRootManager.getInstance(host.getProject()));
    dependencies.add((ModificationTracker)() -> DumbService.isDumb(project) ? 1 : 0);
    dependencies.add(new ApplicableExtensionsModificationTracker(host));
    return dependencies;
  }

  static @NotNull Object getIndexModificationTracker(@NotNull PsiElement host, @NotNull StubIndexKey<?, ?> indexId) {
    Object result;
    StubIndex instance = StubIndex.getInstance();
    // The per-index tracker is used only when the stub index is StubIndexImpl and indexing is not
    // in dumb mode; otherwise the broader type-invalidation dependency stands in.
    if (instance instanceof StubIndexImpl && !DumbService.isDumb(host.getProject())) {
      StubIndexImpl index = (StubIndexImpl)instance;
      result = index.getIndexModificationTracker(indexId, host.getProject());
    }
    else {
      result = JSTypeUtils.getTypeInvalidationDependency();
    }
    return result;
  }

  static @NotNull Object getFileBasedIndexModificationTracker(@NotNull PsiElement host, @NotNull ID<?, ?> indexId) {
    // In dumb mode the type-invalidation dependency is returned; otherwise the tracker reads the
    // index stamp anew on every query rather than capturing it now.
    if (DumbService.isDumb(host.getProject())) return JSTypeUtils.getTypeInvalidationDependency();
    FileBasedIndex instance = FileBasedIndex.getInstance();
    return (ModificationTracker)() -> instance.getIndexModificationStamp(indexId, host.getProject());
  }

  /**
   * Encodes which sorted contributors are applicable to the host as a bitmask, so cached values
   * depending on it go stale when applicability changes.
   */
  final class ApplicableExtensionsModificationTracker implements ModificationTracker {

    private final @NotNull PsiElement myHost;

    ApplicableExtensionsModificationTracker(@NotNull PsiElement host) {
      myHost = host;
    }

    @Override
    public long getModificationCount() {
      // An invalid host reports -1, distinct from any mask.
      if (!myHost.isValid()) return -1;
      int result = 0;
      int index = -1;
      for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
        ++index;
        if (contributor.isApplicable(myHost)) {
          // The bit is the contributor's position in sorted order; if positions 0 and 2 apply, the
          // count is 1 + 4 = 5.
          result += 1 << index;
        }
      }
      return result;
    }
  }
}
