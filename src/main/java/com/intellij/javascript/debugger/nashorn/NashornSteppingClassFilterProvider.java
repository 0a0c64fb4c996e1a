/*
 * Supplies the debugger with class filters for Nashorn: a fixed list of package patterns that
 * getFilters returns unchanged. Each pattern is a package name with a trailing wildcard.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.ui.classFilter.ClassFilter;
import com.intellij.ui.classFilter.DebuggerClassFilterProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps <code>Step Into</code> out of Nashorn internals.
 */
final class NashornSteppingClassFilterProvider implements DebuggerClassFilterProvider {
  /**
   * The list is built once and the same fixed-size instance is returned on each call. It covers
   * six internal packages (runtime, parser, objects, ir, codegen, lookup) and the public api
   * package.
   */
  private static final List<ClassFilter> FILTERS = Arrays.asList(new ClassFilter("jdk.nashorn.internal.runtime.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.parser.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.objects.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.ir.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.codegen.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.lookup.*"),
                                                                 new ClassFilter("jdk.nashorn.api.*"));

  @Override
  public List<ClassFilter> getFilters() {
    return FILTERS;
  }
}
