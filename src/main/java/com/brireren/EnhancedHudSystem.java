/*
 * Draws a client debug overlay: a text block at the top left and, optionally, right-hand panels
 * for GPU, RAM, FPS and network, plus an entity panel at the bottom left. render is the per-frame
 * entry point. It always draws the fading toggle notice. Then, only when the overlay is enabled
 * and a player exists, it loads hardware info once, samples VRAM, FPS, network and entity counts
 * on their own intervals into fixed-size ring buffers and cached fields, and draws the chosen
 * mode. All state is static and shared. Drawing code reads what the samplers wrote, except RAM,
 * which is sampled while the bottom panels draw. Toggles and mode changes are persisted through
 * ModrenF3Config, and ping probes run on one background thread.
 */
package com.brireren;

import com.brireren.config.ModrenF3Config;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.opengl.ATIMeminfo;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.NVXGPUMemoryInfo;

public class EnhancedHudSystem {
    // Color palette (ARGB format)
    private static final int TEXT_COLOR = 0xE0FFFFFF; // Light white
    /**
     * Drawn one pixel down and right behind every label, at low alpha so it darkens the background
     * only slightly.
     */
    private static final int SHADOW_COLOR = 0x60000000; // Dark shadow
    private static final int ACCENT_COLOR = 0xFFFFFFFF; // White
    private static final int GOOD_PERFORMANCE_COLOR = 0xFF00FF88; // Green
    private static final int WARNING_COLOR = 0xFFFFAA00; // Orange
    private static final int GRAPH_GOOD = 0xFF00FF88; // Green
private static final int GRAPH_OK = 0xFFFFFF00; // Yellow
private static final int GRAPH_BAD = 0xFFFF4444; // Red
private static final int GRAPH_BACKGROUND = 0x40000000; // Semi-transparent black

    // ===== SOLO F3 SYSTEM =====
private static boolean isEnabled = false; // MAI ON COME DEFAULT
/**
 * Kept in 0..2 by the modulo in nextStyle and setDisplayMode. Both of those set isEnabled to false
 * exactly when the mode lands on 2.
 */
private static int displayMode = 0; // 0 = Corner, 1 = Coords Only, 2 = OFF
private static boolean showBottomPanels = true; // Pannelli in basso
/**
 * Written only by its initializer and by initialize, both times to true.
 */
private static boolean isExclusiveMode = true; // Solo F3

    // ===== F3 KEY DEBOUNCING =====
    private static long lastF3Toggle = 0;
    private static final long F3_TOGGLE_COOLDOWN = 100;
    
    // ===== TOGGLE NOTIFICATION SYSTEM =====
    private static String toggleNotification = "";
    /**
     * Start time of the current notice; renderToggleNotification fades the notice over
     * NOTIFICATION_DURATION and then empties the text, and an empty text means nothing to show.
     */
    private static long toggleNotificationTime = 0;
    private static final long NOTIFICATION_DURATION = 2000; // 2 seconds

    // FPS History for graph
private static final int FPS_HISTORY_SIZE = 60;
/**
 * A ring buffer in which fpsHistoryIndex points at the oldest slot, the next one to be
 * overwritten, so reading forward from it runs oldest to newest. Zero marks an unfilled slot. At
 * one sample per 50 ms, 60 slots cover about 3 seconds.
 */
private static final int[] fpsHistory = new int[FPS_HISTORY_SIZE];
private static int fpsHistoryIndex = 0;
private static long lastFpsUpdate = 0;
private static final long FPS_UPDATE_INTERVAL = 50; // 20 samples per second

// ===== ENHANCED RAM MONITORING =====
private static final int RAM_HISTORY_SIZE = 60;
/**
 * Percentages from 0 to 100, one every 500 ms, so 60 slots span about 30 seconds; the ring layout
 * is the same as fpsHistory.
 */
private static final int[] ramUsageHistory = new int[RAM_HISTORY_SIZE];
private static int ramHistoryIndex = 0;
private static long lastRamUpdate = 0;
private static final long RAM_UPDATE_INTERVAL = 500; // Update RAM every 500ms

// ===== ENHANCED HARDWARE INFO WITH VRAM =====
private static String cpuName = "Unknown CPU";
private static String gpuName = "Unknown GPU";
private static String gpuVendor = "Unknown";
private static String gpuOpenGLVersion = "Unknown";
/**
 * Values are in MB and -1 means not read yet. queryVramInfo overwrites a field only with a
 * positive reading, so a failed query keeps the last figure.
 */
private static long gpuVramDedicatedMB = -1;
private static long gpuVramTotalMB = -1;
private static long gpuVramAvailableMB = -1;
/**
 * loadHardwareInfo sets this on both its success and failure paths, so the load runs once.
 */
private static boolean hardwareInfoLoaded = false;
private static long lastVramUpdateTime = 0;
private static final long VRAM_UPDATE_INTERVAL = 2000; // Update VRAM every 2 seconds
/**
 * Set from the vendor string; they choose which memory extension queryVramInfo reads, and with
 * neither set VRAM stays unknown.
 */
private static boolean isNvidiaGpu = false;
private static boolean isAmdGpu = false;

    // ===== ENHANCED NETWORK MONITORING =====
    private static final int PING_HISTORY_SIZE = 30;
    /**
     * 30 one-second samples; 999 marks a failed probe and 0 an offline second, and the graph skips
     * both.
     */
    private static final int[] pingHistory = new int[PING_HISTORY_SIZE];
    private static int pingHistoryIndex = 0;
    private static long lastPingUpdate = 0;
    private static final long PING_UPDATE_INTERVAL = 1000; // 1 second
    private static int currentPing = 0;
    /**
     * One worker thread keeps probes off the render thread; performRealPingTest submits a new
     * probe only after the previous one is done.
     */
    private static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    /**
     * The latest submitted probe; null until the first submission.
     */
    private static Future<Integer> pingTask = null;

    // Network Statistics
    private static int packetLoss = 0;
    private static String connectionType = "Unknown";
    private static boolean isOnline = true;

    // Ping Color Thresholds
    private static final int PING_EXCELLENT = 0xFF00FF88; // Green
    private static final int PING_GOOD = 0xFFFFFF00; // Yellow
    private static final int PING_FAIR = 0xFFFFAA00; // Orange
private static final int PING_POOR = 0xFFFF4444; // Red

    /**
     * {total, used, free} in bytes from fetchSystemMemoryInfo, reused for MEMORY_CACHE_INTERVAL;
     * null until the first fetch.
     */
    private static long[] cachedMemoryInfo = null;
private static long lastMemoryCacheTime = 0;
private static final long MEMORY_CACHE_INTERVAL = 1000; // 1 second cache

    /**
     * -1 before the first computation and whenever the memory totals fail validation.
     */
    private static int cachedRamUsage = -1;

/**
 * Empty means not computed yet; getSystemRamInfo uses that to force a refresh.
 */
private static String cachedRamInfo = "";

/**
 * Starts at 0, so the first getSystemRamUsage call always computes.
 */
private static long lastRamInfoCacheTime = 0;

    private static String cachedNetworkType = "Unknown";

/**
 * Starts at 0, so the first detectNetworkType call scans the interfaces.
 */
private static long lastNetworkTypeCacheTime = 0;

private static final long NETWORK_TYPE_CACHE_INTERVAL = 10000; // 10 seconds

    /**
     * An empty value makes getDetailedNetworkInfo rebuild the string whatever the time.
     */
    private static String cachedDetailedNetworkInfo = "";

private static long lastDetailedNetworkInfoTime = 0;

    // ===== ENTITY COUNT & GRAPH =====
private static int cachedEntityTotal = 0;
private static int cachedEntityHostile = 0;
private static int cachedEntityPassive = 0;
private static int cachedEntityItems = 0;
private static int cachedEntityPlayers = 0;
private static int cachedEntityOther = 0;
private static long lastEntityCountTime = 0;
private static final long ENTITY_COUNT_INTERVAL = 100; // 100ms per update
private static final int ENTITY_HISTORY_SIZE = 60; // 60 campioni storici
/**
 * Three parallel ring buffers that share entityHistoryIndex; 60 samples at 100 ms cover about 6
 * seconds.
 */
private static final int[] entityTotalHistory = new int[ENTITY_HISTORY_SIZE];
private static final int[] entityHostileHistory = new int[ENTITY_HISTORY_SIZE];
private static final int[] entityPassiveHistory = new int[ENTITY_HISTORY_SIZE];
private static int entityHistoryIndex = 0;

    private static final int ENTITY_HOSTILE_COLOR = 0xFFFF4444; // Rosso
private static final int ENTITY_PASSIVE_COLOR = 0xFF00FF88; // Verde
private static final int ENTITY_ITEM_COLOR = 0xFFFFFF00; // Giallo
private static final int ENTITY_TOTAL_COLOR = 0xFF88CCFF; // Blu chiaro

