/*
 * Creates a PSI file gist that stores, for each JSON file, the entries from
 * HttpRequestEnvironmentIndex.getVariablesFromFile as key-to-string-set pairs, serialized by
 * MyVariablesExternalizer.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonFile
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.PsiFileGist

internal object HttpClientEnvironmentsProviderGistClosure2 : () -> PsiFileGist<List<Pair<String, Set<String>>>> {
  override fun invoke(): PsiFileGist<List<Pair<String, Set<String>>>> =
    // same key and version as ENV_GIST_KEY and GIST_VERSION
    GistManager.getInstance().newPsiFileGist(
      "http.client.environment.files.gist.key", 2, MyVariablesExternalizer
    ) { file ->
      if (file !is JsonFile) return@newPsiFileGist mutableListOf<Pair<String, Set<String>>>()
      // Non-JSON files get an empty list above, and here each map entry becomes one pair, in the
      // map's iteration order.
      mutableListOf<Pair<String, Set<String>>>().apply {
        for (entry in HttpRequestEnvironmentIndex.getVariablesFromFile(file).entries) {
          add(entry.key to entry.value)
        }
      }
    }
}
