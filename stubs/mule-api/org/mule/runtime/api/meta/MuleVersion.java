/*
 * Stand-in for MuleVersion of the Mule runtime API (org.mule.runtime:mule-api), which Maven Central
 * does not serve. It holds only the members that this project calls.
 */
package org.mule.runtime.api.meta;

import static java.lang.Integer.parseInt;
import static java.lang.Math.max;

/**
 * A Mule version written as major.minor[.revision].
 */
public class MuleVersion {

  private final String version;
  private final int major;
  private final int minor;
  private final int revision;

  public MuleVersion(String version) {
    String[] parts = version.split("\\.");
    if (parts.length < 2 || parts.length > 3) {
      throw new IllegalArgumentException("Invalid Mule version: " + version);
    }
    this.version = version;
    this.major = parseInt(parts[0]);
    this.minor = parseInt(parts[1]);
    // -1 when no revision is given
    this.revision = parts.length == 3 ? parseInt(parts[2]) : -1;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getRevision() {
    return revision;
  }

  public boolean sameAs(MuleVersion other) {
    return compareTo(other) == 0;
  }

  public boolean newerThan(MuleVersion other) {
    return compareTo(other) > 0;
  }

  public boolean atLeast(MuleVersion other) {
    return compareTo(other) >= 0;
  }

  public boolean priorTo(MuleVersion other) {
    return compareTo(other) < 0;
  }

  public String toCompleteNumericVersion() {
    return major + "." + minor + "." + max(revision, 0);
  }

  private int compareTo(MuleVersion other) {
    int result = Integer.compare(major, other.major);
    if (result == 0) {
      result = Integer.compare(minor, other.minor);
    }
    return result != 0 ? result : Integer.compare(revision, other.revision);
  }

  @Override
  public String toString() {
    return version;
  }
}
