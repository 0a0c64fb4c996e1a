package com.intellij.lang.javascript.index.gist;

import com.intellij.extapi.psi.StubBasedPsiElementBase;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Computes the gist data of one kind of stub-based element from its PSI, and writes and reads that data.
 */
public interface JSStubElementGistProvider {
  @NotNull
  Object calculate(@NotNull StubBasedPsiElementBase<?> psi);

  void save(@NotNull DataOutput out, @NotNull Object data) throws IOException;

  @NotNull
  Object read(@NotNull DataInput in) throws IOException;
}
