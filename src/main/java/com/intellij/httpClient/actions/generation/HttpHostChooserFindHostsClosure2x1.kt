/*
 * Builds the host suggestions offered by the host chooser, each shown with a web icon.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.microservices.url.UrlResolverManager

internal class HttpHostChooserFindHostsClosure2x1(val context: RequestUrlContextInfo, val chooser: HttpHostChooser) : () -> List<LookupElementBuilder> {
  override fun invoke(): List<LookupElementBuilder> {
    val fromUrlResolver = context.schemes
      .asSequence()
      .flatMap { schema ->
        UrlResolverManager.getInstance(chooser.myProject)
          .getAuthorityHints(schema)
          .asSequence()
          .map { schema + it.text }
      }
    val knownHostsForSchemes = getKnownHosts(chooser.myProject).filter { host -> context.schemes.any { scheme -> host.startsWith(scheme) } }
    // Order matters because distinct keeps the first occurrence: authorities already in the
    // context come first, then known hosts starting with a scheme, then URL-resolver hints formed
    // as scheme plus hint text.
    return (context.authoritiesWithScheme.asSequence() + knownHostsForSchemes.asSequence() + fromUrlResolver)
      .distinct()
      .map {
        LookupElementBuilder.create(it).withIcon(AllIcons.General.Web)
      }
      .toList()
  }
}
