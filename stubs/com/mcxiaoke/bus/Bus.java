// Stand-in for the mcxiaoke event bus: a small working replacement. post(event) calls, on the
// main thread, every @BusReceiver method of the registered objects whose single parameter type
// accepts the event.
package com.mcxiaoke.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mcxiaoke.bus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bus {

    private static final String TAG = "Bus";
    private static final Bus DEFAULT = new Bus();

    private final List<Receiver> receivers = new CopyOnWriteArrayList<Receiver>();
    private Handler mainHandler;

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void register(Object target) {
        if (target == null || isRegistered(target)) {
            return;
        }
        List<Method> methods = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>(); // an override is called once, not per class
        for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(BusReceiver.class) && m.getParameterTypes().length == 1
                        && !m.isBridge() && !m.isSynthetic()
                        && seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        receivers.add(new Receiver(target, methods));
    }

    public void unregister(Object target) {
        for (Receiver r : receivers) {
            if (r.target == target) {
                receivers.remove(r);
            }
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private boolean isRegistered(Object target) {
        for (Receiver r : receivers) {
            if (r.target == target) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Object event) {
        for (Receiver r : receivers) {
            for (Method m : r.methods) {
                if (m.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                    try {
                        m.invoke(r.target, event);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        Log.w(TAG, "cannot call " + m, e);
                    }
                }
            }
        }
    }

    private static final class Receiver {
        final Object target;
        final List<Method> methods;

        Receiver(Object target, List<Method> methods) {
            this.target = target;
            this.methods = methods;
        }
    }
}
