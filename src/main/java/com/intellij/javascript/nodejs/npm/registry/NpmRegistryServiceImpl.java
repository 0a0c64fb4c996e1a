/*
 * Reads the npm registry over HTTP: paged package search, each package's version list, and one
 * version's package.json. Version lists live in myVersions, and only fetchPackageVersions writes
 * them. The cached and Future getters reuse an entry when present, while
 * asyncUpdateAndGetPackageVersions always fetches again and replaces it. A failed fetch gives an
 * empty list or null, except in the async call, which rejects its promise with the IOException.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.text.SemVer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Asks the npm registry that the registry key "npm.registry.url" names: a package's document ({registry}/{name}) for its
 * versions and dist-tags, kept per name, its package.json ({registry}/{name}/{version}), and the search.
 */
public final class NpmRegistryServiceImpl extends NpmRegistryService {
  private static final Logger LOG = Logger.getInstance(NpmRegistryServiceImpl.class);
  private static final String REGISTRY_URL_KEY = "npm.registry.url";

  /**
   * Failed fetches are not stored, so the next call tries the network again. Two threads may fetch
   * the same name at once, and the last put wins.
   */
  private final Map<String, AvailablePackageVersions> myVersions = new ConcurrentHashMap<>();

  static @NotNull String getRegistryUrl() {
    String url = Registry.stringValue(REGISTRY_URL_KEY);
    // A trailing "/" is added when missing, so a package name can be appended directly.
    return url.endsWith("/") ? url : url + "/";
  }

