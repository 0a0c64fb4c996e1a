package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute

/**
 * The value of the attribute with this key, if it has one.
 */
fun List<PostmanAuthAttribute>.findValue(key: String): String? = firstOrNull { it.key == key }?.value

fun generateAuthHeader(value: String): HttpHeader = HttpHeader("Authorization", value)
