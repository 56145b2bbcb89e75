package solbebex.failsafesystem;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/**
 * Draws a brief, flashing on-screen warning whenever the Failsafe System reports an
 * intercepted problem. CLIENT-only because there's no screen to draw on a dedicated
 * server.
 */
@EventBusSubscriber(Dist.CLIENT)
public final class DBaRClientOverlay {

    // The message shown to the player
    private static final String TEXT = "Warning - Ultima Failsafe System Activated!";

    // How long the warning remains visible after each activation
    private static final long SHOW_MS = 2_500L;

    // Period of the on/off flash cycle, so it visibly pulses and can't be missed.
    private static final long FLASH_MS = 200L;

    // When the currently-active warning ends. -1 until the first activation
    private static long ShowUntil = -1L;

    /**
     * Resets the window rather than adding to it, so repeated activations extend one warning.
     * Example: a trigger at 1,000 ms shows it until 3,500 ms.
     */
    public static void Trigger() {
        ShowUntil = System.currentTimeMillis() + SHOW_MS;
    }

    // Hook DBaRManager's null-by-default callback up to Trigger() after client setup,
    // so the manager stays free of client-only references
    @SubscribeEvent
    public static void OnClientSetup(FMLClientSetupEvent Event) {
        // Only runs on a client, so on a dedicated server the callback stays null and
        // notifications are dropped.
        DBaRManager.OnCrashIntercepted = DBaRClientOverlay::Trigger;
    }

    @SubscribeEvent
    public static void OnRegisterGuiLayers(RegisterGuiLayersEvent Event) {
        // Drawn above every other layer so the warning can't be hidden by other HUD elements.
        Event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("ultimafailsafe", "crash_overlay"),
                DBaRClientOverlay::Render
        );
    }

    private static void Render(GuiGraphics Graphics, DeltaTracker Delta) {
        long Now = System.currentTimeMillis();

        // Only render while still within the triggered window
        if (Now > ShowUntil) {
            // ShowUntil starts at -1, so nothing is drawn before the first Trigger.
            return;
        }

        // Off-half of the flash cycle, visibly "flashing" at FLASH_MS cadence
        if ((Now / FLASH_MS) % 2 == 0) {
            // Even 200 ms slots are hidden and odd ones shown, e.g. 0-199 ms off, 200-399 ms on.
            return;
        }

        Minecraft MC = Minecraft.getInstance();
        Font Font = MC.font;
        int GuiW = MC.getWindow().getGuiScaledWidth();

        // Scale the text up on wide screens, never below 1x
        float Scale = Math.max(1.0F, GuiW / 427.0F);

        // Example: an 854-wide GUI gives Scale 2.0 and W 427, so the layout below works as if the
        // screen were 427 wide.
        PoseStack Poses = Graphics.pose();
        // Pushed so the scale applies only to this overlay; popPose below must stay paired with
        // it.
        Poses.pushPose();
        Poses.scale(Scale, Scale, 1.0F);

        // Screen width in the scaled coordinate space
        int W = (int) (GuiW / Scale);

        int TW = Font.width(TEXT);
        // Centred in scaled space; X goes negative if the text is wider than W.
        int X = (W - TW) / 2;
        int Y = 8;
        int Pad = 4;

        // Background box. ARGB - semi-transparent black
        Graphics.fill(X - Pad, Y - Pad, X + TW + Pad, Y + Font.lineHeight + Pad, 0xBB000000);

        // Text inside that box, ARGB - red
        Graphics.drawString(Font, TEXT, X, Y, 0xFFFF3333, true);

        Poses.popPose();
    }

    private DBaRClientOverlay() {
    }
}
