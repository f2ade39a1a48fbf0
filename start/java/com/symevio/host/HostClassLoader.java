package com.symevio.host;

/**
 * The JVM's system class loader while Robolectric hosts the app. Android's classes are the sandbox's: code that
 * asks the system class loader for one by name (RxJava for android.os.Build, the framework for drawable classes)
 * gets the sandbox's class of the calling thread, not the bare copy on the class path.
 */
public class HostClassLoader extends ClassLoader {

    private final ThreadLocal<Boolean> asking = ThreadLocal.withInitial(() -> false);

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        if ((name.startsWith("android.") || name.startsWith("com.android.internal.")) && sandbox != null && sandbox != this && sandbox != getParent() && !asking.get()) {
            asking.set(true);
            try {
                return sandbox.loadClass(name);
            } finally {
                asking.set(false);
            }
        }
        return super.loadClass(name, resolve);
    }
}
