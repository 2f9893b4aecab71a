/*
 * Tests the options menu that a tap on the top bar's menu area opens. They check its five items,
 * the sound toggle and the yes/no dialogs for restart and exit. They also check the level, points,
 * sound and parent mode saved on exit and read back on the next start. Parent mode is covered by
 * its time-limit list, a timer driven by moving the looper's clock, and the password dialogs,
 * which the tests enter through the latest dialog's parentPassword field.
 */
package com.belridex.figures3gamemodule;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.belridex.figures3gamemodule.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    static final int MENU_RED = Color.rgb(255, 64, 64);

    static SharedPreferences saved() {
        // Reads the game's private preferences file directly, to see what it saved.
        return context().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    static MainActivity playing() {
        MainActivity game = launch().get();
        tapPlay(game);
        return game;
    }

    static void choose(MainActivity game, int item) {
        tapMenu(game);
        // Runs the item as though it were picked, then idles so the dialog it opens is shown.
        game.gameMenu.performIdentifierAction(item, 0);
        idle();
    }

    static void passwordAndPress(String password, int button) {
        ((EditText) latestDialog().findViewById(R.id.parentPassword)).setText(password);
        press(button);
    }

    static void passMinutes(long minutes) {
        // Moves the main looper's clock forward and runs the delayed tasks that come due, so the
        // timer fires without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    static int redMenuPixels(MainActivity game) {
        // Counts red pixels in the menu area of the info row; a count above 0 marks parent mode.
        return countPixels(draw(game), MENU_RED, game.gameMenuTopLeftX, game.infoBlocksTopLeftY,
                game.gameMenuWidth, game.infoBlocksHeight);
    }

    @Test
    public void menuTapInTheTopBarOpensTheOptionsMenu() {
        MainActivity game = playing();
        // The menu is not built before the first tap on its area.
        assertNull(game.gameMenu);

        tapMenu(game);

        assertEquals(5, game.gameMenu.size());
        for (int id : new int[]{R.id.menu_help, R.id.menu_parent, R.id.sound, R.id.menu_restart, R.id.menu_exit})
            assertNotNull(game.gameMenu.findItem(id));
    }

    @Test
    public void soundItemTurnsTheBubbleOffAndOnAndItsTitleNamesTheAction() {
        MainActivity game = playing();
        tapMenu(game);
        // The title names the action the item will take, so it reads "Sound off" while sound is
        // on.
        assertEquals("Sound off", game.soundMenuItem.getTitle().toString());
        game.gameMenu.performIdentifierAction(R.id.sound, 0);
        // Clears the record so the next check covers only the match below.
        shadowOf(game.gameSoundPool).clearPlayed();

        matchPair(game, 0);
        assertFalse(shadowOf(game.gameSoundPool).wasResourcePlayed(R.raw.bubble_ogg));
        tapMenu(game);
        assertEquals("Sound on", game.soundMenuItem.getTitle().toString());

        game.gameMenu.performIdentifierAction(R.id.sound, 0);
        matchPair(game, 1);
        assertTrue(shadowOf(game.gameSoundPool).wasResourcePlayed(R.raw.bubble_ogg));
    }

    @Test
    public void restartAsksFirstAndYesStartsLevelOneWithNoPoints() {
        MainActivity game = playing();
        matchPair(game, 0);
        choose(game, R.id.menu_restart);
        // "No" keeps the points and the blocks already removed.
        press(BUTTON_NEGATIVE);
        assertEquals(2, game.gamePoints);
        assertFalse(game.gameBlockActiveFlag[0]);

        choose(game, R.id.menu_restart);
        press(BUTTON_POSITIVE);
        assertEquals(1, game.gameLevel);
        assertEquals(0, game.gamePoints);
        for (int i = 0; i < game.maxBlocksOnLevel; i++) assertTrue(game.gameBlockActiveFlag[i]);
    }

    @Test
    public void exitFromTheMenuOrBackAsksFirstAndYesSavesAndCloses() {
        MainActivity game = playing();
        matchPair(game, 0);
        choose(game, R.id.menu_exit);
        press(BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        // Declining the exit saves nothing.
        assertFalse(saved().contains(MainActivity.LAST_GAME_LEVEL_KEY));

        // The back key asks the same question as the exit item.
        game.onBackPressed();
        press(BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        game.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        // "Yes" saves level 1, 2 points, sound on and parent mode as the string "false".
        assertEquals(1, saved().getInt(MainActivity.LAST_GAME_LEVEL_KEY, 0));
        assertEquals(2, saved().getInt(MainActivity.LAST_GAME_POINTS_KEY, 0));
        assertTrue(saved().getBoolean(MainActivity.LAST_GAME_SOUND_KEY, false));
        assertEquals("false", saved().getString(MainActivity.PARENT_GAME_MODE_KEY, ""));
    }

    @Test
    public void theNextStartResumesTheSavedLevelPointsAndSound() {
        // commit writes the values before the launch below reads them.
        saved().edit().putInt(MainActivity.LAST_GAME_LEVEL_KEY, 3).putInt(MainActivity.LAST_GAME_POINTS_KEY, 4).commit();
        MainActivity first = playing();
        assertEquals(3, first.gameLevel);
        // Sound is turned off first, so the next start must read it as off.
        choose(first, R.id.sound);
        choose(first, R.id.menu_exit);
        press(BUTTON_POSITIVE);

        MainActivity next = playing();

        assertEquals(3, next.gameLevel);
        assertEquals(4, next.gamePoints);
        assertFalse(next.soundEnabled);
    }

    @Test
    public void parentTimeLimitTurnsParentModeOnAndClosesTheGameWhenTheTimeIsUp() {
        MainActivity game = playing();
        assertEquals(0, redMenuPixels(game));
        choose(game, R.id.menu_parent);
        // The time limits are listed in minutes; item 1 picks 30.
        assertArrayEquals(new CharSequence[]{"15", "30", "45"}, shadowOf(latestDialog()).getItems());
        shadowOf(latestDialog()).clickOnItem(1);
        press(BUTTON_POSITIVE);

        assertTrue(game.parentGameMode);
        assertTrue(redMenuPixels(game) > 0);
        assertEquals("true", saved().getString(MainActivity.PARENT_GAME_MODE_KEY, ""));
        // At 29 minutes the game is still open, and one more minute closes it with a toast.
        passMinutes(29);
        assertFalse(game.isFinishing());
        passMinutes(1);
        assertTrue(game.isFinishing());
        assertEquals("Parent mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentPasswordLeavesParentModeAndStopsTheTimerWhileAWrongOneKeepsIt() {
        MainActivity game = playing();
        choose(game, R.id.menu_parent);
        // Pressing yes without choosing an item applies the default limit.
        press(BUTTON_POSITIVE);

        choose(game, R.id.menu_parent);
        // A wrong password, an empty one, or the right one with the negative button all leave
        // parent mode on.
        passwordAndPress("781", BUTTON_POSITIVE);
        assertTrue(game.parentGameMode);
        choose(game, R.id.menu_parent);
        passwordAndPress("", BUTTON_POSITIVE);
        assertTrue(game.parentGameMode);
        choose(game, R.id.menu_parent);
        passwordAndPress("780", BUTTON_NEGATIVE);
        assertTrue(game.parentGameMode);

        choose(game, R.id.menu_parent);
        passwordAndPress("780", BUTTON_POSITIVE);
        assertFalse(game.parentGameMode);
        assertEquals(0, redMenuPixels(game));
        // An hour passes without the game closing, so leaving parent mode also stopped the timer.
        passMinutes(60);
        assertFalse(game.isFinishing());
    }

    @Test
    public void theTimeLimitShownCheckedIsTheOneApplied() {
        MainActivity game = playing();
        choose(game, R.id.menu_parent);
        shadowOf(latestDialog()).clickOnItem(2);
        press(BUTTON_POSITIVE);
        choose(game, R.id.menu_parent);
        passwordAndPress("780", BUTTON_POSITIVE);

        choose(game, R.id.menu_parent);
        // Whichever item the dialog shows as checked must be the limit applied; if it is item 2,
        // its text parses to 45, so 44 minutes pass without closing and the 45th closes the game.
        int checked = latestDialog().getListView().getCheckedItemPosition();
        press(BUTTON_POSITIVE);

        long minutes = Long.parseLong(MainActivity.parentDurationText[checked]);
        passMinutes(minutes - 1);
        assertFalse(game.isFinishing());
        passMinutes(1);
        assertTrue(game.isFinishing());
    }

    @Test
    public void savedParentModeAsksForThePasswordBeforeTheGame() {
        // A saved "true" makes the start ask for the password before any game view exists.
        saved().edit().putString(MainActivity.PARENT_GAME_MODE_KEY, "true").commit();
        MainActivity game = launch().get();
        assertNull(game.gameView);
        passwordAndPress("780", BUTTON_POSITIVE);
        assertFalse(game.parentGameMode);
        // The right password starts the game, and its background shows at pixel (1, 1).
        assertEquals(game.rgbColor, draw(game).getPixel(1, 1));

        ActivityController<MainActivity> wrongStart = launch();
        MainActivity wrong = wrongStart.get();
        // A wrong password closes the game with a toast and builds no view.
        passwordAndPress("12", BUTTON_POSITIVE);
        assertTrue(wrong.isFinishing());
        assertNull(wrong.gameView);
        assertEquals("Parent password", ShadowToast.getTextOfLatestToast());
        // Closing it then must not touch the game parts that were never built.
        wrongStart.pause().stop().destroy();

        MainActivity cancelled = launch().get();
        // Even the right password, if cancelled, closes the game.
        passwordAndPress("780", BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        assertNull(cancelled.gameView);
    }
}
