/*
 * Plays the game through GameScreen and checks MainActivity's fields and the drawn pixels. The
 * tests cover the start screen and its ad, level one's paired blocks, matching and mismatching
 * taps, and the move to level two. They also cover the intro that a background AsyncTask builds,
 * how closing or hiding the game during that build is handled, what the ad sees across the
 * lifecycle, and how figure codes are generated. Waits on the background build use real time for
 * up to 60 seconds and idle the looper between checks.
 */
package com.belridex.figures3gamemodule;

import static com.belridex.figures3gamemodule.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The dark border colour whose pixels mark the header and the play button.
     */
    static final int BORDER = Color.rgb(0, 0, 64);

    @Test
    public void startShowsHeaderAndPlayOverBackgroundWithAdAtTheBottom() {
        MainActivity game = launch().get();
        Bitmap screen = draw(game);

        assertEquals(game.rgbColor, screen.getPixel(1, screen.getHeight() / 2));
        // Asks for more than 50 border pixels rather than an exact count, so small changes to the
        // drawing do not break the check.
        assertTrue(countPixels(screen, BORDER, game.simpleHeaderTopLeftX, game.simpleHeaderTopLeftY,
                game.symbolThreePixelsWidthHeight, game.simpleHeaderHeight) > 50);
        assertTrue(countPixels(screen, BORDER, game.playButtonTopLeftX, game.playButtonTopLeftY,
                game.symbolThreePixelsWidthHeight, game.playButtonPixelsHeight) > 50);
        // The ad view must be the first child of advRLayout, which must be the second child of
        // mainLayout, pinned to the bottom; a rule entry other than 0 means the rule is set.
        assertSame(game.mAdView, game.advRLayout.getChildAt(0));
        assertSame(game.advRLayout, game.mainLayout.getChildAt(1));
        RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams) game.advRLayout.getLayoutParams();
        assertNotEquals(0, bottom.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void playStartsLevelOneWithPairedBlocksInTwoColumnsAndPlaysTheBubble() {
        MainActivity game = launch().get();
        tapPlay(game);

        assertEquals(1, game.gameLevel);
        assertEquals(0, game.gamePoints);
        // The SoundPool shadow records each resource that was played.
        assertTrue(shadowOf(game.gameSoundPool).wasResourcePlayed(R.raw.bubble_ogg));
        Set<Float> columns = new HashSet<>();
        Map<String, Integer> codes = new HashMap<>();
        for (int i = 0; i < game.maxBlocksOnLevel; i++) {
            columns.add(game.gameBlockTopLeftX[i]);
            // Counts how many blocks carry each code.
            codes.merge(game.currentLevelGameBlockFiguresColorCode[i].toString(), 1, Integer::sum);
        }
        assertEquals(2, columns.size());
        // With 8 blocks this requires exactly 4 codes, each used by two blocks.
        assertEquals(game.maxBlocksOnLevel / 2, codes.size());
        for (int count : codes.values()) assertEquals(2, count);
    }

    @Test
    public void sameBlocksFadeOutAndScoreAPointEach() {
        MainActivity game = launch().get();
        tapPlay(game);
        int partner = partnerOf(game, 0);

        matchPair(game, 0);

        assertFalse(game.gameBlockActiveFlag[0]);
        assertFalse(game.gameBlockActiveFlag[partner]);
        // One point for each of the two removed blocks.
        assertEquals(2, game.gamePoints);
        assertEquals(0, game.gameBlockPressed);
        assertFalse(game.gameBlocksAnimation);
    }

    @Test
    public void differentBlocksStaySelectedAThirdTapChangesNothingAndASecondTapDeselects() {
        MainActivity game = launch().get();
        tapPlay(game);
        // Picks a block that is neither 0 nor its partner: 2 when the partner is 1, otherwise 1.
        int other = partnerOf(game, 0) == 1 ? 2 : 1;
        int third = partnerOf(game, 0);

        tapBlock(game, 0);
        tapBlock(game, other);
        // Twenty frames give a fade time to start, which must not happen for a mismatched pair.
        for (int frame = 0; frame < 20; frame++) draw(game);
        assertTrue(game.gameBlockPressedFlag[0] && game.gameBlockPressedFlag[other]);
        assertTrue(game.gameBlockActiveFlag[0] && game.gameBlockActiveFlag[other]);
        assertEquals(0, game.gamePoints);

        // With two blocks already selected, a third tap is ignored, even on block 0's true
        // partner.
        tapBlock(game, third);
        assertFalse(game.gameBlockPressedFlag[third]);
        assertEquals(2, game.gameBlockPressed);

        tapBlock(game, other);
        assertFalse(game.gameBlockPressedFlag[other]);
        assertEquals(1, game.gameBlockPressed);
    }

    /**
     * Runs on one fixed screen size and density, so the level sizes compared below all come from
     * the same screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void clearingEveryPairBuildsTheNextLevelWithSmallerAndMoreFigures() {
        MainActivity game = launch().get();
        tapPlay(game);
        int blocks = game.maxBlocksOnLevel;
        int figureHeight = game.currentLevelGameBlockFiguresHeight;

        // Blocks that an earlier matchPair removed as partners are skipped.
        for (int i = 0; i < blocks; i++) if (game.gameBlockActiveFlag[i]) matchPair(game, i);
        // Clears the record so the bubble check below counts only the start of the new level.
        shadowOf(game.gameSoundPool).clearPlayed();
        for (int frame = 0; frame < 40 && game.gameLevel == 1; frame++) draw(game);

        assertEquals(2, game.gameLevel);
        // Level one scores one point per block, so the total equals its block count.
        assertEquals(blocks, game.gamePoints);
        assertTrue(game.maxBlocksOnLevel > blocks);
        assertTrue(game.currentLevelGameBlockFiguresHeight < figureHeight);
        for (int i = 0; i < game.maxBlocksOnLevel; i++) assertTrue(game.gameBlockActiveFlag[i]);
        assertTrue(shadowOf(game.gameSoundPool).wasResourcePlayed(R.raw.bubble_ogg));
    }

    @Test
    public void headerTapBuildsTheIntroWithAProgressBarThenATapStartsTheGame() throws InterruptedException {
        MainActivity game = launch().get();
        tapHeader(game);
        // The ad is taken out of its layout while the intro is built.
        assertEquals(0, game.advRLayout.getChildCount());

        int barPixels = 0;
        // The intro is built by a background task, so this loop polls in real time, sleeping 1 ms
        // and idling the looper so the task's posted updates run.
        for (long end = System.currentTimeMillis() + 60_000; !game.gameStart && System.currentTimeMillis() < end; ) {
            // Draws only while the build reports progress and keeps the largest count of red bar
            // pixels seen in the top status strip.
            if (game.symbolThreeAnimationProgress) {
                Bitmap screen = draw(game);
                barPixels = Math.max(barPixels, countPixels(screen, Color.rgb(255, 64, 64), 0, 0,
                        game.screenWidth, game.topStatusPixelsHeight));
            }
            idle();
            Thread.sleep(1);
        }
        assertTrue(game.gameStart);
        assertTrue(barPixels > 0);
        // Progress ends on the last frame index, ANIMATION_FRAMES - 1.
        assertEquals(MainActivity.ANIMATION_FRAMES - 1, game.symbolThreeAnimationProgressFrame);
        assertSame(game.mAdView, game.advRLayout.getChildAt(0));

        // A tap during the intro leaves level 0; once ANIMATION_FRAMES + 1 frames are drawn the
        // intro counts as rendered, and the next tap starts level 1.
        tap(game, 10, 10);
        assertEquals(0, game.gameLevel);
        for (int frame = 0; frame <= MainActivity.ANIMATION_FRAMES; frame++) draw(game);
        assertTrue(game.gameIntroRendered);
        tap(game, 10, 10);
        assertEquals(1, game.gameLevel);
    }

    /**
     * Records the order of the pause, resume and destroy calls that the activity makes on its ad
     * view.
     */
    static class RecordingAdView extends AdView {
        final StringBuilder calls = new StringBuilder();

        RecordingAdView(android.content.Context context) {
            super(context);
        }

        @Override
        public void pause() {
            calls.append("pause ");
        }

        @Override
        public void resume() {
            calls.append("resume ");
        }

        @Override
        public void destroy() {
            // destroy adds no trailing space, so the expected record ends in "destroy".
            calls.append("destroy");
        }
    }

    @Test
    public void pauseResumeAndCloseReachTheAdAndCloseAfterTheIntroFreesTheBitmaps() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        RecordingAdView ad = new RecordingAdView(game);
        // Set before the header tap so the lifecycle calls below reach the recorder.
        game.mAdView = ad;
        tapHeader(game);
        awaitIntroBuilt(game);
        for (int frame = 0; frame <= MainActivity.ANIMATION_FRAMES; frame++) draw(game);
        tap(game, 10, 10);

        // The expected record shows that stop makes no ad call and destroy makes one.
        controller.pause().resume().pause().stop().destroy();

        assertEquals("pause resume pause destroy", ad.calls.toString());
        // After destroy, the first bitmap of each array must be recycled.
        assertTrue(game.figuresBackground[0].isRecycled());
        assertTrue(game.symbolThreeAnimation[0].isRecycled());
        assertTrue(game.gameBlockBitmap[0].isRecycled());
        assertTrue(game.gameBlockPressedBitmap[0].isRecycled());
    }

    /**
     * Polls the view's build task until it is FINISHED, for at most 60 seconds, idling the looper
     * every 5 ms.
     */
    static void awaitIntroBuilt(MainActivity game) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; game.gameView.sThreeAnimTask.getStatus()
                != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void closingWhileTheIntroIsBuiltNeitherCrashesNorBreaksTheBuildForTheNextStart() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        tapHeader(game);
        for (long end = System.currentTimeMillis() + 60_000; !game.symbolThreeAnimationProgress
                && System.currentTimeMillis() < end; ) Thread.sleep(1);
        // The last frame is still empty, so the build is unfinished when the game closes.
        assertNull(game.symbolThreeAnimation[MainActivity.ANIMATION_FRAMES - 1]);

        controller.pause().stop().destroy();
        // A fresh start follows the close; the first game's build must still finish its last
        // frame.
        launch();
        awaitIntroBuilt(game);

        assertNotNull(game.symbolThreeAnimation[MainActivity.ANIMATION_FRAMES - 1]);
    }

    @Test
    public void introBuiltWhileTheGameIsHiddenPlaysWhenItComesBack() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        tapHeader(game);
        // The game is hidden while the build finishes and is then brought back.
        controller.pause().stop();
        awaitIntroBuilt(game);
        controller.restart().resume();

        for (int frame = 0; frame <= MainActivity.ANIMATION_FRAMES; frame++) draw(game);
        assertTrue(game.gameIntroRendered);
        assertSame(game.mAdView, game.advRLayout.getChildAt(0));
        tap(game, 10, 10);
        assertEquals(1, game.gameLevel);
    }

    @Test
    public void figureCodesComeInPairsWithNeighboursDifferingInShapeAndColour() {
        MainActivity game = launch().get();
        // Asks for 20 codes, each built from 3 figures.
        StringBuffer[] codes = game.colorCodesArray(3, 20);

        Set<String> firstHalf = new HashSet<>();
        Set<String> secondHalf = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            firstHalf.add(codes[i].toString());
            secondHalf.add(codes[i + 10].toString());
        }
        assertEquals(10, firstHalf.size());
        // The first ten codes are all different, and the second ten are the same set, so every
        // code occurs exactly twice.
        assertEquals(firstHalf, secondHalf);
        for (StringBuffer code : codes) {
            // Each code is three letter-and-digit pairs.
            assertTrue(code.toString().matches("([TRC][0-6]){3}"));
            // Compares each figure with the one before it: in "T1R3C0" the letters T and R and the
            // digits 1 and 3 must differ, then R and C and 3 and 0.
            for (int f = 2; f < code.length(); f += 2) {
                assertNotEquals(code.charAt(f - 2), code.charAt(f));
                assertNotEquals(code.charAt(f - 1), code.charAt(f + 1));
            }
        }
    }
}
