// Stand-in for the host platform's PairFunction: a function of two arguments.
package com.intellij.util;

public interface PairFunction<Arg1, Arg2, ResultType> {
  ResultType fun(Arg1 arg1, Arg2 arg2);
}
