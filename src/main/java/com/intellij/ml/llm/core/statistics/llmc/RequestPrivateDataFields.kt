@file:JvmName("RequestPrivateDataFields")

package com.intellij.ml.llm.core.statistics.llmc

/**
 * Request and response texts of the LLMC log; like every [RequestPrivateData] they are written only
 * while data sharing is on.
 */
val PROFILE = RequestPrivateData("profile")

val USER_REQUEST = RequestPrivateData("user_request")

val RESPONSE = RequestPrivateData("response")
