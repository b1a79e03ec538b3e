/*
 * Drives one launched game through every test: it starts once before all of them, so the window,
 * the player, the entities and the HUD settings in EnhancedHudSystem carry over between tests.
 * Only the first test has an @Order, so it runs before the unordered ones and sees the state
 * start-up leaves. Each later test sets the display mode or other settings it relies on before
 * pressing keys or reading frames. After each test the keys the tests press are released.
 */
package com.brireren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireren.config.ModrenF3ConfigTest;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Singleplayer, a player at negative coordinates facing east, and one entity of each kind beside it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherTest {
    static final String XYZ = "XYZ: -10.5, 70.0, -3.7";
    /**
     * The block is the floor of each coordinate: -10.5 gives -11 and -3.7 gives -4, where
     * truncating toward zero would give -10 and -3.
     */
    static final String BLOCK = "Block: -11, 70, -4";

    @BeforeAll
    static void start() throws Exception {
        // Deleting the settings file makes start-up write the defaults that the first test reads
        // back.
        Files.deleteIfExists(ModrenF3ConfigTest.FILE);
        // A yaw of -90 faces east, and the six entities join the launcher's own player, so the
        // level holds seven.
        Game.start("--pos", "-10.5,70,-3.7", "--yaw", "-90", "--entities", "player,monster,monster,animal,item,other");
    }

    @AfterEach
    void releaseKeys() throws Exception {
        Game.releaseKeys();
    }

    @Test
    @Order(1)
    void startRunsTheEntrypointsBindsF7F6BesideTheGameKeysAndWritesTheDefaults() throws Exception {
        // Collectors.toMap throws on a repeated name, so a mapping registered twice fails here, as
        // does a missing or extra one.
        assertEquals(Map.of("key.togglePerspective", GLFW.GLFW_KEY_F5,
                "key.enhancedf3.style", GLFW.GLFW_KEY_F7, "key.enhancedf3.bottompanels", GLFW.GLFW_KEY_F6),
                KeyMapping.ALL.stream().collect(Collectors.toMap(mapping -> mapping.name, mapping -> mapping.key)));
        assertEquals(Map.of("enabled", "false", "displayMode", "0", "showBottomPanels", "true"),
                ModrenF3ConfigTest.saved());
        assertFalse(EnhancedHudSystem.isEnabled());
    }

    @Test
    void f3TurnsTheHudOnWithItsNotice() throws Exception {
        EnhancedHudSystem.setDisplayMode(0);
        EnhancedHudSystem.setEnabled(false);
        Map<String, Integer> texts = Game.press("F3");
        assertTrue(texts.containsKey("Enhanced F3: ON"));
        assertTrue(texts.containsKey(XYZ));
    }

    @Test
    void f3TurningTheHudOffShowsItsOffNotice() throws Exception {
        EnhancedHudSystem.setDisplayMode(0);
        EnhancedHudSystem.setEnabled(false);
        Game.press("F3");
        // Comparing the whole key list shows the off notice is the only text left in the frame.
        assertEquals(List.of("Enhanced F3: OFF"), List.copyOf(Game.press("F3").keySet()));
    }

    @Test
    void f3HeldWithF4OrTHidesTheHudUntilF3IsReleased() throws Exception {
        EnhancedHudSystem.setDisplayMode(0);
        for (String other : List.of("F4", "t")) {
            // The other key goes down first, so F3 is held as part of a combination rather than
            // alone.
            Game.down(other);
            Game.down("F3");
            assertEquals(Map.of(), Game.frames(20));
            Game.up(other);
            // Still empty with only F3 held, so the HUD stays hidden until F3 itself is released.
            assertEquals(Map.of(), Game.frames(20));
            Game.up("F3");
            // The loop's key is the failure message, naming which combination broke.
            assertTrue(Game.frames(20).containsKey(XYZ), other);
        }
    }

    @Test
    void f7CyclesTheStylesAndF6ThePanels() throws Exception {
        EnhancedHudSystem.setDisplayMode(0);
        EnhancedHudSystem.setBottomPanels(true);
        // Starting from mode 0, each F7 press moves 0 to 1 (coordinates only), 1 to 2 (off) and 2
        // back to 0 (corner).
        Map<String, Integer> coordsOnly = Game.press("F7");
        assertTrue(coordsOnly.containsKey(BLOCK) && !coordsOnly.containsKey(XYZ));
        Map<String, Integer> off = Game.press("F7");
        assertFalse(off.containsKey(BLOCK) || off.containsKey("FPS PERFORMANCE"));
        Map<String, Integer> corner = Game.press("F7");
        assertTrue(corner.containsKey(XYZ) && corner.containsKey("FPS PERFORMANCE"));
        // F6 flips the bottom panels, whose FPS PERFORMANCE heading disappears and then returns.
        assertFalse(Game.press("F6").containsKey("FPS PERFORMANCE"));
        assertTrue(Game.press("F6").containsKey("FPS PERFORMANCE"));
    }

    @Test
    void theVanillaDebugScreenNeverDraws() {
        EnhancedHudSystem.setDisplayMode(0);
        DebugScreenOverlay overlay = Minecraft.getInstance().gui.getDebugOverlay();
        // The flag is set directly, so all three overlay queries must answer false even while it
        // is true.
        overlay.shown = true;
        assertFalse(Game.frames(20).containsKey("Vanilla debug screen"));
        assertFalse(overlay.showDebugScreen() || overlay.showNetworkCharts() || overlay.showProfilerChart());
    }

    @Test
    void cornerMode() {
        EnhancedHudSystem.setDisplayMode(0);
        // Waits past a full second, as the launcher sets the frame count only once a second has
        // passed.
        Game.frames(1100);
        // The count changes after a frame's drawing, so it is read before the frame that shows it
        int fps = Minecraft.getInstance().getFps();
        // frames(0) still draws one frame, since Game.frames checks the time only after each
        // frame.
        Map<String, Integer> texts = Game.frames(0);
        assertTrue(fps > 0);
        // Seven entities: the launcher's player and the six listed, making two players, two
        // monsters, one animal, one item and one other; the GPU line uses the renderer string of
        // the same OpenGL context.
        assertTrue(texts.keySet().containsAll(List.of(XYZ, BLOCK, "Height: 70 (Sea Level)", "Dir: east (270°)",
                "FPS: " + fps, "Entities: 7", "  2H / 1P / 1I / 2Pl", "GPU: " + GL11.glGetString(GL11.GL_RENDERER))),
                texts.keySet().toString());
        assertTrue(texts.keySet().stream().anyMatch(text -> text.startsWith("CPU: ")));
    }

    @Test
    void coordsOnlyMode() {
        EnhancedHudSystem.setDisplayMode(1);
        Map<String, Integer> texts = Game.frames(20);
        // Coordinates-only mode shows the bare position without the XYZ label, and the direction
        // in capitals.
        assertTrue(texts.keySet().containsAll(List.of("-10.5, 70.0, -3.7", BLOCK, "EAST")));
        assertFalse(texts.containsKey(XYZ));
    }

    @Test
    void thePanels() {
        EnhancedHudSystem.setDisplayMode(0);
        EnhancedHudSystem.setBottomPanels(true);
        Game.frames(1100);
        int fps = Minecraft.getInstance().getFps();
        Map<String, Integer> texts = Game.frames(0);
        String version = GL11.glGetString(GL11.GL_VERSION);
        assertTrue(texts.keySet().containsAll(List.of(GL11.glGetString(GL11.GL_RENDERER),
                "Vendor: " + GL11.glGetString(GL11.GL_VENDOR), "VRAM: N/A",
                "Current: " + fps + " FPS",
                "NETWORK STATUS", "OFFLINE ❌", "Ping: 0ms", "Singleplayer",
                "ENTITIES: 7", "H:2  P:1  I:1  Pl:2  O:1")), texts.keySet().toString());
        // \Q and \E quote the version so its dots and other characters match literally; the HUD
        // line must carry at least its first 32 characters, and .* allows anything after them.
        for (String line : List.of("OpenGL: \\Q" + version.substring(0, Math.min(32, version.length())) + "\\E.*",
                "Usage: \\d+%", "\\d+\\.\\d\\d/\\d+\\.\\d\\d GB \\(\\d+\\.\\d\\d GB Free\\)",
                "Avg: \\d+ \\| Min: \\d+ \\| Max: \\d+")) {
            // Each pattern is the failure message, so a failure names the line that was not found.
            assertTrue(texts.keySet().stream().anyMatch(text -> text.matches(line)), line);
        }
    }

    @Test
    void heightBandsAtTheirEdges() {
        EnhancedHudSystem.setDisplayMode(0);
        Player player = Minecraft.getInstance().player;
        // Each band is checked on both sides of two edges: 63 and 62, then -64 and -65.
        Map<Integer, String> bands = Map.of(63, "Sea Level", 62, "Caves", -64, "Bedrock", -65, "Void");
        try {
            bands.forEach((y, band) -> {
                player.moveTo(0.5, y, 0.5, -90);
                assertTrue(Game.frames(20).containsKey("Height: " + y + " (" + band + ")"), band);
            });
        } finally {
            // Puts the player back where the launch put it, so later tests still see XYZ and
            // BLOCK.
            player.moveTo(-10.5, 70, -3.7, -90);
        }
    }

    @Test
    void twoTogglesInARowCountOnce() {
        // 350 ms is longer than the HUD's 300 ms debounce, so any earlier toggle has expired and
        // the first call below counts.
        Game.frames(350);
        boolean before = EnhancedHudSystem.isEnabled();
        EnhancedHudSystem.toggle();
        EnhancedHudSystem.toggle();
        // Only the first toggle takes effect: from false the state ends true, not false again.
        assertNotEquals(before, EnhancedHudSystem.isEnabled());
    }
}