    // ===== HEIGHT & WORLD INFO =====
private static final int HEIGHT_SURFACE = 0xFF88CCFF;
private static final int HEIGHT_CAVE = 0xFFAAAAAA;
private static final int HEIGHT_DIAMOND = 0xFF00FFFF;
private static final int HEIGHT_BEDROCK = 0xFFFF4444;
private static final int HEIGHT_SKY = 0xFFFFFF88;

    /**
     * Lower bounds of the height bands, tested from the top down; a Y value belongs to the first
     * band whose bound it meets.
     */
    private static final int BEDROCK_LEVEL = -64;
private static final int DIAMOND_LEVEL = 16;
private static final int CAVE_LEVEL = 40;
private static final int SEA_LEVEL = 63;
private static final int SURFACE_LEVEL = 80;
private static final int SKY_LEVEL = 200;
private static final int BUILD_LIMIT = 320;

// ===== CORE F3 SYSTEM =====
    
    /**
     * Toggle F3 system with debouncing
     */
    public static void toggle() {
    long currentTime = System.currentTimeMillis();
    // Debounce: a call within 300 ms of the last accepted toggle is dropped, so a double-fired key
    // flips the state once.
    if (currentTime - lastF3Toggle < 300) return;
    
    isEnabled = !isEnabled;
    // Recorded only for accepted toggles, so rejected calls do not extend the window.
    lastF3Toggle = currentTime;
    
    // Mostra notifica quando cambi stato
    toggleNotification = isEnabled ? "Enhanced F3: ON" : "Enhanced F3: OFF";
    toggleNotificationTime = currentTime;
    
    EnhancedF3Common.LOGGER.info("Enhanced F3 toggled: {} (Mode: {})", isEnabled, getCurrentMode());
    // Persists the new state, together with the current mode and panel flag.
    saveConfig();
    }

    /**
     * Writes the HUD's settings to config/brireren.properties.
     */
    private static void saveConfig() {
    // All three values are pushed before save, so the written file matches the in-memory state.
    ModrenF3Config.setDisplayMode(displayMode);
    ModrenF3Config.setShowBottomPanels(showBottomPanels);
    ModrenF3Config.setEnabled(isEnabled);
    ModrenF3Config.save();
    }

    /**
     * The debounce lives in toggle, so repeated key events are filtered there.
     */
    public static void handleF3KeyPress() {
    toggle();
    }
    
    /**
     * Reset F3 key state (handled by debouncing in toggle method)
     */
    public static void resetF3KeyState() {
        // No-op since we use time-based debouncing
    }

    /**
     * Cycles 0 → 1 → 2 → 0. For example, 1 → 2 turns the overlay off and 2 → 0 turns it back on in
     * Corner mode. Unlike toggle, there is no debounce and no notice.
     */
    public static void nextStyle() {
    // Cicla tra stili: Corner → Coords Only → OFF → Corner
    displayMode = (displayMode + 1) % 3; // Solo 3 modalità
    
    // Aggiorna stato enabled
    if (displayMode == 2) { // Gestiamo 2 come "OFF"
        isEnabled = false;
    } else {
        isEnabled = true;
    }
    saveConfig();
    }
    
    /**
     * Main render method
     */
    public static void render(GuiGraphicsExtractor context, Minecraft client) {
    // Render notification always
    renderToggleNotification(context, client);
    
    // The notice is drawn before this check, so the OFF notice is still visible after disabling.
    // Without a player (e.g. on menus) no sampler runs and histories pause.
    if (!isEnabled || client.player == null) return;
    
    // Load hardware info
    if (!hardwareInfoLoaded) {
        loadHardwareInfo();
    }
    
    // Update VRAM periodically
    updateVramInfo();
    
    // Update performance data
    updateFpsHistory(client.getFps());
    updateNetworkStats(client);
    updateEntityCounts(client); 
    
    // Apply selected style
    switch (displayMode) {
        case 0 -> renderCornerMode(context, client);
        case 1 -> renderCoordsOnlyMode(context, client);
        case 2 -> {} // OFF mode - do nothing
    }

    // Depends only on showBottomPanels, not on displayMode. If the mode is 2 while isEnabled is
    // true (via toggle or setEnabled), the panels still draw.
    if (showBottomPanels) {
        renderBottomPerformancePanels(context, client);
    }
    }

     /**
      * Rows are 12 px apart starting at (5,5); the row at y+108 is left blank between the entity
      * breakdown and the CPU/GPU lines.
      */
     private static void renderCornerMode(GuiGraphicsExtractor context, Minecraft client) {
    Player player = client.player;
    int x = 5, y = 5;
    
    double playerX = player.getX();
    double playerY = player.getY();
    double playerZ = player.getZ();
    // Math.floor runs before the cast so negative positions map to their containing block: -0.5
    // floors to -1, where a plain cast would give 0.
    int blockX = (int) Math.floor(playerX);
    int blockY = (int) Math.floor(playerY); // Questo è Y-level
    int blockZ = (int) Math.floor(playerZ);
    
    // POSIZIONE CON Y
    drawSimpleText(context, String.format("XYZ: %.1f, %.1f, %.1f", playerX, playerY, playerZ), x, y);
    
    // COORDINATE BLOCCO CON Y
    drawSimpleText(context, String.format("Block: %d, %d, %d", blockX, blockY, blockZ), x, y + 12, 0xFFAAAAAA);
    
    // Y-LEVEL INFO (in stile Minecraft)
    String heightLevel = getMinecraftStyleHeight(blockY);
    int heightColor = getHeightLevelColor(blockY);
    drawSimpleText(context, heightLevel, x, y + 24, heightColor);
    
    Direction facing = player.getDirection();
    float yaw = player.getYRot();
    // Java's % keeps the dividend's sign, so the add-360-and-mod-again step maps any yaw into [0,
    // 360): -90 → -90 → 270 → 270.
    float normalizedYaw = ((yaw % 360) + 360) % 360;
    drawSimpleText(context, String.format("Dir: %s (%.0f°)", 
                                        facing.getSerializedName(), normalizedYaw), x, y + 36);
    
    // FPS
    int fps = client.getFps();
    // 60 and up is green, 45–59 yellow, 30–44 orange, below 30 red; for example, 50 fps is yellow.
    int fpsColor = fps >= 60 ? GOOD_PERFORMANCE_COLOR : 
                   fps >= 45 ? GRAPH_OK : 
                   fps >= 30 ? WARNING_COLOR : GRAPH_BAD;
    drawSimpleText(context, "FPS: " + fps, x, y + 48, fpsColor);
    // ===== ENHANCED NETWORK INFO =====
int pingColor = getPingColor(currentPing);
drawSimpleText(context, String.format("Network: %dms ping", currentPing), x, y + 60, pingColor);
// Cached for one second and built from currentPing, so it matches the ping line above.
String networkDetails = getDetailedNetworkInfo();
drawSimpleText(context, networkDetails, x, y + 72, 0xFFAAAAAA);

    // Entità
    int entityColor = cachedEntityTotal <= 100 ? ENTITY_PASSIVE_COLOR : 
                     cachedEntityTotal <= 300 ? WARNING_COLOR : ENTITY_HOSTILE_COLOR;

    // Uses the colour chosen above: up to 100 entities green, 101–300 orange, more than 300 red.
    drawSimpleText(context, String.format("Entities: %d", cachedEntityTotal), x, y + 84, entityColor);
    // Shows hostile, passive, items and players; the other count appears only in the bottom-left
    // panel.
    drawSimpleText(context, String.format("  %dH / %dP / %dI / %dPl", 
        cachedEntityHostile, cachedEntityPassive, cachedEntityItems, cachedEntityPlayers), 
        x, y + 96, 0xFFAAAAAA);
    
    // CPU e GPU
    drawSimpleText(context, "CPU: " + getSystemCpuName(), x, y + 120, 0xFFAAAAAA);
    // The CPU line calls getSystemCpuName on every frame, while the GPU line shows the name cached
    // by loadHardwareInfo.
    drawSimpleText(context, "GPU: " + getGpuName(), x, y + 132, 0xFFAAAAAA);
}

