/*
 * A JUnit rule that sets the property in before and undoes it in after. The earlier value is kept
 * in a field between the two calls.
 */
package com.garletia.mule.framework.test.util;

import org.junit.rules.ExternalResource;

/**
 * Sets a system property for the tests it applies to, then puts back its earlier value or clears
 * it.
 */
public class SystemProperty extends ExternalResource {

  private final String name;
  private final String value;
  private String previousValue;

  public SystemProperty(String name, String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  protected void before() {
    // setProperty returns the earlier value, or null if there was none; after uses that null to
    // clear the property rather than restore it.
    previousValue = System.setProperty(name, value);
  }

  @Override
  protected void after() {
    if (previousValue == null) {
      System.clearProperty(name);
    } else {
      System.setProperty(name, previousValue);
    }
  }

}
