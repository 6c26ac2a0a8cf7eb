/*
 * Fails unconditionally, so any run of this class shows that the PolyMuleIgnore marker was not
 * honoured.
 */
package org.mule.framework.integration.tests;

import static org.junit.Assert.fail;

import com.garletia.mule.framework.integration.tests.validation.PolyMuleIgnore;

import org.junit.Test;

/**
 * Must never be run by the PolyMule runner.
 */
@PolyMuleIgnore
public class IgnoredTestCase {

  @Test
  public void neverRuns() {
    fail("A test marked PolyMuleIgnore was run");
  }

}
