/*
 * Builds search requests for the npm registry's v1 search endpoint and turns the JSON reply into
 * package infos. createSearchQuery wraps the text in a FullTextSearchQuery. getSearchUrl appends
 * the encoded text and the from/size paging values to the registry URL. parseSearchResults streams
 * through the reply with a JsonReader and keeps only the "package" value of each entry under
 * "objects", leaving the reading of its fields to NpmRegistryServiceImpl.readPackageInfo.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * The search of the npm registry ({registry}/-/v1/search), which answers {"objects": [{"package": {...}}, ...]}.
 */
public final class NpmjsComSearchService {
  static final int MAX_BATCH_SIZE = 250;

  private NpmjsComSearchService() {
  }

  public static @NotNull NpmRegistryService.SearchQuery createSearchQuery(@NotNull String text) {
    return new FullTextSearchQuery(text);
  }

  /**
   * For example, text "react", from 0 and size 20 give
   * {registry}-/v1/search?text=react&from=0&size=20, with the text percent-encoded.
   */
  static @NotNull String getSearchUrl(@NotNull String text, int from, int size) {
    return NpmRegistryServiceImpl.getRegistryUrl() + "-/v1/search?text=" + URLUtil.encodeURIComponent(text) + "&from=" + from + "&size=" + size;
  }

  static @NotNull List<NodePackageBasicInfo> parseSearchResults(@NotNull String content) throws IOException {
    List<NodePackageBasicInfo> result = new ArrayList<>();
    try (JsonReader reader = new JsonReader(new StringReader(content))) {
      // A top-level value that is not an object, such as an array or a string, is consumed and
      // yields an empty list instead of an exception.
      if (reader.peek() != JsonToken.BEGIN_OBJECT) {
        reader.skipValue();
        return result;
      }
      reader.beginObject();
      while (reader.hasNext()) {
        // Any other top-level field, or an "objects" value that is not an array, is skipped whole,
        // so the reader stays in step with the nesting.
        if (!"objects".equals(reader.nextName()) || reader.peek() != JsonToken.BEGIN_ARRAY) {
          reader.skipValue();
          continue;
        }
        reader.beginArray();
        while (reader.hasNext()) {
          // Entries of the array that are not objects are passed over.
          if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            continue;
          }
          reader.beginObject();
          while (reader.hasNext()) {
            if ("package".equals(reader.nextName())) {
              // A null package info is not added, so the list holds only the packages that were
              // read.
              ContainerUtil.addIfNotNull(result, NpmRegistryServiceImpl.readPackageInfo(reader));
            }
            else {
              reader.skipValue();
            }
          }
          reader.endObject();
        }
        reader.endArray();
      }
      // Malformed JSON makes JsonReader throw a MalformedJsonException, which is an IOException,
      // so it reaches the caller.
      reader.endObject();
    }
    return result;
  }
}
