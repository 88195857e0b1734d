/*
 * Runs actions synchronously on the caller's thread against one static DataMap, which setDataMap
 * must install before getValue, putValue or runAction is used. runActions creates each named class
 * by reflection, runs it and logs the elapsed time. A class that can't be created is logged and
 * skipped.
 */
package com.pelsavio.tmmssuite.core.sys;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;

public class ActionRunner {
    private static DataMap dataMap;

    public static String name = null;

    public static void setDataMap(DataMap dataMap) {
        ActionRunner.dataMap = dataMap;
    }

    public static <T> T getValue(Key<T> key) {
        return dataMap.get(key);
    }

    public static <T> void putValue(Key<T> key, T value) {
        dataMap.set(key, value);
    }

    public static Action newAction(String className) {
        Action act = null;

        try {
            // Requires a public no-argument constructor; any failure, including a class that isn't
            // an Action, is caught and yields null.
            act = (Action) Class.forName(className).newInstance();
        } catch (Exception e) {
            Logger.error("Instance class " + className + " error", e);
        }

        return act;
    }

    public static void runActions(String[] actions) {
        long total = 0L;
        long elapse;
        Action act;
        long st;

        for (String action : actions) {
            st = System.currentTimeMillis();
            if ((act = ActionRunner.newAction(action)) != null) {
                ActionRunner.runAction(act);
                elapse = System.currentTimeMillis() - st;
                Logger.info(act.describe() + " : run elapse " + elapse + " ms");
            }
        }
    }

    public static boolean runAction(Action act) {
        boolean succeeded = false;

        if (act != null) {
            act.setData(dataMap);

            succeeded = act.perform();

            if (succeeded) {
                Logger.info(act.describe() + " performed successfully.");
            } else {
                Logger.error(act.describe() + " performed failure");
                // handleError runs while the data is still bound. The base version throws, which
                // skips clearData and ends any runActions loop early.
                act.handleError();
            }
            act.clearData();
        }

        return succeeded;
    }
}
