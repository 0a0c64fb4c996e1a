package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.TreeItem;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class hierarchies by qualified name, as the type evaluation of JavaScript generics walks them.
 */
public final class JSTypeEvaluateManager {
  private JSTypeEvaluateManager() {
  }

  /**
   * The tree of the super classes of the class of that qualified name: the root holds the name, each node's children the
   * names of the classes it extends or implements. The class and its super classes are looked for in the file of the scope;
   * a class met twice on one path is not gone into again.
   */
  public static @NotNull TreeItem<String> buildSuperClassesHierarchy(@NotNull PsiElement scope, @NotNull String qName) {
    TreeItem<String> root = new TreeItem<>(qName);
    PsiFile file = scope.getContainingFile();
    if (file == null) return root;
    for (PsiElement element : JSResolveUtil.findDeclarationsByQualifiedName(file, qName)) {
      if (element instanceof JSClass) {
        addSuperClasses(root, (JSClass)element, new HashSet<>());
        break;
      }
    }
    return root;
  }

  private static void addSuperClasses(@NotNull TreeItem<String> node, @NotNull JSClass jsClass, @NotNull Set<JSClass> onPath) {
    if (!onPath.add(jsClass)) return;
    addSupers(node, jsClass.getSuperClasses(), onPath);
    addSupers(node, jsClass.getImplementedInterfaces(), onPath);
    onPath.remove(jsClass);
  }

  private static void addSupers(@NotNull TreeItem<String> node, JSClass @NotNull [] supers, @NotNull Set<JSClass> onPath) {
    for (JSClass superClass : supers) {
      String name = superClass.getQualifiedName();
      if (name == null) continue;
      TreeItem<String> child = new TreeItem<>(name);
      node.addChild(child);
      addSuperClasses(child, superClass, onPath);
    }
  }

  /**
   * The first node of the tree (depth first, from the root) that holds the class name; null where the tree has none.
   */
  public static @Nullable TreeItem<String> findSuperClass(@NotNull PsiElement scope, @NotNull TreeItem<String> root, @NotNull String className) {
    if (Objects.equals(root.getData(), className)) return root;
    for (TreeItem<String> child : root.getChildren()) {
      TreeItem<String> found = findSuperClass(scope, child, className);
      if (found != null) return found;
    }
    return null;
  }
}
