/*
 * Supplies module path resolution with the settings of one path's context. When a JSConfig is
 * given, the context directory, rootDirs, baseUrl, path mappings, mapping root, symlink handling
 * and resolution kind all come from it. Without one, the host file's directory is the context,
 * every collection is empty, symlinks are not preserved and resolution is node-like. Default roots
 * are handed to a roots provider that is built from this context on first use and then kept.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context of a module path written in a JavaScript file: the directories, rootDirs, baseUrl and path
 * mappings of the file's config (tsconfig/jsconfig) when there is one, node-like resolution, and the
 * default roots (the file's directory for relative paths, else node_modules and the project roots).
 */
public class JSDefaultFileReferenceContext implements JSFileReferenceContext {
  /**
   * Used here only in the exception message when no context directory can be found.
   */
  private final @Nullable String myText;
  private final @Nullable PsiElement myHost;
  private final @Nullable JSConfig myConfig;
  /**
   * Extensions tried for a path written without one; the three-argument constructor fills in
   * JSFileReferencesUtil.IMPLICIT_EXTENSIONS.
   */
  private final String @NotNull [] myImplicitExtensions;
  /**
   * False from both public constructors; only defaultWithExtensions can set it.
   */
  private final boolean mySoft;
  /**
   * Created on the first getDefaultRoots call and reused after that. The lambda captures this
   * context but does not run during construction, so the provider sees the assigned fields.
   */
  private final NotNullLazyValue<JSFileResolveRootsProvider> myRootsProvider =
    NotNullLazyValue.lazy(() -> new JSDefaultFileReferenceRootsProvider(this));

  /**
   * Uses the shared implicit extension list and gives a context that is not soft.
   */
  public JSDefaultFileReferenceContext(@Nullable String text, @Nullable PsiElement host, @Nullable JSConfig config) {
    this(text, host, config, JSFileReferencesUtil.IMPLICIT_EXTENSIONS);
  }

  public JSDefaultFileReferenceContext(@Nullable String text,
                                       @Nullable PsiElement host,
                                       @Nullable JSConfig config,
                                       String @NotNull [] implicitExtensions) {
    this(text, host, config, implicitExtensions, false);
  }

  /**
   * Private, so a soft context can come only from defaultWithExtensions.
   */
  private JSDefaultFileReferenceContext(@Nullable String text,
                                        @Nullable PsiElement host,
                                        @Nullable JSConfig config,
                                        String @NotNull [] implicitExtensions,
                                        boolean soft) {
    myText = text;
    myHost = host;
    myConfig = config;
    myImplicitExtensions = implicitExtensions;
    mySoft = soft;
  }

  public static @NotNull JSDefaultFileReferenceContext defaultWithExtensions(@Nullable String text,
                                                                            @Nullable PsiElement host,
                                                                            @Nullable JSConfig config,
                                                                            String @NotNull [] implicitExtensions,
                                                                            boolean soft) {
    return new JSDefaultFileReferenceContext(text, host, config, implicitExtensions, soft);
  }

  @Override
  public String @NotNull [] getImplicitExtensions() {
    return myImplicitExtensions;
  }

  @Override
  public @NotNull VirtualFile contextDirectory() {
    // A config's directory takes precedence over the host's file, even when a host is given.
    if (myConfig != null) return myConfig.getConfigDirectory();
    // Without a config, the context needs a host whose virtual file has a parent. A null host, an
    // element with no file, or a file with no parent ends in IllegalStateException naming the path
    // text, so callers must ensure one of these is present.
    VirtualFile file = myHost == null ? null : PsiUtilCore.getVirtualFile(myHost);
    VirtualFile parent = file == null ? null : file.getParent();
    if (parent == null) throw new IllegalStateException("No directory for the module path " + myText);
    return parent;
  }

  @Override
  public @NotNull Collection<VirtualFile> getRootDirs() {
    return myConfig == null ? Collections.emptyList() : myConfig.getRootDirsFiles();
  }

  @Override
  public @Nullable VirtualFile baseUrl() {
    return myConfig == null ? null : myConfig.getBaseUrl();
  }

  @Override
  public @NotNull Collection<JSModulePathSubstitution> pathsMappings() {
    return myConfig == null ? Collections.emptyList() : myConfig.getPaths();
  }

  @Override
  public @NotNull Collection<VirtualFile> getMappingRoots() {
    // With a config there is exactly one mapping root; without one there are none.
    return myConfig == null ? Collections.emptyList() : Collections.singletonList(myConfig.getMappingRoot());
  }

  @Override
  public boolean preserveSymlinks() {
    return myConfig != null && myConfig.preserveSymlinks();
  }

  @Override
  public boolean isNodeLikeResolution() {
    // Defaults to node-like when there is no config; otherwise the config decides.
    return myConfig == null || myConfig.isNodeResolution();
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }

  @Override
  public @NotNull Collection<VirtualFile> getDefaultRoots(@NotNull Project project, @NotNull String moduleName, @NotNull VirtualFile contextFile) {
    return myRootsProvider.getValue().getDefaultRoots(project, moduleName, contextFile);
  }
}
