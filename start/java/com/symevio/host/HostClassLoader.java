package com.symevio.host;

/**
 * The JVM's system class loader while Robolectric hosts the app. android.os.Build can't initialise outside
 * Robolectric's sandbox (its native system properties are the sandbox's), and RxJava asks the system class loader
 * for it to learn whether it runs on Android: here it is told no, as on any JVM.
 */
public class HostClassLoader extends ClassLoader {

    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