    private static void renderCoordsOnlyMode(GuiGraphicsExtractor context, Minecraft client) {
    Player player = client.player;
    int x = 5, y = 5;
    
    // COORD MODE
    double playerX = player.getX();
    double playerY = player.getY();
    double playerZ = player.getZ();
    
    // Coordinate principali
    drawSimpleText(context, String.format("%.1f, %.1f, %.1f", playerX, playerY, playerZ), x, y, ACCENT_COLOR);
    
    // COORDINATE BLOCCO INTERE CON Y
    int blockX = (int) Math.floor(playerX);
    int blockY = (int) Math.floor(playerY);
    int blockZ = (int) Math.floor(playerZ);
    drawSimpleText(context, String.format("Block: %d, %d, %d", blockX, blockY, blockZ), x, y + 12, 0xFFAAAAAA);
    
    // Direzione compatta
    Direction facing = player.getDirection();
    // Upper-cased facing name only, with no yaw angle, to keep this mode compact.
    drawSimpleText(context, facing.getSerializedName().toUpperCase(), x, y + 24, 0xFFFFCC88);
    
}

/**
 * Example: y = 70 fails the ≥ 80 test and passes ≥ 63, so it gets sea-level blue; y = -70 is below
 * every band and gets void grey.
 */
private static int getHeightLevelColor(int y) {
    if (y >= BUILD_LIMIT) return ACCENT_COLOR; // Build limit - white
    if (y >= SKY_LEVEL) return HEIGHT_SKY; // Sky - yellowish
    if (y >= SURFACE_LEVEL) return HEIGHT_SURFACE; // Surface - blue
    if (y >= SEA_LEVEL) return 0xFF4488FF; // Sea level - deeper blue
    if (y >= CAVE_LEVEL) return HEIGHT_CAVE; // Caves - gray
    if (y >= DIAMOND_LEVEL) return HEIGHT_DIAMOND; // Diamond level - cyan
    if (y >= BEDROCK_LEVEL) return HEIGHT_BEDROCK; // Bedrock - red
    return 0xFF444444; // Void - dark gray
}

/**
 * Uses the same bands and order as getHeightLevelColor, so a label and its colour always agree.
 */
private static String getMinecraftStyleHeight(int y) {
    if (y >= BUILD_LIMIT) return String.format("Height: %d (Build Limit)", y);
    if (y >= SKY_LEVEL) return String.format("Height: %d (Sky)", y);
    if (y >= SURFACE_LEVEL) return String.format("Height: %d (Surface)", y);
    if (y >= SEA_LEVEL) return String.format("Height: %d (Sea Level)", y);
    if (y >= CAVE_LEVEL) return String.format("Height: %d (Caves)", y);
    if (y >= DIAMOND_LEVEL) return String.format("Height: %d (Diamond)", y);
    if (y >= BEDROCK_LEVEL) return String.format("Height: %d (Bedrock)", y);
    return String.format("Height: %d (Void)", y);
}
    
    /**
     * Fills a plain rectangle from its top-left corner.
     */
    private static void drawBackground(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        // Simple solid background
        context.fill(x, y, x + width, y + height, color);
    }
    
    private static void drawSimpleText(GuiGraphicsExtractor context, String text, int x, int y) {
        drawSimpleText(context, text, x, y, TEXT_COLOR);
    }
    
    /**
     * The shadow is drawn first and the coloured text over it, since later draws cover earlier
     * ones. The font comes from the global client instance, not from a parameter.
     */
    private static void drawSimpleText(GuiGraphicsExtractor context, String text, int x, int y, int color) {
        Minecraft client = Minecraft.getInstance();
        
        // Simple drop shadow for readability
        context.text(client.font, Component.literal(text), x + 1, y + 1, SHADOW_COLOR, false);
        context.text(client.font, Component.literal(text), x, y, color, false);
    }
    
    // ===== STATUS METHODS =====
    
    public static boolean isEnabled() { 
        return isEnabled; 
    }
    
    public static void setEnabled(boolean enabled) { 
        // Unlike toggle, this does not save, notify or change displayMode.
        isEnabled = enabled; 
    }
    
    public static String getCurrentMode() {
    // Returns OFF when disabled whatever the mode, and also for mode 2 or any other value besides
    // 0 and 1.
    if (!isEnabled) return "OFF";
    
    return switch (displayMode) {
        case 0 -> "Corner";
        case 1 -> "Coords Only";
        default -> "OFF";
    };
    }
    
    public static boolean is3DEnabled() {
        return false; // No 3D
    }
    
    public static int getDisplayMode() { 
        return displayMode; 
    }
    
    /**
     * For non-negative input the modulo keeps the mode in 0..2, e.g. 4 → 1. Unlike nextStyle,
     * nothing is saved.
     */
    public static void setDisplayMode(int mode) {
    displayMode = mode % 3; // Solo 3 modes
    
    // Aggiorna stato enabled
    if (displayMode == 2) {
        isEnabled = false;
    } else {
        isEnabled = true;
    }
}

/**
 * Saves immediately; setBottomPanels below changes the flag without saving.
 */
public static void toggleBottomPanels() {
    showBottomPanels = !showBottomPanels;
    saveConfig();
}

public static void setBottomPanels(boolean enabled) {
    showBottomPanels = enabled;
}

public static boolean getBottomPanelsEnabled() {
    return showBottomPanels;
}
    
    // ===== PERFORMANCE TRACKING =====
    
    private static void updateFpsHistory(int currentFps) {
        // Records at most one sample per 50 ms whatever the frame rate; at 144 fps roughly one
        // frame in seven is recorded.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastFpsUpdate >= FPS_UPDATE_INTERVAL) {
            fpsHistory[fpsHistoryIndex] = currentFps;
            fpsHistoryIndex = (fpsHistoryIndex + 1) % FPS_HISTORY_SIZE;
            lastFpsUpdate = currentTime;
        }
    }
    
    private static void drawLine(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color) {
        // Fills the bounding box of the two points
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        // fill's right and bottom edges are exclusive, so the +1 includes both end points:
        // (2,3)–(5,3) fills x from 2 to 5 on row 3.
        context.fill(minX, minY, maxX + 1, maxY + 1, color);
    }

    private static void updateEntityCounts(Minecraft client) {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastEntityCountTime < ENTITY_COUNT_INTERVAL) {
        return;
    }
    
    // The timestamp is set before the scan, so a failing scan is still retried only after 100 ms.
    lastEntityCountTime = currentTime;
    
    // Without a level the counts are zeroed and the history is left unchanged, because the method
    // returns before writing it.
    if (client.level == null) {
        cachedEntityTotal = 0;
        cachedEntityHostile = 0;
        cachedEntityPassive = 0;
        cachedEntityItems = 0;
        cachedEntityPlayers = 0;
        cachedEntityOther = 0;
        return;
    }
    
    int total = 0;
    int hostile = 0;
    int passive = 0;
    int items = 0;
    int players = 0;
    int other = 0;
    
    // If iteration throws midway, the counts gathered so far are still stored below.
    try {
    // Usa Iterable invece di Stream
    Iterable<Entity> entities = client.level.entitiesForRendering();
    for (Entity entity : entities) {
        total++;
        
        // Player is tested first, so a player is never counted in another category; anything
        // matching none of the four types goes to other.
        if (entity instanceof Player) {
            players++;
        } else if (entity instanceof Monster) {
            hostile++;
        } else if (entity instanceof AgeableMob) {
            passive++;
        } else if (entity instanceof ItemEntity) {
            items++;
        } else {
            other++;
        }
    }
    
} catch (Exception e) {
    // Silently ignore errors
}
    
    // Aggiorna cache
    cachedEntityTotal = total;
    cachedEntityHostile = hostile;
    cachedEntityPassive = passive;
    cachedEntityItems = items;
    cachedEntityPlayers = players;
    cachedEntityOther = other;
    
    // Aggiorna storico
    entityTotalHistory[entityHistoryIndex] = total;
    entityHostileHistory[entityHistoryIndex] = hostile;
    entityPassiveHistory[entityHistoryIndex] = passive;
    entityHistoryIndex = (entityHistoryIndex + 1) % ENTITY_HISTORY_SIZE;
    }

// ===== ENHANCED HARDWARE INFO METHODS WITH VRAM =====

