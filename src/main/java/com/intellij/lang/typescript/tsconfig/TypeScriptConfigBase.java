/*
 * Holds the parts that each parsed config shares and derives effective options the way the
 * TypeScript compiler does. The include checker, resolve context and import resolver are each made
 * on first use and then kept by this object. The import resolver takes the resolve context through
 * getResolveContext. Parsed configs are cached on the config file's PSI, with the configs they
 * extend as extra dependencies.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.config.JSFileImportsImpl;
import com.intellij.lang.javascript.config.JSFileImportsResolver;
import com.intellij.lang.javascript.config.JSImportResolveContext;
import com.intellij.lang.javascript.config.JSModuleResolution;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigIncludeBase;
import com.intellij.lang.typescript.tsconfig.checkers.TypeScriptConfigPatternInclude;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared part of the parsed tsconfig.json / jsconfig.json: the include checker, the import resolver and
 * its resolve context, built lazily once per parsed config.
 */
public abstract class TypeScriptConfigBase implements TypeScriptConfig {
  private final NotNullLazyValue<TypeScriptConfigIncludeBase> myInclude =
    NotNullLazyValue.lazy(() -> new TypeScriptConfigPatternInclude(this));
  private final NotNullLazyValue<JSImportResolveContext> myResolveContext =
    NotNullLazyValue.lazy(() -> new TypeScriptImportConfigResolveContextImpl(this));
  /**
   * Built on first use. It asks getResolveContext, so it shares the same context object instead of
   * making its own.
   */
  private final NotNullLazyValue<JSFileImportsResolver> myImportResolver =
    NotNullLazyValue.lazy(() -> new TypeScriptFileImportsResolverImpl(getProject(), getResolveContext(),
                                                TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot(),
                                                TypeScriptUtil.TYPESCRIPT_FILE_TYPES));

  /**
   * Used both by the lazy import resolver and by getConfigImportResolveStructure.
   */
  @NotNull
  protected abstract Project getProject();

  /**
   * The config parsed from the file, cached on its PSI until the file (or a config it extends) changes.
   */
  @Nullable
  public static TypeScriptConfig parseAndCacheConfig(@Nullable VirtualFile file, @NotNull PsiManager manager) {
    // A null file, an invalid file or a folder has no config.
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    PsiFile psiFile = manager.findFile(file);
    if (psiFile == null) return null;
    return CachedValuesManager.getCachedValue(psiFile, () -> {
      TypeScriptConfigImpl config = TypeScriptConfigImpl.getSimpleConfigImpl(psiFile);
      // A config with no extends parents depends on its own file only.
      if (config == null || config.getExtendsParents().isEmpty()) {
        return CachedValueProvider.Result.<TypeScriptConfig>create(config, psiFile);
      }
      // The dependencies are the parents' items with the config file appended last. The cached
      // value wraps the simple config together with its parents.
      return CachedValueProvider.Result.create(TypeScriptExtendedConfigImpl.create(config, config.getExtendsParents(), manager),
                                               ArrayUtil.append(config.getExtendsParents().toArray(), psiFile));
    });
  }

  /**
   * As tsc: the written moduleResolution, else node for CommonJS, node16/nodenext for those modules, classic for the others.
   */
  @NotNull
  @Override
  public JSModuleResolution getEffectiveResolution() {
    JSModuleResolution resolution = getResolution();
    // A written resolution wins; UNKNOWN means none was written.
    if (resolution != JSModuleResolution.UNKNOWN) return resolution;
    // A switch expression over the module kind with no default must list each kind. For example,
    // module CommonJS with no written resolution gives NODE, and OTHER gives CLASSIC.
    return switch (getModule()) {
      case COMMON_JS -> JSModuleResolution.NODE;
      case NODENEXT -> JSModuleResolution.NODENEXT;
      case OTHER -> JSModuleResolution.CLASSIC;
    };
  }

  /** The "allowSyntheticDefaultImports" option as written in the config. */
  protected abstract boolean declaredAllowSyntheticDefaultImports();

  /**
   * As tsc: on where written, and by default with esModuleInterop or bundler resolution.
   */
  @Override
  public boolean allowSyntheticDefaultImports() {
    // Any one of the three turns the option on. For example, esModuleInterop set to true with
    // nothing written still gives true. Bundler counts only as the effective resolution, so a
    // CommonJS module with no written resolution (NODE) does not qualify through it.
    return declaredAllowSyntheticDefaultImports() || esModuleInterop() || getEffectiveResolution() == JSModuleResolution.BUNDLER;
  }

  @NotNull
  @Override
  public TypeScriptConfigIncludeBase getInclude() {
    return myInclude.getValue();
  }

  @NotNull
  @Override
  public JSFileImportsResolver getImportResolver() {
    return myImportResolver.getValue();
  }

  @NotNull
  @Override
  public JSImportResolveContext getResolveContext() {
    return myResolveContext.getValue();
  }

  @NotNull
  @Override
  public JSFileImports getConfigImportResolveStructure() {
    // Unlike the three lazy parts, a new imports structure is made on each call.
    return new JSFileImportsImpl(getProject(), this);
  }
}
