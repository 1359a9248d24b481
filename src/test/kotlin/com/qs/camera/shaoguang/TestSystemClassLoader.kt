/*
 * Hides every class whose name starts with android.os.Build by throwing ClassNotFoundException and
 * leaves all other loads to the parent.
 */
package com.qs.camera.shaoguang

/**
 * The JVM's system class loader in the tests and the start command (surefire's argLine): RxJava 1
 * (under RxBinding) asks the system loader for android.os.Build to tell whether it runs on
 * Android, and android-all's Build fails outside Robolectric's sandbox. This loader has none.
 */
class TestSystemClassLoader(parent: ClassLoader) : ClassLoader(parent) {
    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        // The match is on the prefix, so nested classes such as android.os.Build$VERSION are
        // hidden too.
        if (name.startsWith("android.os.Build")) throw ClassNotFoundException(name)
        return super.loadClass(name, resolve)
    }
}
