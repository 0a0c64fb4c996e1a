// Stand-in for the host platform's HighlightingDuplicateProblem: marks a problem that the editor's highlighting also shows.
package com.intellij.analysis.problemsView;

public interface HighlightingDuplicateProblem extends Problem {
}
