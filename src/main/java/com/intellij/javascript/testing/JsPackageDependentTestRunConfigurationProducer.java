/*
 * Base class for test run configuration producers whose availability depends on Node packages. It
 * holds a descriptor for the test runner packages and one for stop packages. Both are fixed at
 * construction and exposed only within the package. Whether a producer is available for an element
 * is decided by JSTestRunnerManager: this instance must be among the package-dependent producers
 * it finds for the element.
 */
package com.intellij.javascript.testing;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JsPackageDependentTestRunConfigurationProducer<T extends RunConfiguration>
                   extends com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer<T> {

  private final NodePackageDescriptor myTestRunnerPackageDescriptor;
  private final NodePackageDescriptor myStopPackageDescriptor;

  @Override
  public boolean isTestRunnerAvailableFor(@NotNull PsiElement element) {
    // Membership uses the list's contains, so this exact producer, or one equal to it, must be
    // returned for the element.
    return JSTestRunnerManager.getInstance().findPackageDependentProducers(element).contains(this);
  }

  protected JsPackageDependentTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames) {
    // With no stop packages given, the stop descriptor is built from an empty list.
    this(testRunnerPackageNames, ImmutableList.of());
  }

  protected JsPackageDependentTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames,
                                                           @NotNull List<String> stopPackageNames) {
    this(new NodePackageDescriptor(testRunnerPackageNames), stopPackageNames);
  }

  protected JsPackageDependentTestRunConfigurationProducer(@NotNull NodePackageDescriptor testRunnerPackageDescriptor,
                                                           @NotNull List<String> stopPackageNames) {
    myTestRunnerPackageDescriptor = testRunnerPackageDescriptor;
    // The runner descriptor may be passed in ready-made, but the stop package names are always
    // wrapped in a new descriptor.
    myStopPackageDescriptor = new NodePackageDescriptor(stopPackageNames);
  }

  @NotNull
  NodePackageDescriptor getTestRunnerPackageDescriptor() {
    return myTestRunnerPackageDescriptor;
  }

  @NotNull
  NodePackageDescriptor getStopPackageDescriptor() {
    return myStopPackageDescriptor;
  }
}
