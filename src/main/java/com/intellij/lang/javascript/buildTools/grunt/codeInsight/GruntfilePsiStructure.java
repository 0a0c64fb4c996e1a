/*
 * Indexes a Gruntfile's PSI so that a task or target name can be mapped to the element that
 * declares it. Only the body of a top-level "module.exports = function ..." assignment is scanned;
 * there, each property of an initConfig object argument is keyed by its name, and each
 * registerTask or registerMultiTask call is keyed by its first string argument. get caches the
 * result on the file under KEY with the file as its dependency, so it is rebuilt after the file
 * changes. getPsiElementToNavigateTo then looks a name up in the two maps.
 */
package com.intellij.lang.javascript.buildTools.grunt.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.intellij.javascript.testFramework.util.JsPsiUtils;
import com.intellij.lang.javascript.buildTools.JSPsiUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;

public class GruntfilePsiStructure {
  /**
   * Key of the per-file cached value that get reads and fills.
   */
  private static final Key<CachedValue<GruntfilePsiStructure>> KEY = Key.create(GruntfilePsiStructure.class.getName());

  private final Map<String, JSProperty> myConfigByKeyMap;
  private final Map<String, JSCallExpression> myTaskBodyByNameMap;

  public GruntfilePsiStructure(@NotNull Map<String, JSProperty> configurationByKeyMap,
                               @NotNull Map<String, JSCallExpression> taskBodyByNameMap) {
    // Immutable copies keep later changes to the caller's maps out, and keep the key set returned
    // by getConfigKeys read-only.
    myConfigByKeyMap = ImmutableMap.copyOf(configurationByKeyMap);
    myTaskBodyByNameMap = ImmutableMap.copyOf(taskBodyByNameMap);
  }

  /**
   * With a target name, only the config map is used: the target is looked up as a property of the
   * task's object value, with no fallback to a registered task. Without one, a registerTask call
   * wins over a config entry; e.g. "build" with grunt.registerTask('build', ...) returns the
   * 'build' literal.
   */
  public @Nullable PsiElement getPsiElementToNavigateTo(@NotNull String taskName, @Nullable String targetName) {
    if (targetName != null) {
      JSProperty configElement = myConfigByKeyMap.get(taskName);
      if (configElement != null) {
        // tryCast gives null when the config value is not an object literal, and that null is
        // passed on to the property lookup.
        JSObjectLiteralExpression config = ObjectUtils.tryCast(configElement.getValue(), JSObjectLiteralExpression.class);
        return JSPsiUtil.findPropertyByName(config, targetName);
      }
      else {
        return null;
      }
    }

    JSCallExpression taskBody = myTaskBodyByNameMap.get(taskName);
    if (taskBody != null) {
      JSLiteralExpression nameLiteralExpr = JSPsiUtil.getFirstArgumentAsStringLiteral(taskBody.getArgumentList());
      // The name literal is returned only when its value equals the looked-up name; otherwise the
      // whole call expression is the target.
      if (nameLiteralExpr != null && taskName.equals(JSPsiUtil.getStringLiteralValue(nameLiteralExpr))) {
        return nameLiteralExpr;
      }
      return taskBody;
    }

    return myConfigByKeyMap.get(taskName);
  }

  public @NotNull Set<String> getConfigKeys() {
    return myConfigByKeyMap.keySet();
  }

  public static @NotNull GruntfilePsiStructure get(@NotNull JSFile jsFile) {
    CachedValuesManager manager = CachedValuesManager.getManager(jsFile.getProject());
    // The file itself is the dependency of the result, so any change to it drops the cached
    // structure and the next call rebuilds it.
    return manager.getCachedValue(jsFile, KEY, () -> {
      GruntfilePsiStructure builder = build(jsFile);
      return CachedValueProvider.Result.create(builder, jsFile);
    }, false);
  }

