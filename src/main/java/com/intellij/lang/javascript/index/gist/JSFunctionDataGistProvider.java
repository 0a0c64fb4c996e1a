package com.intellij.lang.javascript.index.gist;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;

import java.io.DataInput;
import java.io.DataOutput;

import org.jetbrains.annotations.NotNull;

/**
 * The gist data of a function: the data holds nothing, so nothing is written.
 */
final class JSFunctionDataGistProvider implements JSStubElementGistProvider {
  @Override
  public @NotNull Object calculate(@NotNull StubBasedPsiElementBase<?> psi) {
    return new JSFunctionCachedData();
  }

  @Override
  public void save(@NotNull DataOutput out, @NotNull Object data) {
  }

  @Override
  public @NotNull Object read(@NotNull DataInput in) {
    return new JSFunctionCachedData();
  }
}
