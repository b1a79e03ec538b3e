// Stand-in for Minecraft's client and Fabric Loader, the host's part: builds the world from the command line, opens
// the game window, loads the mod from fabric.mod.json (its mixins from the mixin config, then its main and client
// entrypoints) and runs the game loop: 20 ticks a second and one frame after another until the window is closed.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

public class Main {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int GUI_SCALE = 2;
    private static final long SECOND = 1_000_000_000L;
    private static final long TICK = SECOND / 20;
    private static final long FRAME = SECOND / 60;
    private static final Color BACKGROUND = new Color(0x4A6E8C);

    private static final Minecraft minecraft = Minecraft.getInstance();
    private static final DeltaTracker deltaTracker = new DeltaTracker();
    private static final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private static final IntBuffer pixels = BufferUtils.createIntBuffer(WIDTH * HEIGHT);
    private static long nextTick;
    private static long nextFrame;
    private static long fpsSecond;
    private static int framesThisSecond;
    private static boolean f3Alone;

    public static void main(String[] args) throws Exception {
        start(args);
        while (!GLFW.glfwWindowShouldClose(minecraft.getWindow().handle())) {
            frame();
        }
        System.exit(0);
    }

    public static void start(String... args) throws Exception {
        buildWorld(args);
        minecraft.window = new Window(WIDTH, HEIGHT, GUI_SCALE, "brireren on a Minecraft client stand-in");
        minecraft.font = new Font();
        minecraft.gui = new Gui();
        GLFW.glfwSetKeyCallback(minecraft.window.handle(), Main::onKey);
        // The game's own key mapping, bound by default to F5: it switches the camera's view
        KeyMapping.ALL.add(new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F5,
                KeyMapping.Category.MISC));