private static void loadHardwareInfo() {
    try {
        // Get CPU info
        cpuName = getDetailedCpuName();
        
        // Fallback to system info if CPU name is unknown
        if (cpuName == null || cpuName.equals("Unknown CPU")) {
            String osName = System.getProperty("os.name", "Unknown OS");
            String arch = System.getProperty("os.arch", "Unknown");
            int cores = Runtime.getRuntime().availableProcessors();
            cpuName = String.format("%s %s (%d cores)", osName.split(" ")[0], arch, cores);
        }
        
        // Try to get GPU info from RenderSystem
        try {
            // The device strings are tried first; the raw GL queries below run only if this block
            // throws.
            GpuDevice device = RenderSystem.getDevice();
            
            if (device != null) {
                // Get renderer info
                String renderer = device.getRenderer();
                if (renderer != null && !renderer.isEmpty()) {
                    gpuName = renderer;
                }
                
                // Get vendor info
                String vendor = device.getVendor();
                if (vendor != null && !vendor.isEmpty()) {
                    gpuVendor = vendor;
                }
                
                // Get OpenGL version
                String version = device.getVersion();
                if (version != null && !version.isEmpty()) {
                    gpuOpenGLVersion = version;
                }
            }
        } catch (Exception e) {
            // Method failed, try fallback
            try {
                // glGetString needs a current GL context on the calling thread, which the render
                // thread has.
                String renderer = GL11.glGetString(GL11.GL_RENDERER);
                if (renderer != null && !renderer.isEmpty()) {
                    gpuName = renderer;
                }
                
                String vendor = GL11.glGetString(GL11.GL_VENDOR);
                if (vendor != null && !vendor.isEmpty()) {
                    gpuVendor = vendor;
                }
                
                String version = GL11.glGetString(GL11.GL_VERSION);
                if (version != null && !version.isEmpty()) {
                    gpuOpenGLVersion = version;
                }
            } catch (Exception ignored) {
                // GL calls failed
            }
        }
        
        // Detect GPU vendor type
        String vendorLower = gpuVendor.toLowerCase();
        // Substring checks on the lower-cased vendor. queryVramInfo tests isNvidiaGpu first, so
        // that branch wins when both flags are true.
        isNvidiaGpu = vendorLower.contains("nvidia");
        isAmdGpu = vendorLower.contains("amd") || vendorLower.contains("ati");
        
        // Query VRAM info initially
        queryVramInfo();
        
        // Set here and in the catch below, so a failure is not retried each frame.
        hardwareInfoLoaded = true;
        
    } catch (Exception e) {
        // Use defaults if everything fails
        cpuName = "CPU (Unknown)";
        // gpuVendor and the VRAM fields keep whatever values they had before the failure.
        gpuName = "GPU (Unknown)";
        hardwareInfoLoaded = true;
    }
}

/**
 * lastVramUpdateTime starts at 0, so the first frame queries again right after loadHardwareInfo's
 * own query, and then every 2 s.
 */
private static void updateVramInfo() {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastVramUpdateTime < VRAM_UPDATE_INTERVAL) {
        return;
    }
    
    lastVramUpdateTime = currentTime;
    queryVramInfo();
}

/**
 * Pending GL errors are drained first so each glGetError after a query reflects only that query; a
 * stale error would otherwise cause a valid reading to be discarded.
 */
private static void queryVramInfo() {
    try {
        // Clear any GL errors first
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {}
        
        if (isNvidiaGpu) {
            // Nvidia-specific extension (NVX_gpu_memory_info)
            int dedicatedKB = GL11.glGetInteger(NVXGPUMemoryInfo.GL_GPU_MEMORY_INFO_DEDICATED_VIDMEM_NVX);
            int err1 = GL11.glGetError();
            
            if (dedicatedKB > 0 && err1 == GL11.GL_NO_ERROR) {
                // Integer division from KB to MB: 8,388,608 KB / 1024 = 8192 MB, and any remainder
                // under 1 MB is dropped.
                gpuVramDedicatedMB = dedicatedKB / 1024;
            }
            
            int totalAvailKB = GL11.glGetInteger(NVXGPUMemoryInfo.GL_GPU_MEMORY_INFO_TOTAL_AVAILABLE_MEMORY_NVX);
            int err2 = GL11.glGetError();
            
            if (totalAvailKB > 0 && err2 == GL11.GL_NO_ERROR) {
                gpuVramTotalMB = totalAvailKB / 1024;
            }
            
            int availKB = GL11.glGetInteger(NVXGPUMemoryInfo.GL_GPU_MEMORY_INFO_CURRENT_AVAILABLE_VIDMEM_NVX);
            int err3 = GL11.glGetError();
            
            if (availKB > 0 && err3 == GL11.GL_NO_ERROR) {
                gpuVramAvailableMB = availKB / 1024;
            }
            
        } else if (isAmdGpu) {
            // Try AMD extension (ATI_meminfo)
            int[] atiInfo = new int[4];
            // ATI_meminfo fills four values, of which only the first, free memory in KB, is used.
            // This branch never sets a total, so the GPU panel shows only free VRAM.
            GL11.glGetIntegerv(ATIMeminfo.GL_VBO_FREE_MEMORY_ATI, atiInfo);
            int err = GL11.glGetError();
            
            if (atiInfo[0] > 0 && err == GL11.GL_NO_ERROR) {
                gpuVramAvailableMB = atiInfo[0] / 1024;
            }
        }
        
    } catch (Exception ignored) {
        // Extensions not supported or failed
        try {
            // Clears errors left by the failed call so later GL users do not see them.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {}
        } catch (Exception e) {}
    }
}

/**
 * Runs only when renderBottomPerformancePanels runs, so RAM history fills only while the panels
 * are drawn.
 */
private static void updateRamUsageHistory() {
    long currentTime = System.currentTimeMillis();
    if (currentTime - lastRamUpdate >= RAM_UPDATE_INTERVAL) {
        try {
            // getSystemRamUsage caches for 1 s, so two consecutive 500 ms samples usually repeat
            // the same value.
            int currentRamUsage = getSystemRamUsage();
            
            // Assicurati che sia una percentuale valida (0-100)
            if (currentRamUsage >= 0 && currentRamUsage <= 100) {
                ramUsageHistory[ramHistoryIndex] = currentRamUsage;
                ramHistoryIndex = (ramHistoryIndex + 1) % RAM_HISTORY_SIZE;
            } else {
                // Se ottieni un valore non valido, mantieni il precedente
                int lastValidIndex = (ramHistoryIndex - 1 + RAM_HISTORY_SIZE) % RAM_HISTORY_SIZE;
                // Repeats the previous slot. With ramHistoryIndex 0 that slot is (0−1+60)%60 = 59,
                // which after a wrap is the newest sample. A -1 result from getSystemRamUsage also
                // lands here.
                int lastValidValue = ramUsageHistory[lastValidIndex];
                ramUsageHistory[ramHistoryIndex] = lastValidValue;
                ramHistoryIndex = (ramHistoryIndex + 1) % RAM_HISTORY_SIZE;
            }
            
            lastRamUpdate = currentTime;
        } catch (Exception e) {
            // Fallback: mantieni l'ultimo valore valido
            int lastValidIndex = (ramHistoryIndex - 1 + RAM_HISTORY_SIZE) % RAM_HISTORY_SIZE;
            int lastValidValue = ramUsageHistory[lastValidIndex];
            ramUsageHistory[ramHistoryIndex] = lastValidValue;
            ramHistoryIndex = (ramHistoryIndex + 1) % RAM_HISTORY_SIZE;
            lastRamUpdate = currentTime;
        }
    }
}

private static void drawRamGraph(GuiGraphicsExtractor context, int x, int y, int width, int height) {
    drawUsageGraph(context, x, y, width, height, ramUsageHistory, ramHistoryIndex);
}

/**
 * Draws percentage bars from oldest (left) to newest (right), skipping zero slots. Bar x uses
 * (i*width)/len so bars spread over the full width: with width 190 and len 60, barWidth is 3 and
 * bar 59 starts at 186.
 */
private static void drawUsageGraph(GuiGraphicsExtractor context, int x, int y, 
                                   int width, int height, int[] history, int historyIndex) {
    // Background
    context.fill(x, y, x + width, y + height, GRAPH_BACKGROUND);
    
    int len = history.length;
    if (len == 0) return;
    
    int barWidth = Math.max(1, width / len);
    
    for (int i = 0; i < len; i++) {
        int index = (historyIndex + i) % len;
        int usage = history[index];
        
        if (usage > 0) {
            // In a 12 px graph, 75% gives 75*12/100 = 9 px; the 1 px floor keeps small values
            // visible, e.g. 5% computes to 0 and is drawn as 1.
            int barHeight = Math.max(1, (usage * height) / 100);
            int bx = x + (i * width) / len;
            int by = y + height - barHeight;
            
            // Up to 60% is green, 61–80% yellow, above 80% red.
            int color = usage <= 60 ? GRAPH_GOOD : 
                       usage <= 80 ? GRAPH_OK : GRAPH_BAD;
            
            context.fill(bx, by, bx + barWidth, y + height, color);
        }
    }
}

/**
 * Uses the PROCESSOR_IDENTIFIER environment variable, usually set on Windows, and truncates it to
 * 47 characters plus "...", so the result never exceeds 50. Otherwise it builds an
 * architecture-and-cores label.
 */
