/*
 * Builds a JUnit suite that runs compiled integration test classes once per configured runtime
 * version. At construction it walks a directory of class files, loads each class ending in
 * TestCase, puts aside those marked PolyMuleIgnore, narrows the rest by the optional tests
 * property, and creates one child suite per runtime holding the tests whose
 * MuleRuntimeVersionSupported rule accepts that version. Just before each child suite's tests run,
 * it writes the version and a builder supplier into static fields of FrameworkBuilderResolver. All
 * child suites share those fields, so each suite overwrites them for its own run.
 */
package com.garletia.mule.framework.embedded.tests.runner;

import static java.lang.String.format;
import static java.util.Arrays.stream;
import static java.util.Collections.singleton;
import static java.util.stream.Collectors.partitioningBy;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.slf4j.LoggerFactory.getLogger;

import com.garletia.mule.framework.api.MuleFramework;
import com.garletia.mule.framework.api.builder.MuleVersionConfigurer;
import com.garletia.mule.framework.integration.tests.validation.MuleRuntimeVersionSupported;
import com.garletia.mule.framework.integration.tests.validation.PolyMuleIgnore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.mule.framework.integration.tests.FrameworkBuilderResolver;
import org.mule.runtime.api.meta.MuleVersion;
import org.slf4j.Logger;

/**
 * Custom Runner for executing PolyMule tests by using the embedded framework.
 */
public class EmbeddedFrameworkTestRunner extends Suite {

  private static final Logger LOGGER = getLogger(EmbeddedFrameworkTestRunner.class);
  private static final List<Runner> NO_RUNNERS = Collections.emptyList();
  /**
   * Both properties are read once, when the class loads; changing them later has no effect.
   */
  private static final String RUNTIME_VERSIONS = System.getProperty("runtimeVersions");
  private static final String TESTS_TO_RUN = System.getProperty("tests");
  private final List<Runner> runners;

  public EmbeddedFrameworkTestRunner(Class<?> clazz) throws Throwable {
    // The empty list given to Suite is not what the suite runs: getChildren is overridden to
    // return the runners field, which is set only after super returns.
    super(clazz, NO_RUNNERS);
    runners = getRunners(clazz);
  }

  private static List<Runner> getRunners(Class<?> clazz) throws Throwable {
    List<Runner> runners = new ArrayList<>();

    Path integrationTestsDir = Paths.get(System.getProperty("mule.framework.integration.tests.dir"));
    Map<Boolean, List<Class<?>>> integrationTests;

    // The stream from Files.walk is closed by try-with-resources. Relativizing turns an absolute
    // class file into a package path such as com/x/FooTestCase.class for loadTestClass.
    try (Stream<Path> paths = Files.walk(integrationTestsDir)) {
      integrationTests = paths
          .filter(path -> path.toString().endsWith("TestCase.class"))
          .map(integrationTestsDir::relativize)
          .map(EmbeddedFrameworkTestRunner::loadTestClass)
          .collect(partitioningBy(integrationTest -> integrationTest.isAnnotationPresent(PolyMuleIgnore.class)));
    }

    // partitioningBy always holds both keys, so neither get returns null: false holds classes
    // without PolyMuleIgnore, true holds those with it.
    List<Class<?>> polyMuleTests = getPolyMuleTests(integrationTests.get(false));
    List<Class<?>> nonPolyMuleTests = integrationTests.get(true);

    // This also fires when a tests filter matches no class name, not only when the directory has
    // no test classes.
    if (polyMuleTests.isEmpty()) {
      throw new RuntimeException("No PolyMule integration tests found in " + integrationTestsDir);
    }

    LOGGER.info("PolyMule integration tests to be run: {}", polyMuleTests);
    LOGGER.info("Non PolyMule integration tests: {}", nonPolyMuleTests);

    // Runtimes come from a HashSet, so the suites run in no fixed order.
    for (MuleRuntime muleRuntime : getMuleRuntimes()) {
      runners.add(new SingleVersionRunner(clazz, getPolyMuleTestsByVersion(polyMuleTests, muleRuntime.version).toArray(new Class[0]),
                                          muleRuntime));
    }

    // Reached when runtimeVersions is only commas: ",".split(",") yields no elements, so no
    // runtime and no suite is made.
    if (runners.isEmpty()) {
      throw new InitializationError(new Exception("No configured test mule runtime"));
    }

    return runners;
  }

  private static List<Class<?>> getPolyMuleTestsByVersion(List<Class<?>> polyMuleTests, MuleVersion muleRuntimeVersion) {
    return polyMuleTests
        .stream()
        .filter(test -> {
          MuleRuntimeVersionSupported annotation = test.getAnnotation(MuleRuntimeVersionSupported.class);

          // Tests without the annotation always run; an operator not listed in the switch also
          // falls through to include the test.
          if (annotation != null) {
            // parsing the annotation related version to make sure we pass a valid one
            MuleVersion version = new MuleVersion(annotation.version());
            // The runtime version is cut to major.minor before comparing. Example: runtime 4.9.3
            // becomes 4.9; with annotation version 4.6 and GREATER_THAN, 4.9 is newer, so the test
            // runs.
            MuleVersion baseMuleRuntimeVersion =
                    new MuleVersion(format("%s.%s", muleRuntimeVersion.getMajor(), muleRuntimeVersion.getMinor()));

            switch (annotation.operator()) {
              case EQUALS:
                return baseMuleRuntimeVersion.sameAs(version);
              case GREATER_THAN:
                return baseMuleRuntimeVersion.newerThan(version);
              case GREATER_THAN_OR_EQUAL:
                return baseMuleRuntimeVersion.atLeast(version);
              case LESS_THAN:
                return baseMuleRuntimeVersion.priorTo(version);
              case LESS_THAN_OR_EQUAL:
                return baseMuleRuntimeVersion.priorTo(version) || baseMuleRuntimeVersion.sameAs(version);
            }
          }

          return true;
        })
        .collect(toList());
  }

