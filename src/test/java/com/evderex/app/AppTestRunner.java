package com.evderex.app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Starts each test's application as a device does: with the manifest's content providers, among
 * them androidx.startup's, which initialises WorkManager. Robolectric leaves them out by default.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        TestEnvironment environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Looked up by name at run time; if this Robolectric lacks the method, every test fails
        // here.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // androidx.startup and WorkManager keep their instances in statics, which outlive a test's application
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        clearStatic(loader, "androidx.startup.AppInitializer", "sInstance");
        clearStatic(loader, "androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        clearStatic(loader, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        // The parent sets up the application, so the flag and the cleared statics must be in place
        // first.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clearStatic(ClassLoader loader, String className, String fieldName) throws Exception {
        // Initialising the class runs its static initialisers before the field is cleared, not
        // after.
        Field field = Class.forName(className, true, loader).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
