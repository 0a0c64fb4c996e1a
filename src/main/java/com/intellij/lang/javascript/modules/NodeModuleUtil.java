/*
 * Static helpers for Node.js module handling: finding node_modules directories and package roots
 * for a file, building require-path info for a target file, and deciding whether a resolve result
 * counts as a global declaration. getMainModuleRoot caches the result of findMainModuleRoot on
 * each PSI file and clears it when the PSI modification count changes. getRequireModuleInfo uses
 * that root to choose between exact-path info and node_modules package info. Many of the checks
 * come down to walking a file's parent chain to find a directory named node_modules.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.javascript.nodejs.ForRequireModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeModuleUtil {

  @NonNls public static final String NODE_MODULES = "node_modules";
  public static final String[] NODE_MODULES_ARRAY = new String[]{NODE_MODULES};

  /**
   * Orders by path depth (count of '/') first, then by plain string order, so shallower files come
   * first; e.g. "/z/x" (two slashes) sorts before "/a/b/c" (three) even though "/a" is smaller as
   * a string.
   */
  public static final Comparator<VirtualFile> VIRTUAL_FILE_COMPARATOR = (o1, o2) -> {
    String path1 = o1.getPath();
    String path2 = o2.getPath();
    int cnt1 = StringUtil.countChars(path1, '/');
    int cnt2 = StringUtil.countChars(path2, '/');
    if (cnt1 != cnt2) return cnt1 - cnt2;
    return path1.compareTo(path2);
  };
  /**
   * Key under which getMainModuleRoot stores the cached main module root on a PSI file.
   */
  private static final Key<CachedValue<VirtualFile>> ourModuleRoot = Key.create("NodeJs.Current.Module.Root");

  /**
   * True only when both hold: the file has one of the JavaScript file types and it is associated
   * with the Node core library.
   */
  public static boolean isModuleFile(@NotNull PsiFile file) {
    return DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType()) && NodeCoreLibraryManager.isAssociatedWithNodeCoreLibrary(file);
  }

  /**
   * Returns the entry called name inside a node_modules directory that belongs to moduleRoot. When
   * moduleRoot is the project base dir, or in unit test mode, it checks only
   * moduleRoot/node_modules and returns that lookup's result, even null, with no index search. It
   * falls through to the project-wide filename index search only when that node_modules directory
   * does not exist. Returns null when the index has no node_modules directories or none of them
   * qualifies.
   */
  @Nullable
  public static VirtualFile getProjectChildModuleByName(@NotNull Project project, @NotNull VirtualFile moduleRoot,
                                                        @NotNull String name) {
    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    final boolean projectScope = moduleRoot.equals(project.getBaseDir());
    if (projectScope || ApplicationManager.getApplication().isUnitTestMode()) {
      final VirtualFile nodeModules = moduleRoot.findChild(NODE_MODULES);
      if (nodeModules != null) {
        return nodeModules.findChild(name);
      }
    }

    List<VirtualFile> nodeModules = new ArrayList<>(FilenameIndex.getVirtualFilesByName(NODE_MODULES, scope));

    if (nodeModules.isEmpty()) return null;

    // Sorting by URL gives a fixed order, so the same match wins each time several node_modules
    // directories contain name.
    nodeModules.sort(Comparator.comparing(VirtualFile::getUrl));

    for (VirtualFile root : nodeModules) {
      // The relative path is null unless root's parent is inside moduleRoot. Paths that contain
      // node_modules are rejected, which skips directories nested in installed packages: for
      // moduleRoot/sub/node_modules the path is "sub" and is kept, while for
      // moduleRoot/node_modules/pkg/node_modules it is "node_modules/pkg" and is skipped.
      String path = VfsUtilCore.getRelativePath(root.getParent(), moduleRoot);
      if (path != null && !path.contains(NODE_MODULES)) {
        VirtualFile child = root.findChild(name);
        if (child != null) return child;
      }
    }
    return null;
  }

  /**
   * For a target strictly below mainModuleRoot, this gives EXACT_PATH info built from
   * mainModuleRoot's package when no JSNodeModuleStructure exists for the target. Otherwise it
   * gives NODE_MODULES_DIR info built from the structure's module directory. For other targets it
   * climbs from the target's parent to a directory that sits directly in a node_modules directory,
   * and returns null if there is none.
   */
  @Nullable
  public static ForRequireModuleInfo getRequireModuleInfo(@NotNull Project project,
                                                          @NotNull VirtualFile mainModuleRoot,
                                                          @NotNull VirtualFile targetFile) {
    if (VfsUtilCore.isAncestor(mainModuleRoot, targetFile, true)) {
      JSNodeModuleStructure structure = JSNodeModuleStructure.getStructure(project, targetFile);
      if (structure == null) {
        // Only the main-files half of the pair is used; the Boolean is ignored.
        Pair<Boolean, NodeModuleSearchUtil.ModuleMainFiles> info = NodeModuleSearchUtil.findMainModuleInPackage(mainModuleRoot);
        return new ForRequireModuleInfo(targetFile, info.second, ModuleType.EXACT_PATH);
      }
      else {
        return addFromChildModule(targetFile, structure.moduleDirectory);
      }
    }
    else {
      VirtualFile baseDir = project.getBaseDir();
      VirtualFile current = targetFile.getParent();
      VirtualFile moduleRoot = findModuleRoot(baseDir, current);
      if (moduleRoot == null) return null;
      return addFromChildModule(targetFile, moduleRoot);
    }
  }

  /**
   * True for files whose module status is CommonJS, and also for files Node can load that are
   * either Node core library module files or lie under a node_modules directory.
   */
  public static boolean checkNodeModulesAssociation(@NotNull PsiFile targetPsiFile) {
    return (targetPsiFile instanceof JSModuleStatusOwner &&
            ((JSModuleStatusOwner)targetPsiFile).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.COMMONJS) ||
           (NodeModuleSearchUtil.canLoadFile(targetPsiFile.getVirtualFile()) &&
            isLocalModuleOrNodeModulesLibrary(targetPsiFile, targetPsiFile.getVirtualFile()));
  }

  private static boolean isLocalModuleOrNodeModulesLibrary(PsiFile targetPsiFile, VirtualFile targetFile) {
    return NodeModuleUtil.isModuleFile(targetPsiFile) || JSLibraryUtil.hasDirectoryInPath(targetFile, NODE_MODULES, null);
  }

  /**
   * Wraps the target with the main files of moduleRoot's package, tagged as a node_modules
   * package.
   */
  @NotNull
  private static ForRequireModuleInfo addFromChildModule(VirtualFile targetFile, VirtualFile moduleRoot) {
    Pair<Boolean, NodeModuleSearchUtil.ModuleMainFiles> info = NodeModuleSearchUtil.findMainModuleInPackage(moduleRoot);

    return new ForRequireModuleInfo(targetFile, info.second, ModuleType.NODE_MODULES_DIR);
  }

  /**
   * Returns the first directory, starting with current itself, whose parent is named node_modules;
   * e.g. current /p/node_modules/lodash/fp gives /p/node_modules/lodash. The walk stops with null
   * at baseDir, so baseDir is never returned, or above the filesystem root when current is outside
   * baseDir.
   */
  @Nullable
  private static VirtualFile findModuleRoot(@NotNull VirtualFile baseDir, @Nullable VirtualFile current) {
    VirtualFile moduleRoot = null;
    while (current != null && !baseDir.equals(current)) {
      if (current.getParent() != null && NODE_MODULES.equals(current.getParent().getName())) {
        moduleRoot = current;
        break;
      }
      else {
        current = current.getParent();
      }
    }
    return moduleRoot;
  }

  /**
   * Uses the original file so that a PSI copy of a file shares the cache entry of the real file.
   * The value is recomputed after any PSI modification.
   */
  @Nullable
  public static VirtualFile getMainModuleRoot(@NotNull PsiElement context) {
    final PsiFile file = context.getContainingFile().getOriginalFile();
    return CachedValuesManager.getCachedValue(file, ourModuleRoot,
                                              () -> CachedValueProvider.Result
                                                .create(findMainModuleRoot(file.getProject(), file.getVirtualFile()),
                                                        PsiModificationTracker.MODIFICATION_COUNT));
  }

  /**
   * Returns null for a null file or a file outside every content root. Otherwise it returns the
   * directory of the package.json that findConfigFile locates from the file, or the content root
   * when there is none.
   */
  @Nullable
  public static VirtualFile findMainModuleRoot(Project project, VirtualFile file) {
    if (file == null) return null;
    VirtualFile contentRoot = JSLibraryUtil.getContentRootForFile(project, file);
    if (contentRoot == null) return null;
    VirtualFile packageJson = JSLibraryUtil.findConfigFile(file, "package.json");
    return packageJson != null ? packageJson.getParent() : ObjectUtils.coalesce(contentRoot, project.getBaseDir());
  }

  @Nullable
  public static VirtualFile findParentContentRoot(Project project, VirtualFile file) {
    return ProjectFileIndex.getInstance(project).getContentRootForFile(file);
  }

  public static boolean isForNode(@NotNull Project project, @NotNull VirtualFile vf) {
    return NodeCoreLibraryManager.isAssociatedWithNodeCoreLibrary(project, vf);
  }

  public static boolean isWrappedInAmdDefinition(@NotNull PsiElement element) {
    return JSAmdUtil.getCachedWrappingAmdDefinition(element) != null;
  }

  /**
   * Checks run in order: an invalid result or one with no element gives false, and an element with
   * no containing file gives true. Script-status (NONE) files whose element is not in an external
   * module give true. After that the result is global only if the element's file is in
   * predefinedFiles, or it is namespaced under "global", or it is a top-level Flow or TypeScript
   * declare.
   */
  public static boolean isResolvedGloballyCommonJS(@NotNull ResolveResult result, @NotNull Set<VirtualFile> predefinedFiles) {
    if (!result.isValidResult()) return false;

    PsiElement element = result.getElement();
    if (element == null) return false;

    PsiFile file = element.getContainingFile();
    if (file == null) return true;

    PsiElement module = ES6PsiUtil.findExternalModule(element);
    if (module == null && file instanceof JSModuleStatusOwner &&
        ((JSModuleStatusOwner)file).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.NONE) {
      return true;
    }

    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    return predefinedFiles.contains(virtualFile) ||
           isResolvedGloballyForNode(result) ||
           isResolvedGloballyForFlowOrTypeScript(result);
  }

  /**
   * True only for a definition expression whose namespace qualifier is named "global".
   */
  public static boolean isResolvedGloballyForNode(@NotNull ResolveResult result) {
    if (result.getElement() != null && result.getElement() instanceof JSDefinitionExpression) {
      JSQualifiedName qualifier = ((JSDefinitionExpression)result.getElement()).getNamespace();
      if (qualifier != null && "global".equals(qualifier.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for a Flow or TypeScript element with the declare modifier whose lexical scope is the
   * file itself, meaning it is declared at top level rather than inside a function or module.
   */
  private static boolean isResolvedGloballyForFlowOrTypeScript(@NotNull ResolveResult result) {
    PsiElement element = result.getElement();
    if (element instanceof JSAttributeListOwner) {
      DialectOptionHolder holder = DialectDetector.dialectOfElement(element);
      if (holder != null && (holder.isFlow || holder.isTypeScript)) {
        if (JSUseScopeProvider.getLexicalScopeOrFile(element) instanceof JSFile) {
          JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
          if (attributeList != null &&
              attributeList.hasModifier(JSAttributeList.ModifierType.DECLARE)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static boolean hasNodeModulesInPath(@NotNull PsiElement element) {
    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    // Elements with no backing virtual file give false; passing null as the stop file sets no
    // stopping file.
    return file != null && hasNodeModulesDirInPath(file, null);
  }

  public static boolean hasNodeModulesDirInPath(@NotNull VirtualFile file, @Nullable VirtualFile fileToStop) {
    return JSLibraryUtil.hasDirectoryInPath(file, NODE_MODULES, fileToStop);
  }

  /**
   * For a package.json file, returns the node_modules directory next to it; a directory argument
   * becomes null and so always gives null.
   */
  @Nullable
  public static VirtualFile findNodeModulesByPackageJson(@NotNull VirtualFile packageJson) {
    return findChildNodeModulesDir(packageJson.isDirectory() ? null : packageJson.getParent());
  }

  @Contract("null -> null")
  @Nullable
  public static VirtualFile findChildNodeModulesDir(@Nullable VirtualFile parent) {
    // Both the parent and the child must be valid directories, so a regular file named
    // node_modules is ignored.
    if (parent != null && parent.isDirectory() && parent.isValid()) {
      VirtualFile nodeModulesDir = parent.findChild(NODE_MODULES);
      if (nodeModulesDir != null && nodeModulesDir.isDirectory() && nodeModulesDir.isValid()) {
        return nodeModulesDir;
      }
    }
    return null;
  }

  @Contract("null -> null")
  @Nullable
  public static VirtualFile findPackageJsonByNodeModules(@Nullable VirtualFile nodeModulesDir) {
    // Looks for package.json in the directory that contains nodeModulesDir; non-directories give
    // null.
    VirtualFile parent = nodeModulesDir != null && nodeModulesDir.isDirectory() ? nodeModulesDir.getParent() : null;
    return parent != null ? PackageJsonUtil.findChildPackageJsonFile(parent) : null;
  }

  @Nullable
  public static VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file) {
    return JSLibraryUtil.findUpClosestNodeModulesResolveRoot(file);
  }

  /**
   * True when name is not listed under any dependency type of the given package.json, read through
   * PackageJsonData.
   */
  public static boolean moduleNotInPackageJson(@NotNull String name, @NotNull VirtualFile packageJsonFile) {
    PackageJsonData data = PackageJsonData.getOrCreate(packageJsonFile);
    return !data.isDependencyOfAnyType(name);
  }

  @Nullable
  public static String inferNodeModulePackageName(@NotNull VirtualFile packageJson) {
    VirtualFile parent = packageJson.getParent();
    String packageName = null;
    for (int i = 0; i < 3 && parent != null && !NodeModulesDirectoryManager.isNodeModulesDir(parent); ++i, parent = parent.getParent()) {
      if (i == 0) {
        packageName = parent.getName();
      }
      else if (i == 1 && NodeModuleSearchUtil.isScopeDir(parent)) {
        packageName = parent.getName() + "/" + packageName;
      }
      else {
        return null;
      }
    }
    return parent != null ? packageName : null;
  }

  @Contract("null -> false")
  public static boolean isTypesDir(@Nullable VirtualFile dir) {
    // Exact, case-sensitive name match on directories only.
    return dir != null && dir.isDirectory() && StringUtil.equals("@types", dir.getNameSequence());
  }

  @Contract("null -> false")
  public static boolean isNodeModules(@Nullable VirtualFile dir) {
    return dir != null && dir.isDirectory() && StringUtil.equals(NODE_MODULES, dir.getNameSequence());
  }
}
