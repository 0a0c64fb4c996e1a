/*
 * Returns npm registry versions for a package name, blocking the calling thread on the
 * cached-or-fetched future until it completes.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.intellij.javascript.nodejs.npm.AvailablePackageVersions
import com.intellij.javascript.nodejs.npm.registry.NpmRegistryService

internal object PackageVersionsFetcher : (String) -> AvailablePackageVersions {
  override fun invoke(it: String) = NpmRegistryService.getInstance().getCachedOrFetchPackageVersionsFuture(it).get()
}
