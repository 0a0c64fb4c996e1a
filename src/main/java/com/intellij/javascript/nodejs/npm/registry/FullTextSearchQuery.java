/*
 * A registry search by free text whose URL, batch cap and result parser all come from
 * NpmjsComSearchService. findPackages pages through it, moving from by each batch size.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import java.io.IOException;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * A search of the registry's packages by words of their names, descriptions and keywords.
 */
final class FullTextSearchQuery extends NpmRegistryService.SearchQuery {
  FullTextSearchQuery(@NotNull String text) {
    super(text);
  }

  @Override
  public @NotNull String getQueryUrl(int from, int limit) {
    // from is the offset into the result list and limit the number of hits asked for in this page.
    return NpmjsComSearchService.getSearchUrl(myText, from, limit);
  }

  @Override
  protected int getMaxQueryBatchSize() {
    return NpmjsComSearchService.MAX_BATCH_SIZE;
  }

  @Override
  protected @NotNull List<NodePackageBasicInfo> parseContent(@NotNull String content) throws IOException {
    return NpmjsComSearchService.parseSearchResults(content);
  }

  @Override
  public String toString() {
    // Shows the searched text in single quotes.
    return "'" + myText + "'";
  }
}
