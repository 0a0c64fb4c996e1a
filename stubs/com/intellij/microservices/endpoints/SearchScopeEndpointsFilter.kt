// Stand-in for the microservices plug-in's SearchScopeEndpointsFilter: asks for endpoints within search scopes.
package com.intellij.microservices.endpoints

import com.intellij.psi.search.GlobalSearchScope

open class SearchScopeEndpointsFilter(val contentSearchScope: GlobalSearchScope,
                                      val transitiveSearchScope: GlobalSearchScope = contentSearchScope) : EndpointsFilter