private static String getDetailedCpuName() {
    try {
        String cpuInfo = System.getenv("PROCESSOR_IDENTIFIER");
        if (cpuInfo != null && !cpuInfo.isEmpty()) {
            // Tronca il nome della CPU
            if (cpuInfo.length() > 50) {
                cpuInfo = cpuInfo.substring(0, 47) + "...";
            }
            return cpuInfo;
        }
        
        // Fallback alle informazioni di sistema
        cpuInfo = System.getenv("PROCESSOR_ARCHITECTURE");
        if (cpuInfo != null) {
            int cores = Runtime.getRuntime().availableProcessors();
            return String.format("CPU %s (%d cores)", cpuInfo, cores);
        }
        
        // Ultimo fallback
        int cores = Runtime.getRuntime().availableProcessors();
        String arch = System.getProperty("os.arch", "Unknown");
        return String.format("CPU %s (%d cores)", arch, cores);
        
    } catch (Exception e) {
        return "Unknown CPU";
    }
}

public static String getCpuName() {
    return cpuName;
}

public static String getGpuName() {
    return gpuName;
}

/**
 * The right-column panels have fixed tops at 10, 94, 166 and 238. Each panel repeats the
 * enabled/player check, so a direct call while disabled draws nothing but still samples RAM.
 */
public static void renderBottomPerformancePanels(GuiGraphicsExtractor context, Minecraft client) {
    // Update RAM usage history periodically
    updateRamUsageHistory();
    
    // ORDINE: GPU → RAM → FPS → Network → Entity
    renderTopGpuPanel(context, client);       // 1. GPU (la prima)
    renderTopRamPanel(context, client);       // 2. RAM
    renderTopFpsPanel(context, client);       // 3. FPS
    renderTopNetworkPanel(context, client);   // 4. Network
    renderBottomLeftEntityPanel(context, client); // 5. Entity
}

public static void renderTopNetworkPanel(GuiGraphicsExtractor context, Minecraft client) {
    if (!isEnabled || client.player == null) return;
    
    int screenWidth = client.getWindow().getGuiScaledWidth();
    int panelWidth = 200;
    int panelHeight = 60;
    // Right-aligned: the panel's left edge is 210 px from the screen's right edge (200 width plus
    // a 10 px margin), and its background extends 5 px beyond on each side.
    int x = screenWidth - panelWidth - 10;
    // The FPS panel's background spans 161 to 231, so this panel's background, starting at 233,
    // sits just below it.
    int y = 238; // Sotto FPS
    
    // Background
    drawBackground(context, x - 5, y - 5, panelWidth + 10, panelHeight + 10, 0x30000000);
    
    // Titolo
    drawSimpleText(context, "NETWORK STATUS", x, y, 0xFFFFFFFF);
    
    // Status
    String statusText = isOnline ? "ONLINE ✅" : "OFFLINE ❌";
    int statusColor = isOnline ? 0xFF00FF88 : 0xFFFF4444;
    drawSimpleText(context, statusText, x + 120, y, statusColor);
    
    // Ping corrente
    int pingColor = getPingColor(currentPing);
    drawSimpleText(context, String.format("Ping: %dms", currentPing), x, y + 12, pingColor);

    // Connection type
    drawSimpleText(context, connectionType, x, y + 24, 0xFFAAAAAA);
    
    // Mini grafico ping
    drawPingGraph(context, x, y + 36, panelWidth - 10, 12);
}

public static void renderTopRamPanel(GuiGraphicsExtractor context, Minecraft client) {
    if (!isEnabled || client.player == null) return;
    
    int screenWidth = client.getWindow().getGuiScaledWidth();
    int panelWidth = 200;
    int panelHeight = 60;
    int x = screenWidth - panelWidth - 10;
    int y = 94; // Sotto GPU
    
    // Background
    drawBackground(context, x - 5, y - 5, panelWidth + 10, panelHeight + 10, 0x30000000);
    
    // Calls the cached sampler directly, so the text can show a newer value than the last history
    // bar.
    int ramUsage = getSystemRamUsage();
    
    // Titolo
    drawSimpleText(context, "RAM PERFORMANCE", x, y, 0xFFFFFFFF);
    
    // Usage con colore dinamico
    if (ramUsage >= 0) { // Validazione
        // Up to 70% green, 71–85% orange, above 85% red.
        int ramColor = ramUsage <= 70 ? GOOD_PERFORMANCE_COLOR : 
                       ramUsage <= 85 ? WARNING_COLOR : GRAPH_BAD;
        
        drawSimpleText(context, String.format("Usage: %d%%", ramUsage), x, y + 12, ramColor);
    } else {
        drawSimpleText(context, "Usage: N/A", x, y + 12, 0xFFAAAAAA);
    }
    
    // Info dettagliata
    drawSimpleText(context, getSystemRamInfo(), x, y + 24, 0xFFAAAAAA);
    
    // Mini grafico RAM
    drawRamGraph(context, x, y + 36, panelWidth - 10, 12);
}

    public static void renderTopFpsPanel(GuiGraphicsExtractor context, Minecraft client) {
    if (!isEnabled || client.player == null) return;
    
    int screenWidth = client.getWindow().getGuiScaledWidth();
    int panelWidth = 200;
    int panelHeight = 60;
    int x = screenWidth - panelWidth - 10;
    int y = 166; // Sotto RAM
    
    // Background principale con bordo
    drawBackground(context, x - 5, y - 5, panelWidth + 10, panelHeight + 10, 0x30000000);
    
    int fps = client.getFps();
    int avgFps = 0;
    int minFps = Integer.MAX_VALUE;
    int maxFps = 0;
    int validCount = 0;
    long total = 0;
    
    // Calcola statistiche
    for (int f : fpsHistory) {
        // Zero slots are unfilled and skipped. minFps stays at MAX_VALUE only when validCount is
        // 0, and then the statistics line is not drawn.
        if (f > 0) {
            minFps = Math.min(minFps, f);
            maxFps = Math.max(maxFps, f);
            total += f;
            validCount++;
        }
    }
    
    if (validCount > 0) {
        // Integer average, truncated: samples 59 and 60 give 119/2 = 59.
        avgFps = (int)(total / validCount);
    }
    
    // Colore FPS corrente
    int fpsColor = fps >= 60 ? GOOD_PERFORMANCE_COLOR : 
                  fps >= 30 ? WARNING_COLOR : GRAPH_BAD;
    
    // Linea 1: Titolo
    drawSimpleText(context, "FPS PERFORMANCE", x, y, 0xFFFFFFFF);
    
    // Linea 2: FPS corrente
    drawSimpleText(context, String.format("Current: %d FPS", fps), x, y + 12, fpsColor);
    
    // Linea 3: Statistiche compatte
    if (validCount > 0) {
        drawSimpleText(context, String.format("Avg: %d | Min: %d | Max: %d", 
                      avgFps, minFps, maxFps), x, y + 24, 0xFFAAAAAA);
    }
    
    // Linea 4: Mini grafico
    drawFpsGraph(context, x, y + 36, panelWidth - 10, 12);
}

/**
 * The scale is at least 60 and rises to the largest sample. With a maximum of 120, a 60 fps bar in
 * 12 px is 60*12/120 = 6 px.
 */
private static void drawFpsGraph(GuiGraphicsExtractor context, int x, int y, int width, int height) {
    // Background
    context.fill(x, y, x + width, y + height, GRAPH_BACKGROUND);
    
    int maxFps = 60;
    
    // Trova valore massimo
    for (int fps : fpsHistory) {
        if (fps > maxFps) maxFps = fps;
    }
    
    int barWidth = Math.max(1, width / FPS_HISTORY_SIZE);
    
    // Disegna barre più semplici
    for (int i = 0; i < FPS_HISTORY_SIZE; i++) {
        int index = (fpsHistoryIndex + i) % FPS_HISTORY_SIZE;
        int fps = fpsHistory[index];
        
        if (fps > 0) {
            int barHeight = Math.max(1, (Math.min(fps, maxFps) * height) / maxFps);
            int bx = x + (i * width) / FPS_HISTORY_SIZE;
            int by = y + height - barHeight;
            
            // Colore in base all'FPS
            int color = fps >= 60 ? GRAPH_GOOD : 
                       fps >= 30 ? GRAPH_OK : GRAPH_BAD;
            
            context.fill(bx, by, bx + barWidth, y + height, color);
        }
    }
}

