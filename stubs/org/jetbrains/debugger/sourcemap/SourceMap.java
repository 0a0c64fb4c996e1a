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
  private SourceResolver mySourceResolver;
  private List<String> mySourcesContent = List.of();
  private boolean myHasNameMappings;

  /**
   * @param mappings in generated order
   * @param sourcesContent the content of each source, null where the map has none
   */
  public SourceMap(@Nullable String outFile, @NotNull SourceResolver sourceResolver, @NotNull List<MappingEntry> mappings,
                   @Nullable List<String> sourcesContent, boolean hasNameMappings) {
    this(outFile, sourceResolver.getCanonicalizedUrls(), mappings);
    mySourceResolver = sourceResolver;
    mySourcesContent = sourcesContent == null ? List.of() : sourcesContent;
    myHasNameMappings = hasNameMappings;
  }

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

  public @NotNull SourceResolver getSourceResolver() {
    if (mySourceResolver == null) mySourceResolver = new SourceResolver(mySources);
    return mySourceResolver;
  }

  public boolean getHasNameMappings() {
    return myHasNameMappings;
  }

  public @Nullable String getSourceContent(int sourceIndex) {
    return sourceIndex < 0 || sourceIndex >= mySourcesContent.size() ? null : mySourcesContent.get(sourceIndex);
  }

  public @Nullable String getSourceContent(@NotNull MappingEntry entry) {
    return getSourceContent(entry.getSource());
  }

  public @Nullable String getRawSource(@NotNull MappingEntry entry) {
    int index = entry.getSource();
    List<String> rawSources = getSourceResolver().getRawSources();
    return index < 0 || index >= rawSources.size() ? null : rawSources.get(index);
  }

  public int findSourceIndex(@NotNull com.intellij.openapi.vfs.VirtualFile sourceFile, boolean localFileUrlOnly) {
    return getSourceResolver().findSourceIndex(sourceFile, localFileUrlOnly);
  }

  public int findSourceIndex(@NotNull Url sourceUrl, @Nullable com.intellij.openapi.vfs.VirtualFile sourceFile,
                             @Nullable kotlin.Lazy<? extends SourceFileResolver> resolver, boolean localFileUrlOnly) {
    return getSourceResolver().findSourceIndex(sourceUrl, sourceFile, resolver, localFileUrlOnly);
  }

  /** The source mappings of the source with this url or file, null when the map has no such source. */
  public @Nullable Mappings findSourceMappings(@NotNull Url sourceUrl, @Nullable com.intellij.openapi.vfs.VirtualFile sourceFile,
                                               @Nullable kotlin.Lazy<? extends SourceFileResolver> resolver, boolean localFileUrlOnly) {
    int index = findSourceIndex(sourceUrl, sourceFile, resolver, localFileUrlOnly);
    return index < 0 ? null : findSourceMappings(index);
  }

  /** The source line a generated position maps to, -1 when it maps to none. */
  public int getSourceLineByRawLocation(int rawLine, int rawColumn) {
    MappingEntry entry = myGeneratedMappings.get(rawLine, rawColumn);
    return entry == null ? -1 : entry.getSourceLine();
  }

  /** The mappings of one line of a source, in source order. */
  public @NotNull List<MappingEntry> getSourceMappingsInLine(int sourceIndex, int sourceLine) {
    List<MappingEntry> result = new ArrayList<>();
    if (sourceIndex < 0 || sourceIndex >= mySourceMappings.length) return result;
    mySourceMappings[sourceIndex].processMappingsInLine(sourceLine, (entry, next) -> {
      result.add(entry);
      return true;
    });
    return result;
  }

  public @NotNull List<MappingEntry> getSourceMappingsInLine(@NotNull Url sourceUrl, int sourceLine, @Nullable com.intellij.openapi.vfs.VirtualFile sourceFile,
                                                             @Nullable kotlin.Lazy<? extends SourceFileResolver> resolver, boolean localFileUrlOnly) {
    return getSourceMappingsInLine(findSourceIndex(sourceUrl, sourceFile, resolver, localFileUrlOnly), sourceLine);
  }
}
