package com.brireren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

/** Runs the game through the launcher and presses keys in its window with xdotool, as real key events. */
final class Game {
    /** Starts the launcher, then lets the HUD's 300 ms start-up debounce pass. */
    static void start(String... args) throws Exception {
        Main.start(args);
        frames(400);
    }

    /** Runs the game loop for the given time and answers the texts of its last frame with their colours. */
    static Map<String, Integer> frames(long millis) {
        long end = System.currentTimeMillis() + millis;
        GuiGraphicsExtractor frame;
        do {
            frame = Main.frame();
        } while (System.currentTimeMillis() < end);
        return frame.texts;
    }

    static void down(String key) throws Exception {
        xdotool("keydown", key);
        frames(150);
    }

    static void up(String key) throws Exception {
        xdotool("keyup", key);
        frames(200);
    }

    /** A press held for a few frames, as the HUD polls its keys once a frame; presses are 350 ms apart. */
    static Map<String, Integer> press(String key) throws Exception {
        down(key);
        up(key);
        return frames(20);
    }

    /** Lets go of every key the tests hold, so a failed test leaves none pressed. */
    static void releaseKeys() throws Exception {
        xdotool("keyup", "F3", "F4", "t", "F7", "F6");
    }

    private static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
