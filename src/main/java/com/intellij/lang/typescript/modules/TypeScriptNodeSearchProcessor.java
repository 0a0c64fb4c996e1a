/*
 * Resolves directories as TypeScript modules and adapts completion entries for them. The
 * no-argument constructor searches TypeScriptUtil.TYPESCRIPT_EXTENSIONS, while the other takes
 * custom extensions. loadDirectory asks findPathInPackageJson for an entry path, which prefers
 * typings and accepts main only with a TypeScript or no implicit extension, then tries declaration
 * source candidates, the path itself and finally index.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptNodeSearchProcessor extends NodeModuleDirectorySearchProcessor {
  public static final TypeScriptNodeSearchProcessor TS_PROCESSOR = new TypeScriptNodeSearchProcessor();

  public static final Function<CompletionModuleInfo, CompletionModuleInfo> MAP_COMPLETION_MODULE = info -> {
    String name = ES6CreateImportUtil.convertAtTypesToOriginalName(info.getName());
    return new CompletionModuleInfo(name, info.getVirtualFile(), info.getType()) {
      @Override
      public @NotNull String getPresentablePath(@Nullable VirtualFile requester) {
        VirtualFile file = getVirtualFile();
        assert file != null;
        return file.getName();
      }
    };
  };

  public TypeScriptNodeSearchProcessor() {
    super(TypeScriptUtil.TYPESCRIPT_EXTENSIONS);
  }

  public TypeScriptNodeSearchProcessor(@NotNull String[] extensionsWithDot) {
    super(extensionsWithDot);
  }

  @Override
  protected String findPathInPackageJson(@NotNull PackageJsonData data, final @NotNull VirtualFile packageJson) {
    // Typings take priority over main, though substituteTypings still receives the default main.
    if (data.hasTypings()) {
      return TypeScriptTypingsMapper.substituteTypings(data.getDefaultMain(), packageJson, data, true);
    }
    final String main = data.getDefaultMain();
    if (main != null) {
      String extension = JSFileReferencesUtil.findImplicitExtension(main);
      // A main with no implicit extension, such as "lib/index", is returned as is; one whose
      // extension is outside the TypeScript list yields null, so loadDirectory falls back to
      // index.
      if (ArrayUtil.contains(extension, TypeScriptUtil.TYPESCRIPT_EXTENSIONS) || extension == null) {
        return main;
      }
    }
    return null;
  }

  @Override
  public @Nullable ResolvedModuleInfo loadDirectory(@Nullable VirtualFile moduleSourceRoot, @NotNull VirtualFile dir, @NotNull ModuleType type, boolean respectPackageJson) {
    // Without an explicit source root the directory itself serves as one.
    if (moduleSourceRoot == null) {
      moduleSourceRoot = dir;
    }
    if (respectPackageJson) {
      final VirtualFile packageJson = dir.findChild("package.json");
      if (packageJson != null) {
        String main = findPathInPackageJson(PackageJsonData.getOrCreate(packageJson), packageJson);
        if (main != null) {
          // A trailing slash is removed first, so "lib/" becomes "lib" before candidates are
          // derived.
          main = StringUtil.trimEnd(main, '/');
          // Source names for a declaration path are tried before the path itself; the first
          // non-null resolution is returned.
          Collection<String> sourceCandidates = TypeScriptUtil.getSourceNamesForDeclaration(main);
          for (String tsCandidate : sourceCandidates) {
            ResolvedModuleInfo info = doResolveModule(moduleSourceRoot, type, dir, tsCandidate, true, false);
            if (info != null) return info;
          }
          ResolvedModuleInfo info = doResolveModule(moduleSourceRoot, type, dir, main, true, false);
          if (info != null) return info;
        }
      }
    }
    // Reached when package.json is ignored or absent, yields no path, or none of its candidates
    // resolve.
    return doResolveModule(moduleSourceRoot, type, dir, "index", false, false);
  }
}
