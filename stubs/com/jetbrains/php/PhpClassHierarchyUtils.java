// Stand-in for the PHP plug-in's PhpClassHierarchyUtils: the classes and interfaces a PHP class extends or implements.
package com.jetbrains.php;

import com.jetbrains.php.lang.psi.elements.PhpClass;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PhpClassHierarchyUtils {
  private PhpClassHierarchyUtils() {
  }

  public static @NotNull Collection<PhpClass> getImmediateParents(@NotNull PhpClass phpClass) {
    List<PhpClass> parents = new ArrayList<>();
    PhpClass superClass = phpClass.getSuperClass();
    if (superClass != null) parents.add(superClass);
    parents.addAll(List.of(phpClass.getImplementedInterfaces()));
    return parents;
  }
}
