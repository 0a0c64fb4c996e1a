/*
 * Computes candidate module specifiers for importing one element into one file and passes each
 * candidate, wrapped in an import descriptor, to a caller's processor until that processor returns
 * false. processDescriptors sets the search order: specifiers already used by the file's imports,
 * then path mappings from the config, then node_modules package names, then linked sibling
 * packages, enclosing directories and the plain relative path. Each search resolves candidate
 * files or directories with checkSymbolIn, builds a module name through JSModuleDescriptorFactory
 * and lets JSModuleReferenceContributor extensions and package.json typesVersions add variants.
 * All state is fixed in the constructor from a JSImportPathConfiguration, so a builder can be run
 * more than once but always answers for the same place and element.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor;
import com.intellij.lang.typescript.modules.TypeScriptTypingsMapper;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsFactory;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Import path builder.
 * To build import paths use {@link #createBuilder(JSImportPathConfiguration)} method
 * To get paths use method {@link #processModuleNames(Processor)}
 */
@ApiStatus.NonExtendable
public abstract class JSImportPathBuilder {
  /**
   * Used by the search processor to report a processor that kept running after its first result,
   * and to log module names that cannot be parsed as paths.
   */
  private static final Logger LOGGER = Logger.getInstance(JSImportPathBuilder.class);
  /**
   * Search processor to resolve npm packages
   */
  @NotNull
  private final NodeModuleDirectorySearchProcessor mySearchProcessor;
  /**
   * Element the import is for; an external TypeScript module declaration here makes
   * processDescriptors emit nothing.
   */
  @NotNull protected final PsiElement myElementToImport;
  /**
   * Module that will receive the import: either the original element at the place or its enclosing
   * external module, both taken from the original file and not from a completion copy.
   */
  @NotNull protected final PsiElement myPlaceModule;
  /**
   * Virtual file of myPlaceModule; relative paths, content roots and node_modules checks are all
   * measured from it.
   */
  @NotNull protected final VirtualFile myPlaceModuleFile;
  /**
   * File to import (file that contains element {@link #myElementToImport} )
   */
  @NotNull
  protected final VirtualFile myFileToImport;
  /**
   * Project of the place; used for file index, module and project-wide service lookups.
   */
  @NotNull
  protected final Project myProject;
  /**
   * Config given by the configuration; its mapping root and paths drive
   * processModuleNameUsingPathMappings, and a null value skips that step.
   */
  @Nullable
  protected final JSConfig myConfigFile;
  /**
   * Configured extensions sorted longest first, so a longer suffix such as .d.ts is tried before
   * .ts when a name is matched or completed.
   */
  @NotNull private final String[] myExtensions;

  /**
   * Source of every setting read here: place, imported file and element, roots, extensions and the
   * flags that turn searches on or off.
   */
  @NotNull
  protected final JSImportPathConfiguration myConfiguration;

  /**
   * Import kind for the element, never null because a missing kind falls back to BARE; BARE makes
   * getInfoElementToImport return BARE_INFO.
   */
  @NotNull private final JSImportExportType myImportType;
  /**
   * Name the element should get in the importing file; normalizeNameForImportDescriptor forces it
   * onto every found descriptor.
   */
  @Nullable private final String myImportedName;
  /**
   * Prefix kind detected once for the element at the place and copied into each descriptor built
   * by getInfoElementToImport.
   */
  @NotNull private final ES6ImportExportDeclaration.ImportExportPrefixKind myImportPrefix;