  private static List<Class<?>> getPolyMuleTests(List<Class<?>> tests) {
    Set<String> testsToRun = getTestsToRun();
    // An empty filter keeps every test. Names must equal a class's simple name exactly. An empty
    // tests property gives a set holding one empty string, so nothing matches and the caller
    // throws.
    return !testsToRun.isEmpty() ? tests
        .stream()
        .filter(test -> testsToRun.stream().anyMatch(t -> t.equals(test.getSimpleName())))
        .collect(toList()) : tests;
  }

  private static Class<?> loadTestClass(Path path) {
    try {
      // Example: com/x/FooTestCase.class becomes com.x.FooTestCase, loaded through this runner's
      // class loader. A missing class aborts the whole directory walk.
      return EmbeddedFrameworkTestRunner.class.getClassLoader().loadClass(path.toString().replace('/', '.').replace(".class", ""));
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  private static Set<MuleRuntime> getMuleRuntimes() {
    if (RUNTIME_VERSIONS == null || RUNTIME_VERSIONS.isEmpty()) {
      return singleton(new MuleRuntime());
    } else {
      // MuleRuntime does not override equals, so a version listed twice stays as two entries and
      // its tests run twice.
      return stream(RUNTIME_VERSIONS.split(",")).map(MuleRuntime::new).collect(toSet());
    }
  }

  private static Set<String> getTestsToRun() {
    if (TESTS_TO_RUN == null) {
      return Collections.emptySet();
    } else {
      return stream(TESTS_TO_RUN.split(",")).collect(toSet());
    }
  }

  private static class MuleRuntime {

    /**
     * Read once on class initialization; used for "latest-bundle" and when no versions are
     * configured.
     */
    private static final MuleVersion muleVersionLatest = new MuleVersion(System.getProperty("muleVersion"));

    private final MuleVersion version;
    private final Path distroLocation;

    MuleRuntime(String versionString) {
      boolean isLatestBundle = versionString.equals("latest-bundle");

      MuleVersion tmpVersion = isLatestBundle ? muleVersionLatest : new MuleVersion(versionString);
      // A revision of -1 means no patch number was parsed, so the version is rebuilt with
      // toCompleteNumericVersion, which fills in its numeric parts.
      this.version = tmpVersion.getRevision() != -1 ? tmpVersion : new MuleVersion(tmpVersion.toCompleteNumericVersion());

      // Example: "4.9.2" looks up the property distribution-4.9; "latest-bundle" uses
      // distribution-latest-bundle. If the property is unset the location is null and no
      // distribution is configured.
      String distroLocationProperty = isLatestBundle ? "distribution-latest-bundle"
          : format("distribution-%s.%s", this.version.getMajor(), this.version.getMinor());
      String property = System.getProperty(distroLocationProperty);
      this.distroLocation = property != null ? Paths.get(property) : null;
    }

    MuleRuntime() {
      this.version = muleVersionLatest;
      this.distroLocation = null;
    }
  }

  private static class SingleVersionRunner extends Suite {

    private final MuleRuntime muleRuntime;

    protected SingleVersionRunner(Class<?> klass, Class<?>[] suiteClasses, MuleRuntime muleRuntime) throws InitializationError {
      super(klass, suiteClasses);
      this.muleRuntime = muleRuntime;
    }

    @Override
    protected Statement childrenInvoker(RunNotifier notifier) {
      LOGGER
          .info("Running {} with version {}{}", getTestClass().getName(), muleRuntime.version,
                muleRuntime.distroLocation != null ? " from location " + muleRuntime.distroLocation : "");

      // These statics are shared by every version suite. Setting them as the child statement is
      // built means each suite's tests see its own version, as long as suites run one after
      // another. The supplier reads the implementation dependency path each time it is called.
      FrameworkBuilderResolver.CUSTOM_BUILDER = () -> MuleFramework.builder(this::configureMuleVersion,
                                                                            Paths.get(System.getProperty("muleFrameworkImplDependencies")));
      FrameworkBuilderResolver.muleVersion = muleRuntime.version;

      return super.childrenInvoker(notifier);
    }

    private void configureMuleVersion(MuleVersionConfigurer muleVersionConfigurer) {
      // The version is set unconditionally, since the builder rejects a distribution given without
      // a version.
      muleVersionConfigurer.withMuleVersion(muleRuntime.version);

      if (muleRuntime.distroLocation != null) {
        muleVersionConfigurer.fromMuleDistribution(muleRuntime.distroLocation);
      }
    }

  }

  @Override
  protected List<Runner> getChildren() {
    // Returns the per-version suites built in the constructor, so JUnit reports and runs them as
    // this suite's children.
    return runners;
  }

}
