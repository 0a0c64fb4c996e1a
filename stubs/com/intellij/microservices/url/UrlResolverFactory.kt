// Stand-in for the microservices plug-in's UrlResolverFactory: the extension (com.intellij.microservices.urlResolverFactory) that
// makes a project's UrlResolver of one kind, or none.
package com.intellij.microservices.url

import com.intellij.openapi.project.Project

interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?
}
