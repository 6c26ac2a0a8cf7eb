/*
 * Asserts that the hook's version has major 4 and minor 9, with any revision, matching the EQUALS
 * 4.9 restriction. On any other runtime it fails, so it relies on being filtered out there.
 */
package org.mule.framework.integration.tests;

import static com.garletia.mule.framework.integration.tests.validation.MuleRuntimeVersionSupported.Operator.EQUALS;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import com.garletia.mule.framework.integration.tests.validation.MuleRuntimeVersionSupported;

import org.junit.Test;

/**
 * Runs on 4.9.x runtimes only.
 */
@MuleRuntimeVersionSupported(version = "4.9", operator = EQUALS)
public class Mule49OnlyTestCase {

  @Test
  public void runsOnMule49() {
    // If muleVersion was never assigned, this throws NullPointerException instead of failing the
    // assertion.
    assertThat(FrameworkBuilderResolver.muleVersion.getMajor(), is(4));
    assertThat(FrameworkBuilderResolver.muleVersion.getMinor(), is(9));
  }

}
