package com.intellij.javascript.testFramework;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.openapi.util.Key;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the suites and tests of a file declared in one style; the structure is kept with the file until it changes.
 */
public abstract class AbstractTestFileStructureBuilder<T extends AbstractTestFileStructure> {
  private final Key<CachedValue<T>> myCacheKey = Key.create(getClass().getName());

  public abstract @NotNull JSTestFileType getJsTestFileType();

  public abstract @NotNull T buildTestFileStructure(@NotNull JSFile jsFile);

  public @NotNull T fetchCachedTestFileStructure(@NotNull JSFile jsFile) {
    return CachedValuesManager.getManager(jsFile.getProject()).getCachedValue(
      jsFile, myCacheKey, () -> CachedValueProvider.Result.create(buildTestFileStructure(jsFile), jsFile), false);
  }
}
