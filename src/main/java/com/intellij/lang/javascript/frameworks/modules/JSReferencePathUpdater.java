/*
 * Rewrites the text of a JavaScript module path after the file or module it points to has moved or
 * been renamed. `bind` checks whether the reference should be rewritten at all. It then builds an
 * import-path configuration that keeps the old path's style (relative or not, with or without an
 * extension, through path mappings or not). It asks `ES6CreateImportUtil` for the new module name
 * and hands it to `remapForInfo`, which swaps it into the element's text. The static helpers do
 * the same for references that are not the last segment or are not file references.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfigurationImpl;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.resolver.JSFileReferenceContext;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReferencePathUpdater{
  @NotNull
  private final JSFileModuleReference myReference;

  private final JSFileReferenceContext myContext;

  @NotNull
  private final PsiElement myBind;
  private final boolean myAbsolute;

  /**
   * `context` is not null-checked, and `bind` reads its path mappings, so a null context fails
   * there.
   */
  public JSReferencePathUpdater(@NotNull JSFileModuleReference reference, JSFileReferenceContext context, @NotNull PsiElement toBind, boolean isAbsolute) {
    myReference = reference;
    myContext = context;
    myBind = toBind;
    myAbsolute = isAbsolute;
  }

  @Nullable
  public PsiElement bind() {
    final PsiElement element = myReference.getElement();
    // Absolute references and elements that are no longer valid are left alone; null means nothing
    // was rewritten.
    if (!element.isValid() || myAbsolute) return null;
    final boolean hasMappings = !(myContext.pathsMappings().isEmpty());
    // A segment before the last one names a directory or mapping prefix, so it is rewritten only
    // when path mappings could change how it is spelled.
    if (!myReference.isLast()) {
      return hasMappings ? bindForModule(myBind, myReference) : null;
    }
    final VirtualFile file = PsiUtilCore.getVirtualFile(myBind);
    if (file == null || file.isDirectory()) return null;
    final FileReferenceSet set = myReference.getFileReferenceSet();
    final boolean isRelative = isRelative(element, set);
    // A non-relative path to a file under node_modules is a package import, so its text stays as
    // it is and the element is returned unchanged.
    if (!isRelative && JSFileReferencesUtil.checkReferencedFileFromNodeModules(myBind)) {
      return element;
    }
    final String path = set.getPathString();
    final String[] extensions = myReference.getSortedByLengthImplicitExtensions();
    // The extension already written in the path, if any, is matched against the implicit
    // extensions in the order `getSortedByLengthImplicitExtensions` returns them; null means the
    // path had none.
    final String extension = JSFileReferencesUtil.findExtension(path, extensions);
    final boolean hasExtension = extension != null;
    final boolean isBindTypeScript = DialectDetector.isTypeScript(myBind);
    final JSImportPathConfiguration configuration = new JSImportPathConfigurationImpl(element, file) {

      @Override
      public boolean forceExtension() {
        return hasExtension;
      }

      @Override
      public @NotNull JSModuleNameInfo.ExtensionSettings getPathSettings() {

        // Both branches keep the extension only when the old path already had one: either the
        // target is TypeScript and the matched extension is a TypeScript one, or a TypeScript file
        // imports a non-TypeScript file.
        if (hasExtension && isBindTypeScript && TypeScriptUtil.isTypeScriptFile(extension)) {
          return JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION;
        }

        if (hasExtension && DialectDetector.isTypeScript(getPlace()) && !isBindTypeScript) {
          return JSModuleNameInfo.ExtensionSettings.FORCE_EXTENSION;
        }

        return super.getPathSettings();
      }

      @Override
      public boolean isProcessRootPaths() {
        // Because `&&` binds tighter than `||`, root paths are forced on only for a non-relative
        // path with no mappings anywhere; otherwise the default decides.
        return !isRelative && !isMappingSet(set) && !hasMappings || super.isProcessRootPaths();
      }

      @Override
      public boolean relativeForSamePathMappings() {
        if (!usePathMappings()) return false;
        if (isRelative) return true;
        return super.relativeForSamePathMappings();
      }

      @Override
      public String @NotNull [] extensions() {

        // The unsorted implicit extensions are used here, while the sorted list was only needed to
        // detect the existing extension.
        return myReference.getImplicitExtensions();
      }
    };
    final JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(configuration);
    final JSModuleNameInfo name = ES6CreateImportUtil.getExternalFileModuleName(builder);
    if (name == null) return null;

    return remapForInfo(name, element, set);
  }

  private boolean isRelative(@NotNull PsiElement element, @NotNull FileReferenceSet set) {
    return myReference.isRelativeCommonPath();
  }

  @Nullable
  public PsiElement remapForInfo(@NotNull JSModuleNameInfo name, @NotNull PsiElement element, @NotNull FileReferenceSet set) {
    // The replaced range starts where the whole path starts, not at this segment, so every segment
    // up to this one is replaced by the new name; a mapping set supplies its own start in the host
    // text.
    int startOffsetInHost = set.getStartInElement();
    if (isMappingSet(set)) {
      JSMappingReferenceSet.MappingFileReferenceSet mappingSet = (JSMappingReferenceSet.MappingFileReferenceSet)set;
      startOffsetInHost = mappingSet.getStartOffsetInHost();
    }
    // For example, with a path starting at offset 1 and this segment ending at 9, the text in [1,
    // 9) becomes the new module name.
    final TextRange range = new TextRange(startOffsetInHost, myReference.getRangeInElement().getEndOffset());
    return renameWithManipulator(element, range, name.getModuleName());
  }

  public boolean isMappingSet(@NotNull FileReferenceSet set) {
    return set instanceof JSMappingReferenceSet.MappingFileReferenceSet;
  }

  public static @Nullable PsiElement renameWithManipulator(@NotNull PsiElement element, @NotNull TextRange range, @NotNull String newName) {
    // The element's registered manipulator does the text change and returns the updated element.
    return CachingReference.getManipulator(element).handleContentChange(element, range, newName);
  }

  public static @Nullable PsiElement bindForModule(@NotNull PsiElement newElement, @NotNull PsiReference ref) {
    final String name = getNameForModuleBind(newElement, ref);
    // With no computable name the target is returned unchanged, so callers get a non-null result
    // even though no text changed.
    if (name == null) return newElement;

    final PsiElement context = ref.getElement();
    if (!context.isValid()) {
      return newElement;
    }
    TextRange range = calculateRange(ref);
    return renameWithManipulator(context, range, name);
  }

  public static @Nullable String getNameForModuleBind(@NotNull PsiElement newElement, @NotNull PsiReference ref) {
    final VirtualFile toBind = PsiUtilCore.getVirtualFile(newElement);
    if (toBind == null) {
      return null;
    }

    if (JSFileReferencesUtil.checkReferencedFileFromNodeModules(newElement)) {
      return null;
    }

    final PsiElement context = ref.getElement();
    if (!context.isValid()) {
      return null;
    }
    final JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(context, toBind));
    final JSModuleNameInfo name = ES6CreateImportUtil.getExternalFileModuleName(builder);
    if (name == null) return null;
    String newName = name.getModuleName();
    if (ref instanceof FileReference) {
      // File references drop one trailing slash, so a directory name such as "./lib/" is written
      // as "./lib".
      newName = StringUtil.trimEnd(newName, "/");
    }
    return newName;
  }

  private static @NotNull TextRange calculateRange(@NotNull PsiReference ref) {
    final TextRange currentRange = ref.getRangeInElement();
    if (ref instanceof FileReference) {
      final FileReferenceSet set = ((FileReference)ref).getFileReferenceSet();
      // For a file reference the range is widened back to the start of its set, so the preceding
      // segments are replaced as well.
      return new TextRange(set.getStartInElement(), currentRange.getEndOffset());
    }
    return currentRange;
  }
}
