// Stand-in for the host platform's generateServiceName: the name under which a subsystem keeps a credential in the password safe.
package com.intellij.credentialStore

fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"
