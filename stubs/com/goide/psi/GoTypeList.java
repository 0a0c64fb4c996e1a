// Stand-in for the Go plug-in's GoTypeList: several result types in parentheses.
package com.goide.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface GoTypeList extends GoType {
  @NotNull List<GoType> getTypeList();
}
