package com.star.love;

import com.star.backend.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner that starts one backend stand-in for the whole JVM before any app class loads, and points the
 * app's server setting (system property love.server) at it. The stand-in and this runner stay outside the sandbox,
 * so every test class sees the same server.
 */
public class LoveTestRunner extends RobolectricTestRunner {
	public static BackendServer server;

	public LoveTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// The check and the start are done under one lock, so several runners never start two
		// servers.
		synchronized (LoveTestRunner.class) {
			if (server == null) {
				try {
					File store = Files.createTempDirectory("love-store").toFile();
					// Port 0 lets the system pick a free port, and baseUrl reports the port it
					// got.
					server = new BackendServer(0, store);
					server.start();
				} catch (Exception e) {
					throw new InitializationError(e);
				}
				// The property is set only by the runner that starts the server. Later runners
				// reuse it.
				System.setProperty("love.server", server.baseUrl());
			}
		}
	}

	/** Each test is a new app process: the support library's LocalBroadcastManager singleton starts empty. */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// The class is loaded through the sandbox's loader, because the app sees that copy and not
		// this runner's own.
		Field instance = sandbox.getRobolectricClassLoader()
				.loadClass("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Keeping these classes out of the sandbox means the static server field is one object
		// across all sandboxes.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.star.backend")
				.doNotAcquireClass(LoveTestRunner.class)
				.build();
	}
}
