/*
 * Indexes AMD module definitions in a stub index, keyed by module name, so that the defining
 * function expressions can be found later. indexAmdModule records one occurrence for each module
 * definition, under its normalized explicit name or, for an anonymous module, under a shared
 * default key. findNamedAmdModules normalizes the requested name with the same helper, so keys
 * written at indexing time and keys used for lookup agree. findDefaultAmdModule restricts the
 * default-key lookup to a single file.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSAmdModulesIndex extends StringStubIndexExtension<JSFunctionExpression> {
  /**
   * Key shared by every module defined without an explicit name; it is only meaningful when the
   * search is limited to one file.
   */
  private static final String DEFAULT_FILE_MODULE_KEY = "";

  public static final StubIndexKey<String, JSFunctionExpression> KEY = StubIndexKey.createIndexKey("js.amd.modules");

  @Override
  public @NotNull StubIndexKey<String, JSFunctionExpression> getKey() {
    return KEY;
  }

  /**
   * Returns null when the file has no anonymous module; if there are several, the first one the
   * index yields is returned.
   */
  public static @Nullable JSFunctionExpression findDefaultAmdModule(final @NotNull JSFile file) {
    Collection<JSFunctionExpression> modules = StubIndex.getElements(KEY, DEFAULT_FILE_MODULE_KEY, file.getProject(), GlobalSearchScope.fileScope(file),
                                                                     JSFunctionExpression.class);
    return ContainerUtil.getFirstItem(modules);
  }

  public static @NotNull Collection<JSFunctionExpression> findNamedAmdModules(@NotNull PsiElement context,
                                                                              @NotNull String name,
                                                                              @NotNull GlobalSearchScope scope) {
    // The name must be normalized exactly as indexAmdModule does, or no key would match.
    String key = CommonJSUtil.unifyModuleNameShortened(name);
    return StubIndex.getElements(KEY, key, context.getProject(), scope, JSFunctionExpression.class);
  }

  /**
   * A null explicitName, or one with no significant value, files the module under the default key.
   */
  public static void indexAmdModule(IndexSink sink, @Nullable JSLiteralExpressionStub explicitName) {
    String name = explicitName != null ? explicitName.getSignificantValue() : null;
    if (name != null) {
      name = CommonJSUtil.unifyModuleNameShortened(name);
    }

    sink.occurrence(KEY, name != null ? name : DEFAULT_FILE_MODULE_KEY);
  }
}
