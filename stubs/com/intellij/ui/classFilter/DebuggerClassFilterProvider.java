// Stand-in for the Java debugger's DebuggerClassFilterProvider: class filters that stepping skips, registered under debuggerClassFilterProvider.
package com.intellij.ui.classFilter;

import java.util.List;

public interface DebuggerClassFilterProvider {
  List<ClassFilter> getFilters();
}
