// Stand-in for the host platform's structural search MatchContext: the state of one match run (nothing of it is read here).
package com.intellij.structuralsearch.impl.matcher;

public class MatchContext {
}
