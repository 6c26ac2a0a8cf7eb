/*
 * Declares no methods, so the default factory returns a new empty anonymous implementation on
 * every call.
 */
package com.garletia.mule.framework.api.dependency;

/**
 * Resolves the Mule dependencies of the framework when no Mule distribution is given.
 */
public interface DependencyResolver {

  static DependencyResolver defaultDependencyResolver() {
    return new DependencyResolver() {};
  }

}
