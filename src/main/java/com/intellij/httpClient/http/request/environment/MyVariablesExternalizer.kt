/*
 * Serializes a list of pairs, each a string key and a set of strings, writing the key with
 * EnumeratorStringDescriptor and the set with HttpRequestStringsExternalizer, and reads back into
 * a fresh ArrayList.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.index.CollectionExternalizer
import com.intellij.httpClient.http.request.index.HttpRequestStringsExternalizer
import com.intellij.httpClient.http.request.index.PairExternalizer
import com.intellij.util.io.EnumeratorStringDescriptor
import kotlin.Pair

private object MyVariablesExternalizer : CollectionExternalizer<Pair<String, Set<String>>, MutableList<Pair<String, Set<String>>>>(
  PairExternalizer(EnumeratorStringDescriptor.INSTANCE, HttpRequestStringsExternalizer()),
  { ArrayList() })