public static void renderTopGpuPanel(GuiGraphicsExtractor context, Minecraft client) {
    if (!isEnabled || client.player == null) return;
    
    int screenWidth = client.getWindow().getGuiScaledWidth();
    int panelWidth = 200;
    int panelHeight = 72;
    int x = screenWidth - panelWidth - 10;
    int y = 10;
    
    // Background
    drawBackground(context, x - 5, y - 5, panelWidth + 10, panelHeight + 10, 0x30000000);
    
    // Titolo
    drawSimpleText(context, "█ GPU INFO", x, y, 0xFF00CCFF);
    
    // Nome GPU
    String displayName = gpuName.length() > 45 ? gpuName.substring(0, 42) + "..." : gpuName;
    // Long renderer names are cut to 42 characters plus "..." to fit the 200 px panel.
    drawSimpleText(context, displayName, x, y + 14, 0xFFFFFFFF);
    
    // Vendor
    drawSimpleText(context, "Vendor: " + gpuVendor, x, y + 26, 0xFFAAAAAA);
    
    // OpenGL
    String displayVersion = gpuOpenGLVersion.length() > 35 ? 
        gpuOpenGLVersion.substring(0, 32) + "..." : gpuOpenGLVersion;
    drawSimpleText(context, "OpenGL: " + displayVersion, x, y + 38, 0xFFAAAAAA);
    
    // VRAM con barra
    long displayTotal = gpuVramDedicatedMB > 0 ? gpuVramDedicatedMB : gpuVramTotalMB;
    
    // Usage is shown only when both a total (dedicated preferred, else total available) and an
    // availability reading exist. Example: total 8192 and available 2048 give used 6144, and
    // 6144*100/8192 = 75%, which is orange.
    if (displayTotal > 0 && gpuVramAvailableMB >= 0) {
        // Used = Total - Available
        long usedVram = displayTotal - (gpuVramAvailableMB > 0 ? gpuVramAvailableMB : 0);
        // Clamped so an availability reading larger than the total cannot produce a negative used
        // value.
        usedVram = Math.max(0, Math.min(usedVram, displayTotal)); // Assicura valore valido
        
        int vramUsagePercent = (int)((usedVram * 100) / displayTotal);
        vramUsagePercent = Math.max(0, Math.min(vramUsagePercent, 100)); // Limita a 0-100
        
        String vramText = String.format("VRAM: %dMB / %dMB (%d%%)", 
            usedVram, displayTotal, vramUsagePercent);
        
        int vramColor = vramUsagePercent <= 70 ? GOOD_PERFORMANCE_COLOR : 
                       vramUsagePercent <= 85 ? WARNING_COLOR : GRAPH_BAD;
        drawSimpleText(context, vramText, x, y + 50, vramColor);
        
        // Barra VRAM
        int barY = y + 62;
        int barWidth = panelWidth - 10;
        
        context.fill(x, barY, x + barWidth, barY + 6, GRAPH_BACKGROUND);
        // At 75% of 190 px this fills 142 px; the 1 px floor keeps 0% visible.
        int filledWidth = Math.max(1, (vramUsagePercent * barWidth) / 100);
        int barColor = vramUsagePercent <= 70 ? GRAPH_GOOD : 
                      vramUsagePercent <= 85 ? GRAPH_OK : GRAPH_BAD;
        context.fill(x, barY, x + filledWidth, barY + 6, barColor);
        
    } else if (displayTotal > 0) {
        // A total without an availability reading is shown as a plain size.
        drawSimpleText(context, String.format("VRAM: %dMB", displayTotal), x, y + 50, 0xFFAAAAAA);
    } else if (gpuVramAvailableMB > 0) {
        // The ATI-only path: free memory is known but the total is not.
        drawSimpleText(context, String.format("VRAM Free: %dMB", gpuVramAvailableMB), x, y + 50, 0xFFAAAAAA);
    } else {
        drawSimpleText(context, "VRAM: N/A", x, y + 50, 0xFF666666);
    }
}

/**
 * Anchored to the bottom left: on a 240 px tall scaled screen the panel's top is 240 − 80 − 10 =
 * 150.
 */
private static void renderBottomLeftEntityPanel(GuiGraphicsExtractor context, Minecraft client) {
    if (!isEnabled || client.player == null) return;
    
    int screenHeight = client.getWindow().getGuiScaledHeight();
    int panelWidth = 210;
    int panelHeight = 80; // Include il grafico
    int x = 10; // A sinistra
    int y = screenHeight - panelHeight - 10; // In basso
    
    // Background
    drawBackground(context, x - 5, y - 5, panelWidth + 10, panelHeight + 10, 0x30000000);
    
    // Titolo con numero totale
    int entityColor = cachedEntityTotal <= 100 ? ENTITY_PASSIVE_COLOR : 
                     cachedEntityTotal <= 300 ? WARNING_COLOR : ENTITY_HOSTILE_COLOR;
    drawSimpleText(context, String.format("ENTITIES: %d", cachedEntityTotal), x, y, entityColor);
    
    // Breakdown dettagliato
    drawSimpleText(context, String.format("H:%d  P:%d  I:%d  Pl:%d  O:%d", 
        cachedEntityHostile, cachedEntityPassive, cachedEntityItems, 
        cachedEntityPlayers, cachedEntityOther), x, y + 12, 0xFFAAAAAA);
    
    // Grafico entity
    int graphX = x;
    int graphY = y + 26;
    int graphWidth = panelWidth;
    // 80 − 30 = 50 px of graph, starting 26 px below the title.
    int graphHeight = panelHeight - 30;
    
    drawEntityGraph(context, graphX, graphY, graphWidth, graphHeight);
    
    // Legenda minima
    int legendY = y + panelHeight - 10;
    // 6×4 px colour swatches, each followed by its label.
    context.fill(x, legendY + 2, x + 6, legendY + 6, ENTITY_HOSTILE_COLOR);
    drawSimpleText(context, "Hostile", x + 8, legendY, 0xFFAAAAAA);
    
    context.fill(x + 50, legendY + 2, x + 56, legendY + 6, ENTITY_PASSIVE_COLOR);
    drawSimpleText(context, "Passive", x + 58, legendY, 0xFFAAAAAA);
    
    context.fill(x + 108, legendY + 2, x + 114, legendY + 6, ENTITY_TOTAL_COLOR);
    drawSimpleText(context, "Total", x + 116, legendY, 0xFFAAAAAA);
}

/**
 * The scale is at least 10 entities and rises to the largest recorded total. Each sample draws a
 * translucent total bar, then hostile from the bottom, then passive stacked on top of hostile.
 */
