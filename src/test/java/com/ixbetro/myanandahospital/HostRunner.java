package com.ixbetro.myanandahospital;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.HospitalServer;

/**
 * Robolectric with the stand-in backend: the server is started once for the whole JVM, before any application
 * starts, and is shared by every sandbox, so the app's base URLs point at it from its first request. Its JSON
 * records are of the same org.json classes as the tests'.
 */
public final class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        HospitalServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend")
                .doNotAcquirePackage("org.json")
                .build();
    }
}
