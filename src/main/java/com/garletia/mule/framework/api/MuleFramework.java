/*
 * Static factories that pass the caller's version callback and an optional path straight to a new
 * MuleFrameworkBuilder. The builder runs the callback and checks the version as soon as it is
 * constructed.
 */
package com.garletia.mule.framework.api;

import com.garletia.mule.framework.api.builder.MuleFrameworkBuilder;
import com.garletia.mule.framework.api.builder.MuleVersionConfigurer;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * Entry point of the embedded Mule framework.
 */
public interface MuleFramework {

  /**
   * The framework implementation dependencies are resolved with the default mechanism.
   */
  static MuleFrameworkBuilder builder(Consumer<MuleVersionConfigurer> muleVersionConfigurer) {
    // A null path is what makes the builder fall back to the default mechanism for the framework
    // implementation dependencies.
    return builder(muleVersionConfigurer, null);
  }

  static MuleFrameworkBuilder builder(Consumer<MuleVersionConfigurer> muleVersionConfigurer, Path frameworkImplDependencies) {
    // Construction runs the callback immediately, so an unset version or a distribution that is
    // too old throws here, not later.
    return new MuleFrameworkBuilder(muleVersionConfigurer, frameworkImplDependencies);
  }

}
