/*
 * Checks the argument rules of the version configurer passed to MuleFramework.builder, and whether
 * a build succeeds or fails for given versions, distributions and dependency sources. Tests that
 * pass null expect a NullPointerException naming the argument, and tests that repeat or combine
 * settings expect an IllegalStateException with a fixed message. The positive tests pass when
 * building throws nothing. Versions and the paths to distributions and implementation dependencies
 * come from system properties, read as each test instance is built.
 */
package com.garletia.mule.framework.embedded.tests;

import static com.garletia.mule.framework.api.dependency.DependencyResolver.defaultDependencyResolver;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.dependency.DependencyResolver;
import com.garletia.mule.framework.test.util.AbstractFrameworkTestCase;
import com.garletia.mule.framework.test.util.SystemProperty;

import io.qameta.allure.Description;
import io.qameta.allure.Feature;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.mule.runtime.api.meta.MuleVersion;

@Feature("Embedded Framework")
public class EmbeddedFrameworkCreationTestCase extends AbstractFrameworkTestCase {

  /**
   * As a class rule, the property is set around the whole class rather than per test, so every
   * build in this class runs with it set to true.
   */
  @ClassRule
  public static SystemProperty disableFrameworkFactoriesCache = new SystemProperty("mule.embedded.framework.disable.factories.cache", "true");

  private final MuleVersion mule49Version = new MuleVersion(System.getProperty("mule49Version"));

  /**
   * Paths.get throws NullPointerException on a null string, so if any of these properties is
   * unset, every test in the class fails while its instance is built, even tests that never use
   * the field.
   */
  private final Path mule46Distro = Paths.get(System.getProperty("distribution-4.6"));
  private final Path mule49Distro = Paths.get(System.getProperty("distribution-4.9"));
  private final Path frameworkImplDependencies = Paths.get(System.getProperty("muleFrameworkImplDependencies"));

