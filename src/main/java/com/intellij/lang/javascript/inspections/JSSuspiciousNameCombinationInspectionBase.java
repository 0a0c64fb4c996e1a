package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports a value named from one group of names given to a name of another group, as in {@code x = height} or
 * {@code var top = left}: the groups name coordinates and sizes that are not meant to be swapped.
 */
public abstract class JSSuspiciousNameCombinationInspectionBase extends JSInspection {
  /** The groups, each a comma-separated list of words; a name belongs to the group of the first of its words found. */
  public List<String> myNameGroups = new ArrayList<>(List.of("x,width,left,right", "y,height,top,bottom"));
  /** Comma-separated names of classes and functions inside which nothing is reported. */
  public String myExcludedClassNames = "";

  private final Map<String, String> myWordToGroup = new HashMap<>();
  private final Set<String> myExcludedClasses = new HashSet<>();

  protected JSSuspiciousNameCombinationInspectionBase() {
    updateNameGroups();
    updateExcludedClasses();
  }

  /** Rebuilds the word-to-group table from the groups option. */
  protected void updateNameGroups() {
    myWordToGroup.clear();
    for (String group : myNameGroups) {
      for (String word : group.split(",")) {
        if (!word.isBlank()) myWordToGroup.put(word.trim().toLowerCase(Locale.ROOT), group);
      }
    }
  }

  /** Rebuilds the set of excluded names from the comma-separated option. */
  protected void updateExcludedClasses() {
    myExcludedClasses.clear();
    for (String name : myExcludedClassNames.split(",")) {
      if (!name.isBlank()) myExcludedClasses.add(name.trim());
    }
  }

  @Override
  protected @NotNull PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSAssignmentExpression(@NotNull JSAssignmentExpression node) {
        super.visitJSAssignmentExpression(node);
        check(holder, node, getName(node.getLOperand()), getName(node.getROperand()));
      }

      @Override
      public void visitJSElement(@NotNull JSElement node) {
        super.visitJSElement(node);
        // variables reach the visitor as plain elements
        if (node instanceof JSVariable variable) {
          check(holder, node, variable.getName(), getName(variable.getInitializer()));
        }
      }
    };
  }

  private static @Nullable String getName(@Nullable JSExpression expression) {
    if (expression instanceof JSDefinitionExpression) expression = ((JSDefinitionExpression)expression).getExpression();
    return expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getReferenceName() : null;
  }

  private void check(@NotNull ProblemsHolder holder, @NotNull PsiElement element, @Nullable String target, @Nullable String value) {
    if (target == null || value == null) return;
    String targetGroup = findGroup(target);
    String valueGroup = findGroup(value);
    if (targetGroup == null || valueGroup == null || targetGroup.equals(valueGroup) || isExcluded(element)) return;
    holder.registerProblem(element, JavaScriptBundle.message("js.suspicious.name.combination.inspection.desc", value, target));
  }

  /** The group of the first word of the name (split at lower-to-upper case changes and underscores) that is in a group. */
  private @Nullable String findGroup(@NotNull String name) {
    for (String word : name.split("(?<=[a-z0-9])(?=[A-Z])|_")) {
      String group = myWordToGroup.get(word.toLowerCase(Locale.ROOT));
      if (group != null) return group;
    }
    return null;
  }

  private boolean isExcluded(@NotNull PsiElement element) {
    for (PsiElement parent = element; parent != null; parent = parent.getParent()) {
      if ((parent instanceof JSClass || parent instanceof JSFunction) && myExcludedClasses.contains(((PsiNamedElement)parent).getName())) {
        return true;
      }
    }
    return false;
  }
}
