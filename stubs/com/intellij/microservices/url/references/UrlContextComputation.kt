// Stand-in for the microservices plug-in's forbidExpensiveUrlContext (a top-level function of com.intellij.microservices.url.references).
package com.intellij.microservices.url.references

/** Runs the action with the costly URL context computations turned off; none is done here, so the action just runs. */
fun <T> forbidExpensiveUrlContext(action: () -> T): T = action()
