/*
 * Drives MainActivity under Robolectric through the same steps a player takes. The activity is
 * launched with the package's launch intent, its game view is rendered into a bitmap, and touches
 * are sent at points worked out from the activity's layout fields. Each tap drains the main looper
 * afterwards, so work that the game posts has run before a test asserts. The start-screen tap
 * helpers draw first, because the positions they read are set while drawing. Block and menu taps
 * use the positions left by the latest draw or level build.
 */
package com.belridex.figures3gamemodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the game as a person would: the launcher starts it, the screen is drawn, taps land on it. */
final class GameScreen {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GameScreen() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names as the launcher. */
    static ActivityController<MainActivity> launch() {
        // The package manager supplies the intent, so the activity gets the one a real launch
        // would give it.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // view is laid out before the first draw.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Draws the game view as the screen would; onDraw also arms the start-screen taps. */
    static Bitmap draw(MainActivity game) {
        // The bitmap matches the view's current size and uses ARGB_8888, so getPixel returns exact
        // values that can be compared with Color.rgb colours.
        Bitmap screen = Bitmap.createBitmap(game.gameView.getWidth(), game.gameView.getHeight(),
                Bitmap.Config.ARGB_8888);
        game.gameView.draw(new Canvas(screen));
        return screen;
    }

    static void tap(MainActivity game, float x, float y) {
        // Only a down event is sent, with time 0 and no meta state; the tests rely on the view
        // acting on it alone.
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    static void tapPlay(MainActivity game) {
        draw(game);
        // Taps 10 pixels inside the button's top-left corner, a point known only after the draw
        // above.
        tap(game, game.playButtonTopLeftX + 10, game.playButtonTopLeftY + 10);
    }

    static void tapHeader(MainActivity game) {
        draw(game);
        tap(game, game.simpleHeaderTopLeftX + 10, game.simpleHeaderTopLeftY + 10);
    }

    static void tapBlock(MainActivity game, int block) {
        // Taps the block's centre: a block at (100, 200), 80 wide and 60 high, is tapped at (140,
        // 230).
        tap(game, game.gameBlockTopLeftX[block] + game.gameBlockMaxWidth / 2f,
                game.gameBlockTopLeftY[block] + game.currentLevelGameBlockHeight / 2f);
    }

    static void tapMenu(MainActivity game) {
        tap(game, game.gameMenuTopLeftX + game.gameMenuWidth / 2f,
                game.infoBlocksTopLeftY + game.infoBlocksHeight / 2f);
    }

    /** The other block with the same figure code. */
    static int partnerOf(MainActivity game, int block) {
        // StringBuffer does not override equals, so codes are compared through toString.
        String code = game.currentLevelGameBlockFiguresColorCode[block].toString();
        for (int i = 0; i < game.maxBlocksOnLevel; i++)
            if (i != block && game.currentLevelGameBlockFiguresColorCode[i].toString().equals(code)) return i;
        // Fails the test when no other block carries the same code.
        throw new AssertionError("no partner for block " + block);
    }

    /** Taps a block and its partner, then draws until the fade has removed both. */
    static void matchPair(MainActivity game, int block) {
        int partner = partnerOf(game, block);
        tapBlock(game, block);
        tapBlock(game, partner);
        // Each draw advances the fade, and the loop stops as soon as the first block is inactive;
        // after 40 frames it gives up and leaves the caller's assertions to fail.
        for (int frame = 0; frame < 40 && game.gameBlockActiveFlag[block]; frame++) draw(game);
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    static int countPixels(Bitmap screen, int color, float left, float top, float width, float height) {
        int count = 0;
        // Columns run from left rounded down while x < left + width, so left 10.5 and width 3
        // cover x = 10 to 13; the rectangle must lie inside the bitmap.
        for (int x = (int) left; x < left + width; x++)
            for (int y = (int) top; y < top + height; y++)
                if (screen.getPixel(x, y) == color) count++;
        return count;
    }
}
