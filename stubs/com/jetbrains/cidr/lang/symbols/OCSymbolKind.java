// Stand-in for the C/C++ plug-in's OCSymbolKind: what a C/C++ symbol declares.
package com.jetbrains.cidr.lang.symbols;

public enum OCSymbolKind {
  LOCAL_VARIABLE(true),
  PARAMETER(true),
  GLOBAL_VARIABLE(true),
  FIELD(true),
  FUNCTION_DECLARATION(false),
  FUNCTION_PREDECLARATION(false),
  STRUCT(false),
  NAMESPACE(false),
  TYPEDEF(false),
  ENUM(false),
  UNION(false);

  private final boolean myVariable;

  OCSymbolKind(boolean variable) {
    myVariable = variable;
  }

  public boolean isVariable() {
    return myVariable;
  }
}
