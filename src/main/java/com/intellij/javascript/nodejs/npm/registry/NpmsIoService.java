/*
 * Builds npms.io search queries from user text and parses their JSON responses into package infos.
 * createSearchQuery splits an optional "@scope/" prefix off the text, picks either the suggestions
 * endpoint or the regular search endpoint, and returns an anonymous query whose URL builder and
 * parser both follow that choice. A search response is an object whose "results" array is read,
 * while a suggestions response is read as the array itself. The "package" member of each element
 * goes to NpmRegistryServiceImpl.readPackageInfo. Values of an unexpected JSON type are skipped
 * instead of raising an error.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.google.common.collect.ImmutableList;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NpmsIoService {

  private NpmsIoService() {
  }

  @Nullable
  public static NpmRegistryService.SearchQuery createSearchQuery(@NotNull String text, boolean preferSuggestions) {
    Pair<String,String> scopeAndName = parseScopeAndName(text);
    // Here a short scoped name such as "@types/re" gives null.
    if (scopeAndName == null) return null;
    @Nullable String pkgScope = scopeAndName.first;
    String pkgName = scopeAndName.second;
    // Only unscoped text uses suggestions; scoped text always goes through the regular search with
    // a scope: qualifier.
    boolean suggestions = preferSuggestions && pkgScope == null;
    return new NpmRegistryService.SearchQuery(text) {
      @Override
      @NotNull
      public String getQueryUrl(int from, int size) {
        if (suggestions) {
          // No offset is sent to suggestions, so from + size results are requested: from 20 with
          // size 20 asks for 40.
          return "https://api.npms.io/v2/search/suggestions?q=" + URLUtil.encodeURIComponent(myText) + "&size=" + (from + size);
        }
        // For "@types/" the name is empty, so "scope:types " is trimmed to "scope:types", which
        // matches the whole scope.
        String query = pkgScope != null ? ("scope:" + pkgScope + " " + pkgName).stripTrailing() : pkgName;
        return "https://api.npms.io/v2/search?q=" + URLUtil.encodeURIComponent(query) + "&from=" + from + "&size=" + size;
      }

      @Override
      public int getMaxQueryBatchSize() {
        return 100;
      }

      @NotNull
      @Override
      public List<NodePackageBasicInfo> parseContent(@NotNull String content) throws IOException {
        try (JsonReader reader = new JsonReader(new StringReader(content))) {
          return new SearchResultsReader(reader, suggestions).read();
        }
      }

      @Override
      public String toString() {
        return "'" + myText + "*' (powered by npms.io)";
      }
    };
  }

  /**
   * @return null if a scope is given and the name is non-empty but shorter than 4 characters
   */
  @Nullable
  private static Pair<String,String> parseScopeAndName(@NotNull String text) {
    // Only the first slash after the leading @ splits the text; "@types" without a slash stays
    // unscoped, with the @ kept in the name.
    if (text.startsWith("@")) {
      int slashInd = text.indexOf('/', 1);
      if (slashInd != -1) {
        String scope = text.substring(1, slashInd);
        String name = text.substring(Math.min(slashInd + 1, text.length()));
        if (!name.isEmpty() && name.length() < 4) {
          return null;
        }
        return Pair.create(scope, name);
      }
    }
    return Pair.create(null, text);
  }

  /**
   * Results accumulate in myResults and are never cleared, so each instance reads one response
   * once.
   */
  private static class SearchResultsReader {

    @NotNull
    private final JsonReader myReader;

    private final boolean mySuggestions;

    @NotNull
    private final List<NodePackageBasicInfo> myResults = new ArrayList<>();

    SearchResultsReader(@NotNull JsonReader reader, boolean suggestions) {
      myReader = reader;
      mySuggestions = suggestions;
    }

    @NotNull
    public List<NodePackageBasicInfo> read() throws IOException {
      // Any top-level value other than an object yields an empty list, and object keys other than
      // "results" are skipped.
      if (!mySuggestions) {
        if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
          myReader.skipValue();
          return Collections.emptyList();
        }
        myReader.beginObject();
        while (myReader.hasNext()) {
          String name = myReader.nextName();
          if ("results".equals(name)) {
            readSearchResults();
          }
          else {
            myReader.skipValue();
          }
        }
        myReader.endObject();
      }
      else {
        readSearchResults();
      }
      // Returns an immutable copy; no nulls reach it because null package infos are never added.
      return ImmutableList.copyOf(myResults);
    }

    private void readSearchResults() throws IOException {
      // A "results" value that is not an array contributes no packages.
      if (myReader.peek() != JsonToken.BEGIN_ARRAY) {
        myReader.skipValue();
        return;
      }
      myReader.beginArray();
      while (myReader.hasNext()) {
        readPackageProp();
      }
      myReader.endArray();
    }

    private void readPackageProp() throws IOException {
      if (myReader.peek() != JsonToken.BEGIN_OBJECT) {
        myReader.skipValue();
        return;
      }
      myReader.beginObject();
      while (myReader.hasNext()) {
        String propName = myReader.nextName();
        if ("package".equals(propName)) {
          // readPackageInfo may return null; those entries are dropped, which also keeps
          // ImmutableList.copyOf from rejecting null elements.
          ContainerUtil.addIfNotNull(myResults, NpmRegistryServiceImpl.readPackageInfo(myReader));
        }
        else {
          myReader.skipValue();
        }
      }
      myReader.endObject();
    }
  }
}
