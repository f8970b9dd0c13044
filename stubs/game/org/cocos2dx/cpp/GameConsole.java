// Stand-in for the C++ game: the console that the README's start command runs under Robolectric.
// It launches the app through GameHost, then runs the calls in -Dgame.calls (separated by ';'):
//   Class.method arg...  calls a public static method of com.belvirex.toolkit on the GL thread, as
//                        the C++ game does over JNI, and prints what it returns;
//   wait MS              lets MS ms pass; click NAME clicks a view by id name or text; back presses Back.
// -Dgame.locale=xx-YY sets the device's locale first, -Dgame.ram=MB its total memory. The native callbacks print as "native ...".
package org.cocos2dx.cpp;

import com.belvirex.toolkit.CurrentActivity;
import com.belvirex.toolkit.NativeRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class GameConsole {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void run() throws Exception {
        String locale = System.getProperty("game.locale", "");
        if (!locale.isEmpty()) {
            GameHost.setLocale(locale);
        }
        String ram = System.getProperty("game.ram", "");
        if (!ram.isEmpty()) {
            GameHost.setRam(Long.parseLong(ram));
        }
        GameHost host = GameHost.launch();
        for (String line : System.getProperty("game.calls", "").split(";")) {
            List<String> words = new ArrayList<>();
            Matcher matcher = TOKEN.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("game> " + line.trim());
            String command = words.get(0);
            if (command.equals("wait")) {
                host.pump(Long.parseLong(words.get(1)));
            } else if (command.equals("click")) {
                host.click(words.get(1));
            } else if (command.equals("back")) {
                host.back();
            } else {
                call(host, command, words.subList(1, words.size()));
            }
        }
        host.pump(100);
    }

    private static void call(GameHost host, String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> type = Class.forName("com.belvirex.toolkit." + name.substring(0, dot));
        Method method = null;
        for (Method candidate : type.getMethods()) {
            if (candidate.getName().equals(name.substring(dot + 1)) && Modifier.isStatic(candidate.getModifiers())
                    && candidate.getParameterCount() == args.size()) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no public static method " + name + " with " + args.size() + " arguments");
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = parse(types[i], args.get(i));
        }
        final Method target = method;
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CurrentActivity.get().runOnGLThread(() -> {
            try {
                result.set(String.valueOf(target.invoke(null, values)));
            } catch (InvocationTargetException e) {
                failure.set(e.getCause());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        do {
            host.pump(20);
        } while (result.get() == null && failure.get() == null);
        if (failure.get() != null) {
            System.out.println("  threw " + failure.get());
        } else if (method.getReturnType() != void.class) {
            System.out.println("  returned " + result.get());
        }
    }

    private static Object parse(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        return text;
    }
}
