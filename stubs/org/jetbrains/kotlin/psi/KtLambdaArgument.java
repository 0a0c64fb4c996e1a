// Stand-in for the Kotlin plug-in's KtLambdaArgument: a trailing lambda argument of a call.
package org.jetbrains.kotlin.psi;

public interface KtLambdaArgument extends KtValueArgument {
}
