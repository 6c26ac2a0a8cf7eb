/*
 * Builds the framework settings entirely in its constructor. It hands a fresh
 * MuleVersionConfigurer to the caller's callback, requires a version to be set, and, when a
 * distribution was given, swaps the expected version for the one read from the distribution's
 * mule-core jar. After construction, withDependencyResolver forwards to the same configurer, so
 * its one-source, set-once rules still apply. The implementation-dependencies path is only stored.
 */
package com.garletia.mule.framework.api.builder;

import com.garletia.mule.framework.api.dependency.DependencyResolver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.mule.runtime.api.meta.MuleVersion;

/**
 * Builder of the embedded Mule framework. It keeps the Mule version to be used, where the Mule
 * dependencies come from and the path of the framework implementation dependencies.
 */
public final class MuleFrameworkBuilder {

  /**
   * A jar name is this prefix, then the version, then ".jar"; for example, mule-core-4.9.1.jar
   * yields "4.9.1".
   */
  private static final String MULE_CORE_JAR_PREFIX = "mule-core-";

  /**
   * Holds the distribution and the resolver. Without either, Mule dependencies are resolved with
   * the default dependency resolver.
   */
  private final MuleVersionConfigurer muleVersionConfigurer = new MuleVersionConfigurer();
  /**
   * This is the caller's version, or, with a distribution, the distribution's own version, which
   * may be newer in major.minor.
   */
  private final MuleVersion muleVersion;
  /**
   * Null means the default mechanism resolves the framework implementation dependencies.
   */
  private final Path frameworkImplDependencies;

  public MuleFrameworkBuilder(Consumer<MuleVersionConfigurer> muleVersionConfigurerCallback, Path frameworkImplDependencies) {
    // The callback runs first so that the fields read below hold what it set; any set-once or
    // one-source breach inside it throws out of this constructor.
    muleVersionConfigurerCallback.accept(muleVersionConfigurer);
    MuleVersion expectedVersion = muleVersionConfigurer.muleVersion;
    // Only the version is required; a distribution and a resolver are both optional.
    if (expectedVersion == null) {
      throw new IllegalStateException("'muleVersion' must be set");
    }
    Path muleDistribution = muleVersionConfigurer.muleDistribution;
    this.muleVersion = muleDistribution != null ? actualMuleVersion(muleDistribution, expectedVersion) : expectedVersion;
    this.frameworkImplDependencies = frameworkImplDependencies;
  }

  /**
   * Fills the same slot as {@link MuleVersionConfigurer#withDependencyResolver}, under the same rules.
   */
  public MuleFrameworkBuilder withDependencyResolver(DependencyResolver dependencyResolver) {
    // Throws IllegalStateException if the callback already chose a distribution or a resolver,
    // because the configurer allows only one source, set once.
    muleVersionConfigurer.withDependencyResolver(dependencyResolver);
    return this;
  }

  /**
   * The distribution's version is the one to be used: an older major.minor may be expected, not a
   * newer one.
   */
  private static MuleVersion actualMuleVersion(Path muleDistribution, MuleVersion expectedVersion) {
    MuleVersion actualVersion = readMuleVersion(muleDistribution);
    // Because && binds tighter than ||, this reads as major greater, or same major with minor
    // greater; revision is never compared. Expecting 4.6 against a 4.9.1 distribution passes and
    // returns 4.9.1. Expecting 4.9 against 4.6.0 throws, and so does 5.0 against 4.9.0.
    if (expectedVersion.getMajor() > actualVersion.getMajor()
        || expectedVersion.getMajor() == actualVersion.getMajor() && expectedVersion.getMinor() > actualVersion.getMinor()) {
      throw new RuntimeException("The actual version to be used (" + actualVersion + ") does not match the expected version ("
          + expectedVersion + "). Expected minor version must at most match the actual minor version.");
    }
    return actualVersion;
  }

  private static MuleVersion readMuleVersion(Path muleDistribution) {
    // Only <distribution>/lib/mule is searched.
    Path muleLib = muleDistribution.resolve("lib").resolve("mule");
    try (Stream<Path> jars = Files.list(muleLib)) {
      // The stream from Files.list holds the directory open, hence the try-with-resources. If
      // several mule-core jars are present, Files.list order decides which one is taken. The text
      // between prefix and suffix goes to the MuleVersion constructor.
      return jars
          .map(jar -> jar.getFileName().toString())
          .filter(name -> name.startsWith(MULE_CORE_JAR_PREFIX) && name.endsWith(".jar"))
          .map(name -> new MuleVersion(name.substring(MULE_CORE_JAR_PREFIX.length(), name.length() - ".jar".length())))
          .findFirst()
          .orElseThrow(() -> new IllegalStateException("No " + MULE_CORE_JAR_PREFIX + "<version>.jar found in " + muleLib));
    } catch (IOException e) {
      // A missing or unreadable lib/mule directory surfaces as an unchecked exception, so the
      // constructor declares no IOException.
      throw new UncheckedIOException(e);
    }
  }

}