private static void drawEntityGraph(GuiGraphicsExtractor context, int x, int y, int width, int height) {
    // Background
    context.fill(x, y, x + width, y + height, GRAPH_BACKGROUND);
    
    int maxEntities = 10; // Valore minimo per scaling
    
    // Trova valore massimo per scaling dinamico
    for (int i = 0; i < ENTITY_HISTORY_SIZE; i++) {
        if (entityTotalHistory[i] > maxEntities) maxEntities = entityTotalHistory[i];
    }
    
    int barWidth = Math.max(1, width / ENTITY_HISTORY_SIZE);
    
    // Disegna barre stacked per ogni campione
    for (int i = 0; i < ENTITY_HISTORY_SIZE; i++) {
        int index = (entityHistoryIndex + i) % ENTITY_HISTORY_SIZE;
        int total = entityTotalHistory[index];
        int hostile = entityHostileHistory[index];
        int passive = entityPassiveHistory[index];
        
        if (total > 0) {
            int bx = x + (i * width) / ENTITY_HISTORY_SIZE;
            
            // Barra totale (sfondo)
            int totalBarH = Math.max(1, (total * height) / maxEntities);
            // The AND keeps RGB and cuts alpha to 0x40: 0xFF88CCFF becomes 0x4088CCFF.
            context.fill(bx, y + height - totalBarH, bx + barWidth, y + height, ENTITY_TOTAL_COLOR & 0x40FFFFFF);
            
            // Barra hostile (in basso)
            if (hostile > 0) {
                int hostileBarH = Math.max(1, (hostile * height) / maxEntities);
                context.fill(bx, y + height - hostileBarH, bx + barWidth, y + height, ENTITY_HOSTILE_COLOR);
            }
            
            // Barra passive (sopra hostile)
            if (passive > 0) {
                // Example with height 50 and maxEntities 100: hostile 20 gives 10 px and passive
                // 30 gives 15 px, so passive fills from 10 to 25 px above the bottom.
                int hostileBarH = (hostile * height) / maxEntities;
                int passiveBarH = Math.max(1, (passive * height) / maxEntities);
                int passiveTop = y + height - hostileBarH - passiveBarH;
                context.fill(bx, passiveTop, bx + barWidth, y + height - hostileBarH, ENTITY_PASSIVE_COLOR);
            }
        }
    }
}

    /**
     * Runs at most once per second. A remote server entry is checked before the integrated server,
     * so a remote connection takes precedence.
     */
    private static void updateNetworkStats(Minecraft client) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastPingUpdate >= PING_UPDATE_INTERVAL) {
            
            if (client.getCurrentServer() != null) {
    // Modalità Multiplayer
    isOnline = true;
    connectionType = "Multiplayer";
    
    try {
        // Prova a ottenere il ping dal PlayerInfo
        if (client.getConnection() != null && 
            client.getConnection().getPlayerInfo(client.player.getUUID()) != null) {
            // Uses the latency the server reports for this player; a probe runs only if the entry
            // is missing or the lookup throws.
            currentPing = client.getConnection().getPlayerInfo(client.player.getUUID()).getLatency();
        } else {
            currentPing = performRealPingTest(client);
        }
    } catch (Exception e) {
        currentPing = performRealPingTest(client);
    }
    
    packetLoss = 0; // Placeholder
    } else if (client.isLocalServer()) {
                // Modalità Singleplayer
                isOnline = false;
                connectionType = "Singleplayer";
                currentPing = 0;
                packetLoss = 0;
            } else {
                // Nessun server
                isOnline = false;
                connectionType = "Not Connected";
                currentPing = 0;
                packetLoss = 0;
            }
            
            // Aggiorna storico ping
            pingHistory[pingHistoryIndex] = currentPing;
            // Every branch records a sample, so offline seconds add zeros, which the graph skips.
            pingHistoryIndex = (pingHistoryIndex + 1) % PING_HISTORY_SIZE;
            lastPingUpdate = currentTime;
        }
    }

    /**
     * 0 means no measurement and is shown grey. Otherwise: below 50 green, below 100 yellow, below
     * 200 orange, anything else (including the 999 error value) red; e.g. 75 is yellow.
     */
    private static int getPingColor(int ping) {
    if (ping == 0) return 0xFFAAAAAA;
    
    if (ping < 50) return PING_EXCELLENT;
    if (ping < 100) return PING_GOOD;
    if (ping < 200) return PING_FAIR;
    return PING_POOR;
    }

    private static void drawPingGraph(GuiGraphicsExtractor context, int x, int y, int width, int height) {
    // Background
    context.fill(x, y, x + width, y + height, GRAPH_BACKGROUND);
    
    // The fixed 300 ms ceiling means 150 ms fills half the height (6 of 12 px), and pings of 300
    // ms or more fill it all.
    int maxPing = 300; // Scala fissa per stabilità
    int barWidth = Math.max(1, width / PING_HISTORY_SIZE);
    
    // Disegna barre
    for (int i = 0; i < PING_HISTORY_SIZE; i++) {
        int index = (pingHistoryIndex + i) % PING_HISTORY_SIZE;
        int ping = pingHistory[index];
        
        // Excludes 0 (no measurement) and 999 (failed probe), so only real round-trip times are
        // drawn.
        if (ping > 0 && ping < 999) {
            int barHeight = Math.max(1, (Math.min(ping, maxPing) * height) / maxPing);
            int bx = x + (i * width) / PING_HISTORY_SIZE;
            int by = y + height - barHeight;
            
            int color = getPingColor(ping);
            context.fill(bx, by, bx + barWidth, y + height, color);
        }
    }
}

    public static int getCurrentPing() {
        return currentPing;
    }

    public static int getPacketLoss() {
        return packetLoss;
    }

    public static boolean isOnline() {
        return isOnline;
    }

    public static String getConnectionType() {
        return connectionType;
    }
    
    /**
     * Render toggle notification
     */
    private static void renderToggleNotification(GuiGraphicsExtractor context, Minecraft client) {
        if (toggleNotification.isEmpty()) return;
        
        long currentTime = System.currentTimeMillis();
        // Once older than NOTIFICATION_DURATION, the text is cleared so later frames return at the
        // isEmpty check.
        if (currentTime - toggleNotificationTime > NOTIFICATION_DURATION) {
            toggleNotification = "";
            return;
        }
        
        // Calculate fade out
        float progress = (float)(currentTime - toggleNotificationTime) / NOTIFICATION_DURATION;
        float alpha = Math.max(0, 1.0f - progress);
        // At 500 ms in, progress is 0.25, alpha 0.75 and alphaValue 191.
        int alphaValue = (int)(alpha * 255);
        
        if (alphaValue <= 0) return;
        
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int textWidth = client.font.width(toggleNotification);
        int x = (screenWidth - textWidth) / 2;
        int y = 10;
        
        // Background with fade
        int bgAlpha = (alphaValue / 2) << 24;
        // Because of the OR with 0x40000000, background alpha never drops below 0x40 while the
        // notice is shown; with bgAlpha 95 (0x5F) the colour is 0x5F000000.
        context.fill(x - 4, y - 2, x + textWidth + 4, y + 12, 0x40000000 | bgAlpha);
        
        // Text with fade
        int textColor = (alphaValue << 24) | 0xFFFFFF;
        // Puts alphaValue in the top byte over white, so the text fades out with the background.
        context.text(client.font, toggleNotification, x, y, textColor, true);
    }
    
    /**
     * Check if in exclusive mode (always true)
     */
    public static boolean isExclusiveMode() {
        return isExclusiveMode;
    }
    
    /**
     * Initialize the enhanced F3 system
     */
    public static void initialize() {
    // Resets state without saving. Setting lastF3Toggle to now means a toggle within 300 ms of
    // startup is ignored. displayMode and showBottomPanels are left untouched.
    isEnabled = false;
    isExclusiveMode = true;
    lastF3Toggle = System.currentTimeMillis();
    toggleNotification = "";
    toggleNotificationTime = 0;
    
    EnhancedF3Common.LOGGER.info("F3 system initialized (disabled by default)");
    }

    // ===== HELPER METHODS =====
    private static long[] getSystemMemoryInfo() {
    // Returns the same array for one second after a fetch; fetching again replaces the array
    // rather than changing it.
    long currentTime = System.currentTimeMillis();
    if (cachedMemoryInfo != null && (currentTime - lastMemoryCacheTime) < MEMORY_CACHE_INTERVAL) {
        return cachedMemoryInfo;
    }
    
    cachedMemoryInfo = fetchSystemMemoryInfo();
    lastMemoryCacheTime = currentTime;
    return cachedMemoryInfo;
    }

    private static long[] fetchSystemMemoryInfo() {
    try {
        // The com.sun.management bean reports physical memory. If that type is missing or its
        // numbers fail the checks, the JVM heap is used instead, with max heap as the total, so
        // the percentage then describes the heap rather than the machine.
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        
        // Prova com.sun.management
        if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
            com.sun.management.OperatingSystemMXBean sunOsBean = 
                (com.sun.management.OperatingSystemMXBean) osBean;
            
            long totalPhysicalMemory = sunOsBean.getTotalMemorySize();
            long freePhysicalMemory = sunOsBean.getFreeMemorySize();
            long usedMemory = totalPhysicalMemory - freePhysicalMemory;
            
            // Assicurati che i valori siano validi
            if (totalPhysicalMemory > 0 && usedMemory >= 0 && usedMemory <= totalPhysicalMemory) {
                return new long[] {totalPhysicalMemory, usedMemory, freePhysicalMemory};
            }
        }
        
        // Fallback sulla memoria della JVM
        Runtime runtime = Runtime.getRuntime();
        long jvmMaxMemory = runtime.maxMemory();
        long jvmTotalMemory = runtime.totalMemory();
        long jvmFreeMemory = runtime.freeMemory();
        long jvmUsedMemory = jvmTotalMemory - jvmFreeMemory;
        
        // Example: max 4 GB, committed 2 GB, 0.5 GB free within committed → used 1.5 GB, free
        // reported as 2.5 GB.
        return new long[] {jvmMaxMemory, jvmUsedMemory, jvmMaxMemory - jvmUsedMemory};
        
    } catch (Exception e) {
        // Fallback completo
        return new long[] {-1, -1, -1};
    }
}

/**
 * Computed again on every call. It strips family/model/stepping numbers and vendor tags and
 * collapses whitespace: "X Family 6 Model 2 Stepping 1, Y" becomes "X , Y". Results over 40
 * characters are cut to 37 plus "...".
 */
