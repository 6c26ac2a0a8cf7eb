/*
 * Shared mutable static state. Both public fields are assigned from outside and read directly by
 * the tests, so they stay null until something sets them.
 */
package org.mule.framework.integration.tests;

import com.garletia.mule.framework.api.builder.MuleFrameworkBuilder;

import java.util.function.Supplier;

import org.mule.runtime.api.meta.MuleVersion;

/**
 * Hook through which integration tests get the framework builder and the Mule version of the
 * runtime they run on. The PolyMule runner sets both before each runtime's tests.
 */
public final class FrameworkBuilderResolver {

  /**
   * A Supplier, so a builder is made only when a test calls get.
   */
  public static Supplier<MuleFrameworkBuilder> CUSTOM_BUILDER;
  public static MuleVersion muleVersion;

}
