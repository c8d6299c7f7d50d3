package com.weldavel.luckysevenblackjackfree;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small helpers shared by the tests.
 */
final class TestSupport {
    private TestSupport() {
    }

    static GameApplication app() {
        return (GameApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs what is queued on the main thread, messages from other threads included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field's value, looked up through the class and its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