  /**
   * Reads a package object ({"name": ..., "description": ..., ...}); null when it names no package.
   */
  static @Nullable NodePackageBasicInfo readPackageInfo(@NotNull JsonReader reader) throws IOException {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      // A non-object entry is skipped whole, so the reader stays lined up for the next element.
      reader.skipValue();
      return null;
    }
    String name = null;
    String description = null;
    reader.beginObject();
    while (reader.hasNext()) {
      String propName = reader.nextName();
      // Only string values are taken; a non-string name or description is skipped like any other
      // property.
      if ("name".equals(propName) && reader.peek() == JsonToken.STRING) {
        name = reader.nextString();
      }
      else if ("description".equals(propName) && reader.peek() == JsonToken.STRING) {
        description = reader.nextString();
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();
    // An empty or absent name gives null, so callers drop the entry.
    return name == null || name.isEmpty() ? null : new NodePackageBasicInfo(name, description);
  }

  @Override
  public void findPackages(@Nullable ProgressIndicator progressIndicator,
                           @NotNull SearchQuery query,
                           int limit,
                           @NotNull Condition<NodePackageBasicInfo> acceptable,
                           @NotNull Consumer<NodePackageBasicInfo> consumer) throws IOException, ProcessCanceledException {
    int from = 0;
    int found = 0;
    while (found < limit) {
      if (progressIndicator != null) {
        progressIndicator.checkCanceled();
      }
      // Each page asks for the smaller of the query's cap and what is still wanted. With limit 50,
      // a cap of 20 and no rejections, the pages are 20, 20 and 10.
      int size = Math.min(query.getMaxQueryBatchSize(), limit - found);
      List<NodePackageBasicInfo> batch = query.parseContent(HttpRequests.request(query.getQueryUrl(from, size)).readChars().toString());
      for (NodePackageBasicInfo info : batch) {
        // Rejected entries do not count, so more pages may follow; the found check stops extra
        // hits within a page from passing the limit.
        if (found < limit && acceptable.value(info)) {
          consumer.accept(info);
          found++;
        }
      }
      // A page shorter than asked means the results ran out. Otherwise from moves by the size
      // asked, not by the number accepted.
      if (batch.size() < size) {
        break;
      }
      from += size;
    }
  }

  @Override
  public @Nullable AvailablePackageVersions getCachedPackageVersions(@NotNull String name) {
    return myVersions.get(name);
  }

  @Override
  public @NotNull AvailablePackageVersions getCachedOrFetchPackageVersions(@Nullable ProgressIndicator progressIndicator, @NotNull String name) {
    AvailablePackageVersions versions = myVersions.get(name);
    // A cache hit returns without a cancel check or any network call.
    if (versions != null) {
      return versions;
    }
    if (progressIndicator != null) {
      progressIndicator.checkCanceled();
    }
    try {
      return fetchPackageVersions(name);
    }
    catch (IOException e) {
      LOG.info("Cannot fetch versions of " + name, e);
      // The empty result is returned but not cached.
      return new AvailablePackageVersions(List.of(), Map.of());
    }
  }

  @Override
  public @NotNull Promise<AvailablePackageVersions> asyncUpdateAndGetPackageVersions(@NotNull String name) {
    AsyncPromise<AvailablePackageVersions> promise = new AsyncPromise<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        // The cache is bypassed; a success replaces the cached entry for the name.
        promise.setResult(fetchPackageVersions(name));
      }
      catch (IOException e) {
        promise.setError(e);
      }
    });
    return promise;
  }

  @Override
  public @NotNull Future<AvailablePackageVersions> getCachedOrFetchPackageVersionsFuture(@NotNull String name) {
    AvailablePackageVersions versions = myVersions.get(name);
    if (versions != null) {
      return CompletableFuture.completedFuture(versions);
    }
    // The pooled task goes through getCachedOrFetchPackageVersions, so an entry cached meanwhile
    // is reused and a failure yields an empty list.
    return ApplicationManager.getApplication().executeOnPooledThread(() -> getCachedOrFetchPackageVersions(null, name));
  }

  @Override
  public @Nullable JsonObject fetchPackageJson(@NotNull String name, @NotNull String version, @Nullable ProgressIndicator progressIndicator) {
    try {
      // The request URL is {registry}/{encoded name}/{version}. Malformed JSON throws a
      // RuntimeException, caught below; valid JSON that is not an object gives null.
      JsonElement element = JsonParser.parseString(HttpRequests.request(getPackageUrl(name) + "/" + version).readChars().toString());
      return element.isJsonObject() ? element.getAsJsonObject() : null;
    }
    catch (IOException | RuntimeException e) {
      LOG.info("Cannot fetch package.json of " + name + "@" + version, e);
      return null;
    }
  }

  /**
   * Reads the package's document: "versions" (an object keyed by version) and "dist-tags"; versions that are no semver
   * are left out. The result replaces the one kept for the name.
   */
  private @NotNull AvailablePackageVersions fetchPackageVersions(@NotNull String name) throws IOException {
    JsonObject document;
    try {
      // getAsJsonObject throws for a non-object document; the catch turns this and parse errors
      // into an IOException, the single error type callers handle.
      document = JsonParser.parseString(HttpRequests.request(getPackageUrl(name)).readChars().toString()).getAsJsonObject();
    }
    catch (RuntimeException e) {
      throw new IOException("Cannot read the registry's document of " + name, e);
    }
    List<SemVer> versions = new ArrayList<>();
    Map<SemVer, AvailablePackageVersions.VersionInfo> versionInfos = new HashMap<>();
    JsonObject versionsObject = document.getAsJsonObject("versions");
    if (versionsObject != null) {
      for (String version : versionsObject.keySet()) {
        SemVer semVer = SemVer.parseFromText(version);
        // Keys that SemVer cannot parse are dropped from both the list and the infos.
        if (semVer == null) continue;
        versions.add(semVer);
        versionInfos.put(semVer, readVersionInfo(versionsObject.get(version)));
      }
    }
    // The sort puts the newest version first, the order AvailablePackageVersions promises.
    versions.sort(Comparator.reverseOrder());
    Map<String, SemVer> distTags = new HashMap<>();
    JsonObject distTagsObject = document.getAsJsonObject("dist-tags");
    if (distTagsObject != null) {
      for (String tag : distTagsObject.keySet()) {
        JsonElement value = distTagsObject.get(tag);
        // A tag whose value is not a primitive that parses as a version is left out.
        SemVer semVer = value.isJsonPrimitive() ? SemVer.parseFromText(value.getAsString()) : null;
        if (semVer != null) distTags.put(tag, semVer);
      }
    }
    AvailablePackageVersions result = new AvailablePackageVersions(versions, distTags, versionInfos);
    // The entry is put only after the whole document is read, so a parse failure leaves the old
    // entry in place.
    myVersions.put(name, result);
    return result;
  }

  /**
   * A version's object: "deprecated" holds the deprecation message (empty, false or absent: not deprecated),
   * "dist.tarball" the archive's URL.
   */
  private static @NotNull AvailablePackageVersions.VersionInfo readVersionInfo(@NotNull JsonElement element) {
    JsonObject version = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    JsonElement deprecated = version.get("deprecated");
    // A message such as "use x instead" means deprecated; "" or false means not; true means
    // deprecated. A non-primitive value counts as not deprecated.
    boolean isDeprecated = deprecated != null && deprecated.isJsonPrimitive() &&
                           (deprecated.getAsJsonPrimitive().isBoolean() ? deprecated.getAsBoolean() : !deprecated.getAsString().isEmpty());
    JsonElement dist = version.get("dist");
    JsonElement tarball = dist != null && dist.isJsonObject() ? dist.getAsJsonObject().get("tarball") : null;
    // A missing dist or tarball, or a non-primitive tarball, gives a null URL.
    return new AvailablePackageVersions.VersionInfo(isDeprecated, tarball != null && tarball.isJsonPrimitive() ? tarball.getAsString() : null);
  }

  /**
   * A scoped name keeps its "@" and has its "/" encoded: "@types/node" is asked for as "@types%2Fnode".
   */
  private static @NotNull String getPackageUrl(@NotNull String name) {
    // For example, "@types/node" becomes {registry}/@types%2Fnode, while unscoped names are
    // unchanged.
    return getRegistryUrl() + name.replace("/", "%2F");
  }
}