        JsonObject mod = readJson("fabric.mod.json");
        // Each entry is read as a plain string; fabric.mod.json also allows an object naming the
        // config, which getAsString rejects here.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            applyMixins(config.getAsString());
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Entries are read as class names only; Fabric Loader also accepts objects with an adapter
        // and a value, and method or field references.
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entrypoint.getAsString())).onInitialize();
        }
        for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entrypoint.getAsString())).onInitializeClient();
        }
        nextTick = nextFrame = fpsSecond = System.nanoTime();
    }

    /** One pass of the game loop: input, the ticks that are due, then one frame, which it answers. */
    public static GuiGraphicsExtractor frame() {
        GLFW.glfwPollEvents();
        long now = System.nanoTime();
        // Every due tick runs, however many have piled up; Minecraft runs at most 10 ticks per
        // frame and drops the rest.
        for (; nextTick <= now; nextTick += TICK) {
            for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
                listener.onEndTick(minecraft);
            }
        }

        Graphics2D g = image.createGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(GUI_SCALE, GUI_SCALE);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(g);
        minecraft.gui.extractRenderState(graphics, deltaTracker);
        g.dispose();

        pixels.clear().put(((DataBufferInt) image.getRaster().getDataBuffer()).getData()).flip();
        GL14.glWindowPos2i(0, HEIGHT);
        GL11.glPixelZoom(1, -1);
        GL11.glDrawPixels(WIDTH, HEIGHT, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        GLFW.glfwSwapBuffers(minecraft.window.handle());

        framesThisSecond++;
        if (now - fpsSecond >= SECOND) {
            minecraft.fps = framesThisSecond;
            framesThisSecond = 0;
            fpsSecond = now;
        }
        nextFrame = Math.max(nextFrame + FRAME, now);
        LockSupport.parkNanos(nextFrame - System.nanoTime());
        return graphics;
    }

    private static void buildWorld(String[] args) {
        double[] pos = {0, 64, 0};
        float yaw = 0;
        String entities = "";
        String server = null;
        boolean offline = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--pos" -> pos = Arrays.stream(args[++i].split(",")).mapToDouble(Double::parseDouble).toArray();
                case "--yaw" -> yaw = Float.parseFloat(args[++i]);
                case "--entities" -> entities = args[++i];
                case "--server" -> server = args[++i];
                case "--offline" -> offline = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                        + "; use --pos X,Y,Z --yaw DEG --entities KIND,... --server HOST:PORT --offline");
            }
        }
        minecraft.player = new Player();
        minecraft.player.moveTo(pos[0], pos[1], pos[2], yaw);
        minecraft.level = new ClientLevel();
        minecraft.level.entities.add(minecraft.player);
        for (String kind : entities.split(",")) {
            if (!kind.isEmpty()) {
                minecraft.level.entities.add(switch (kind) {
                    case "player" -> new Player();
                    case "monster" -> new Monster();
                    case "animal" -> new AgeableMob();
                    case "item" -> new ItemEntity();
                    case "other" -> new Entity();
                    default -> throw new IllegalArgumentException("Unknown entity " + kind
                            + "; use player, monster, animal, item or other");
                });
            }
        }
        if (server != null) {
            minecraft.currentServer = new ServerData(server);
            minecraft.connection = new ClientPacketListener();
        } else if (!offline) {
            minecraft.localServer = true;
            minecraft.connection = new ClientPacketListener();
            minecraft.connection.players.put(minecraft.player.getUUID(), new PlayerInfo(0));
        }
    }

    /** Clicks the key mappings bound to a pressed key; F3 released alone flips the vanilla debug overlay. */
    private static void onKey(long window, int key, int scancode, int action, int mods) {
        if (action == GLFW.GLFW_PRESS) {
            KeyMapping.click(key);
            f3Alone = key == GLFW.GLFW_KEY_F3;
        } else if (action == GLFW.GLFW_RELEASE && key == GLFW.GLFW_KEY_F3 && f3Alone) {
            DebugScreenOverlay overlay = minecraft.gui.getDebugOverlay();
            overlay.shown = !overlay.shown;
        }
    }

    private static void applyMixins(String configName) throws Exception {
        JsonObject config = readJson(configName);
        String pkg = config.get("package").getAsString();
        // Only the mixins and client lists are applied; the config's other settings, such as
        // injectors or required, are ignored.
        for (String side : new String[] {"mixins", "client"}) {
            if (!config.has(side)) {
                continue;
            }
            for (JsonElement name : config.getAsJsonArray(side)) {
                Class<?> mixinClass = Class.forName(pkg + "." + name.getAsString());
                String target = mixinTarget(mixinClass);
                Object mixin = create(mixinClass.getName());
                for (Method method : mixinClass.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject == null) {
                        continue;
                    }
                    for (String targetMethod : inject.method()) {
                        for (At at : inject.at()) {
                            // Only the method names, @At values and cancellable flag are used, and
                            // handlers are called by reflection; Mixin weaves the handler into the
                            // target's bytecode and honours its other options, such as locals and
                            // require.
                            Injections.register(target, targetMethod, at.value(), mixin, method, inject.cancellable());
                        }
                    }
                }
            }
        }
    }

    /** @Mixin is kept in the class file only, so its target is read with ASM. */
    private static String mixinTarget(Class<?> mixinClass) throws IOException {
        String[] target = new String[1];
        try (InputStream in = mixinClass.getResourceAsStream(mixinClass.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals(Type.getDescriptor(Mixin.class))) {
                        return null;
                    }
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String unused, Object value) {
                                    // Each class in value overwrites the last, so only the final
                                    // one gets handlers, and string names in targets are ignored;
                                    // Mixin applies the class to every target listed.
                                    target[0] = ((Type) value).getClassName();
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return Objects.requireNonNull(target[0], mixinClass + " names no @Mixin target");
    }

    private static Object create(String className) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static JsonObject readJson(String resource) throws IOException {
        InputStream in = Objects.requireNonNull(Main.class.getClassLoader().getResourceAsStream(resource),
                resource + " is not on the classpath");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