  private static @NotNull GruntfilePsiStructure build(@NotNull JSFile file) {
    // Only direct children of the file are checked, so an assignment nested in a block or a
    // function is not found.
    PsiElement[] topLevelElements = file.getChildren();
    Map<String, JSProperty> configByKeyMap = new HashMap<>();
    Map<String, JSCallExpression> taskBodyByNameMap = new HashMap<>();
    // Search for "module.exports = function(grunt) { ... }"
    for (PsiElement elem : topLevelElements) {
      if (elem instanceof JSExpressionStatement expr) {
        JSAssignmentExpression assignmentExpr = tryCast(expr.getExpression(), JSAssignmentExpression.class);
        // Every matching assignment is scanned into the same two maps, so a key found by a later
        // scan replaces an earlier entry.
        if (assignmentExpr != null && isModuleExports(assignmentExpr.getLOperand())) {
          JSFunctionExpression body = tryCast(assignmentExpr.getROperand(), JSFunctionExpression.class);
          if (body != null) {
            // Scanning in execution order means that when a name repeats, the later put replaces
            // the earlier one, so the last initConfig property or registration of that name is
            // kept.
            List<JSStatement> statements = JsPsiUtils.listStatementsInExecutionOrder(body);
            fillOptionsMap(configByKeyMap, statements);
            fillTasks(taskBodyByNameMap, statements);
          }
        }
      }
    }
    return new GruntfilePsiStructure(configByKeyMap, taskBodyByNameMap);
  }

  private static void fillOptionsMap(@NotNull Map<String, JSProperty> configMap,
                                     @NotNull List<JSStatement> statements) {
    for (JSStatement statement : statements) {
      if (statement instanceof JSExpressionStatement expr) {
        // Search for "grunt.initConfig({ ... })"
        JSCallExpression callExpression = tryCast(expr.getExpression(), JSCallExpression.class);
        if (callExpression != null) {
          JSReferenceExpression calleeExpr = tryCast(callExpression.getMethodExpression(), JSReferenceExpression.class);
          // Only the called method's name is compared, so a call to initConfig on any object
          // counts; properties without a name are skipped.
          if (calleeExpr != null && "initConfig".equals(calleeExpr.getReferenceName())) {
            JSObjectLiteralExpression options = JSPsiUtil.getFirstArgumentAsObjectLiteral(callExpression.getArgumentList());
            if (options != null) {
              for (JSProperty element : options.getProperties()) {
                String name = element.getName();
                if (name != null) {
                  configMap.put(name, element);
                }
              }
            }
          }
        }
      }
    }
  }

  private static void fillTasks(@NotNull Map<String, JSCallExpression> taskBodyByNameMap,
                                @NotNull List<JSStatement> statements) {
    for (JSStatement statement : statements) {
      if (statement instanceof JSExpressionStatement expr) {
        // Search for "grunt.registerTask("taskname", function() { ... })" or "grunt.registerMultiTask("targetname", function() { ... })"
        JSCallExpression callExpr = tryCast(expr.getExpression(), JSCallExpression.class);
        if (callExpr != null) {
          JSReferenceExpression methodExpr = tryCast(callExpr.getMethodExpression(), JSReferenceExpression.class);
          if (methodExpr != null && isRegisterTaskName(methodExpr)) {
            // A call whose first argument does not yield a string is ignored; a repeated name
            // keeps the later call.
            String name = JSPsiUtil.getFirstArgumentAsString(callExpr.getArgumentList());
            if (name != null) {
              taskBodyByNameMap.put(name, callExpr);
            }
          }
        }
      }
    }
  }

  private static boolean isRegisterTaskName(@NotNull JSReferenceExpression methodExpr) {
    String name = methodExpr.getReferenceName();
    return "registerTask".equals(name) || "registerMultiTask".equals(name);
  }

  /**
   * Only reference names are compared, so any "exports" whose qualifier is a reference named
   * "module" matches, while a bare "exports" does not.
   */
  private static boolean isModuleExports(@Nullable JSExpression expr) {
    if (expr instanceof JSDefinitionExpression defExpr) {
      JSReferenceExpression rexpr = tryCast(defExpr.getExpression(), JSReferenceExpression.class);
      if (rexpr != null && "exports".equals(rexpr.getReferenceName())) {
        JSReferenceExpression qualifier = tryCast(rexpr.getQualifier(), JSReferenceExpression.class);
        return qualifier != null && "module".equals(qualifier.getReferenceName());
      }
    }
    return false;
  }
}
