package com.garletia.mule.framework.integration.tests.validation;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * Marks an integration test that the PolyMule runner does not run.
 */
@Retention(RUNTIME)
@Target(TYPE)
public @interface PolyMuleIgnore {

}
