/*
 * Builds network jobs by reflection. The text after the last dot of an action names a class in
 * this package, and that class is built with the constructor whose parameter types match the
 * arguments' runtime classes.
 */
package com.pelsavio.tmmssuite.service;

import java.lang.reflect.Constructor;

public class JobFactory {
    public static final String TAG = ServiceConfig.makeLogTag(JobFactory.class);

    public static NetworkBaseJob createJobContext(String action, Object... args) {
        String factoryName = extractFactoryNameFromAction(action);
        NetworkBaseJob job = null;
        try {
            String className = JobFactory.class.getPackage().getName() + "." + factoryName;
            Class<?> clazz = Class.forName(className);
            // Types come from getClass, so a constructor declared with a supertype or primitive
            // parameter does not match. A null argument throws here, and any failure returns null.
            Class[] classArray = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                classArray[i] = args[i].getClass();
            }

            Constructor ctor = clazz.getDeclaredConstructor(classArray);
            job = (NetworkBaseJob) ctor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return job;
    }

    static String extractFactoryNameFromAction(String action) {
        // For example, a.b.SyncJob gives SyncJob; with no dot, the whole action is returned.
        return action.substring(action.lastIndexOf('.') + 1);
    }
}
