package com.intellij.lang.javascript.buildTools.gulp.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.intellij.lang.javascript.buildTools.JSPsiUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Key;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;

/**
 * Immutable index of a gulpfile's PSI: the task(name, ...) calls (gulp.task('build', ...)) by task name, used for navigation.
 */
public class GulpfilePsiStructure {
  private static final Key<CachedValue<GulpfilePsiStructure>> KEY = Key.create(GulpfilePsiStructure.class.getName());

  private final Map<String, JSCallExpression> myTaskCallByNameMap;

  public GulpfilePsiStructure(@NotNull Map<String, JSCallExpression> taskCallByNameMap) {
    myTaskCallByNameMap = ImmutableMap.copyOf(taskCallByNameMap);
  }

  /** The call defining the task; null for a name no task call of the file has. */
  public @Nullable JSCallExpression getPsiByName(@NotNull String taskName) {
    return myTaskCallByNameMap.get(taskName);
  }

  public static @NotNull GulpfilePsiStructure get(@NotNull JSFile jsFile) {
    CachedValuesManager manager = CachedValuesManager.getManager(jsFile.getProject());
    return manager.getCachedValue(jsFile, KEY, () -> CachedValueProvider.Result.create(build(jsFile), jsFile), false);
  }

  private static @NotNull GulpfilePsiStructure build(@NotNull JSFile file) {
    Map<String, JSCallExpression> taskCallByNameMap = new HashMap<>();
    for (JSCallExpression callExpr : PsiTreeUtil.findChildrenOfType(file, JSCallExpression.class)) {
      JSReferenceExpression methodExpr = tryCast(callExpr.getMethodExpression(), JSReferenceExpression.class);
      // Matches any qualified callee named task (gulp.task, or the gulp module under another name)
      if (methodExpr != null && methodExpr.getQualifier() != null && "task".equals(methodExpr.getReferenceName())) {
        String name = JSPsiUtil.getFirstArgumentAsString(callExpr.getArgumentList());
        // gulp keeps the last definition of a task name, and so does the map
        if (name != null) {
          taskCallByNameMap.put(name, callExpr);
        }
      }
    }
    return new GulpfilePsiStructure(taskCallByNameMap);
  }
}
