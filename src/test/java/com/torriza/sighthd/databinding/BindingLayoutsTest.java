/*
 * Finds every ViewBinding class of this package by listing the package's class directories. Each
 * one is inflated through its static inflate method, and the test checks that getRoot and every
 * public instance field came back non-null. A field that is itself a ViewBinding, from an included
 * layout, is checked the same way under a dotted name such as Outer.inner.field.
 */
package com.torriza.sighthd.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every Binding class of this package inflates its own layout: bind() finds each of its views with
 * the declared type, so a missing id or a view of another class in the layout fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingFindsAllItsViewsInItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        List<Class<?>> bindings = bindingClasses();
        // An empty scan would let the loop pass without checking anything, so at least one class
        // is required.
        assertFalse("no Binding classes found", bindings.isEmpty());
        for (Class<?> cls : bindings) {
            Object binding;
            try {
                // The method is static, hence the null receiver; bindings of <merge> layouts have
                // no one-argument form and land in the catch.
                binding = cls.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (NoSuchMethodException e) {
                // a <merge> layout is inflated into a parent
                Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
                // A fresh FrameLayout serves as the parent that the merged views are added to.
                binding = inflate.invoke(null, inflater, new FrameLayout(RuntimeEnvironment.getApplication()));
            }
            assertAllFieldsSet(cls.getSimpleName(), binding);
        }
    }

    private static void assertAllFieldsSet(String name, Object binding) throws IllegalAccessException {
        assertNotNull(name + ".getRoot()", ((ViewBinding) binding).getRoot());
        for (Field field : binding.getClass().getFields()) {
            // Static fields are skipped because only instance fields hold the bound views.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(binding);
            assertNotNull(name + "." + field.getName(), value);
            // The recursion extends the name so that a null deep inside an included binding
            // reports its full path.
            if (value instanceof ViewBinding) {
                assertAllFieldsSet(name + "." + field.getName(), value);
            }
        }
    }

    /** The Binding classes compiled into this package, read from its class directory. */
    private static List<Class<?>> bindingClasses() throws Exception {
        String pkg = BindingLayoutsTest.class.getPackage().getName();
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = BindingLayoutsTest.class.getClassLoader();
        // The package directory can appear under several classpath entries, so each URL found is
        // listed.
        for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
            // list() returns null for a path that is not a directory, which the next line turns
            // into an empty array.
            String[] names = new File(url.toURI()).list();
            for (String file : names == null ? new String[0] : names) {
                if (file.endsWith("Binding.class")) {
                    // Cutting the six characters of ".class" turns "FooBinding.class" into the
                    // class name "FooBinding".
                    Class<?> cls = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
                    // Only real ViewBinding classes are kept, so other classes whose names end in
                    // Binding are skipped.
                    if (ViewBinding.class.isAssignableFrom(cls)) {
                        classes.add(cls);
                    }
                }
            }
        }
        return classes;
    }
}
