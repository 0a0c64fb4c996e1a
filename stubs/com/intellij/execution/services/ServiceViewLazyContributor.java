// Stand-in for the Services view's ServiceViewLazyContributor: a contributor whose children are loaded when the node is expanded.
package com.intellij.execution.services;

public interface ServiceViewLazyContributor {
}
