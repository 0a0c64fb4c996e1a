// Stand-in for the host platform's TooltipDescriptionProvider: marks an action whose description shows as its tooltip.
package com.intellij.openapi.actionSystem.ex;

public interface TooltipDescriptionProvider {
}
