package com.garletia.mule.framework.test.util;

/**
 * Base class of the embedded framework test cases.
 */
public abstract class AbstractFrameworkTestCase {

}
