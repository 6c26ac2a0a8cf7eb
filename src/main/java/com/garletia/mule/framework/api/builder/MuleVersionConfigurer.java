/*
 * Collects, through chained calls, the settings that MuleFrameworkBuilder reads from these
 * package-private fields once the callback returns. Every setter rejects null and a second call.
 * The distribution and resolver setters each refuse if the other is already set, so whichever is
 * called first wins and the other throws IllegalStateException.
 */
package com.garletia.mule.framework.api.builder;

import static java.util.Objects.requireNonNull;

import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.nio.file.Path;

import org.mule.runtime.api.meta.MuleVersion;

/**
 * Sets the Mule version of the framework and where its Mule dependencies come from: a Mule
 * distribution or a {@link DependencyResolver}, not both. Each value may be set once.
 */
public final class MuleVersionConfigurer {

  MuleVersion muleVersion;
  Path muleDistribution;
  DependencyResolver dependencyResolver;

  /**
   * Package-private, so only the builder creates one and hands it to the callback.
   */
  MuleVersionConfigurer() {}

  public MuleVersionConfigurer withMuleVersion(MuleVersion muleVersion) {
    // A null argument fails with NullPointerException before the set-once check runs.
    requireNonNull(muleVersion, "'muleVersion' cannot be null");
    checkNotSet(this.muleVersion, "'muleVersion' is already set");
    this.muleVersion = muleVersion;
    return this;
  }

  public MuleVersionConfigurer withDependencyResolver(DependencyResolver dependencyResolver) {
    requireNonNull(dependencyResolver, "'dependencyResolver' cannot be null");
    checkNotSet(muleDistribution, "'muleDistribution' is already set, dependencies will be resolved from there");
    checkNotSet(this.dependencyResolver, "'dependencyResolver' is already set");
    this.dependencyResolver = dependencyResolver;
    return this;
  }

  public MuleVersionConfigurer fromMuleDistribution(Path muleDistribution) {
    requireNonNull(muleDistribution, "'muleDistribution' cannot be null");
    checkNotSet(dependencyResolver, "'dependencyResolver' is already set, dependencies will be resolved with it");
    checkNotSet(this.muleDistribution, "'muleDistribution' is already set");
    this.muleDistribution = muleDistribution;
    return this;
  }

  /**
   * Any non-null value counts as set; the fields start null, so the first call to each setter
   * passes.
   */
  private static void checkNotSet(Object value, String message) {
    if (value != null) {
      throw new IllegalStateException(message);
    }
  }

}
