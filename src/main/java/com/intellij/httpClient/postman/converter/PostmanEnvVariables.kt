package com.intellij.httpClient.postman.converter

/**
 * A reference to a variable as written in a .http file: "token" gives "{{token}}".
 */
fun String.toEnvVariable(): String = "{{$this}}"
