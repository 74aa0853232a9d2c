/*
 * Runs tests like RobolectricTestRunner, but with a class loader configuration that leaves
 * org.apache.http out of instrumentation.
 */
package cn.ellelia.yboxclient;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app's tests. The framework jar still carries a few old
 * org.apache.http classes that would shadow the HttpClient 4.5 that MyHttpClient is built on,
 * so that package is loaded from the class path, as the app's own copy would be.
 */
public class YboxTestRunner extends RobolectricTestRunner {

	public YboxTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the default configuration for the method. doNotAcquirePackage leaves that
		// package to the parent class loader, which takes it from the test class path.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
