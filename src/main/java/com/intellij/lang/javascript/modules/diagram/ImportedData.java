package com.intellij.lang.javascript.modules.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * What an import points at: the module node it names and the module specifier as the import writes it.
 */
final class ImportedData {
  @NotNull
  private final ES6ModuleDataNode myModule;

  @NotNull
  private final String mySpecifier;

  ImportedData(@NotNull ES6ModuleDataNode module, @NotNull String specifier) {
    myModule = module;
    mySpecifier = specifier;
  }

  @NotNull
  public ES6ModuleDataNode getModule() {
    return myModule;
  }

  @NotNull
  public String getSpecifier() {
    return mySpecifier;
  }
}
