package com.intellij.lang.javascript.frameworks.modules.resolver;

import com.intellij.lang.javascript.frameworks.modules.JSPathResolution;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves the module path of a host element with the file imports resolver of its context: the
 * context's implicit extensions, roots and mappings. The result is computed once.
 */
public class JSDefaultFileReferenceAltResolver implements JSFileReferenceAltResolver {
  private final @NotNull PsiElement myHost;
  private final @NotNull JSFileReferenceContext myContext;
  private final @NotNull String myPath;
  private final NotNullLazyValue<JSPathResolution> myResolution = NotNullLazyValue.lazy(this::doResolve);

  public JSDefaultFileReferenceAltResolver(@NotNull PsiElement host, @NotNull JSFileReferenceContext context, @NotNull String path) {
    myHost = host;
    myContext = context;
    myPath = path;
  }

  @Override
  public @NotNull JSPathResolution altResolve() {
    return myResolution.getValue();
  }

  private @NotNull JSPathResolution doResolve() {
    VirtualFile contextFile = PsiUtilCore.getVirtualFile(myHost);
    // An element without a file (an in-memory copy) has no directory to resolve against.
    if (contextFile == null) return JSPathResolution.EMPTY;
    return new JSFileImportsResolverImpl(myHost.getProject(), myContext, myContext.getImplicitExtensions())
      .resolveDirectFile(myPath, contextFile);
  }

  /**
   * The file or directory the whole path names, or nothing unless every element resolved.
   */
  public static @NotNull Collection<PsiElement> resolvePsiElements(@NotNull PsiElement host,
                                                                   @NotNull JSFileReferenceContext context,
                                                                   @NotNull String path) {
    VirtualFile target = new JSDefaultFileReferenceAltResolver(host, context, path).altResolve().resolvedTarget();
    if (target == null) return Collections.emptyList();
    PsiFileSystemItem item = FileReferenceHelper.getPsiFileSystemItem(host.getProject(), target);
    return item == null ? Collections.emptyList() : Collections.singletonList(item);
  }
}
