/*
 * Declares the application-level npm registry service: package search with a caller-supplied
 * filter and consumer, version lists that are cached or fetched in blocking, promise and future
 * forms, and the package.json of one package version. Search queries come from the static
 * factories and carry their own URL building, page size and response parsing, so each query type
 * describes its own search backend.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.google.gson.JsonObject;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Condition;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public abstract class NpmRegistryService {

  /**
   * Results reach the caller through consumer rather than a return value, after the acceptable
   * condition is applied to them; the progress indicator may be null, and cancellation surfaces as
   * ProcessCanceledException.
   */
  public abstract void findPackages(@Nullable ProgressIndicator progressIndicator,
                                    @NotNull SearchQuery query,
                                    int limit,
                                    @NotNull Condition<NodePackageBasicInfo> acceptable,
                                    @NotNull Consumer<NodePackageBasicInfo> consumer)
    throws IOException, ProcessCanceledException;

  /**
   * Null when nothing is cached for the name, unlike the two non-null fetching variants below.
   */
  @Nullable
  public abstract AvailablePackageVersions getCachedPackageVersions(@NotNull String name);

  @NotNull
  public abstract AvailablePackageVersions getCachedOrFetchPackageVersions(@Nullable ProgressIndicator progressIndicator,
                                                                           @NotNull String name);

  @NotNull
  public abstract Promise<AvailablePackageVersions> asyncUpdateAndGetPackageVersions(@NotNull String name);

  @NotNull
  public abstract Future<AvailablePackageVersions> getCachedOrFetchPackageVersionsFuture(@NotNull String name);

  @Nullable
  public abstract JsonObject fetchPackageJson(@NotNull String name,
                                              @NotNull String version,
                                              @Nullable ProgressIndicator progressIndicator);

  @NotNull
  public static SearchQuery fullTextSearch(@NotNull String name) {
    return new FullTextSearchQuery(name);
  }

  @NotNull
  public static SearchQuery namePrefixSearch(@NotNull String namePrefix) {
    SearchQuery query = NpmsIoService.createSearchQuery(namePrefix, true);
    if (query != null) {
      return query;
    }
    return NpmjsComSearchService.createSearchQuery(namePrefix);
  }

  @NotNull
  public static NpmRegistryService getInstance() {
    // Looks up the implementation registered as an application service, so callers share one
    // instance.
    return ApplicationManager.getApplication().getService(NpmRegistryService.class);
  }

  /**
   * myText keeps the raw user text. Subclasses build a URL for a page of results starting at from,
   * and parse the response body into package infos.
   */
  public abstract static class SearchQuery {

    @NotNull
    protected final String myText;

    protected SearchQuery(@NotNull String text) {myText = text;}

    @NotNull
    public abstract String getQueryUrl(int from, int limit);

    /**
     * Largest page size this backend is asked for; the npms.io queries return 100.
     */
    protected abstract int getMaxQueryBatchSize();

    @NotNull
    protected abstract List<NodePackageBasicInfo> parseContent(@NotNull String content) throws IOException;
  }
}
