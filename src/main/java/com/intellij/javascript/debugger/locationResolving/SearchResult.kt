package com.intellij.javascript.debugger.locationResolving

import com.intellij.openapi.vfs.VirtualFile

/** The file found for a URL (null when none) and how far the search went. */
class SearchResult(val file: VirtualFile?, val accuracy: SearchAccuracy)
