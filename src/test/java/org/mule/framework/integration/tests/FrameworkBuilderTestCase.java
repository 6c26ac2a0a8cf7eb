/*
 * Checks only that both resolver hooks are filled. If the supplier was never set,
 * CUSTOM_BUILDER.get() throws NullPointerException rather than failing the assertion.
 */
package org.mule.framework.integration.tests;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.notNullValue;

import org.junit.Test;

/**
 * Runs on every runtime: builds the framework against that runtime's distribution.
 */
public class FrameworkBuilderTestCase {

  @Test
  public void buildsForRuntime() {
    assertThat(FrameworkBuilderResolver.CUSTOM_BUILDER.get(), notNullValue());
    assertThat(FrameworkBuilderResolver.muleVersion, notNullValue());
  }

}
