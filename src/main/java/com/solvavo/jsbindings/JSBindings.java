/*
 * Exposes public classes under the listed package prefixes to Rhino scripts through reflection.
 * install puts one JavaPackage per root name in the scope. Property lookups on a package walk down
 * dotted names until a name resolves to a public bound class, which becomes a JavaClass. JavaClass
 * and JavaObject turn method names into JavaMethod functions. A JavaMethod converts the arguments,
 * picks the first overload that accepts them, invokes it and converts the result back. Wrappers
 * and each class's method table are cached after the first lookup, and all of them share one scope
 * and one ValueMapper.
 */
package com.solvavo.jsbindings;

import com.solvavo.vm.ErrorUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The JS bindings that EnableJSBindings turns on: scripts reach the public classes of the app's
 * plug-in and SDK packages by their Java names from the global scope
 * (com.ixtebex.bocagenttesting.WSPToast.WSPToast.makeText('Saved', 2),
 * new com.wellato.logger.Core.KonyJSFacade('app')). A class's public static methods are called on
 * the class, its public constructors with new, and the public methods of an instance on the
 * object; the methods are those the class and its superclasses in those packages declare (a
 * framework superclass's are not), an override counting once (MethodSignature), and a call takes
 * the first method of its name whose parameters take the arguments. Arguments come as the bridge
 * contract maps them and are fitted to the parameters: a number to any numeric type, an object
 * to a Hashtable (a Map) and an array to a Vector (a List), nested ones alike, a script function
 * as a com.solvavo.vm.Function; null and undefined to null. Results go back as the contract maps
 * them, a Map as an object and an instance of a bound class as such an object. A call whose
 * arguments fit no method throws error 100; an exception the method throws becomes the script
 * error it stands for.
 */
public final class JSBindings {
    /** The packages whose public classes scripts reach: the app's plug-ins and its SDKs. */
    private static final String[] PACKAGES = {"com.ixtebex", "com.wellato"};

    /**
     * Sentinel that fit returns when a value cannot become a parameter type. Null cannot serve
     * here because null is a valid fitted argument.
     */
    private static final Object NO_MATCH = new Object();

    /** How values cross between scripts and native code: the VM's own mapping. */
    public interface ValueMapper {
        Object toJava(Object jsValue);

        Object toJS(Context cx, Object value);

        RuntimeException toJSError(Context cx, LuaError error);
    }

    private final ScriptableObject scope;
    private final ValueMapper mapper;
    /**
     * Per-class cache filled by methodsOf. It maps each method name to that name's public methods
     * in lookup order, subclass first. Every wrapper of this binding reads it, under the instance
     * lock.
     */
    private final Map<Class<?>, Map<String, List<Method>>> methods = new HashMap<>();

    private JSBindings(ScriptableObject scope, ValueMapper mapper) {
        this.scope = scope;
        this.mapper = mapper;
    }

    /** Puts the top-level names of the bound packages (com) in the scope. */
    public static void install(ScriptableObject scope, ValueMapper mapper) {
        JSBindings bindings = new JSBindings(scope, mapper);
        // The LinkedHashSet keeps one root per first segment, so prefixes that share a root, as
        // both here share com, produce a single scope property.
        Set<String> roots = new LinkedHashSet<>();
        for (String name : PACKAGES) {
            // Each prefix must contain a dot; otherwise indexOf gives -1 and substring throws.
            roots.add(name.substring(0, name.indexOf('.')));
        }
        for (String root : roots) {
            ScriptableObject.putProperty(scope, root, bindings.new JavaPackage(root));
        }
    }

    /** Whether the name is a bound package, a name under one, or a package above one. */
    private static boolean reachable(String name) {
        for (String bound : PACKAGES) {
            // The third test lets a lookup pass through parent packages. With a bound prefix
            // a.b.c, the names a.b and a.b.c.D pass, but a.x does not.
            if (name.equals(bound) || name.startsWith(bound + ".") || bound.startsWith(name + ".")) {
                return true;
            }
        }
        return false;
    }

    private static boolean bound(Class<?> type) {
        // Non-public classes are never bound, even inside a bound package. The dot appended to the
        // prefix stops a longer sibling such as a.bc from matching prefix a.b.
        if (!Modifier.isPublic(type.getModifiers())) {
            return false;
        }
        for (String name : PACKAGES) {
            if (type.getName().startsWith(name + ".")) {
                return true;
            }
        }
        return false;
    }

    /** The public methods by name: those of the class and its bound superclasses, each signature once. */
    private synchronized Map<String, List<Method>> methodsOf(Class<?> type) {
        Map<String, List<Method>> byName = methods.get(type);
        if (byName == null) {
            Set<MethodSignature> signatures = new LinkedHashSet<>();
            // Climbs only while the class stays bound, so the first framework or non-public
            // superclass ends the walk, and its methods and Object's are never exposed. Because
            // the subclass is visited first, the LinkedHashSet keeps the subclass's method
            // whenever MethodSignature counts two methods as equal.
            for (Class<?> c = type; c != null && bound(c); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    // Synthetic methods such as bridge methods are skipped so that they do not
                    // show up as extra overloads.
                    if (Modifier.isPublic(method.getModifiers()) && !method.isSynthetic()) {
                        signatures.add(new MethodSignature(method));
                    }
                }
            }
            byName = new HashMap<>();
            // Grouping preserves set order, so within one name the subclass's overloads precede
            // inherited ones. This is the order JavaMethod tries them in.
            for (MethodSignature signature : signatures) {
                List<Method> named = byName.get(signature.method.getName());
                if (named == null) {
                    named = new ArrayList<>();
                    byName.put(signature.method.getName(), named);
                }
                named.add(signature.method);
            }
            methods.put(type, byName);
        }
        return byName;
    }

    // ---- values

    /** The arguments fitted to the parameter types, or null when one does not fit. */
    private static Object[] fit(Object[] args, Class<?>[] types) {
        // Arity must match exactly, with no varargs handling, so f(a) never reaches a
        // two-parameter overload.
        if (args.length != types.length) {
            return null;
        }
        Object[] fitted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            fitted[i] = fit(args[i], types[i]);
            if (fitted[i] == NO_MATCH) {
                return null;
            }
        }
        return fitted;
    }

    private static Object fit(Object value, Class<?> type) {
        // A missing value fits any reference type as null but fits no primitive. The search then
        // moves on to another overload instead of unboxing null.
        if (value == null || value == LuaNil.nil || value instanceof LuaNil) {
            return type.isPrimitive() ? NO_MATCH : null;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            if (type == int.class || type == Integer.class) {
                // Script numbers arrive as Double and are narrowed by Java casts, which truncate
                // and wrap: 3.9 to int gives 3, -3.9 gives -3, and 300.0 to byte gives 44.
                return (int) d;
            }
            if (type == long.class || type == Long.class) {
                return (long) d;
            }
            if (type == float.class || type == Float.class) {
                return (float) d;
            }
            if (type == short.class || type == Short.class) {
                return (short) d;
            }
            if (type == byte.class || type == Byte.class) {
                return (byte) d;
            }
            // Parameters of type double, Double, Number or Object take the value unchanged. Any
            // other type, such as String, rejects a number.
            if (type == double.class || type.isInstance(value)) {
                return value;
            }
            return NO_MATCH;
        }
        // boolean is matched explicitly because isInstance is false for primitive class objects.
        // Boolean and Object parameters accept the value through the final isInstance check.
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        // A parameter that already accepts a LuaTable, such as Object, gets the table unconverted.
        // Otherwise the table must become a Hashtable or a Vector.
        if (value instanceof LuaTable && !type.isInstance(value)) {
            LuaTable table = (LuaTable) value;
            // This test comes first, so a parameter type that both Hashtable and Vector satisfy,
            // such as Cloneable, receives a Hashtable.
            if (type.isAssignableFrom(Hashtable.class)) {
                return toHashtable(table);
            }
            if (type.isAssignableFrom(Vector.class)) {
                return toVector(table);
            }
            return NO_MATCH;
        }
        return type.isInstance(value) ? value : NO_MATCH;
    }

    private static Hashtable<Object, Object> toHashtable(LuaTable table) {
        Hashtable<Object, Object> map = new Hashtable<>();
        // List items get Double keys counting up from 0.0; keyed entries follow under their own
        // keys.
        for (int i = 0; i < table.list.size(); i++) {
            put(map, (double) i, table.list.get(i));
        }
        for (Object key : table.getKeys()) {
            put(map, key, table.map.get(key));
        }
        return map;
    }

    private static void put(Hashtable<Object, Object> map, Object key, Object value) {
        Object item = nested(value);
        // Null items are dropped because Hashtable throws NullPointerException on null values, so
        // a nil entry simply has no key.
        if (item != null) {
            map.put(key, item);
        }
    }

    private static Vector<Object> toVector(LuaTable table) {
        Vector<Object> list = new Vector<>();
        for (Object item : table.list) {
            // Vector accepts null, so nil items keep their positions here.
            list.add(nested(item));
        }
        return list;
    }

    /** A value inside a table: an array as a Vector, an object as a Hashtable, nil as null. */
    private static Object nested(Object value) {
        if (value == null || value instanceof LuaNil) {
            return null;
        }
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            // Only a table that has list items and no keyed entries counts as an array. An empty
            // table becomes an empty Hashtable.
            return table.map.isEmpty() && !table.list.isEmpty() ? toVector(table) : toHashtable(table);
        }
        return value;
    }

    /** A native result as scripts take it. */
    private Object toJS(Context cx, Object value) {
        if (value == null) {
            // Null results reach scripts as undefined.
            return Undefined.instance;
        }
        // Instances of bound classes stay wrapped so that scripts can call their methods. Each
        // return creates a new wrapper.
        if (bound(value.getClass())) {
            return new JavaObject(value);
        }
        // Any other value is first turned into tables and then passed to the VM's own mapping.
        return mapper.toJS(cx, toTable(value));
    }

    /** Maps and lists as tables, nested ones alike. */
    private static Object toTable(Object value) {
        if (value instanceof Map) {
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Converts recursively. A Map's keys are used as given, and a Collection's items
                // are added as list items in iteration order.
                table.setTable(entry.getKey(), toTable(entry.getValue()));
            }
            return table;
        }
        if (value instanceof Collection) {
            LuaTable table = new LuaTable();
            for (Object item : (Collection<?>) value) {
                table.add(toTable(item));
            }
            return table;
        }
        return value;
    }

    private Object[] toJava(Object[] jsArgs) {
        Object[] args = new Object[jsArgs.length];
        for (int i = 0; i < jsArgs.length; i++) {
            // Each argument goes through the VM mapping before fit sees it, so fit works on mapped
            // values such as Double, LuaTable and LuaNil.
            args[i] = mapper.toJava(jsArgs[i]);
        }
        return args;
    }

    /** Runs a constructor or method; its failure becomes the script error it stands for. */
    private Object invoke(Context cx, Member member, Object target, Object[] args) {
        try {
            // A constructor takes no target. For a method, JavaMethod passes a null target when
            // the method is static.
            if (member instanceof Constructor) {
                return ((Constructor<?>) member).newInstance(args);
            }
            return ((Method) member).invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A script error raised inside the native code is rethrown unchanged, so the script
            // sees the original error.
            if (cause instanceof RhinoException) {
                throw (RhinoException) cause;
            }
            // Any other exception the code threw is mapped through ErrorUtil to a LuaError, and
            // then to the mapper's script error.
            throw mapper.toJSError(cx, ErrorUtil.toLuaError(cause));
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // Reflection failures, such as an inaccessible member or arguments the invocation
            // rejects, are mapped the same way.
            throw mapper.toJSError(cx, ErrorUtil.toLuaError(e));
        }
    }

    private RuntimeException invalidParams(Context cx, String what) {
        // Code 100 with this message is the error a script gets when no overload or constructor
        // fits.
        return mapper.toJSError(cx, new LuaError(100, "Error", "Invalid number or type of arguments to " + what));
    }

    // ---- script objects

    /** A package: its classes and the packages in it, as properties. */
    private final class JavaPackage extends ScriptableObject {
        private final String name;
        /**
         * Caches subpackages and classes by member name, so each class is loaded and wrapped only
         * once per package object.
         */
        private final Map<String, Object> members = new HashMap<>();

        JavaPackage(String name) {
            this.name = name;
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
        }

        @Override
        public String getClassName() {
            return "JavaPackage";
        }

        @Override
        public synchronized Object get(String member, Scriptable start) {
            Object found = members.get(member);
            if (found != null) {
                return found;
            }
            String full = name + "." + member;
            // Names outside the bound packages are never loaded; they resolve as ordinary
            // properties.
            if (!reachable(full)) {
                return super.get(member, start);
            }
            try {
                // initialize is false, so looking up a class does not run its static initializers
                // yet.
                Class<?> type = Class.forName(full, false, JSBindings.class.getClassLoader());
                found = bound(type) ? new JavaClass(type) : NOT_FOUND;
            } catch (ClassNotFoundException | LinkageError e) {
                // A reachable name that loads as no class is taken to be a package and cached, so
                // a misspelt name resolves to an empty JavaPackage rather than to NOT_FOUND.
                found = new JavaPackage(full);
            }
            // A class that loads but is not bound is reported as absent and is not cached, so each
            // later lookup calls Class.forName again.
            if (found == NOT_FOUND) {
                return super.get(member, start);
            }
            members.put(member, found);
            return found;
        }

        @Override
        public boolean has(String member, Scriptable start) {
            // has resolves through get, so merely checking for a name also loads and caches it.
            return get(member, start) != NOT_FOUND;
        }
    }

    /** A class: new makes an instance, its static methods are its properties. */
    private final class JavaClass extends BaseFunction {
        private final Class<?> type;
        private final Map<String, Object> statics = new HashMap<>();

        JavaClass(Class<?> type) {
            this.type = type;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Only static methods are reachable on the class, and each name's wrapper is cached. A
            // name with no static method falls back to the function object's own properties.
            Object method = statics.get(name);
            if (method == null) {
                List<Method> named = new ArrayList<>();
                List<Method> all = methodsOf(type).get(name);
                if (all != null) {
                    for (Method m : all) {
                        if (Modifier.isStatic(m.getModifiers())) {
                            named.add(m);
                        }
                    }
                }
                if (named.isEmpty()) {
                    return super.get(name, start);
                }
                // The null target marks a static group, so JavaMethod invokes it without an
                // instance.
                method = new JavaMethod(type.getName() + "." + name, named, null);
                statics.put(name, method);
            }
            return method;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] jsArgs) {
            Object[] args = toJava(jsArgs);
            // An abstract class goes straight to error 100 without any constructor being tried.
            if (!Modifier.isAbstract(type.getModifiers())) {
                // The first public constructor whose parameters accept the arguments is used, and
                // the new instance is always returned wrapped.
                for (Constructor<?> constructor : type.getConstructors()) {
                    Object[] fitted = fit(args, constructor.getParameterTypes());
                    if (fitted != null) {
                        return new JavaObject(invoke(cx, constructor, null, fitted));
                    }
                }
            }
            throw invalidParams(cx, "new " + type.getName());
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // Calling a class as a function without new always fails with error 100.
            throw invalidParams(cx, type.getName() + ": a class is made with new");
        }

        @Override
        public String getClassName() {
            return "Function";
        }

        @Override
        public String getFunctionName() {
            return type.getName();
        }
    }

    /** An instance of a bound class: its public methods are its properties. */
    private final class JavaObject extends ScriptableObject implements Wrapper {
        private final Object object;
        /**
         * Per-object cache of JavaMethod wrappers, each bound to this instance.
         */
        private final Map<String, Object> bound = new HashMap<>();

        JavaObject(Object object) {
            this.object = object;
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
        }

        @Override
        public Object unwrap() {
            return object;
        }

        @Override
        public String getClassName() {
            return object.getClass().getSimpleName();
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object method = bound.get(name);
            if (method == null) {
                // Uses the runtime class, so a bound subclass's methods are reachable even when a
                // method declared a supertype as its return type. Static methods appear here as
                // well.
                List<Method> named = methodsOf(object.getClass()).get(name);
                if (named == null) {
                    return super.get(name, start);
                }
                method = new JavaMethod(object.getClass().getName() + "." + name, named, object);
                bound.put(name, method);
            }
            return method;
        }
    }

    /** The methods of one name, called on an instance (or, for static ones, on none). */
    private final class JavaMethod extends BaseFunction {
        private final String name;
        private final List<Method> overloads;
        private final Object target;

        JavaMethod(String name, List<Method> overloads, Object target) {
            this.name = name;
            this.overloads = overloads;
            this.target = target;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] jsArgs) {
            Object[] args = toJava(jsArgs);
            // Overloads are tried in methodsOf order and the first fit wins, even if a later one
            // is more specific. With f(Object) listed before f(int), the number 3 reaches
            // f(Object) as a Double.
            for (Method method : overloads) {
                Object[] fitted = fit(args, method.getParameterTypes());
                if (fitted != null) {
                    Object result = invoke(cx, method, Modifier.isStatic(method.getModifiers()) ? null : target, fitted);
                    // The declared return type decides: void always gives undefined, and a
                    // non-void method that returns null gives undefined through toJS.
                    return method.getReturnType() == void.class ? Undefined.instance : toJS(cx, result);
                }
            }
            throw invalidParams(cx, name);
        }

        @Override
        public String getFunctionName() {
            return name;
        }
    }
}
