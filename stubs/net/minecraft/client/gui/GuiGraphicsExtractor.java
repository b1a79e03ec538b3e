// Stand-in for Minecraft's client renderer: paints one frame's rectangles and text with Java2D, and keeps the text drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** Each string drawn in this frame, in order, with the ARGB colour it was last drawn in. */
    public final Map<String, Integer> texts = new LinkedHashMap<>();
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        texts.put(text, argb);
        graphics.setFont(font.awtFont);
        int baseline = y + font.metrics.getAscent();
        if (shadow) {
            graphics.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, baseline + 1);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, baseline);
    }
}
