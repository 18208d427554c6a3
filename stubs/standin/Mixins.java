// Stand-in for Mixin's runtime: applies the configs that mods.toml names; accessors are implemented by generated subclasses (Byte Buddy) and RETURN injections run after their target returns.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    private static final Map<Class<?>, Set<Class<?>>> ACCESSORS = new HashMap<>();
    private static final Map<String, Set<Method>> RETURN_INJECTIONS = new HashMap<>();
    private static final Map<Class<?>, Class<?>> SUBCLASSES = new HashMap<>();

    private Mixins() {
    }

    static void load(String config) throws Exception {
        JsonObject json;
        try (InputStream in = Mixins.class.getResourceAsStream("/" + config)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only these two arrays are read, and client mixins are applied on any side, unlike Mixin,
        // which also reads server and applies client ones only on the client.
        for (String side : List.of("mixins", "client")) {
            if (!json.has(side)) continue;
            for (JsonElement name : json.getAsJsonArray(side)) apply(Class.forName(json.get("package").getAsString() + "." + name.getAsString()));
        }
    }

    private static void apply(Class<?> mixin) throws Exception {
        for (Class<?> target : targets(mixin)) {
            if (mixin.isInterface()) ACCESSORS.computeIfAbsent(target, key -> new LinkedHashSet<>()).add(mixin);
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only RETURN injections, judged by their first point, are kept; the other
                // injection points that Mixin supports are skipped.
                if (inject == null || !inject.at()[0].value().equals("RETURN")) continue;
                handler.setAccessible(true);
                for (String method : inject.method()) RETURN_INJECTIONS.computeIfAbsent(target.getName() + "#" + method, key -> new LinkedHashSet<>()).add(handler);
            }
        }
    }

    /** @Mixin is kept only in the class file, so its targets are read from there. */
    private static List<Class<?>> targets(Class<?> mixin) throws Exception {
        List<String> names = new ArrayList<>();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(Type.getDescriptor(Mixin.class))) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return name.equals("value") ? this : null;
                        }

                        @Override
                        public void visit(String name, Object value) {
                            if (value instanceof Type type) names.add(type.getClassName());
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        List<Class<?>> targets = new ArrayList<>();
        for (String name : names) targets.add(Class.forName(name));
        return targets;
    }

    /** Makes an instance of the target, implementing the accessor mixins that target it. */
    public static <T> T create(Class<T> target, Object... arguments) {
        try {
            Class<?> type = SUBCLASSES.computeIfAbsent(target, Mixins::subclass);
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == arguments.length) return target.cast(constructor.newInstance(arguments));
            }
            throw new IllegalArgumentException("No constructor of " + target.getName() + " takes " + arguments.length + " arguments");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static Class<?> subclass(Class<?> target) {
        DynamicType.Builder<?> builder = new ByteBuddy().subclass(target);
        for (Class<?> accessor : ACCESSORS.getOrDefault(target, Set.of())) {
            builder = builder.implement(accessor);
            for (Method method : accessor.getDeclaredMethods()) {
                Field field;
                try {
                    // An empty Accessor value fails here, unlike Mixin, which then infers the
                    // field from the method name.
                    field = target.getDeclaredField(method.getAnnotation(Accessor.class).value());
                } catch (NoSuchFieldException exception) {
                    throw new IllegalStateException(exception);
                }
                field.setAccessible(true);
                // Every accessor method here returns the field, so setter accessors, which Mixin
                // supports, assign nothing.
                builder = builder.method(ElementMatchers.named(method.getName()))
                        .intercept(InvocationHandlerAdapter.of((proxy, called, arguments) -> field.get(proxy)));
            }
        }
        return builder.make().load(target.getClassLoader()).getLoaded();
    }

    /** Runs the RETURN injections into a static target method, which returned value with these arguments. */
    public static <R> R returned(Class<?> target, String method, R value, Object... arguments) {
        R result = value;
        for (Method handler : RETURN_INJECTIONS.getOrDefault(target.getName() + "#" + method, Set.of())) {
            // The callback is always cancellable here, so setReturnValue works even where Mixin
            // would throw for a non-cancellable injection.
            CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, true, result);
            Object[] all = Arrays.copyOf(arguments, arguments.length + 1);
            all[arguments.length] = callback;
            try {
                handler.invoke(null, all);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            result = callback.getReturnValue();
        }
        return result;
    }
}
