import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class inside MicroEmulator: it starts FightMIDlet as the README's start does (a 240x320 device,
 * the MIDlet from the built classes, record stores in memory), then loads the test class through the MIDlet's
 * class loader, so the test sees the running game's own classes and its /res files.
 */
public class MidpRunner extends BlockJUnit4ClassRunner {
    /** The test class as the MIDlet's loader gives it; its instrumented copy carries no annotations. */
    private final Class<?> loaded;

    public MidpRunner(Class<?> test) throws InitializationError {
        super(test);
        try {
            loaded = Class.forName(test.getName(), true, start().getClass().getClassLoader());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    protected Object createTest() throws Exception {
        return loaded.newInstance();
    }

    protected Statement methodInvoker(FrameworkMethod method, Object test) {
        return call(method, test, null);
    }

    protected Statement withBefores(FrameworkMethod method, Object test, Statement next) {
        List<FrameworkMethod> befores = getTestClass().getAnnotatedMethods(Before.class);
        return befores.isEmpty() ? next : call(befores.get(0), test, next);
    }

    /** Calls the method of the same name on the loaded instance, then the next statement if any. */
    private static Statement call(final FrameworkMethod method, final Object test, final Statement next) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    test.getClass().getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (next != null) {
                    next.evaluate();
                }
            }
        };
    }

    static synchronized MIDlet start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            System.setProperty("java.awt.headless", "true");
            Common emulator = new Common(new Context());
            List<String> args = new ArrayList<String>();
            String[] given = {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclasspath", new File("target/classes").getAbsolutePath(),
                "--appclasspath", new File("target/test-classes").getAbsolutePath(), "FightMIDlet"};
            for (String arg : given) {
                args.add(arg);
            }
            emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    /** What org.microemu.app.Headless gives the emulator: no window, the desktop's fonts and images. */
    private static class Context implements EmulatorContext {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    }
}
