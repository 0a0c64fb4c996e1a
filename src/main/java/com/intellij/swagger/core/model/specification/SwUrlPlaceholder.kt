package com.intellij.swagger.core.model.specification

import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl

/**
 * The base path of a specification that declares none.
 */
class SwUrlPlaceholder : SwLazyResolvedUrl("/", { null })
