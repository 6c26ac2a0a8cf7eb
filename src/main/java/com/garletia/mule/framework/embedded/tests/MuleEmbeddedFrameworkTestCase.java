package com.garletia.mule.framework.embedded.tests;

import com.garletia.mule.framework.embedded.tests.runner.EmbeddedFrameworkTestRunner;
import com.garletia.mule.framework.test.util.AbstractFrameworkTestCase;

import io.qameta.allure.Feature;

import org.junit.runner.RunWith;

/**
 * Test case to perform embedded Mule framework tests.
 * <p>
 * These tests may be run against different versions of Mule runtime.
 */
@Feature("Mule Framework")
@RunWith(EmbeddedFrameworkTestRunner.class)
public class MuleEmbeddedFrameworkTestCase extends AbstractFrameworkTestCase {

}
