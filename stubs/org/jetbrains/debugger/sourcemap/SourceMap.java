// Stand-in for the script debugger's SourceMap: a decoded source map, here its resolved source urls.
package org.jetbrains.debugger.sourcemap;

import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SourceMap {
  private final String myOutFile;
  private final Url[] mySources;

  public SourceMap(@Nullable String outFile, Url @NotNull [] sources) {
    myOutFile = outFile;
    mySources = sources;
  }

  public @Nullable String getOutFile() {
    return myOutFile;
  }

  public Url @NotNull [] getSources() {
    return mySources;
  }
}
