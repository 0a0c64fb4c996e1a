// Stand-in for the script debugger's SourceMap: a decoded source map, its resolved source urls and its mappings.
package org.jetbrains.debugger.sourcemap;

import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SourceMap {
  private final String myOutFile;
  private final Url[] mySources;
  private final Mappings myGeneratedMappings;
  private final Mappings[] mySourceMappings;

  public SourceMap(@Nullable String outFile, Url @NotNull [] sources) {
    this(outFile, sources, List.of());
  }

  /**
   * @param mappings in generated order
   */
  public SourceMap(@Nullable String outFile, Url @NotNull [] sources, @NotNull List<MappingEntry> mappings) {
    myOutFile = outFile;
    mySources = sources;
    myGeneratedMappings = new MappingList(mappings, false);
    mySourceMappings = new Mappings[sources.length];
    for (int i = 0; i < sources.length; i++) {
      List<MappingEntry> sourceMappings = new ArrayList<>();
      for (MappingEntry mapping : mappings) {
        if (mapping.getSource() == i) sourceMappings.add(mapping);
      }
      sourceMappings.sort(Comparator.comparingInt(MappingEntry::getSourceLine).thenComparingInt(MappingEntry::getSourceColumn));
      mySourceMappings[i] = new MappingList(sourceMappings, true);
    }
  }

  public @Nullable String getOutFile() {
    return myOutFile;
  }

  public Url @NotNull [] getSources() {
    return mySources;
  }

  public @NotNull Mappings getGeneratedMappings() {
    return myGeneratedMappings;
  }

  public @NotNull Mappings findSourceMappings(int sourceIndex) {
    return mySourceMappings[sourceIndex];
  }
}
