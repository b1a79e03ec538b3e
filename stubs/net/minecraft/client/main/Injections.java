// Stand-in for Mixin as Fabric Loader applies it: the stand-in methods run the @Inject handlers registered for them at
// HEAD and at TAIL, with real CallbackInfo objects, honouring cancel() and setReturnValue().
package net.minecraft.client.main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Injections {
    private record Handler(Object mixin, Method method, boolean cancellable) {
    }

    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    static void register(String target, String method, String at, Object mixin, Method handler, boolean cancellable) {
        handler.setAccessible(true);
        HANDLERS.computeIfAbsent(target + "." + method + "@" + at, key -> new ArrayList<>())
                .add(new Handler(mixin, handler, cancellable));
    }

    public static void run(Object target, String method, Runnable body, Object... args) {
        apply(target, method, false, () -> {
            body.run();
            return null;
        }, args);
    }

    public static <R> R call(Object target, String method, Supplier<R> body, Object... args) {
        return apply(target, method, true, body, args);
    }

    @SuppressWarnings("unchecked")
    private static <R> R apply(Object target, String method, boolean returns, Supplier<R> body, Object[] args) {
        // Handlers are found by the runtime class's name, so a subclass instance runs none, unlike
        // Mixin, whose injected code also runs for subclasses inheriting the method.
        String key = target.getClass().getName() + "." + method + "@";
        // Only HEAD and TAIL are looked up, so handlers registered at any other @At point never
        // run, unlike Mixin.
        CallbackInfo cancelled = inject(key + "HEAD", method, returns, null, args);
        if (cancelled == null) {
            R value = body.get();
            cancelled = inject(key + "TAIL", method, returns, value, args);
            if (cancelled == null) {
                return value;
            }
        }
        return returns ? ((CallbackInfoReturnable<R>) cancelled).getReturnValue() : null;
    }

    /** Runs the handlers at one point in order and answers the callback that cancelled, or null. */
    private static CallbackInfo inject(String key, String method, boolean returns, Object value, Object[] args) {
        for (Handler handler : HANDLERS.getOrDefault(key, List.of())) {
            CallbackInfo ci = returns ? new CallbackInfoReturnable<>(method, handler.cancellable(), value)
                    : new CallbackInfo(method, handler.cancellable());
            // A handler takes the target method's arguments and then the callback, or the callback alone
            Object[] params = new Object[] {ci};
            if (handler.method().getParameterCount() > 1) {
                params = Arrays.copyOf(args, args.length + 1);
                params[args.length] = ci;
            }
            try {
                handler.method().invoke(handler.mixin(), params);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) {
                return ci;
            }
        }
        return null;
    }
}
