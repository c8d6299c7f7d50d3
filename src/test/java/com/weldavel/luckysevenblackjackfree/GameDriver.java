package com.weldavel.luckysevenblackjackfree;

import android.content.Intent;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GpuStandIn;

import static com.weldavel.luckysevenblackjackfree.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens GameScreen from ProfileHome as a player does and plays it through the GPU stand-in on a
 * 480 x 800 surface: frames in real time, touches on the GL view. Positions are GL ones (y up).
 */
final class GameDriver {
    static final int W = 480, H = 800;
    /** GameScene's states: betting, dealing, the player's turn. */
    static final int BETTING = 0, DEALING = 1, PLAYER = 2;

    final ActivityController<GameScreen> controller;
    final GameScreen screen;
    final GpuStandIn gpu;
    VideoPokerGame engine;
    GameScene scene;

    static ProfileHome home() {
        return Robolectric.buildActivity(ProfileHome.class).setup().get();
    }

    /** Clicks ProfileHome's button (new game or resume), which must show, and starts the screen it opens. */
    static ActivityController<GameScreen> open(int homeButton) {
        ProfileHome home = home();
        View button = home.findViewById(homeButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GameScreen.class, intent).setup();
    }

    /** Opens the game screen and makes its surface. */
    GameDriver(int homeButton) throws ReflectiveOperationException {
        controller = open(homeButton);
        screen = controller.get();
        gpu = new GpuStandIn((GLSurfaceView) screen.findViewById(R.id.glview), W, H);
        createSurface();
    }

    /** The GL thread makes the surface: the renderer starts a new scene, which loads any save. */
    void createSurface() {
        gpu.createSurface();
        engine = field(screen, "engine");
        scene = field(engine, "logic");
    }

    /** Frames until the loading screen is done and the table and its widgets show. */
    GameDriver ready() {
        View widgets = screen.findViewById(R.id.gameplayWidgets);
        return until(() -> widgets.getVisibility() == View.VISIBLE, "the table");
    }

    /** One frame, the logic thread's update after it, then the main thread's messages. */
    void frame() {
        gpu.drawFrame();
        for (long end = System.currentTimeMillis() + 5000; engine.state == 0; ) {
            assertTrue("the logic thread stopped", System.currentTimeMillis() < end);
            Thread.onSpinWait();
        }
        TestSupport.idle();
    }

    /** Frames in real time until done, for at most the given seconds. */
    GameDriver until(BooleanSupplier done, String what, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frame();
            SystemClock.sleep(10);
        }
        return this;
    }

    GameDriver until(BooleanSupplier done, String what) {
        return until(done, what, 20);
    }

    <T> T get(String name) {
        return field(scene, name);
    }

    int state() {
        return this.<Integer>get("state");
    }

    int bet() {
        return this.<Integer>get("bet");
    }

    static int money() {
        return TestSupport.app().session.profiles.getMoney();
    }

    String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The cards of TableScene's playerHand or dealerHand. */
    List<Integer> cards(String hand) {
        return field(field(get("table"), hand), "cards");
    }

    /** The player's and the dealer's cards. */
    String cards() {
        return cards("playerHand") + " " + cards("dealerHand");
    }

    /** Stacks the table's shoe: the next deal takes these cards in order, unshuffled. */
    void stack(int... cards) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(cards.length);
        out.writeInt(0);
        for (int card : cards) {
            out.writeInt(card);
        }
        Deck deck = new Deck() {
            @Override
            public void shuffle() {
            }
        };
        deck.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        Field shoe = TableScene.class.getDeclaredField("deck");
        shoe.setAccessible(true);
        shoe.set(get("table"), deck);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, H - y, 0);
        screen.findViewById(R.id.glview).dispatchTouchEvent(e);
        e.recycle();
        TestSupport.idle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    float slotX(int slot) {
        return (slot + 0.5f) * W / 6f;
    }

    float chipY() {
        return this.<ChipRack>get("chips").getCenterY();
    }

    /** Picks chip slot 0 to 5 ($1, $5, $10, $50, $100, $500) in the rack. */
    void tapChip(int slot) {
        tap(slotX(slot), chipY());
    }

    /** Drags the chip of a slot from the rack onto the ante circle. */
    void dragChipToAnte(int slot) {
        BettingTable t = get("tableLayout");
        touch(MotionEvent.ACTION_DOWN, slotX(slot), chipY());
        touch(MotionEvent.ACTION_MOVE, t.getLeftX(), t.getCircleY());
        touch(MotionEvent.ACTION_UP, t.getLeftX(), t.getCircleY());
    }

    /** Taps the ante circle, or the lucky-7 circle, and waits for the chip to land. */
    void tapCircle(boolean lucky7) {
        BettingTable t = get("tableLayout");
        tap(lucky7 ? t.getRightX() : t.getLeftX(), t.getCircleY());
        until(() -> state() == BETTING, "the chip to land");
    }

    /** Taps CardTableButtons' button 0 to 5 (0 deal, 1 clear; player's turn: 2 hit, 3 stand). */
    void button(int i) {
        PointF p = field(get("buttons"), "posButton" + i);
        tap(p.x, p.y);
    }

    /** After a deal: hits at the player's first turn, stands at the next ones, until settled. */
    void playRound() {
        playRound(true);
    }

    /** After a deal: hits at the player's first turn if asked, else stands, then stands until settled. */
    void playRound(boolean hitFirst) {
        until(() -> !this.<Boolean>get("settling"), "the deal");
        boolean[] hit = {!hitFirst};
        until(() -> {
            if (state() == PLAYER) {
                button(hit[0] ? 3 : 2);
                hit[0] = true;
            }
            return this.<Boolean>get("settling");
        }, "the round to settle");
    }
}