  /**
   * Fields are filled in dependency order: myPlaceModule must exist before the import type, the
   * search processor dialect and the prefix kind can be derived from it.
   */
  protected JSImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    myConfiguration = configuration;
    PsiElement place = myConfiguration.getPlace();
    PsiFile containingFile = place.getContainingFile();
    myProject = place.getProject();
    String[] extensions = ArrayUtil.copyOf(configuration.extensions());
    // Sorting by negated length puts longer extensions first, e.g. [.ts, .d.ts] becomes [.d.ts,
    // .ts]; the sorted copy also feeds the npm search processor, while the configuration keeps the
    // original array.
    Arrays.sort(extensions, Comparator.comparing(el -> -el.length()));
    myExtensions = extensions;
    PsiFile originalFile = containingFile.getOriginalFile();
    // During completion the place sits in a copied file, so the original element is looked up to
    // make all paths refer to the real file; without it the original file stands in.
    PsiElement originalElement = CompletionUtil.getOriginalElement(place);
    if (originalElement == null) {
      originalElement = originalFile;
    }
    // An original element that is itself an external module is used as is; otherwise the nearest
    // external module around the place is mapped back to its original, and if there is none the
    // whole original file is the module.
    myPlaceModule = ES6PsiUtil.isExternalModule(originalElement) ? originalElement :
                    ObjectUtils.coalesce(ObjectUtils.doIfNotNull(ES6PsiUtil.findExternalModule(place),
                                                                 CompletionUtil::getOriginalElement), originalFile);
    myPlaceModuleFile = myPlaceModule.getContainingFile().getVirtualFile();
    myFileToImport = configuration.getFileToImport();
    myElementToImport = configuration.getElementToImport();
    JSImportExportType candidateType = JSImportDescriptorBuilder.getImportType(myElementToImport, myPlaceModule);
    // A null kind from the descriptor builder is treated as a bare import, which imports the
    // module without names.
    myImportType = ObjectUtils.coalesce(candidateType, ES6ImportPsiUtil.ImportExportType.BARE);
    myImportedName = configuration.getImportedName();
    // TypeScript places get the TypeScript flavour of npm directory resolution; both are built
    // with the sorted extensions.
    mySearchProcessor = DialectDetector.isTypeScript(myPlaceModule) ? new TypeScriptNodeSearchProcessor(extensions)
                                                                    : new NodeModuleDirectorySearchProcessor(extensions);
    myConfigFile = configuration.getConfig();
    myImportPrefix = JSImportDescriptorBuilder.detectPrefixKind(myElementToImport, place);
  }

  /**
   * Chooses the plain JavaScript builder only when neither the place nor the element is
   * TypeScript; a TypeScript side on either end selects the TypeScript builder.
   */
  @NotNull
  public static JSImportPathBuilder createBuilder(@NotNull JSImportPathConfiguration configuration) {
    PsiElement place = configuration.getPlace();
    PsiElement toImport = configuration.getElementToImport();
    if (!DialectDetector.isTypeScript(place) && !DialectDetector.isTypeScript(toImport)) {
      return new JSDefaultImportPathBuilder(configuration);
    }
    return new TypeScriptImportPathBuilder(configuration);
  }

  /**
   * Offers a non-relative name measured from a root (config mapping root, web resource directory,
   * source root or content root) when getPathRelativeToRoots finds one; returns true to continue
   * when none applies.
   */
  protected boolean processRootPaths(@NotNull JSImportedElementDescriptor importedDescriptor,
                                     @NotNull JSImportDescriptorProcessor processor,
                                     @NotNull VirtualFile moduleFileOrDirectory,
                                     @NotNull VirtualFile resolvedModuleFile) {
    final String rootPath = getPathRelativeToRoots(moduleFileOrDirectory);
    if (rootPath != null) {
      JSModuleDescriptor moduleDescriptor = createModuleDescriptor(rootPath, moduleFileOrDirectory, resolvedModuleFile);
      return processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(moduleDescriptor, importedDescriptor));
    }
    return true;
  }

  /**
   * Shortcut that uses the configuration's extension settings for the module name.
   */
  @NotNull
  protected final JSModuleDescriptor createModuleDescriptor(@NotNull String rootPath,
                                                      @NotNull VirtualFile moduleFileOrDirectory,
                                                      @NotNull VirtualFile resolvedModuleFile) {
    return createModuleDescriptor(rootPath, moduleFileOrDirectory, resolvedModuleFile, myConfiguration.getPathSettings());
  }

  @NotNull
  protected final JSModuleDescriptor createModuleDescriptor(@NotNull String rootPath,
                                                            @NotNull VirtualFile moduleFileOrDirectory,
                                                            @NotNull VirtualFile resolvedModuleFile,
                                                            @NotNull JSModuleNameInfo.ExtensionSettings settings) {
    // Every module descriptor is built against myPlaceModule and the sorted extensions, so the
    // factory can decide per place whether extensions or index files may be dropped.
    return JSModuleDescriptorFactory.createModuleDescriptor(rootPath, moduleFileOrDirectory,
                                                                   resolvedModuleFile, myPlaceModule, myExtensions, settings);
  }

  /**
   * Entry point that skips existing imports, path mappings and node_modules and only yields the
   * direct candidates, converted by createModuleInfoProcessor for the import kind.
   */
  public final void processDirectModuleNames(boolean checkDirectoryImports, @NotNull JSImportDescriptorProcessor processor) {
    processDirectImportDescriptors(checkDirectoryImports,
                                   JSImportDescriptorProcessor.createModuleInfoProcessor(processor, myImportType));
  }

  /**
   * With checkDirectoryImports, linked sibling packages and enclosing directories are tried before
   * the relative path to the file itself; any false from the processor ends the whole search.
   */
  protected final boolean processDirectImportDescriptors(boolean checkDirectoryImports, @NotNull JSImportDescriptorProcessor processor) {
    if (checkDirectoryImports) {
      if (!processForRelatedProjects(processor)) {
        return false;
      }
      if (!processModuleFileUsingParentDirectories(processor)) {
        return false;
      }
    }
    return processForModuleFile(processor, getInfoElementToImport(), myFileToImport, myFileToImport);
  }

  /**
   * Offers the imported file under its package name when it lives in another local package that
   * the place's package links to. Each precondition that fails returns true so the caller moves
   * on: a directory, a file under node_modules, missing or equal roots, no package.json in the
   * imported root, or an imported root that contains the place root.
   */
  protected boolean processForRelatedProjects(@NotNull JSImportDescriptorProcessor processor) {
    if (myFileToImport.isDirectory()) return true;

    if (NodeModuleUtil.hasNodeModulesDirInPath(myFileToImport, ProjectUtil.guessProjectDir(myProject))) {
      return true;
    }

    VirtualFile placeRoot = myConfiguration.getPlaceRoot();
    if (placeRoot == null) {
      return true;
    }
    VirtualFile importRoot = myConfiguration.getImportedFileRoot();
    if (importRoot == null || placeRoot.equals(importRoot)) {
      return true;
    }
    VirtualFile importPackageJson = PackageJsonUtil.findChildPackageJsonFile(importRoot);
    if (importPackageJson == null) {
      return true;
    }

    VirtualFile commonParent = VfsUtilCore.getCommonAncestor(placeRoot, importRoot);
    // A common ancestor equal to the imported root means the place lies inside the imported
    // package, where a package import is not used.
    if (commonParent == null || importRoot.equals(commonParent)) {
      return true;
    }
    PackageJsonData importData = PackageJsonData.getOrCreate(importPackageJson);
    String importPackageName = importData.getName();
    // A package.json without a name falls back to the directory name of the imported root.
    if (importPackageName == null) {
      importPackageName = importRoot.getName();
    }

    // A null relative path means the file is not under the imported root, so no package-relative
    // name can be formed.
    String pathFromImportRoot = VfsUtilCore.getRelativePath(myFileToImport, importRoot);
    if (pathFromImportRoot == null) {
      return true;
    }

    VirtualFile placeRootPackageJson = placeRoot.findChild("package.json");
    JSLinkedProject project = getLinkedProject(importRoot, placeRootPackageJson, importPackageName);
    return processLinkedProject(processor, project);
  }

  /**
   * Tries the linked package's own entry first, then every directory and file from the source root
   * down to the imported file, each named by the linked project's mapping.
   */
  private boolean processLinkedProject(@NotNull JSImportDescriptorProcessor processor, @Nullable JSLinkedProject linkedProject) {
    if (linkedProject == null) return true;

    VirtualFile importRoot = linkedProject.getSourceRoot();
    if (!processLinkedProjectRoot(processor, linkedProject, importRoot)) {
      return false;
    }

    return processHierarchy(importRoot, (candidate, resolvedFile, descriptor) -> {
      String path = linkedProject.getLinkedPath(candidate);
      // A candidate without a linked path is skipped but the walk continues.
      if (path == null) return true;

      return processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(
        createModuleDescriptor(path, candidate, resolvedFile), descriptor));
    });
  }

  /**
   * Search directly in newly imported root
   */
  private boolean processLinkedProjectRoot(@NotNull JSImportDescriptorProcessor processor,
                                           @NotNull JSLinkedProject linkedProject,
                                           @NotNull VirtualFile importRoot) {
    // Resolves the linked package root like an installed npm package, maps that file back to its
    // source, and offers the bare package name only if the element can be found in that source
    // file.
    for (VirtualFile packageResolveFile : resolveFileAsNpmPackage(linkedProject.getLinkedPackageRoot())) {
      if (packageResolveFile == null) continue;
      VirtualFile sourceFile = linkedProject.getSourceFileByLinkedFile(packageResolveFile);
      if (sourceFile == null) continue;
      ResolvedElement resolved = checkSymbolIn(sourceFile);
      if (resolved == null) continue;
      JSModuleDescriptor info = createModuleDescriptor(linkedProject.getPackageName(), importRoot, sourceFile);
      for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
        if (!processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(info, descriptor))) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Search in parent directories of the module file that don't contain the place
   */
  private boolean processModuleFileUsingParentDirectories(@NotNull JSImportDescriptorProcessor processor) {
    // The content root bounds the upward walk, so directories outside the content holding the
    // imported file are never offered.
    VirtualFile importDirectory = myFileToImport.getParent();
    VirtualFile sourceRoot = ProjectFileIndex.getInstance(myProject).getContentRootForFile(importDirectory);

    //the place lies inside the directory of the imported file
    if (VfsUtilCore.isAncestor(importDirectory, myPlaceModuleFile, true)) {
      return true;
    }

    VirtualFile placeDirectory = myPlaceModuleFile.getParent();
    if (placeDirectory == null) return true;

    if (!iterateParentDirectories(processor, importDirectory, placeDirectory, sourceRoot)) return false;
    return true;
  }

  /**
   * Parents are collected from the imported file's directory upward and then reversed, so the
   * outermost directory, which gives the shortest import path, is offered first.
   */
  private boolean iterateParentDirectories(@NotNull JSImportDescriptorProcessor processor,
                                           @NotNull VirtualFile toIterateDirectory,
                                           @NotNull VirtualFile placeDirectory,
                                           @Nullable VirtualFile stopDir) {
    List<VirtualFile> parent = getParentsNoOverlapInHierarchy(toIterateDirectory, placeDirectory, stopDir);
    return processElements(ContainerUtil.reverse(parent), (candidate, resolved, descriptor) -> {
      return processForModuleFile(processor, descriptor, candidate, resolved);
    });
  }

  /**
   * Example: file /p/src/a/b/x.ts and place /p/src/c/y.ts give [/p/src/a/b, /p/src/a], because
   * /p/src already contains the place and ends the walk; reaching stopDir also ends it, and
   * stopDir itself is never added.
   */
  @NotNull
  private static List<VirtualFile> getParentsNoOverlapInHierarchy(VirtualFile toIterateDirectory,
                                                                  @NotNull VirtualFile placeDirectory,
                                                                  @Nullable VirtualFile stopDir) {
    List<VirtualFile> parent = new SmartList<>();
    VirtualFile lastParent = toIterateDirectory;
    while (lastParent != null && (stopDir == null || !stopDir.equals(lastParent))) {
      //stop at a directory that contains the place
      if (VfsUtilCore.isAncestor(lastParent, placeDirectory, false)) {
        break;
      }
      parent.add(lastParent);
      lastParent = lastParent.getParent();
    }
    return parent;
  }

  /**
   * Emits contributor variants first, then the root-relative name when enabled, and the relative
   * descriptor last. The relative descriptor is suppressed when the place root and imported root
   * are siblings that detectRelatedRoots does not link, so only package-style names survive for
   * unrelated neighbouring packages.
   */
  private boolean processForModuleFile(@NotNull JSImportDescriptorProcessor processor,
                                       @NotNull JSImportedElementDescriptor importedDescriptor,
                                       @NotNull VirtualFile moduleFileOrDirectory,
                                       @NotNull VirtualFile resolvedModuleFile) {

    JSModuleDescriptor info = buildInfoForModuleFile(moduleFileOrDirectory, resolvedModuleFile);
    JSImportDescriptor descriptor = new JSSimpleImportDescriptor(info, importedDescriptor);

    if (!processWithContributors(processor, descriptor)) {
      return false;
    }
    if (myConfiguration.isProcessRootPaths() && !processRootPaths(importedDescriptor, processor, moduleFileOrDirectory, resolvedModuleFile)) {
      return false;
    }
    VirtualFile importedRoot = myConfiguration.getImportedFileRoot();
    VirtualFile placeRoot = myConfiguration.getPlaceRoot();
    if (importedRoot != null && placeRoot != null) {
      VirtualFile commonParent = VfsUtilCore.getCommonAncestor(importedRoot, placeRoot);
      // Neither root equals the common ancestor only when neither contains the other, which is the
      // sibling case.
      if (!placeRoot.equals(commonParent) && !importedRoot.equals(commonParent)) {
        Set<VirtualFile> roots = JSCrossLocalPackageImports.Companion.detectRelatedRoots(myProject, placeRoot);
        if (!roots.contains(importedRoot)) {
          return true;
        }
      }
    }
    return processor.processDescriptor(descriptor);
  }

  /**
   * Builds a relative module name from the place file to the candidate, falling back to the
   * imported file when no relative path exists, and to its bare name as a last resort; the
   * fallback also swaps the candidate and resolved file for the imported file.
   */
  @NotNull
  private JSModuleDescriptor buildInfoForModuleFile(VirtualFile moduleFileOrDirectory, VirtualFile resolvedModuleFile) {
    String externalModuleName = VfsUtilCore.findRelativePath(myPlaceModuleFile, moduleFileOrDirectory, '/');
    if (externalModuleName == null) {
      externalModuleName = VfsUtilCore.findRelativePath(myPlaceModuleFile, myFileToImport, '/');
      if (externalModuleName == null) {
        externalModuleName = myFileToImport.getName();
      }
      moduleFileOrDirectory = myFileToImport;
      resolvedModuleFile = myFileToImport;
    }

    // Names that are neither relative nor absolute get a ./ prefix, e.g. components/x becomes
    // ./components/x while ../x stays unchanged.
    if (!externalModuleName.startsWith(".") && !externalModuleName.startsWith(File.separator)) {
      externalModuleName = "./" + externalModuleName;
    }
    return createModuleDescriptor(externalModuleName, moduleFileOrDirectory, resolvedModuleFile);
  }

  /**
   * Each applicable contributor may add descriptors derived from the given one; copies equal to
   * the input are skipped because the caller processes the input itself. Cancellation is checked
   * per contributor since contributors may do resolution work.
   */
  protected final boolean processWithContributors(@NotNull final JSImportDescriptorProcessor processor,
                                                  @NotNull JSImportDescriptor descriptor) {
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      ProgressManager.checkCanceled();
      if (!contributor.isApplicable(myPlaceModule)) {
        continue;
      }
      List<JSImportDescriptor> candidates = contributor.getAdditionalDescriptors(myConfiguration, descriptor);
      for (JSImportDescriptor candidate : candidates) {
        if (candidate.equals(descriptor)) {
          continue;
        }
        if (!processor.processDescriptor(candidate)) {
          return false;
        }
      }
    }
    // typesVersions variants are produced after all contributors for every descriptor that reaches
    // this method.
    return processTypingsVersion(processor, descriptor);
  }

  /**
   * Processes the typings version mappings of the imported package's package.json,
   * so that the module can be imported with the package name.
   */
  protected final boolean processTypingsVersion(@NotNull final JSImportDescriptorProcessor processor,
                                                @NotNull JSImportDescriptor descriptor) {
    // Only package-style names for declaration files qualify; relative names and non .d.ts files
    // end here with true.
    if (JSFileReferencesUtil.isRelative(descriptor.getModuleName()) || !TypeScriptUtil.isDefinitionFile(myFileToImport)) {
      return true;
    }

    VirtualFile importedRoot = myConfiguration.getImportedFileRoot();
    // The imported file must sit in a root other than the place's root, because a package cannot
    // be imported by name from inside itself.
    if ((importedRoot == null) || importedRoot.equals(myConfiguration.getPlaceRoot())) {
      return true;
    }
    VirtualFile packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(importedRoot);
    if (packageJsonFile == null) return true;
    PackageJsonData data = PackageJsonData.getOrCreate(packageJsonFile);
    if (!data.hasTypings()) return true;
    Map<String, List<JSModulePathSubstitution>> typingsMappings = data.getTypingsVersionMappings();
    if (typingsMappings.isEmpty()) return true;
    String currentName = data.getName();
    if (currentName == null) {
      return true;
    }
    // The package name is passed through convertAtTypesToOriginalName before it is combined with
    // the mapping patterns.
    String name = ES6CreateImportUtil.convertAtTypesToOriginalName(currentName);
    // TypeScript version found for the imported root; without one no version range can match and
    // every mapping is processed at low priority.
    SemVer tsVersion = TypeScriptTypingsMapper.detectTypeScriptVersion(importedRoot, true);
    boolean hasMatched = false;
    for (Map.Entry<String, List<JSModulePathSubstitution>> entry : typingsMappings.entrySet()) {
      String key = entry.getKey();
      List<JSModulePathSubstitution> substitutions = entry.getValue();
      boolean lowPriority = true;
      // Only the first range that matches the detected version keeps normal priority; all other
      // ranges, including later ones that also match, are offered with priority 0.
      if (!hasMatched && tsVersion != null && new TypeScriptTypingsMapper.TypeScriptRange(key).isMatched(tsVersion)) {
        hasMatched = true;
        lowPriority = false;
      }
      List<JSModulePathSubstitution> newSubstitutions = ContainerUtil.flatMap(substitutions, sub -> {
        String pattern = sub.getPattern();
        Collection<String> mappings = sub.getMappings();
        ArrayList<JSModulePathSubstitution> result = new ArrayList<>();
        if (pattern.equals("*")) {
          List<String> newMappings = ContainerUtil.map(mappings, mapping -> mapping.replace("*", ""));
          result.add(new JSModulePathSubstitutionImpl(name, newMappings));
        }
        if (!sub.isExact()) {
          result.add(new JSModulePathSubstitutionImpl(name + "/" + pattern, mappings));
        }
        return result;
      });

      // The new substitutions are resolved from the imported root just like config paths, so a
      // declaration file inside the package gets a name such as foo/sub.
      for (JSImportDescriptor candidate : getMappingsForBaseUrl(importedRoot, newSubstitutions)) {
        if (candidate.equals(descriptor)) {
          continue;
        }
        if (lowPriority) {
          // Low priority candidates are wrapped in an anonymous descriptor that reports priority 0
          // and otherwise delegates to the candidate.
          candidate = new JSSimpleImportDescriptor(candidate.getModuleDescriptor(), candidate) {
            @Override
            public int getPriority() {
              return 0;
            }
          };
        }

        if (!processor.processDescriptor(candidate)) return false;
      }
    }
    // Runs after every range has been seen, so hasMatched reflects whether any range matched the
    // detected version.
    return processDefaultTypingsField(processor, descriptor, importedRoot, data, name, hasMatched);
  }

  /**
   * Offers the bare package name when the package.json typings field points at the very file the
   * descriptor resolved to. Its priority is 0 when a typesVersions range matched and 1 otherwise.
   */
  private static boolean processDefaultTypingsField(@NotNull JSImportDescriptorProcessor processor,
                                                    @NotNull JSImportDescriptor descriptor,
                                                    VirtualFile importedRoot,
                                                    PackageJsonData data,
                                                    String name,
                                                    boolean hasMatched) {
    String defaultTypings = data.getTypings();
    if (defaultTypings != null) {
      VirtualFile candidate = importedRoot.findFileByRelativePath(defaultTypings);
      JSModuleDescriptor moduleDescriptor = descriptor.getModuleDescriptor();
      // Only JSModuleNameInfo carries a resolved file to compare with, so other descriptor kinds
      // are skipped.
      if (moduleDescriptor instanceof JSModuleNameInfo) {
        if (candidate != null && candidate.equals(((JSModuleNameInfo)moduleDescriptor).getResolvedFile())) {
          return processor.processDescriptor(new JSSimpleImportDescriptor(moduleDescriptor.getModule(), name, descriptor) {
            @Override
            public int getPriority() {
              return hasMatched ? 0 : 1;
            }
          });
        }
      }
    }
    return true;
  }

  /**
   * Contributor variants are processed before the descriptor itself; false from either stops
   * everything.
   */
  protected final boolean processDescriptorAndContributors(@NotNull JSImportDescriptorProcessor processor,
                                                           @NotNull JSImportDescriptor descriptor) {
    if (!processWithContributors(processor, descriptor)) {
      return false;
    }
    return processor.processDescriptor(descriptor);
  }

  /**
   * Runs the full search and converts descriptors for the builder's import kind before handing
   * them to the given processor.
   */
  public final void processDescriptorsWithModuleName(@NotNull final JSImportDescriptorProcessor processor) {
    processDescriptors(JSImportDescriptorProcessor.createModuleInfoProcessor(processor, myImportType));
  }

  /**
   * Same full search, but the caller only sees JSModuleNameInfo values through moduleInfoWrapper.
   */
  public final void processModuleNames(@NotNull Processor<? super JSModuleNameInfo> processor) {
    processDescriptors(JSImportDescriptorProcessor.moduleInfoWrapper(processor, myImportType));
  }

  /**
   * An external TypeScript module declaration yields nothing. After that each stage runs only
   * while the processor keeps returning true, in the order existing imports, path mappings, then
   * the remaining searches.
   */
  public final void processDescriptors(@NotNull JSImportDescriptorProcessor processor) {
    if (myElementToImport instanceof TypeScriptModule && ((TypeScriptModule)myElementToImport).isExternal()) {
      return;
    }
    if (!processExistingImports(processor)) {
      return;
    }
    if (!processModuleNameUsingPathMappings(processor)) {
      return;
    }
    processModuleNamesWithoutExistingImports(processor);
  }

  /**
   * node_modules names come first; a false from that stage also skips linked projects, parent
   * directories and the relative path.
   */
  protected boolean processModuleNamesWithoutExistingImports(@NotNull JSImportDescriptorProcessor processor) {
    if (!processModuleNameUsingNodeModules(processor)) {
      return false;
    }
    return processDirectImportDescriptors(true, processor);
  }

  /**
   * Reuses the exact specifier text of the place's existing import declarations when the module
   * they resolve to exposes the element. Works only when the configuration allows it and the
   * element is a JSElement.
   */
  protected boolean processExistingImports(@NotNull JSImportDescriptorProcessor processor) {
    if (!myConfiguration.useExistingImports()
        || !(myElementToImport instanceof JSElement)) {
      return true;
    }

    VirtualFile elementToExportFile = myElementToImport.getContainingFile().getVirtualFile();
    // Library status of the element's file is compared with that of each resolved module, so an
    // import of a project file is not offered through a library module or the other way round.
    boolean isLibraryFile = JSLibraryUtil.isProbableLibraryFile(elementToExportFile, myProject);
    List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(myPlaceModule);
    Set<PsiElement> visitedModules = new HashSet<>();
    for (ES6ImportDeclaration declaration : declarations) {
      ES6FromClause clause = declaration.getFromClause();
      Collection<PsiElement> objects = clause == null ? Collections.emptyList() : clause.resolveReferencedElements();
      for (PsiElement object : objects) {
        // A module already reached through an earlier clause ends the scan of the current clause,
        // so each resolved module is offered at most once.
        if (!visitedModules.add(object)) {
          break;
        }
        if (object instanceof JSFile jsFile) {
          VirtualFile virtualFile = jsFile.getVirtualFile();
          if (virtualFile == null) {
            continue;
          }
          if (JSLibraryUtil.isProbableLibraryFile(virtualFile, myProject) != isLibraryFile) {
            break;
          }

          Collection<JSImportedElementDescriptor> results =
            ES6CreateImportUtil.resolveSymbolInModule(myElementToImport, myPlaceModule, jsFile);
          // The written specifier, unquoted, becomes the module name; EXACT extension settings
          // keep it as written, so an existing ./foo.js import is reused verbatim.
          String path = JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(clause.getReferenceText()));
          for (JSImportedElementDescriptor descriptor : results) {
            descriptor = normalizeNameForImportDescriptor(descriptor);
            JSModuleDescriptor info = createModuleDescriptor(path,
                                                             virtualFile,
                                                             virtualFile,
                                                             JSModuleNameInfo.ExtensionSettings.EXACT);
            JSSimpleImportDescriptor fixedDescriptor = new JSSimpleImportDescriptor(info, descriptor);

            if (!processor.processDescriptor(fixedDescriptor)) {
              return false;
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Builds a processor that keeps the first acceptable descriptor in ref and returns false to stop
   * the search. Excluded names are kept as an exact set, and those containing * are also compiled
   * into a glob matcher; with an empty array no exclusion check runs at all.
   */
  @NotNull
  public static JSImportDescriptorProcessor createSearchProcessor(@NotNull Ref<? super JSImportDescriptor> ref,
                                                                  final String @NotNull [] excludedNames) {
    boolean hasExcludedNames = excludedNames.length > 0;
    Set<String> excludedNamesSet = hasExcludedNames ? new HashSet<>() : Collections.emptySet();
    Collection<String> excludePatterns = hasExcludedNames ? new SmartList<>() : Collections.emptyList();
    for (String name : excludedNames) {
      excludedNamesSet.add(name);
      if (name.contains("*")) {
        excludePatterns.add(name);
      }
    }
    final PathMatcher matcher = TypeScriptConfigUtil.getPathMatcher(excludePatterns);
    return info -> {
      JSModuleDescriptor descriptor = info.getModuleDescriptor();
      // An excluded descriptor returns true so the search goes on to the next candidate.
      if (hasExcludedNames && isExcludedName(excludedNamesSet, matcher, descriptor)) {
        return true;
      }
      // A value already in ref means a caller ignored the earlier false and kept processing; the
      // error is logged and false is returned again.
      if (ref.get() != null) {
        LOGGER.error("Processor wasn't stop properly. Please make sure that all places use the returned value for stop");
        return false;
      }
      ref.set(info);
      return false;

    };
  }

  /**
   * Excluded names come from the code style blacklist for the place module's settings.
   */
  @NotNull
  public static JSImportDescriptorProcessor createDefaultSearchProcessor(@NotNull Ref<JSImportDescriptor> ref, @NotNull JSImportPathBuilder builder) {
    String[] excludedNames = JSCodeStyleSettings.getSettings(builder.myPlaceModule).getBlacklistImports();
    return createSearchProcessor(ref, excludedNames);
  }

  /**
   * A module name is excluded when it is listed exactly or matches the glob matcher. Names holding
   * * or : are not matched against the globs, since they are not plain paths; names that still
   * cannot be turned into a path are logged and treated as not excluded.
   */
  public static boolean isExcludedName(@NotNull Set<String> excludedNames, @Nullable PathMatcher matcher, @NotNull JSModuleDescriptor info) {
    String path = info.getModuleName();
    if (excludedNames.contains(path)) {
      return true;
    }
    if (matcher != null && !path.contains("*") && !path.contains(":")) {
      try {
        return matcher.matches(Paths.get(path));
      }
      catch (InvalidPathException e) {
        LOGGER.warn(e);
        return false;
      }
    }
    return false;
  }

  /**
   * Returns which module path to name, which file it resolves to and how the element is imported
   * from it, or null when the element cannot be reached through this candidate. The imported file
   * itself resolves directly to the element's import info.
   */
  @Nullable
  protected final ResolvedElement checkSymbolIn(@NotNull VirtualFile moduleFileOrDirectory) {

    if (moduleFileOrDirectory.equals(myFileToImport)) {
      return new ResolvedElement(moduleFileOrDirectory, moduleFileOrDirectory, Collections.singleton(getInfoElementToImport()));
    }
    Collection<VirtualFile> resolvedFiles = Collections.singleton(moduleFileOrDirectory);
    if (moduleFileOrDirectory.isDirectory()) {
      // A directory is resolved as an npm package (package.json entry or index file) through the
      // search processor; an unresolvable directory yields an empty list and thus null.
      resolvedFiles = resolveFileAsNpmPackage(moduleFileOrDirectory);
    }

    if (resolvedFiles.isEmpty()) {
      return null;
    }

    VirtualFile candidate = ContainerUtil.find(resolvedFiles, file -> file.equals(myFileToImport));

    if (candidate != null) {
      // When the directory resolves straight to the imported file, the directory stays the module
      // name only if directory imports are allowed for that file's extension; otherwise the file
      // itself is named.
      if (!isDirectoryImportAvailable(candidate)) {
        moduleFileOrDirectory = candidate;
      }
      return new ResolvedElement(moduleFileOrDirectory, candidate, Collections.singleton(getInfoElementToImport()));
    }

    // Otherwise the element is searched for among the symbols each resolved file exposes; the
    // first file with any result wins and its names are normalized. The last argument is true for
    // every kind except a bare import.
    for (VirtualFile resolvedFile : resolvedFiles) {
      Collection<JSImportedElementDescriptor> descriptors =
        ES6CreateImportUtil.resolveSymbolInFile(myProject, resolvedFile, myElementToImport, myPlaceModule,
                                                myImportType != ES6ImportPsiUtil.ImportExportType.BARE);
      if (!descriptors.isEmpty()) {
        if (!isDirectoryImportAvailable(resolvedFile)) {
          moduleFileOrDirectory = resolvedFile;
        }
        return new ResolvedElement(moduleFileOrDirectory, resolvedFile, ContainerUtil.map(descriptors,
                                                                                         this::normalizeNameForImportDescriptor));
      }
    }
    return null;
  }

  /**
   * Looks up which configured extension the candidate ends with and asks the factory whether this
   * place may import its directory instead of the file.
   */
  private boolean isDirectoryImportAvailable(@NotNull VirtualFile resolveCandidate) {
    String extension = JSFileReferencesUtil.findExtension(resolveCandidate.getName(), myConfiguration.extensions());
    return JSModuleDescriptorFactory.isDirectoryImportAvailable(myPlaceModule, extension);
  }

  /**
   * Normalize descriptor to make it closer to real imported name
   */
  @NotNull
  protected JSImportedElementDescriptor normalizeNameForImportDescriptor(@NotNull JSImportedElementDescriptor descriptor) {
    // Descriptors already using the wanted name are returned unchanged; otherwise a copy gets
    // myImportedName, which is null when the configuration gave no name.
    String name = descriptor.getImportedName();
    if (Objects.equals(name, myImportedName)) return descriptor;
    return new ES6ImportPsiUtil.CreateImportExportInfo(descriptor.getExportedName(),
                                                       myImportedName,
                                                       descriptor.getImportType(),
                                                       descriptor.getImportExportPrefixKind());
  }

  /**
   * Wraps the single npm resolution result, giving an empty list when nothing resolves.
   */
  @NotNull
  protected Collection<VirtualFile> resolveFileAsNpmPackage(@NotNull VirtualFile moduleFileOrDirectory) {
    return ContainerUtil.createMaybeSingletonList(resolveAsNpmPackage(moduleFileOrDirectory));
  }

    /**
     * Delegates to exact file reference resolution with the dialect-specific search processor
     * built in the constructor.
     */
    @Nullable
  private VirtualFile resolveAsNpmPackage(@NotNull VirtualFile pathFile) {
    return JSExactFileReference.resolveForNpmPackages(pathFile, mySearchProcessor);
  }

  /**
   * Tries roots in a fixed order and returns the first shortest path found: the mapping root of
   * the given config or of the place file's config, web resource directories, the module's source
   * roots, and finally the place file's content root.
   */
  @Nullable
  private String getPathRelativeToRoots(@NotNull VirtualFile moduleFile) {
    JSConfig usedConfig = ObjectUtils.coalesce(myConfiguration.getConfig(),
                                               TypeScriptConfigUtil.getConfigForPsiFile(myPlaceModule.getContainingFile(), true));
    if (usedConfig != null) {
      VirtualFile url = getRootFromConfig(usedConfig);
      if (url != null) {
        String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, Collections.singleton(url), false);
        if (path != null) {
          return path;
        }
      }
    }
    WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(myProject);
    if (pathsConfiguration != null) {
      String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, pathsConfiguration.getResourceDirectories(), false);
      if (path != null) {
        return path;
      }
    }
    com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForPsiElement(myPlaceModule);
    if (module != null) {
      ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
      VirtualFile[] sourceRoots = rootManager.getSourceRoots();
      if (sourceRoots.length > 0) {
        String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, List.of(sourceRoots), false);
        if (path != null) {
          return path;
        }
      }
    }
    VirtualFile contentRoot = ProjectRootManager.getInstance(myProject).getFileIndex().getContentRootForFile(myPlaceModuleFile);
    return contentRoot != null ? VfsUtilCore.findRelativePath(contentRoot, moduleFile, '/') : null;
  }

  /**
   * Overridable hook; here the config's mapping root is used.
   */
  @Nullable
  protected VirtualFile getRootFromConfig(@Nullable JSConfig config) {
    if (config == null) return null;
    return config.getMappingRoot();
  }

  /**
   * Structure of the node module that contains or is the imported file; null means the file is not
   * inside a node module, which disables the node_modules search.
   */
  @Nullable
  protected final JSNodeModuleStructure getNodeModuleStructureForImportedFile() {
    return JSNodeModuleStructure.getStructure(myProject, myFileToImport);
  }

  /**
   * @param structure           {@link JSNodeModuleStructure} structure of module we either want to import from or contained in
   * @param moduleOrFileToImport either module name (from -> module) or module file inside a module we want to import
   * @param resolvedFile        imported file (not index.js)
   */
  @NotNull
  protected JSModuleDescriptor createNodeModuleDescriptor(@NotNull JSNodeModuleStructure structure,
                                                          @NotNull VirtualFile moduleOrFileToImport,
                                                          @NotNull VirtualFile resolvedFile) {
    // The structure turns a file or directory inside the package into its package-style path.
    String path = structure.getNodeModulePath(moduleOrFileToImport);
    return createModuleDescriptor(path, moduleOrFileToImport, resolvedFile);
  }

  /**
   * Turns one mapping of one substitution into descriptors, returning an empty list to reject it.
   * Exact substitutions, or those that do not include an exact mapping, first try the mapping as
   * one file or directory; non-exact ones then walk the imported file's parents under the mapped
   * directory and take the first one whose path matches the pattern.
   */
  @NotNull
  protected Collection<JSImportDescriptor> getImportDescriptorsForMapping(@NotNull VirtualFile baseUrl,
                                                                          @NotNull JSModulePathSubstitution substitution,
                                                                          @NotNull String mapping) {
    String pattern = substitution.getPattern();
    if (StringUtil.isEmpty(pattern)) {
      return Collections.emptyList();
    }
    if ("*".equals(pattern) && ("*".equals(mapping) || "./*".equals(mapping))) {
      return Collections.emptyList();
    }

    // Back slashes are turned into forward slashes before any lookup.
    mapping = FileUtil.toSystemIndependentName(mapping);

    if (mapping.isEmpty()) {
      return Collections.emptyList();
    }

    VirtualFile placeDirectory = myPlaceModuleFile.getParent();
    if (substitution.isExact() || !substitution.includeExactMapping()) {
      // For paths {"@app": ["src/app"]} this looks for src/app with an extension, then src/app
      // plus each extension, then src/app itself, all relative to baseUrl.
      VirtualFile pathFile = getPossibleFileWithExtension(baseUrl, mapping);
      if (pathFile != null) {
        // The mapped target must be the imported file or a directory containing it, checked
        // against the directory of a file target.
        if (!isFromNestedDirectory(pathFile, myFileToImport)) {
          return Collections.emptyList();
        }
        // An index file of a mapped directory is dropped when relative imports are preferred and
        // the place also lies in that directory.
        if (!pathFile.isDirectory() && isIndexFile(pathFile)) {
          VirtualFile parent = pathFile.getParent();
          if (myConfiguration.relativeForSamePathMappings() && isPlaceFromSamePaths(parent)) {
            return Collections.emptyList();
          }
        }
        ResolvedElement resolved = checkSymbolIn(pathFile);
        VirtualFile file = resolved != null ? resolved.resolvedFile : null;
        if (file != null) {
          // An index file in the place's own directory is not offered under a mapped name.
          if (Objects.equals(placeDirectory, file.getParent()) && isIndexFile(file)) {
            return Collections.emptyList();
          }
          // A mapped module that already imports the place file, directly or through its import
          // graph, is rejected so no import cycle is introduced.
          if (checkCircularDependency(file)) {
            return Collections.emptyList();
          }

          // The pattern itself, e.g. @app, becomes the module name, with EXACT extension settings
          // so nothing is appended.
          JSModuleDescriptor info = createModuleDescriptor(pattern, pathFile, file, JSModuleNameInfo.ExtensionSettings.EXACT);
          return ContainerUtil.map(resolved.importedDescriptors, element -> new JSSimpleImportDescriptor(info, element));
        }
      }
      // An exact substitution has no wildcard fallback, so failing the single-file lookup ends it
      // here.
      if (substitution.isExact()) {
        return Collections.emptyList();
      }
    }


    VirtualFile startDirectory = baseUrl;

    //non-exact mapping
    String pathPrefix = substitution.getPathPrefix(mapping);
    if (pathPrefix != null) {
      startDirectory = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(startDirectory, pathPrefix);
    }
    if (startDirectory == null) {
      return Collections.emptyList();
    }

    // An empty list means the imported file is not inside the start directory, so this mapping
    // cannot name it.
    List<VirtualFile> parents = collectParents(myFileToImport, startDirectory);
    if (parents.isEmpty()) {
      return Collections.emptyList();
    }

    if (myConfiguration.relativeForSamePathMappings() && isPlaceFromSamePaths(startDirectory)) {
      // the place is inside the mapped directory, so relative paths are used instead
      return Collections.emptyList();
    }

    String partOfString = substitution.getMappedString(mapping);
    // Parents are tried outermost first, so the shortest matching name wins and the loop returns
    // on the first match.
    for (VirtualFile pathFile : ContainerUtil.reverse(parents)) {
      //skip the place's own directory unless a directory is imported
      if (pathFile.equals(placeDirectory) && !myFileToImport.isDirectory()) {
        continue;
      }

      // prevent from using module names from @types directory
      if (NodeModuleUtil.isTypesDir(pathFile)
          && NodeModuleUtil.isNodeModules(pathFile.getParent()) && !pattern.contains("@types/")) {
        return Collections.emptyList();
      }
      ResolvedElement resolved = checkSymbolIn(pathFile);
      if (resolved == null) {
        continue;
      }
      VirtualFile module = resolved.moduleFileOrDirectory;
      // The module path relative to the start directory is what the mapped pattern must match; an
      // empty path means the start directory itself and is skipped.
      String stringToCheckPattern = VfsUtilCore.findRelativePath(startDirectory, module, '/');

      if (StringUtil.isEmpty(stringToCheckPattern)) {
        continue;
      }

      JSModulePattern pathSubstitution = JSPathMappingsUtil.createPatternForString(partOfString, substitution.canStartWith());
      Pair<JSModulePattern, String> matchedStar = JSPathMappingsUtil.findMaxElementByPaths((pathPrefix != null ? "/" : "") + stringToCheckPattern, ContainerUtil.createMaybeSingletonList(pathSubstitution));
      if (matchedStar == null) {
        continue;
      }
      JSModuleDescriptor info = createModuleDescriptor(substitution.applyPattern(matchedStar.second), module,
                                                       resolved.resolvedFile, myConfiguration.getPathSettings());
      return ContainerUtil.map(resolved.importedDescriptors, element -> new JSSimpleImportDescriptor(info, element));
    }

    return ContainerUtil.emptyList();
  }

  /**
   * Builds the export graph of the resolved module with the config and reports whether the place
   * file is reachable from it.
   */
  private boolean checkCircularDependency(@NotNull VirtualFile resolvedModuleFile) {
    JSFileImports exports = TypeScriptFileImportsFactory.createFileExports(myProject, myConfiguration.getConfig(), resolvedModuleFile);
    return new JSImportGraph(exports).containsFile(myPlaceModuleFile);
  }

  /**
   * Any name starting with index. counts, e.g. index.ts or index.d.ts.
   */
  private static boolean isIndexFile(@NotNull VirtualFile file) {
    return file.getName().startsWith("index.");
  }

  /**
   * Strict ancestor check, so the start directory itself does not count as containing the place.
   */
  private boolean isPlaceFromSamePaths(@NotNull VirtualFile startDirectory) {
    return VfsUtilCore.isAncestor(startDirectory, myPlaceModuleFile, true);
  }

  /**
   * A mapping that already ends in a configured extension is resolved as is; otherwise each
   * extension is appended longest first, and the bare mapping is the final attempt, which also
   * finds directories.
   */
  @Nullable
  private VirtualFile getPossibleFileWithExtension(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    if (JSFileReferencesUtil.findExtension(mapping, myExtensions) != null) {
      return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
    }
    for (String extension : myExtensions) {
      VirtualFile possibleFile = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping + extension);
      if (possibleFile != null) {
        return possibleFile;
      }
    }
    return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
  }

  /**
   * A file is compared through its parent directory, so src/app/index.ts accepts any target below
   * src/app; the non-strict check also accepts the directory itself.
   */
  private static boolean isFromNestedDirectory(VirtualFile parentFile, VirtualFile dstFile) {
    if (parentFile.equals(dstFile)) {
      return true;
    }

    if (!parentFile.isDirectory()) {
      parentFile = parentFile.getParent();
    }
    return VfsUtilCore.isAncestor(parentFile, dstFile, false);
  }

  /**
   * process node_module import
   * @return false if processing should be stopped
   */
  protected final boolean processModuleNameUsingNodeModules(@NotNull JSImportDescriptorProcessor processor) {
    JSNodeModuleStructure nodeModuleStructure = getNodeModuleStructureForImportedFile();
    if (nodeModuleStructure == null) {
      return true;
    }

    if (!processModuleUsingNodeModules(processor, nodeModuleStructure)) {
      return false;
    }
    return NodeModuleUtil.hasNodeModulesDirInPath(myPlaceModuleFile, null);
  }

  /**
   * Offers the package directory itself first, then, unless the file sits directly in it, the
   * package's top-level directories and declaration files, and finally every level from the
   * package directory down to the file. The shared visited set keeps a resolved file from being
   * offered twice.
   */
  protected boolean processModuleUsingNodeModules(@NotNull JSImportDescriptorProcessor processor,
                                                  @NotNull JSNodeModuleStructure nodeModuleStructure) {
    VirtualFile moduleDirectory = nodeModuleStructure.moduleDirectory;
    Set<VirtualFile> visited = new HashSet<>();
    if (!processForNodeModuleCandidate(processor, nodeModuleStructure, moduleDirectory, visited)) {
      return false;
    }
    if (!moduleDirectory.equals(myFileToImport.getParent())) {
      VirtualFile[] files = moduleDirectory.getChildren();
      // Files sort before directories because false orders before true, then by name, which keeps
      // the order of candidates stable.
      ContainerUtil.sort(files, Comparator.comparing(VirtualFile::isDirectory).thenComparing(VirtualFile::getName));
      for (VirtualFile candidate : files) {
        if (candidate.isDirectory() || TypeScriptUtil.isDefinitionFile(candidate)) {
          if (!processForNodeModuleCandidate(processor, nodeModuleStructure, candidate, visited)) {
            return false;
          }
        }
      }
    }
    return processHierarchy(moduleDirectory, (candidate, resolved, descriptor) -> {
      // Hierarchy entries resolving to a file already offered by an earlier step are skipped but
      // the walk continues.
      if (!visited.add(resolved)) return true;
      return processForResolvedNodeModuleCandidate(processor, nodeModuleStructure, descriptor, candidate, resolved);
    });
  }

  /**
   *
   * @return true if process should be continued
   */
  protected boolean processForNodeModuleCandidate(@NotNull JSImportDescriptorProcessor processor,
                                                  @NotNull JSNodeModuleStructure structure,
                                                  @NotNull VirtualFile moduleCandidate,
                                                  @NotNull Set<? super VirtualFile> visited) {
    // The imported file itself is left to the hierarchy walk, which reaches it last.
    if (moduleCandidate.equals(myFileToImport)) {
      return true;
    }

    ResolvedElement resolved = checkSymbolIn(moduleCandidate);
    if (resolved != null && visited.add(resolved.resolvedFile)) {
      for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
        if (!processForResolvedNodeModuleCandidate(processor, structure, descriptor, moduleCandidate, resolved.resolvedFile)) {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  /**
   * Names the candidate by its path inside the node module and runs it through the contributors
   * and the processor.
   */
  protected boolean processForResolvedNodeModuleCandidate(@NotNull JSImportDescriptorProcessor processor,
                                                          @NotNull JSNodeModuleStructure structure,
                                                          @NotNull JSImportedElementDescriptor elementDescriptor,
                                                          @NotNull VirtualFile moduleCandidate,
                                                          @NotNull VirtualFile resolvedCandidate) {
    JSModuleDescriptor info = createNodeModuleDescriptor(structure, moduleCandidate, resolvedCandidate);
    if (!processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(info, elementDescriptor))) {
      return false;
    }
    return true;
  }

  /**
   * @param parentToStop we will stop if we meet it. It isn't processed itself
   * @return false if processing was stopped
   */
  protected final boolean processHierarchy(@NotNull VirtualFile parentToStop, @NotNull HierarchyProcessor parentFileProcessor) {
    return processElements(ContainerUtil.reverse(collectParents(myFileToImport, parentToStop)), parentFileProcessor);
  }

  /**
   * @return true if we should continue to process
   */
  protected final boolean processElements(@NotNull List<VirtualFile> elementsToProcess, @NotNull HierarchyProcessor fileProcessor) {
    // Each element is resolved with checkSymbolIn; unresolved ones are skipped and every
    // descriptor of a resolved one goes to the processor until it answers false.
    for (VirtualFile moduleFileOrDirectory : elementsToProcess) {
      ProgressManager.checkCanceled();
      ResolvedElement resolved = checkSymbolIn(moduleFileOrDirectory);
      if (resolved != null) {
        for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
          if (!fileProcessor.process(resolved.moduleFileOrDirectory, resolved.resolvedFile, descriptor)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Example: dstFile /r/a/b/x.ts with parentToStop /r gives [x.ts, /r/a/b, /r/a]; parentToStop is
   * never included, and a stop directory that is not an ancestor yields an empty list.
   */
  @NotNull
  protected static List<VirtualFile> collectParents(@NotNull VirtualFile dstFile, @NotNull VirtualFile parentToStop) {
    List<VirtualFile> parents = new SmartList<>(dstFile);
    boolean hasParent = false;
    for (VirtualFile parent = dstFile.getParent(); parent != null; parent = parent.getParent()) {
      ProgressManager.checkCanceled();
      if (parentToStop.equals(parent)) {
        hasParent = true;
        break;
      }
      parents.add(parent);
    }
    if (!hasParent) {
      return ContainerUtil.emptyList();
    }
    return parents;
  }

  /**
   * Finds how the place's package reaches the imported root: a node_modules entry next to the
   * place package.json that links to it, the same in the main module root above both packages, or
   * a Yarn PnP install directory equal to it. Null when none applies.
   */
  @Nullable
  protected JSLinkedProject getLinkedProject(@NotNull VirtualFile referencedRoot,
                                             @Nullable VirtualFile placePackageJson,
                                             @Nullable String importPackageName) {
    if (importPackageName == null || placePackageJson == null) return null;
    VirtualFile linkedPackage = getNodeModulesLinkedPackage(referencedRoot, placePackageJson, importPackageName);
    if (linkedPackage != null) {
      return new JSSymlinkLinkedProject(referencedRoot, linkedPackage, importPackageName);
    }
    // The common ancestor of both packages is where the main module root search starts, covering
    // workspaces whose links sit in the top-level node_modules.
    VirtualFile commonParent = VfsUtilCore.getCommonAncestor(referencedRoot, placePackageJson.getParent());
    VirtualFile rootProject = NodeModuleUtil.findMainModuleRoot(myProject, commonParent);
    if (rootProject != null) {
      VirtualFile commonPackageJson = rootProject.findChild("package.json");
      VirtualFile rootLinkedPackage = getNodeModulesLinkedPackage(referencedRoot, commonPackageJson, importPackageName);
      if (rootLinkedPackage != null) {
        return new JSSymlinkLinkedProject(referencedRoot, rootLinkedPackage, importPackageName);
      }
    }
    //fall back to the package directory installed by Yarn PnP
    VirtualFile dir = YarnPnpManager.getInstance(myProject).findInstalledPackageDir(placePackageJson, importPackageName);
    if (referencedRoot.equals(dir)) {
      return new JSReferenceProject(referencedRoot, importPackageName);
    }
    return null;
  }

  /**
   * @return import descriptors with module names according to mappings in baseUrl
   */
  @NotNull
  public final List<JSImportDescriptor> getMappingsForBaseUrl(@NotNull VirtualFile baseUrl,
                                                              @NotNull Collection<? extends JSModulePathSubstitution> mappings) {
    // Single-base convenience form; mapping is skipped entirely when the configuration disables
    // path mappings.
    return getMappingsForBaseUrl(Collections.singleton(baseUrl), mappings);
  }

  /**
   * @return import descriptors with module names according to mappings in baseUrl
   */
  @NotNull
  public final List<JSImportDescriptor> getMappingsForBaseUrl(@NotNull Collection<VirtualFile> baseUrls,
                                                              @NotNull Collection<? extends JSModulePathSubstitution> mappings) {
    if (!myConfiguration.usePathMappings()) {
      return Collections.emptyList();
    }
    // Each candidate keeps the mapping string it came from, because the sort below compares
    // mappings as well as module names.
    List<Pair<@NotNull JSImportDescriptor, @NotNull String>> candidates = new SmartList<>();
    for (JSModulePathSubstitution substitution : mappings) {
      ProgressManager.checkCanceled();
      for (String mapping : substitution.getMappings()) {
        if (StringUtil.isEmpty(mapping)) {
          continue;
        }
        for (VirtualFile baseUrl : baseUrls) {
          Collection<JSImportDescriptor> currentCandidates = getImportDescriptorsForMapping(baseUrl, substitution, mapping);

          for (JSImportDescriptor candidate : currentCandidates) {
            candidates.add(Pair.create(candidate, mapping));
          }
        }
      }
    }

    // Sorting follows compareMappings, so within each list the most specific mapping and the
    // shortest name come first.
    Collections.sort(candidates,
                     (el, el2) -> compareMappings(el.first.getModuleDescriptor(), el.second, el2.first.getModuleDescriptor(), el2.second));
    return ContainerUtil.map(candidates, pair -> pair.first);
  }

  /**
   * Orders candidates of different mappings: a module name goes before the names nested in it,
   * a mapping goes before its prefixes; otherwise shorter module names go first.
   */
  private static int compareMappings(@Nullable JSModuleDescriptor oldInfo,
                                     @Nullable String oldMapping,
                                     @NotNull JSModuleDescriptor newInfo,
                                     @NotNull String newMapping) {
    if (oldInfo == null || oldMapping == null) {
      return 1;
    }
    String oldInfoPath = oldInfo.getModuleName();
    String newInfoPath = newInfo.getModuleName();
    if (!oldMapping.equals(newMapping)) {
      if (newInfoPath.startsWith(oldInfoPath + "/")) {
        return -1;
      }
      if (oldInfoPath.startsWith(newInfoPath + "/")) {
        return 1;
      }
      if (oldMapping.startsWith(newMapping)) {
        return -1;
      }
      if (newMapping.startsWith(oldMapping)) {
        return 1;
      }
    }

    return oldInfoPath.length() - newInfoPath.length();
  }

  /**
   * Wraps the module info with the element's default import info and processes it together with
   * contributor variants.
   */
  protected final boolean processWithModuleDescriptor(@NotNull JSImportDescriptorProcessor processor, @NotNull JSModuleDescriptor info) {
    return processDescriptorAndContributors(processor, createSimpleDescriptor(info));
  }

  @NotNull
  protected JSImportDescriptor createSimpleDescriptor(@NotNull JSModuleDescriptor info) {
    return new JSSimpleImportDescriptor(info, getInfoElementToImport());
  }

  @NotNull
  protected JSImportedElementDescriptor getInfoElementToImport() {
    // Bare imports carry no names, and an element with neither an exported name nor a requested
    // name is also imported bare.
    if (myImportType == ES6ImportPsiUtil.ImportExportType.BARE) {
      return ES6ImportPsiUtil.BARE_INFO;
    }
    String elementName = myElementToImport instanceof JSElement ? ES6ImportPsiUtil.getExportedElementName(myElementToImport) : null;
    if (elementName == null && myImportedName == null) {
      return ES6ImportPsiUtil.BARE_INFO;
    }
    return new ES6ImportPsiUtil.CreateImportExportInfo(elementName, myImportedName, myImportType, myImportPrefix);
  }

  /**
   * Returns node_modules/<packageName> beside the given package.json when it is a distinct entry
   * whose canonical file is the referenced root, as with a symlinked local package; scoped names
   * resolve as nested paths.
   */
  @Nullable
  protected static VirtualFile getNodeModulesLinkedPackage(@NotNull VirtualFile referencedRoot,
                                                         @Nullable VirtualFile placePackageJson,
                                                         @Nullable String packageName) {
    if (packageName == null || placePackageJson == null) {
      return null;
    }
    VirtualFile parent = placePackageJson.getParent();
    VirtualFile nodeModules = parent.findChild("node_modules");
    if (nodeModules == null) {
      return null;
    }

    VirtualFile linkedPackage = nodeModules.findFileByRelativePath(packageName);
    if (linkedPackage == null || referencedRoot.equals(linkedPackage)) return null;
    if (!Objects.equals(linkedPackage.getCanonicalFile(), referencedRoot)) return null;
    return linkedPackage;
  }

  /**
   * Callback for processElements; returning false stops the whole walk.
   */
  protected interface HierarchyProcessor {
      boolean process(@NotNull VirtualFile moduleFileOrDirectory,
                      @NotNull VirtualFile resolvedFile,
                      @NotNull JSImportedElementDescriptor descriptor);
    }

  /**
   * Processes module names built from the path mappings of the config
   */
  private boolean processModuleNameUsingPathMappings(@NotNull JSImportDescriptorProcessor processor) {
    if (myConfigFile == null) {
      return true;
    }

    VirtualFile baseUrl = getRootFromConfig(myConfigFile);
    if (baseUrl == null) {
      return true;
    }

    Collection<JSModulePathSubstitution> mappings = myConfigFile.getPaths();

    for (JSImportDescriptor descriptor : getMappingsForBaseUrl(baseUrl, mappings)) {
      if (!processor.processDescriptor(descriptor)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Result of checkSymbolIn: the file or directory to build the module name from, the file it
   * actually resolves to, and the ways the element can be imported from there.
   */
  public static final class ResolvedElement {
    /**
     * May differ from resolvedFile when a package directory is named instead of its entry file.
     */
    final VirtualFile moduleFileOrDirectory;
    final VirtualFile resolvedFile;
    final Collection<JSImportedElementDescriptor> importedDescriptors;

    public ResolvedElement(@Nullable VirtualFile moduleFileOrDirectory,
                           @NotNull VirtualFile resolvedFile,
                           @NotNull Collection<JSImportedElementDescriptor> descriptors) {
      this.moduleFileOrDirectory = moduleFileOrDirectory;
      this.resolvedFile = resolvedFile;
      importedDescriptors = descriptors;
    }
  }
}
