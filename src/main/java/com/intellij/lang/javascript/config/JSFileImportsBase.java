/*
 * Shared base for import graphs. It holds the project, the resolve context and the resolver.
 * resolveFile is final and always delegates to the resolver, so subclasses change only how roots
 * and edges are found, not how paths resolve. Equality covers the runtime class and the context,
 * and subclasses add their own fields.
 */
package com.intellij.lang.javascript.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class JSFileImportsBase implements JSFileImports {
  @NotNull
  protected final Project myProject;
  @NotNull
  protected final JSFileImportsResolver myResolver;

  @NotNull
  protected final JSImportResolveContext myContext;

  /**
   * The config only supplies the context and resolver; the config itself is not kept.
   */
  public JSFileImportsBase(@NotNull Project project, @NotNull JSConfig config) {
    this(project, config.getResolveContext(), config.getImportResolver());
  }

  public JSFileImportsBase(@NotNull Project project,
                           @NotNull JSImportResolveContext context,
                           @NotNull JSFileImportsResolver resolver) {
    myProject = project;
    myContext = context;
    myResolver = resolver;
  }

  @Override
  public final @Nullable VirtualFile resolveFile(@NotNull String normalizedModulePath, @NotNull VirtualFile containingFile) {
    // Returns null when the resolver finds no file for the path.
    return myResolver.resolveFileModule(normalizedModulePath, containingFile);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSFileImportsBase importsBase = (JSFileImportsBase)o;
    // The resolver is not compared, so two graphs with equal contexts count as equal here
    // regardless of their resolvers.
    return myContext.equals(importsBase.myContext);
  }

  @Override
  public int hashCode() {
    // Hashes only the context, matching the fields equals compares.
    return Objects.hash(myContext);
  }
}
