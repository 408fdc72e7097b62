/*
 * Stands in for icepick 3's icepick.Icepick (not served; the served icepick 2.3.6 looks for
 * other generated classes): finds the target class's $$Icepick class, or its nearest
 * superclass's, and lets it save or restore the @State fields.
 */
package icepick;

import android.os.Bundle;

public class Icepick {

    @SuppressWarnings("unchecked")
    private static Injector.Object<java.lang.Object> injectorFor(java.lang.Object target) {
        for (Class<?> c = target.getClass(); c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
            try {
                Class<?> injector = Class.forName(c.getName() + "$$Icepick", true, c.getClassLoader());
                return (Injector.Object<java.lang.Object>) injector.newInstance();
            } catch (ClassNotFoundException e) {
                // look at the superclass
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to create " + c.getName() + "$$Icepick", e);
            }
        }
        return null;
    }

    public static void saveInstanceState(java.lang.Object target, Bundle state) {
        Injector.Object<java.lang.Object> injector = injectorFor(target);
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static void restoreInstanceState(java.lang.Object target, Bundle state) {
        Injector.Object<java.lang.Object> injector = injectorFor(target);
        if (injector != null) {
            injector.restore(target, state);
        }
    }
}