private static String getSystemCpuName() {
    try {
        // Metodo 1: Environment variables (Windows)
        String processorIdentifier = System.getenv("PROCESSOR_IDENTIFIER");
        if (processorIdentifier != null && !processorIdentifier.isEmpty()) {
            // Pulisci il nome della CPU
            String cleaned = processorIdentifier
                .replaceAll("(?i)family \\d+", "")
                .replaceAll("(?i)model \\d+", "")
                .replaceAll("(?i)stepping \\d+", "")
                .replaceAll("(?i)genuineintel", "")
                .replaceAll("(?i)authenticamd", "")
                .replaceAll("\\s+", " ")
                .trim();
            
            if (cleaned.length() > 40) {
                return cleaned.substring(0, 37) + "...";
            }
            return cleaned;
        }
        
        // Metodo 2: Usa OperatingSystemMXBean
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            // Only the bean's type is tested; the core count comes from the general interface, so
            // any other bean type leads to "Unknown CPU".
            if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
                // Questo MXBean non fornisce direttamente il nome della CPU
                // ma possiamo ottenere altre info
                int cores = osBean.getAvailableProcessors();
                String arch = System.getProperty("os.arch", "Unknown");
                return String.format("CPU %s (%d cores)", arch, cores);
            }
        } catch (Exception e) {
            // Ignora
        }
        
        return "Unknown CPU";
        
    } catch (Exception e) {
        return "Unknown CPU";
    }
}

    /**
     * Refreshes the percentage and the info text together at most once per second. Example: 16 GiB
     * total and 11 used give 68.75, which rounds to 69. The timestamp is set only on success, so
     * after an exception the next call retries.
     */
    private static int getSystemRamUsage() {
        long currentTime = System.currentTimeMillis();
        
        // Cache per 1 secondo
        if (currentTime - lastRamInfoCacheTime < MEMORY_CACHE_INTERVAL) {
            return cachedRamUsage;
        }
        
        try {
            // RAM DI SISTEMA (globale del PC)
            long[] systemMemory = getSystemMemoryInfo();
            long totalSystemMemory = systemMemory[0]; // Memoria fisica totale
            long usedSystemMemory = systemMemory[1];  // Memoria fisica usata
            
            // Calcola percentuale
            if (totalSystemMemory > 0 && usedSystemMemory >= 0 && usedSystemMemory <= totalSystemMemory) {
                double percentage = (double) usedSystemMemory / totalSystemMemory * 100;
                cachedRamUsage = (int) Math.max(0, Math.min(100, Math.round(percentage)));
            } else {
                cachedRamUsage = -1; // Valore non valido
            }
            
            // Testo informativo
            long availableSystemMemory = systemMemory[2]; // Memoria fisica disponibile
            
            // Formats with binary gigabytes, e.g. "10.50/16.00 GB (5.50 GB Free)".
            if (totalSystemMemory > 0 && usedSystemMemory >= 0 && availableSystemMemory >= 0) {
                double totalGB = totalSystemMemory / (1024.0 * 1024.0 * 1024.0);
                double usedGB = usedSystemMemory / (1024.0 * 1024.0 * 1024.0);
                double availableGB = availableSystemMemory / (1024.0 * 1024.0 * 1024.0);
                
                cachedRamInfo = String.format("%.2f/%.2f GB (%.2f GB Free)", usedGB, totalGB, availableGB);
            } else {
                cachedRamInfo = "N/A";
            }
            
            lastRamInfoCacheTime = currentTime;
        } catch (Exception e) {
            // Mantieni i valori precedenti
        }
        
        return cachedRamUsage;
    }

    private static String getSystemRamInfo() {
        // Forces a refresh only while nothing has been computed yet; after that the shared
        // one-second cache applies.
        if (cachedRamInfo.isEmpty()) {
            getSystemRamUsage(); // Aggiorna se necessario
        }
        return cachedRamInfo.isEmpty() ? "RAM Info Unavailable" : cachedRamInfo;
    }

    /**
     * Never waits on a running probe. If a probe is still running it returns currentPing;
     * otherwise it starts a new probe and returns the finished one's result, so the shown value
     * lags one probe behind. An address such as "host:25570" is split into host and port, and a
     * port that fails to parse ends in the outer catch, returning 999.
     */
    private static int performRealPingTest(Minecraft client) {
        // Esegui ping in thread separato per non bloccare
        try {
            // Used only when no server entry with an address is present.
            String serverAddress = "8.8.8.8"; // Google DNS default
            int serverPort = 25565; // Porta Minecraft
            
            if (client.getCurrentServer() != null && client.getCurrentServer().ip != null) {
                String address = client.getCurrentServer().ip;
                // Rimuovi porta se presente
                if (address.contains(":")) {
                    serverAddress = address.split(":")[0];
                    serverPort = Integer.parseInt(address.split(":")[1]);
                } else {
                    serverAddress = address;
                }
            }
            
            final String finalAddress = serverAddress;
            final int finalPort = serverPort;
            
            // Se c'è un task in corso, restituisci il ritardo precedente
            if (pingTask != null && !pingTask.isDone()) {
                return currentPing; // Valore precedente
            }
            
            // The probe that has finished, if any: its result is the ping this call returns
            Future<Integer> finishedTask = pingTask;
            
            // Crea nuovo task di ping
            pingTask = networkExecutor.submit(() -> {
                try {
                    InetAddress inet = InetAddress.getByName(finalAddress);
                    // The start time is taken after name resolution, so DNS lookup time is not
                    // counted in the ICMP path.
                    long startTime = System.nanoTime();
                    // Java's isReachable may use ICMP or a TCP echo depending on privileges, with
                    // a one-second timeout; if it fails, a direct connect to the server port is
                    // tried.
                    boolean reachable = inet.isReachable(1000); // 1 secondo timeout
                    long endTime = System.nanoTime();
                    
                    if (reachable) {
                        return (int) ((endTime - startTime) / 1_000_000); // Nanosecondi a millisecondi
                    } else {
                        // Prova con socket TCP se ICMP fallisce
                        return performTCPPing(finalAddress, finalPort); // The server's port
                    }
                } catch (Exception e) {
                    return 999; // Ping alto per errore
                }
            });
            
            // The finished probe's result: it is already done, so the timeout never waits
            if (finishedTask != null) {
                // A timeout or a failure inside the probe throws here, and the outer catch turns
                // it into 999.
                return finishedTask.get(100, TimeUnit.MILLISECONDS);
            }
            
            return currentPing; // Restituisci l'ultimo ping valido
        } catch (Exception e) {
            return 999; // Ping alto per errore
        }
    }

    /**
     * Times a full TCP connect with a 1 s limit, including host resolution inside
     * InetSocketAddress. Any failure, timeout included, returns 999, which the graph skips.
     */
    private static int performTCPPing(String host, int port) {
        try {
            long startTime = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 1000);
            }
            long endTime = System.nanoTime();
            return (int) ((endTime - startTime) / 1_000_000);
        } catch (Exception e) {
            return 999;
        }
    }

    private static String getDetailedNetworkInfo() {
        long currentTime = System.currentTimeMillis();
        
        // Usa cache per 1 secondo (aggiornato con il ping)
        if (!cachedDetailedNetworkInfo.isEmpty() && (currentTime - lastDetailedNetworkInfoTime) < PING_UPDATE_INTERVAL) {
            return cachedDetailedNetworkInfo;
        }
        
        try {
            // Determina la qualità della connessione in base al ping
            String quality;
            // A ping of 0 (offline or singleplayer) reads as Excellent here even though its colour
            // is grey.
            if (currentPing < 50) quality = "Excellent";
            else if (currentPing < 100) quality = "Good";
            else if (currentPing < 200) quality = "Fair";
            else quality = "Poor";
            
            // Rileva il tipo di connessione (cache 10 secondi)
            String networkType = detectNetworkType();
            
            cachedDetailedNetworkInfo = String.format("%s (%s)", quality, networkType);
            lastDetailedNetworkInfoTime = currentTime;
            
            return cachedDetailedNetworkInfo;
        } catch (Exception e) {
            return "Network Info Unavailable";
        }
    }

    /**
     * The first up, non-loopback interface whose name contains "wifi"/"wlan" or "eth"/"lan"
     * decides, in the order the system lists interfaces. Examples: "wlan0" is WiFi and "eth0" is
     * Ethernet, while a name such as "en0" matches neither.
     */
    private static String detectNetworkType() {
        long currentTime = System.currentTimeMillis();
        
        // Cache per 10 secondi
        if (currentTime - lastNetworkTypeCacheTime < NETWORK_TYPE_CACHE_INTERVAL) {
            return cachedNetworkType;
        }
        
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isLoopback() && ni.isUp()) {
                    String name = ni.getName().toLowerCase();
                    
                    // Riconosci tipi di connessione comuni
                    if (name.contains("wifi") || name.contains("wlan")) {
                        cachedNetworkType = "WiFi";
                        lastNetworkTypeCacheTime = currentTime;
                        return cachedNetworkType;
                    } else if (name.contains("eth") || name.contains("lan")) {
                        cachedNetworkType = "Ethernet";
                        lastNetworkTypeCacheTime = currentTime;
                        return cachedNetworkType;
                    }
                }
            }
            cachedNetworkType = "Unknown";
        } catch (Exception e) {
            cachedNetworkType = "Unknown";
        }
        
        // Also stamped after a failed or empty scan, so "Unknown" is cached for the full 10
        // seconds as well.
        lastNetworkTypeCacheTime = currentTime;
        return cachedNetworkType;
    }
}
