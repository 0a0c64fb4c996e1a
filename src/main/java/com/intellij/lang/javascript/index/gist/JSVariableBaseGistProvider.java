package com.intellij.lang.javascript.index.gist;

import com.intellij.extapi.psi.StubBasedPsiElementBase;

import java.io.DataInput;
import java.io.DataOutput;

import org.jetbrains.annotations.NotNull;

/**
 * The gist data of a variable: the data holds nothing, so nothing is written.
 */
final class JSVariableBaseGistProvider implements JSStubElementGistProvider {
  @Override
  public @NotNull Object calculate(@NotNull StubBasedPsiElementBase<?> psi) {
    return new JSVariableBaseData();
  }

  @Override
  public void save(@NotNull DataOutput out, @NotNull Object data) {
  }

  @Override
  public @NotNull Object read(@NotNull DataInput in) {
    return new JSVariableBaseData();
  }
}
