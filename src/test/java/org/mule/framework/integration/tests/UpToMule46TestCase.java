/*
 * Checks the hook's version against the LESS_THAN_OR_EQUAL 4.6 restriction on the annotation.
 */
package org.mule.framework.integration.tests;

import static com.garletia.mule.framework.integration.tests.validation.MuleRuntimeVersionSupported.Operator.LESS_THAN_OR_EQUAL;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.lessThanOrEqualTo;

import com.garletia.mule.framework.integration.tests.validation.MuleRuntimeVersionSupported;

import org.junit.Test;

/**
 * Runs on runtimes no newer than 4.6 only.
 */
@MuleRuntimeVersionSupported(version = "4.6", operator = LESS_THAN_OR_EQUAL)
public class UpToMule46TestCase {

  @Test
  public void runsUpToMule46() {
    // The major must be exactly 4, so a runtime such as 3.9 would fail here even though it is
    // below 4.6. As with the other tests, a null muleVersion throws NullPointerException.
    assertThat(FrameworkBuilderResolver.muleVersion.getMajor(), is(4));
    // For example, 4.4.x and 4.6.2 pass, while 4.7.0 fails on its minor.
    assertThat(FrameworkBuilderResolver.muleVersion.getMinor(), lessThanOrEqualTo(6));
  }

}
