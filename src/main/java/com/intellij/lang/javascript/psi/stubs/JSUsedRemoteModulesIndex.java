/*
 * Builds a keys-only file index of remote module URLs. The indexer walks every import or export
 * declaration and every dynamic import call, takes the string literal that names the module,
 * unquotes it, and keeps it only if it starts with a remote URL prefix. getUsedModules then
 * collects every key stored for files in the project scope. Values are Void, so the index answers
 * only which URLs occur.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Indexes the remote modules (http and https URLs) that JavaScript and TypeScript files import or re-export, by
 * {@code import}/{@code export ... from} statements or dynamic {@code import()} calls, by URL.
 */
public final class JSUsedRemoteModulesIndex extends ScalarIndexExtension<String> {
  public static final ID<String, Void> KEY = ID.create("js.used.remote.modules");

  /** The remote module URLs that the project's files use. */
  public static @NotNull Set<String> getUsedModules(@NotNull Project project) {
    Set<String> modules = new HashSet<>();
    // The processor always returns true, so every key is visited; the set collapses repeats. The
    // null filter puts no restriction on which ids are processed.
    FileBasedIndex.getInstance().processAllKeys(KEY, module -> modules.add(module) || true, GlobalSearchScope.projectScope(project), null);
    return modules;
  }

  @Override
  public @NotNull ID<String, Void> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, Void, FileContent> getIndexer() {
    return content -> {
      Map<String, Void> result = new HashMap<>();
      // Matches at any depth, so imports nested in functions or blocks are found too.
      for (PsiElement element : PsiTreeUtil.findChildrenOfAnyType(content.getPsiFile(), false, ES6ImportExportDeclaration.class,
                                                                 ES6ImportCall.class)) {
        // The module text is the from clause's string, the string of an import without bindings, or the call's argument
        ES6FromClause fromClause = element instanceof ES6ImportExportDeclaration ? ((ES6ImportExportDeclaration)element).getFromClause() : null;
        PsiElement holder = element instanceof ES6ImportCall ? PsiTreeUtil.getChildOfType(element, JSArgumentList.class)
                                                             : fromClause != null ? fromClause : element;
        // A holder with no string literal child, such as an import call given a variable, gives
        // null and the element is skipped.
        Pair<String, PsiElement> literal = holder != null ? JSPsiImplUtils.getChildStringLiteralWithText(holder) : null;
        String module = literal != null ? StringUtil.unquoteString(literal.first) : null;
        // Relative paths and package names fail the prefix check and are not indexed.
        if (module != null && JSUrlImportsUtil.startsWithRemoteUrlPrefix(module)) {
          // The value is Void, so null is stored; the same URL imported twice is one key.
          result.put(module, null);
        }
      }
      return result;
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(JavaScriptFileType.INSTANCE, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
