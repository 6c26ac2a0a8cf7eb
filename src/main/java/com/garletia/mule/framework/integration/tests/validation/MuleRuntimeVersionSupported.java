/*
 * Kept at runtime on classes, so a runner can read it reflectively. A test declares one version
 * string and one Operator.
 */
package com.garletia.mule.framework.integration.tests.validation;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * Limits an integration test to the Mule runtimes whose major.minor version compares to
 * {@link #version()} as {@link #operator()} says.
 */
@Retention(RUNTIME)
@Target(TYPE)
public @interface MuleRuntimeVersionSupported {

  /**
   * The tests give major.minor only, for example "4.9".
   */
  String version();

  Operator operator();

  /**
   * How the runtime version compares to the given one.
   */
  enum Operator {
    /**
     * For example, version "4.6" with LESS_THAN_OR_EQUAL admits 4.6 and anything older.
     */
    EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL
  }

}