  @Test
  public void nullVersionNotAllowed() {
    // The exception is raised inside the configurer lambda and reaches assertThrows through
    // builder(), so the check happens as the value is passed, not at a later build step.
    NullPointerException thrown = assertThrows(NullPointerException.class, () -> MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.withMuleVersion(null)));
    assertThat(thrown.getMessage(), containsString("'muleVersion' cannot be null"));
  }

  @Test
  public void nullDependencyResolverInConfigurerNotAllowed() {
    NullPointerException thrown =
        assertThrows(NullPointerException.class, () -> MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.withDependencyResolver(null)));
    assertThat(thrown.getMessage(), containsString("'dependencyResolver' cannot be null"));
  }

  @Test
  public void nullDistroNotAllowed() {
    NullPointerException thrown = assertThrows(NullPointerException.class, () -> MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.fromMuleDistribution(null)));
    assertThat(thrown.getMessage(), containsString("'muleDistribution' cannot be null"));
  }

  @Test
  public void versionNotAllowedWhenAlreadySet() {
    // A second call with the same version is still rejected; any repeat counts, not only a
    // conflicting value.
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .withMuleVersion(mule49Version)));
    assertThat(thrown.getMessage(), containsString("'muleVersion' is already set"));
  }

  @Test
  public void versionRequiredWhenDistroSet() {
    // A distribution alone is not enough; the builder needs a version whichever other dependency
    // source is given.
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .fromMuleDistribution(Paths.get("some-path"))));
    assertThat(thrown.getMessage(), containsString("'muleVersion' must be set"));
  }

  @Test
  public void versionRequiredWhenDependencyResolverSet() {
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withDependencyResolver(mock(DependencyResolver.class))));
    assertThat(thrown.getMessage(), containsString("'muleVersion' must be set"));
  }

  @Test
  public void dependencyResolverInConfigurerNotAllowedWhenDistroSet() {
    // A distribution and a configurer-level resolver exclude each other. Whichever is set first
    // wins, and the message of the second call names the first; the next test checks the reverse
    // order.
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .fromMuleDistribution(Paths.get("some-path"))
                             .withDependencyResolver(mock(DependencyResolver.class))));
    assertThat(thrown.getMessage(), containsString("'muleDistribution' is already set, dependencies will be resolved from there"));
  }

  @Test
  public void distroNotAllowedWhenDependencyResolverInConfigurerSet() {
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .withDependencyResolver(mock(DependencyResolver.class))
                             .fromMuleDistribution(Paths.get("some-path"))));
    assertThat(thrown.getMessage(), containsString("'dependencyResolver' is already set, dependencies will be resolved with it"));
  }

  @Test
  public void dependencyResolverInConfigurerNotAllowedWhenAlreadySet() {
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .withDependencyResolver(mock(DependencyResolver.class))
                             .withDependencyResolver(mock(DependencyResolver.class))));
    assertThat(thrown.getMessage(), containsString("'dependencyResolver' is already set"));
  }

  @Test
  public void distroNotAllowedWhenAlreadySet() {
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .fromMuleDistribution(Paths.get("some-path"))
                             .fromMuleDistribution(Paths.get("some-path"))));
    assertThat(thrown.getMessage(), containsString("'muleDistribution' is already set"));
  }

  @Test
  public void dependencyResolverInBuilderNotAllowedWhenAlreadySetInConfigurer() {
    // The builder-level withDependencyResolver is called on the value builder() returns, so the
    // configurer has already run; a resolver set there cannot be replaced afterwards.
    IllegalStateException thrown =
        assertThrows(IllegalStateException.class,
                     () -> MuleFramework
                         .builder(muleVersionConfigurer -> muleVersionConfigurer
                             .withMuleVersion(mule49Version)
                             .withDependencyResolver(defaultDependencyResolver()))
                         .withDependencyResolver(mock(DependencyResolver.class)));
    assertThat(thrown.getMessage(), containsString("'dependencyResolver' is already set"));
  }

  @Test
  @Description("Tests the framework is correctly built with the default mechanism for resolving its implementation dependencies")
  public void frameworkImplDependenciesDefaultResolution() {
    // No assertion: the test passes if building from the 4.9 distribution given by system property
    // throws nothing.
    MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.withMuleVersion(mule49Version).fromMuleDistribution(mule49Distro));
  }

  @Test
  @Description("Tests the framework is correctly built when a its implementation dependencies are fetched from a given path")
  public void frameworkImplDependenciesFromPath() {
    // The second argument gives a path for the framework implementation dependencies, from the
    // muleFrameworkImplDependencies property.
    MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.withMuleVersion(mule49Version).fromMuleDistribution(mule49Distro),
                          frameworkImplDependencies);
  }

  @Test
  @Description("Tests the framework is correctly built when Mule dependencies are resolved with the default dependency resolution mechanism")
  public void muleDependenciesWithDefaultDependencyResolution() {
    // No distribution is set, so only the version and the implementation dependency path are
    // supplied.
    MuleFramework.builder(muleVersionConfigurer -> muleVersionConfigurer.withMuleVersion(mule49Version), frameworkImplDependencies);
  }

  @Test
  public void muleVersionInvalidMismatch() {
    // Expected 4.9 against a 4.6 distribution: the expected minor 9 is above the actual minor 6,
    // so the build is rejected.
    RuntimeException thrown = assertThrows(RuntimeException.class, () -> MuleFramework
        .builder(muleVersionConfigurer -> muleVersionConfigurer
            .withMuleVersion(mule49Version)
            .fromMuleDistribution(mule46Distro)));
    // The actual version comes from the mule46Version property; the match is exact, so any change
    // to the message wording breaks this test.
    assertThat(thrown.getMessage(), is("The actual version to be used (" + System.getProperty("mule46Version")
        + ") does not match the expected version (" + mule49Version + "). Expected minor version must at most match the actual minor version."));
  }

  @Test
  public void muleVersionAllowedMismatch() {
    // Expected 4.6.0 against a 4.9 distribution: minor 6 is at most 9, so the mismatch is
    // accepted.
    MuleFramework
        .builder(muleVersionConfigurer -> muleVersionConfigurer
            .withMuleVersion(new MuleVersion("4.6.0"))
            .fromMuleDistribution(mule49Distro));
    // no exception should be thrown
  }

}
