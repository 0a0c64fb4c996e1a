// Stand-in for the host platform's NullableFunction: a function that may return null.
package com.intellij.util;

@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
