/*
 * Part of the ActionBarSherlock stand-in: shows a platform Menu, MenuItem or SubMenu as the Sherlock interface of
 * the same name. Each call goes to the platform object; a result of a platform menu type comes back wrapped too.
 */
package com.actionbarsherlock.view;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class MenuWrapper implements InvocationHandler {
    private final Object target;

    private MenuWrapper(Object target) {
        this.target = target;
    }

    public static Menu wrap(android.view.Menu menu) {
        return (Menu) wrap(menu, Menu.class);
    }

    public static MenuItem wrap(android.view.MenuItem item) {
        return (MenuItem) wrap(item, MenuItem.class);
    }

    private static Object wrap(Object target, Class<?> type) {
        if (target == null || type.isInstance(target)) {
            return target;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new MenuWrapper(target));
    }

    static android.view.Menu unwrap(android.view.Menu menu) {
        if (menu != null && Proxy.isProxyClass(menu.getClass())
                && Proxy.getInvocationHandler(menu) instanceof MenuWrapper) {
            return (android.view.Menu) ((MenuWrapper) Proxy.getInvocationHandler(menu)).target;
        }
        return menu;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Class<?> declaring = method.getDeclaringClass();
        Method platform = method;
        if (declaring.getName().startsWith("com.actionbarsherlock.")) {
            platform = declaring.getInterfaces()[0].getMethod(method.getName(), method.getParameterTypes());
        }
        try {
            Object result = platform.invoke(target, args);
            Class<?> type = method.getReturnType();
            if (type == android.view.MenuItem.class) {
                type = MenuItem.class;
            } else if (type == android.view.SubMenu.class) {
                type = SubMenu.class;
            }
            return type.getName().startsWith("com.actionbarsherlock.") ? wrap(result, type) : result;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
