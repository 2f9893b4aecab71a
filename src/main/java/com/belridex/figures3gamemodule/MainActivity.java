/*
 * Runs a memory-matching game drawn on one custom view: each level shows two columns of blocks,
 * each block holding a row of coloured shapes, and the player taps two blocks with the same row to
 * make them shrink away and score. onCreate loads saved progress, may ask for the parental code
 * first, and then startInit derives all pixel geometry from the display metrics, renders text
 * bitmaps through twoColorsTextPicture and builds the view and ad layout. createGameBlocks sizes
 * the level, gets paired codes from colorCodesArray and renders each block with
 * fillFiguresToGameBlock. DrawStartView.onDraw and onTouchEvent share the activity's public fields
 * as state, and animations advance one frame per draw, with animationTask sleeping between frames
 * before it asks for the next draw. A countdown timer and SharedPreferences hold the parental time
 * limit, level, points and sound setting.
 */
package com.belridex.figures3gamemodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The fields are shared state rather than arguments: startInit fills the screen geometry once,
 * createGameBlocks refills the per-level arrays, DrawStartView reads and changes them on every
 * draw and touch, and several boolean flags are set just around a call so that
 * twoColorsTextPicture knows where to store or read a font size.
 */
public class MainActivity extends Activity implements SoundPool.OnLoadCompleteListener {

    /**
     * Total time of the animated header; split over ANIMATION_FRAMES it gives round(1500 / 15) =
     * 100 ms between header frames.
     */
    static final int ANIMATION_HEADER_DURATION = 1500;
    /**
     * Frame count shared by the header animation, the spiral background frames and the block-erase
     * animation; the arrays figuresBackground and symbolThreeAnimation are sized by it.
     */
    static final int ANIMATION_FRAMES = 15;
    /**
     * Total time of one block-erase animation; 150 / 15 gives a 10 ms pause between erase frames.
     */
    static final int ANIMATION_GAME_BLOCK_DURATION = 150;
    /**
     * Full hue circle in degrees; initColorsArrays spreads the spiral figure hues below this
     * value.
     */
    static final float HUE_MAX = 360.0f;
    /**
     * Saturation used with HSV_VAL to turn each hue into a spiral figure colour.
     */
    static final float HSV_FIGURES_SAT = 0.75f;
    static final float HSV_SAT = 0.25f;
    static final float HSV_VAL = 1.0f;
    /**
     * Alpha for the faint copy of a block shown while it is pressed; 64 out of 255 leaves the
     * shapes about a quarter opaque.
     */
    static final int PRESSED_GAME_BLOCK_ALPHA = 64;
    /**
     * Fully opaque alpha used for normal drawing.
     */
    static final int COLOR_ALPHA = 255;
    /**
     * Stroke width of the optional outline drawn around text when textBorderEnabled is set.
     */
    static final float TEXT_CONTOUR_WIDTH = 0.25f;
    /**
     * Share of a picture's height that text may fill in twoColorsTextPicture, except for the text
     * "3", which gets the full height.
     */
    static final float VERTICAL_INFO_BLOCK_TEXT_RELATIVE_WIDTH = 0.80f;
    /**
     * Share of a picture's width that text may fill; it is also the extra scale applied when
     * measured text turns out too wide.
     */
    static final float HORIZONTAL_INFO_BLOCK_TEXT_RELATIVE_WIDTH = 0.90f;
    /**
     * Corner radius as a share of the smaller side, used for block borders and for the rounded
     * corners of every shape.
     */
    static final float BLOCK_RELATIVE_RADIUS = 0.25f;
    /**
     * Gap sizes as a share of a reference length: topStatusPixelsHeight when startInit sizes the
     * screen, the figure height when createGameBlocks sizes a level.
     */
    static final double GAME_BLOCK_RELATIVE_WIDTH_SPACE = 0.1;
    static final double GAME_BLOCK_RELATIVE_HEIGHT_SPACE = 0.1;
    /**
     * The three info blocks take 0.27 + 0.33 + 0.3 = 0.9 of the screen width; the rest holds the
     * gaps placed before and between them.
     */
    static final double CURRENT_LEVEL_INFO_RELATIVE_WIDTH = 0.27;
    static final double GAME_POINTS_RELATIVE_WIDTH = 0.33;
    static final double GAME_MENU_RELATIVE_WIDTH = 0.3;
    /**
     * SharedPreferences keys written by savePreferences and read by loadPreferences.
     */
    static final String LAST_GAME_LEVEL_KEY = "LAST_GAME_LEVEL";
    static final String LAST_GAME_POINTS_KEY = "LAST_GAME_POINTS";
    static final String LAST_GAME_SOUND_KEY = "LAST_GAME_SOUND";
    /**
     * The parental flag is stored as the string form of a boolean under this key, not as a boolean
     * value.
     */
    static final String PARENT_GAME_MODE_KEY = "PARENT_MODE";
    /**
     * Code that both parental dialogs compare the typed text to; only an exact match passes.
     */
    static final String PARENT_GAME_MODE_PASS = "780";
    /**
     * Colour of borders, outlines and normal text, given as red, green and blue parts.
     */
    static final int[] RGB_BORDER_COLOR = {0, 0, 64};
    /**
     * Seven shape colours split into three parallel channel arrays; the digit after each shape
     * letter in a block code is the index into them, so codes may only hold digits 0 to 6.
     */
    static final int[] RGB_GAME_BLOCK_FIGURES_RED = {255, 255, 255, 64, 0, 0, 96};
    static final int[] RGB_GAME_BLOCK_FIGURES_GREEN = {64, 160, 255, 255, 192, 0, 0};
    static final int[] RGB_GAME_BLOCK_FIGURES_BLUE = {64, 64, 64, 64, 255, 192, 192};
    /**
     * Background palette split into three parallel channel arrays indexed by colour number;
     * initColorsArrays reads indexes 0 to gameColors - 1, so each array must be at least
     * gameColors long.
     */
    static final int[] BGR_RED = {
            0x40, 0x80, 0xff,
            0xc0, 0x80, 0x80, 0xff, 0xff, 0xff, 0xc0, 0x80, 0x80, 0x80, 0x80, 0xff, 0xff,
            0xc0, 0xa0, 0xa0, 0xa0, 0xa0, 0xc0, 0xff, 0xff, 0xff, 0xff, 0x70, 0x80, 0xff,
            0xff, 0xe0, 0xff, 0xb8, 0x70, 0xa0, 0xb0, 0xc0, 0xc8, 0xff, 0xff, 0xc8, 0xb0,
            0x80, 0x98, 0xc0, 0x98, 0xc0, 0xff, 0xff, 0xff, 0x80, 0x98, 0xc0, 0x80, 0x98, 0xc0
    };
    static final int[] BGR_GREEN = {
            0xff, 0xff, 0xc0,
            0xc0, 0xc0, 0xff, 0xa0, 0xc0, 0xe0, 0xff, 0xff, 0xa0, 0x80, 0xff, 0xe0, 0xff,
            0xff, 0xff, 0xff, 0xe0, 0xc0, 0xa0, 0xa0, 0xe0, 0xcc, 0xc0, 0x90, 0xff, 0xe8,
            0xff, 0x80, 0xb8, 0xf4, 0xe0, 0xff, 0xff, 0xff, 0xff, 0xc0, 0xd8, 0xe4, 0xe0,
            0xd0, 0xd8, 0xe8, 0xb0, 0xd0, 0x90, 0xa0, 0xc0, 0xb0, 0xc0, 0xd8, 0xf8, 0xf8, 0xff
    };
    static final int[] BGR_BLUE = {
            0xff, 0xff, 0xff,
            0xff, 0xff, 0x80, 0x80, 0x80, 0x80, 0x80, 0xc0, 0xff, 0xff, 0xe0, 0xa0, 0xa0,
            0xa0, 0xc0, 0xe0, 0xff, 0xff, 0xff, 0xe0, 0xe0, 0xc0, 0x60, 0xe8, 0xa0, 0xc0,
            0xc8, 0x80, 0xa0, 0x80, 0xc0, 0x80, 0x98, 0xb4, 0xc0, 0x98, 0xc0, 0xb0, 0x88,
            0xff, 0xff, 0xff, 0xff, 0xff, 0x80, 0x98, 0xc0, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff
    };
    /**
     * Labels for the time-limit choice dialog, kept in the same order as parentDuration so the
     * selected position picks the matching duration.
     */
    static final String parentDurationText[] = {"15", "30", "45"};
    final int MAX_STREAMS = 3;
    /**
     * Static flag set in onStart and cleared in onStop; the background tasks, the timer and
     * makeAnimationBitmap check it so that no redraw is asked for and no exit happens while the
     * activity is not visible.
     */
    static boolean appActive = false;
    public int screenWidth, screenHeight;
    public int topStatusPixelsHeight, bottomAdvHeight, bottomAdvWidth;
    public int animationHeaderFramesDelay, animationGameBlockFramesDelay, currentDelay;
    public int gameScreenPixelsHeight, gameScreenPixelsPadHeight, gameScreenXCenter;
    public int symbolThreePixelsWidthHeight, playButtonPixelsHeight, simpleHeaderHeight;
    public int[] rgbRed, rgbGreen, rgbBlue;
    public int[] rgbFiguresRed, rgbFiguresGreen, rgbFiguresBlue;
    public int gameScreenPadNum, bgrCurrentColorNum, rgbColor, rgbTextColor;
    public int minBlocksPerColumn, gameBlockMinWidth, gameBlockMaxWidth, gameBlockMinHeight, gameBlockMaxHeight;
    public int gameFigureHeightMinusPixels, gameFigureMaxHeight, gameBlockFreeWidthSpace, gameBlockFreeHeightSpace, gameColors;
    public int screenShotNum, gameMaxLevels;
    public int infoBlocksHeight, currentLevelInfoWidth, gamePointsWidth, gameMenuWidth, infoBlocksTopLeftY;
    public int maxBlocksOnLevel, currentLevelFiguresInBlock, currentLevelGameBlockFiguresHeight;
    public int currentLevelFiguresSpaceWidth, currentLevelFiguresSpaceHeight, currentLevelGameBlockHeight;
    public int currentLevelGameBlocksOnColumn, currentLevelGameBlockSpaceHeight;
    /**
     * gameBlockPressed counts selected blocks and stays between 0 and 2; gameBlocksErased counts
     * removed blocks and ends the level once it equals maxBlocksOnLevel.
     */
    public int gameBlockPressed, gameBlocksErased, soundMenuID;


    public double symbolThreeRelativeWidth, topStatusInchHeight, playButtonRelativeHeight;
    public double minBlocks;
    public float symbolThreeTopLeftX, symbolThreeTopLeftY, playButtonTopLeftX, playButtonTopLeftY, simpleHeaderTopLeftX, simpleHeaderTopLeftY;
    public float introTopLeftY, moveXCanvas, moveYCanvas;
    public float[] hsvHue;
    public float[] gameBlockTopLeftX, gameBlockTopLeftY;
    public float currentLevelInfoTopLeftX, gamePointsTopLeftX, gameMenuTopLeftX;
    public float gameLevelFontSize, gamePointsFontSize, gameMenuFontSize;
    public float playButtonFontSize, simpleHeaderFontSize;
    public DrawStartView gameView;
    public SoundPool gameSoundPool;
    public MenuItem soundMenuItem;
    public Menu gameMenu;
    public int soundId;
    public RelativeLayout.LayoutParams mainLayParams, adLayParams;
    public RelativeLayout advRLayout, mainLayout;
    public Canvas anmFigureCanvas;
    public Picture anmFiguresPicture;
    public AdView mAdView;
    public DisplayMetrics dMetrics;
    public String appSystemLanguage, playButtonText, simpleHeaderText, parentGameModeText;
    public String parentDialogMessage, parentDialogTitle, parentDialogTimeLimitTitle;
    public int parentDialogYesID, parentDialogNoID;
    public Bitmap anmWhiteBitmap, prevFrameBitmap, fillGameBlockAnimationBitmap, prevGameBlockBitmap;
    public Picture anmWhitePicture, anmBlankFramePicture;
    public Bitmap currentLevelInfoBitmap, gamePointsBitmap, gameMenuBitmap;
    public Bitmap[] figuresBackground, symbolThreeAnimation;
    public Bitmap[] gameBlockBitmap, gameBlockPressedBitmap;
    public boolean[] gameBlockPressedFlag, gameBlockActiveFlag;
    /**
     * gameLevelFinished routes touches: true sends them to the start screen, false to block
     * selection; gameBlocksAnimation blocks new selections while a matched pair shrinks.
     */
    public boolean gameStart, gameHeaderAnimationFinished, gameLevelFinished, sameGameBlocksFound, gameBlocksAnimation;
    /**
     * figuresBackgroundMaxFramesRendered holds the index of the last spiral frame stored, not a
     * count; currentAnimationFrame is reused by the header animation, the erase animation and the
     * pause before the next level.
     */
    public int figuresBackgroundMaxFramesRendered, currentAnimationFrame, gameLevel, gamePoints;
    public int symbolThreeAnimationProgressFrame;
    public boolean symbolThreeAnimationProgress;
    /**
     * One code per block, written as a shape letter followed by a colour digit for each shape, so
     * a block of three shapes has a six-character code; two blocks match when their codes are
     * equal.
     */
    public StringBuffer[] currentLevelGameBlockFiguresColorCode;
    public SharedPreferences gamePreferences;
    public Bitmap playButtonBitmap, simpleHeaderBitmap;
    public int startLevel, startPoints;
    public float displayxDPI, displayyDPI, dpAndroid, figuresRelativeBorderWidth;
    public ParentalTimer parentGameModeTimer;
    /**
     * setInfoBitmapMinimalFont switches twoColorsTextPicture from recording the info block font
     * sizes to reusing the smallest of them.
     */
    public boolean parentGameMode, parentGameModePassed, soundEnabled, setInfoBitmapMinimalFont;
    public long[] parentDuration;
    public int parentSelectedTimeLimitPos;
    public boolean gameIntroSkipped, gameIntroPlaced, gameIntroRendered;
    /**
     * sameFontSize is only used while enableSameFontSize is true, so its value can stay set after
     * startInit without changing later text.
     */
    public float sameFontSize;
    public boolean enableSameFontSize;
    /**
     * While one of these flags is true, twoColorsTextPicture writes the size it computed into the
     * matching font-size field; callers set the flag just before one call and clear it right
     * after.
     */
    public boolean savePlayButtonFontSize, saveSimpleHeaderFontSize;
    public boolean gameLevelFontSizeEnabled, gamePointsFontSizeEnabled, gameMenuFontSizeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // game language
        appSystemLanguage = getResources().getConfiguration().locale.toString();

        // game variables
        gameColors = 56;

        // Height of the top status strip in inches; startInit turns it into pixels with the
        // vertical dpi and almost every other size is derived from that pixel value.
        topStatusInchHeight = 0.25;

        // Pixels kept free at the bottom for the ad; startInit subtracts this from the playable
        // height.
        bottomAdvHeight = 150;
        bottomAdvWidth = 320;
        symbolThreeRelativeWidth = 0.75;
        // The height left over after the header and play button is split into this many equal
        // pads.
        gameScreenPadNum = 3;
        playButtonText = getResources().getString(R.string.play_button);
        playButtonRelativeHeight = 0.2500;
        dpAndroid = 160.0f;
        simpleHeaderText = getResources().getString(R.string.simple_header);
        parentGameModeText = getResources().getString(R.string.parent);
        // Starts true so that clearMemory does nothing before the player picks the animated intro,
        // which is what creates sThreeAnimTask.
        gameIntroSkipped = true;

        // colors variables
        figuresRelativeBorderWidth = 0.025f;
        figuresBackgroundMaxFramesRendered = 0;
        symbolThreeAnimationProgressFrame = 0;
        symbolThreeAnimationProgress = false;
        currentAnimationFrame = 0;
        gameLevel = 0;
        gameStart = false;
        gameHeaderAnimationFinished = false;
        gameLevelFinished = false;
        sameGameBlocksFound = false;
        gameBlocksAnimation = false;
        gamePoints = 0;

        // parent game mode variables
        parentGameMode = false;
        // Time limits in milliseconds, for example 15 * 60 * 1000 = 900000 for the first choice;
        // the index chosen in the dialog picks one.
        parentDuration = new long[]{15 * 60 * 1000, 30 * 60 * 1000, 45 * 60 * 1000};
        parentSelectedTimeLimitPos = 0;
        parentGameModePassed = false;

        parentDialogTitle = getResources().getString(R.string.parent_dialog_title);
        parentDialogMessage = getResources().getString(R.string.parent_dialog_message);
        parentDialogNoID = R.string.parent_dialog_cancel;
        parentDialogYesID = R.string.parent_dialog_ok;
        parentDialogTimeLimitTitle = getResources().getString(R.string.parent_dialog_timelimit);

        // load preferences
        loadPreferences();

        // parent mode
        if (parentGameMode) {

            LayoutInflater parentLI = LayoutInflater.from(this);
            View promptsView = parentLI.inflate(R.layout.parent, null);

            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
            mDialogBuilder.setView(promptsView);

            final TextView userMessage = promptsView.findViewById(R.id.parentMessage);
            final EditText userInput = promptsView.findViewById(R.id.parentPassword);

            userMessage.setText(parentDialogMessage);

            // set dialog message
            mDialogBuilder
                    .setTitle(parentDialogTitle)
                    .setCancelable(false)
                    .setPositiveButton(parentDialogYesID,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // input type
                                    if (userInput.getText().toString().equals(PARENT_GAME_MODE_PASS)) {
                                        parentGameModePassed = true;
                                        parentGameMode = false;
                                        // start init
                                        startInit();
                                    } else {
                                        wrongParentPassword();
                                    }
                                }
                            })
                    .setNegativeButton(parentDialogNoID,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    wrongParentPassword();
                                }
                            });

            // create and show the alert dialog
            mDialogBuilder.create().show();

        } else {
            // Only the non-parental path sets this before the check below, so startInit runs at
            // most once per onCreate.
            parentGameModePassed = true;
        }

        // start init
        if (parentGameModePassed) startInit();
    }

    /**
     * Shows the dialog title as a long toast and calls Activity.onBackPressed directly, which
     * skips the exit confirmation and savePreferences of the override below.
     */
    public void wrongParentPassword() {
        toastMessage(parentDialogTitle, Toast.LENGTH_LONG);
        super.onBackPressed();
    }

    /**
     * Must run before the view exists: DrawStartView's constructor reads screenWidth, screenHeight
     * and topStatusPixelsHeight. The order matters too, because colours come first for the
     * bitmaps, geometry before text rendering, and the ad layout last.
     */
    public void startInit() {

        // colors initialize
        initColorsArrays();

        // screen parameters
        dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        displayxDPI = dMetrics.xdpi;
        displayyDPI = dMetrics.ydpi;
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;
        // For example, 400 dpi * 0.25 in = 100 px.
        topStatusPixelsHeight = (int) Math.round(displayyDPI * topStatusInchHeight);
        // The division is integer division before the round, and it caps the strip so that the
        // width holds at most about 12 of it: width 1080 and height 60 give 1080 / 61 = 17 > 12,
        // so the height becomes 1080 / 12 = 90; with height 100, 1080 / 101 = 10 keeps it.
        if (Math.round(screenWidth / (topStatusPixelsHeight + 1)) > 12)
            topStatusPixelsHeight = Math.round(screenWidth / 12);
        // Playable height, for example 1920 - 100 - 150 = 1670 px.
        gameScreenPixelsHeight = screenHeight - topStatusPixelsHeight - bottomAdvHeight;
        // Side of the square header symbol, for example 1080 * 0.75 = 810 px.
        symbolThreePixelsWidthHeight = (int) Math.round(screenWidth * symbolThreeRelativeWidth);

        // Opening Screen Pixels
        int maxPlayHeaderLength = Math.max(playButtonText.length(), simpleHeaderText.length());
        if (appSystemLanguage.substring(0, 2).toLowerCase().equals("ko") || appSystemLanguage.substring(0, 2)
                .toLowerCase().equals("zh")) {
            playButtonPixelsHeight = (int) Math.round(symbolThreePixelsWidthHeight * 0.75 / maxPlayHeaderLength);
        } else {
            playButtonPixelsHeight = (int) Math.round(symbolThreePixelsWidthHeight * 1.5 / maxPlayHeaderLength);
        }
        // The subtraction and division are done in integers before the round: (1670 - 810 - 203) /
        // 3 = 219 px per pad.
        gameScreenPixelsPadHeight = Math.round((gameScreenPixelsHeight - symbolThreePixelsWidthHeight -
                playButtonPixelsHeight) / gameScreenPadNum);
        gameScreenXCenter = Math.round(screenWidth / 2);
        // Left edge that centres the symbol: 540 - 810 / 2 = 135.
        symbolThreeTopLeftX = gameScreenXCenter * 1.0f - symbolThreePixelsWidthHeight/2.0f;
        symbolThreeTopLeftY = topStatusPixelsHeight + gameScreenPixelsPadHeight + 0.0f;
        playButtonTopLeftX = symbolThreeTopLeftX;
        // Centres a stack of header, pad and play button on the screen: (1920 - 406 - 219) / 2 =
        // 647.5.
        introTopLeftY = (float) (screenHeight - playButtonPixelsHeight * 2 - gameScreenPixelsPadHeight) / 2;
        // Play button sits one row and one pad below the header: 647.5 + 203 + 219 = 1069.5;
        // onDraw moves it under the symbol once the animated intro finishes.
        playButtonTopLeftY = introTopLeftY + playButtonPixelsHeight + gameScreenPixelsPadHeight;

        // animations
        animationHeaderFramesDelay = Math.round(ANIMATION_HEADER_DURATION / (float) ANIMATION_FRAMES);
        // round(150 / 15.0) = 10 ms between erase frames.
        animationGameBlockFramesDelay = Math.round(ANIMATION_GAME_BLOCK_DURATION / (float) ANIMATION_FRAMES);


        // game blocks
        gameBlockMinHeight = (int) Math.round(topStatusPixelsHeight * 2 * GAME_BLOCK_RELATIVE_HEIGHT_SPACE + topStatusPixelsHeight);
        // Gaps of 10% of the strip, for example 10 px each way.
        gameBlockFreeWidthSpace = (int) Math.round(topStatusPixelsHeight * GAME_BLOCK_RELATIVE_WIDTH_SPACE);
        gameBlockFreeHeightSpace = (int) Math.round(topStatusPixelsHeight * GAME_BLOCK_RELATIVE_HEIGHT_SPACE);
        // Two block columns share the width with three gaps: (1080 - 30) / 2 = 525 px.
        gameBlockMaxWidth = Math.round((screenWidth - gameBlockFreeWidthSpace * 3) / 2);
        gameBlockMinWidth = gameBlockMaxWidth;
        // Same ratio as the next line, kept as a double: (1670 * 2 - 20) / (525 + 105 + 0.2) =
        // 3320 / 630.2, about 5.27.
        minBlocks = (gameScreenPixelsHeight * 2 - gameBlockFreeHeightSpace * 2) /
                (gameBlockMaxWidth + gameBlockMaxWidth * 2 * GAME_BLOCK_RELATIVE_HEIGHT_SPACE + GAME_BLOCK_RELATIVE_HEIGHT_SPACE * 2);
        // Truncating 5.27 and adding one gives 6 blocks per column for the upper bound on block
        // height.
        minBlocksPerColumn = (int) ((gameScreenPixelsHeight * 2 - gameBlockFreeHeightSpace * 2) /
                (gameBlockMaxWidth + gameBlockMaxWidth * 2 * GAME_BLOCK_RELATIVE_HEIGHT_SPACE + GAME_BLOCK_RELATIVE_HEIGHT_SPACE * 2)) + 1;
        // Fits that many blocks and their gaps into the playable height: (1670 - 7 * 10) / 6 = 266
        // px in integer division, then capped at the block width so blocks are never taller than
        // wide.
        gameBlockMaxHeight = Math.round((gameScreenPixelsHeight - (minBlocksPerColumn + 1) * gameBlockFreeHeightSpace) / minBlocksPerColumn);
        if (gameBlockMaxHeight > gameBlockMaxWidth) gameBlockMaxHeight = gameBlockMaxWidth;

        // game figures
        gameFigureMaxHeight = (int) Math.round(gameBlockMaxHeight / (1 + GAME_BLOCK_RELATIVE_HEIGHT_SPACE * 2));
        // Figures shrink by this much per level: 100 * 0.125 = 12.5, rounded to 13 px.
        gameFigureHeightMinusPixels = (int) Math.round(topStatusPixelsHeight * 0.125);
        // Levels before the shrinking stops: (222 - 100) / 13 = 9 in integer division;
        // createGameBlocks treats every later level like this one.
        gameMaxLevels = Math.round((gameFigureMaxHeight - topStatusPixelsHeight) / gameFigureHeightMinusPixels);

        // game top information block
        infoBlocksHeight = topStatusPixelsHeight / 2;
        infoBlocksTopLeftY = topStatusPixelsHeight / 4;
        // With a 1080 px screen the widths are 292, 356 and 324 px at x = 10, 312 and 678, ending
        // at 1002.
        currentLevelInfoWidth = (int) Math.round(screenWidth * CURRENT_LEVEL_INFO_RELATIVE_WIDTH);
        currentLevelInfoTopLeftX = gameBlockFreeWidthSpace;
        gamePointsWidth = (int) Math.round(screenWidth * GAME_POINTS_RELATIVE_WIDTH);
        gamePointsTopLeftX = currentLevelInfoTopLeftX + currentLevelInfoWidth + gameBlockFreeWidthSpace;
        gameMenuWidth = (int) Math.round(screenWidth * GAME_MENU_RELATIVE_WIDTH);
        gameMenuTopLeftX = gamePointsTopLeftX + gamePointsWidth + gameBlockFreeWidthSpace;

        // media
        gameSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        gameSoundPool.setOnLoadCompleteListener(this);
        soundId = gameSoundPool.load(this, R.raw.bubble_ogg, 1);

        // header
        simpleHeaderHeight = playButtonPixelsHeight;
        simpleHeaderTopLeftX = symbolThreeTopLeftX;
        simpleHeaderTopLeftY = playButtonTopLeftY - simpleHeaderHeight - gameScreenPixelsPadHeight;

        // paint text to bitmaps
        // play
        savePlayButtonFontSize = true;
        playButtonBitmap = pictureDrawable2Bitmap(
                twoColorsTextPicture(rgbColor, Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0],
                                RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                        symbolThreePixelsWidthHeight, playButtonPixelsHeight, true, playButtonText, false));
        savePlayButtonFontSize = false;

        saveSimpleHeaderFontSize = true;
        simpleHeaderBitmap = pictureDrawable2Bitmap(
                twoColorsTextPicture(rgbColor, Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0],
                                RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                        symbolThreePixelsWidthHeight, simpleHeaderHeight, true, simpleHeaderText, false));
        saveSimpleHeaderFontSize = false;

        // Each label was fitted on its own, so the one with the larger size is rendered again with
        // the smaller size through sameFontSize, and both labels end up at one size.
        if (playButtonFontSize < simpleHeaderFontSize) {
            // recreate simple header with same font size
            sameFontSize = playButtonFontSize;
            enableSameFontSize = true;
            simpleHeaderBitmap = pictureDrawable2Bitmap(
                    twoColorsTextPicture(rgbColor, Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0],
                                    RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                            symbolThreePixelsWidthHeight, simpleHeaderHeight, true, simpleHeaderText, false));
            enableSameFontSize = false;
        } else {
            // recreate play button with same font size
            sameFontSize = simpleHeaderFontSize;
            enableSameFontSize = true;
            playButtonBitmap = pictureDrawable2Bitmap(
                    twoColorsTextPicture(rgbColor, Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0],
                                    RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                            symbolThreePixelsWidthHeight, playButtonPixelsHeight, true, playButtonText, false));
            enableSameFontSize = false;
        }

        // view
        gameView = new DrawStartView(this);
        mainLayout = new RelativeLayout(this);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

        // The ad container spans the width and is pinned to the bottom, with the banner centred
        // inside it.
        mainLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        advRLayout = new RelativeLayout(this);

        adLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        advRLayout.addView(mAdView, adLayParams);

        // The game view is added first, so the ad container is drawn over its bottom edge.
        mainLayout.addView(gameView);
        mainLayout.addView(advRLayout, mainLayParams);

        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Google Mobile Ads
        mAdView.loadAd(adRequest);

        setContentView(mainLayout);
    }

    @Override
    public void onPause() {
        // mAdView stays null when the activity is paused or closed while the parental dialog is
        // still open, because startInit has not run.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        //recycle bitmaps
        clearMemory();
        // The sound pool and timer may not exist yet, hence the null checks; cancelling the timer
        // keeps onFinish from running for a closed activity.
        if (gameSoundPool != null) gameSoundPool.release();
        if (parentGameModeTimer != null) parentGameModeTimer.cancel();
        super.onDestroy();
    }

    public void savePreferences() {
        // Commits synchronously, so level, points, sound and the parental flag are stored before
        // the activity goes away.
        gamePreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor gamePreferencesEditor = gamePreferences.edit();
        // Stored as "true" or "false"; loadPreferences compares the lowercase text with "true".
        gamePreferencesEditor.putString(PARENT_GAME_MODE_KEY, Boolean.toString(parentGameMode));
        gamePreferencesEditor.putInt(LAST_GAME_LEVEL_KEY, gameLevel);
        gamePreferencesEditor.putInt(LAST_GAME_POINTS_KEY, gamePoints);
        gamePreferencesEditor.putBoolean(LAST_GAME_SOUND_KEY, soundEnabled);
        gamePreferencesEditor.commit();
    }

    public void loadPreferences() {
        gamePreferences = getPreferences(MODE_PRIVATE);
        // Only sets the flag to true; a missing key reads as the empty string and leaves it false.
        if (gamePreferences.getString(PARENT_GAME_MODE_KEY, "").toLowerCase().equals("true"))
            parentGameMode = true;
        // A stored level of 0, which is also the default, means no saved game, and
        // startGameAfterHeader then starts at level 1.
        startLevel = gamePreferences.getInt(LAST_GAME_LEVEL_KEY, 0);
        startPoints = gamePreferences.getInt(LAST_GAME_POINTS_KEY, 0);
        // Sound is on unless a previous session stored it off.
        soundEnabled = gamePreferences.getBoolean(LAST_GAME_SOUND_KEY, true);
    }

    public void playMedia() {
        if (soundEnabled) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            gameSoundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }

    /**
     * Called at start-up and again before every level, so the screen colour and the spiral hues
     * change each time.
     */
    public void initColorsArrays() {
        double randomHueStep;
        hsvHue = new float[gameColors];
        rgbRed = new int[gameColors];
        rgbGreen = new int[gameColors];
        rgbBlue = new int[gameColors];
        rgbFiguresRed = new int[gameColors];
        rgbFiguresGreen = new int[gameColors];
        rgbFiguresBlue = new int[gameColors];
        // A random step below 360 / 56, about 6.43 degrees, so every hue stays under 360: with a
        // random value of 0.5 the step is 3.21 and the last hue is 55 * 3.21 = 176.8.
        randomHueStep = HUE_MAX / gameColors * Math.random();
        for (int i = 0; i < gameColors; i++) {
            hsvHue[i] = (float) (i * randomHueStep);
            // Background colours come straight from the palette tables; only the shape colours use
            // the random hues.
            rgbRed[i] = BGR_RED[i];
            rgbGreen[i] = BGR_GREEN[i];
            rgbBlue[i] = BGR_BLUE[i];
            // The hue is turned into a colour with fixed saturation and full value, and its three
            // channels are stored separately.
            float[] hsvFiguresColor = new float[]{hsvHue[i], HSV_FIGURES_SAT, HSV_VAL};
            rgbFiguresRed[i] = Color.red(Color.HSVToColor(hsvFiguresColor));
            rgbFiguresGreen[i] = Color.green(Color.HSVToColor(hsvFiguresColor));
            rgbFiguresBlue[i] = Color.blue(Color.HSVToColor(hsvFiguresColor));
        }
        // 0..gameColors-1
        bgrCurrentColorNum = (int) Math.round(Math.random() * (gameColors - 1));
        rgbColor = Color.rgb(rgbRed[bgrCurrentColorNum], rgbGreen[bgrCurrentColorNum],
                rgbBlue[bgrCurrentColorNum]);
        // Text colour is the border colour, whatever the background is.
        rgbTextColor = Color.rgb(RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]);
    }

    /**
     * Must run after gameLevel, the colours and the geometry are set; it replaces every per-level
     * array, so the blocks of the old level are gone afterwards.
     */
    public void createGameBlocks() {

        StringBuffer[] colorCodRdm;
        int gameLevelCalc;

        // current level parameters
        gameLevelCalc = gameLevel < gameMaxLevels ? gameLevel : gameMaxLevels;
        // Level 1 uses the largest figure, and each later level takes 13 px off: level 9 gives 222
        // - 8 * 13 = 118 px.
        currentLevelGameBlockFiguresHeight = gameFigureMaxHeight -
                (gameLevelCalc - 1) * gameFigureHeightMinusPixels;
        // Figures that fit across a block with a 10% gap each: level 1 gives (525 - 22.2) / 244.2
        // = 2.06, so 2; level 9 gives (525 - 11.8) / 129.8 = 3.95, so 3.
        currentLevelFiguresInBlock = (int) ((gameBlockMaxWidth - currentLevelGameBlockFiguresHeight *
                GAME_BLOCK_RELATIVE_WIDTH_SPACE) / (currentLevelGameBlockFiguresHeight + currentLevelGameBlockFiguresHeight *
                GAME_BLOCK_RELATIVE_WIDTH_SPACE));
        // A block always holds at least two figures; if fewer fit, the figure height is reduced so
        // that two fit: 525 / 2.3 = 228 px.
        if (currentLevelFiguresInBlock < 2) {
            currentLevelFiguresInBlock = 2;
            currentLevelGameBlockFiguresHeight = (int) (gameBlockMaxWidth /
                    (currentLevelFiguresInBlock + currentLevelFiguresInBlock * GAME_BLOCK_RELATIVE_WIDTH_SPACE +
                            GAME_BLOCK_RELATIVE_WIDTH_SPACE));
        }
        // Spreads the leftover width evenly over the gaps: (525 - 2 * 222) / 3 = 27 px.
        currentLevelFiguresSpaceWidth = (gameBlockMaxWidth - currentLevelGameBlockFiguresHeight *
                currentLevelFiguresInBlock) / (currentLevelFiguresInBlock + 1);
        // Padding above and below the figures is 10% of their height, so a block is 222 + 2 * 22 =
        // 266 px tall.
        currentLevelFiguresSpaceHeight = (int) (currentLevelGameBlockFiguresHeight * GAME_BLOCK_RELATIVE_HEIGHT_SPACE);
        currentLevelGameBlockHeight = currentLevelGameBlockFiguresHeight + currentLevelFiguresSpaceHeight * 2;
        // Blocks per column: (1670 - 22.2) / (266 + 22.2) = 5.72, truncated to 5.
        currentLevelGameBlocksOnColumn = (int) ((gameScreenPixelsHeight - currentLevelGameBlockFiguresHeight *
                GAME_BLOCK_RELATIVE_HEIGHT_SPACE) / (currentLevelGameBlockHeight + currentLevelGameBlockFiguresHeight *
                GAME_BLOCK_RELATIVE_HEIGHT_SPACE));
        // The vertical leftover is split into equal gaps: (1670 - 5 * 266) / 6 = 56 px.
        currentLevelGameBlockSpaceHeight = (gameScreenPixelsHeight - currentLevelGameBlocksOnColumn *
                currentLevelGameBlockHeight) / (currentLevelGameBlocksOnColumn + 1);

        // level information
        makeInfoBitmaps();

        // game blocks parameters
        maxBlocksOnLevel = currentLevelGameBlocksOnColumn * 2;
        gameBlockBitmap = new Bitmap[maxBlocksOnLevel];
        gameBlockPressedBitmap = new Bitmap[maxBlocksOnLevel];
        gameBlockPressedFlag = new boolean[maxBlocksOnLevel];
        gameBlockActiveFlag = new boolean[maxBlocksOnLevel];
        gameBlockTopLeftX = new float[maxBlocksOnLevel];
        gameBlockTopLeftY = new float[maxBlocksOnLevel];
        currentLevelGameBlockFiguresColorCode = new StringBuffer[maxBlocksOnLevel];

        // make array blocks color codes
        colorCodRdm = colorCodesArray(currentLevelFiguresInBlock, maxBlocksOnLevel);

        // set block on screen and paint figures
        for (int i = 0; i < maxBlocksOnLevel; i++) {
            // Indexes below the column count fill the left column from the top and the rest fill
            // the right column: with 56 px gaps and 266 px blocks, index 1 is at y = 100 + 56 * 2
            // + 266 = 478.
            if (i < currentLevelGameBlocksOnColumn) {
                gameBlockTopLeftX[i] = gameBlockFreeWidthSpace;
                gameBlockTopLeftY[i] = topStatusPixelsHeight + (currentLevelGameBlockSpaceHeight *
                        (i + 1.0f) + currentLevelGameBlockHeight * i);
            } else {
                gameBlockTopLeftX[i] = (gameBlockFreeWidthSpace * 2.0f + gameBlockMaxWidth);
                gameBlockTopLeftY[i] = topStatusPixelsHeight + (currentLevelGameBlockSpaceHeight *
                        (i + 1.0f - currentLevelGameBlocksOnColumn) + currentLevelGameBlockHeight *
                        (i - currentLevelGameBlocksOnColumn));
            }
            // color codes of figures
            currentLevelGameBlockFiguresColorCode[i] = new StringBuffer(currentLevelFiguresInBlock * 2);
            currentLevelGameBlockFiguresColorCode[i].append(colorCodRdm[i]);
            // fill to game block bitmaps
            gameBlockBitmap[i] = fillFiguresToGameBlock(currentLevelGameBlockFiguresColorCode[i],
                    COLOR_ALPHA);
            gameBlockPressedBitmap[i] = fillFiguresToGameBlock(currentLevelGameBlockFiguresColorCode[i],
                    PRESSED_GAME_BLOCK_ALPHA);
            gameBlockPressedFlag[i] = false;
            gameBlockActiveFlag[i] = true;
        }

        // Start of level: no block selected and none removed.
        gameBlockPressed = 0;
        gameBlocksErased = 0;
    }

    /**
     * Renders the level, points and menu labels twice: the first pass records the size fitted for
     * each label, and the second renders all three at the smallest of those sizes so they match.
     */
    public void makeInfoBitmaps() {
        String levInfo, pntInfo, menInfo;
        float minimalInfoBitmapFontSize;
        // The spaces around each label are part of the text that gets measured.
        levInfo = " " + getString(R.string.game_level) + " " + Integer.toString(gameLevel) + " ";
        pntInfo = " " + getString(R.string.points) + " " + Integer.toString(gamePoints) + " ";
        menInfo = " " + getString(R.string.menu) + " ";
        // During the first pass only one size flag is set at a time, so each call records just its
        // own fitted size.
        gameLevelFontSizeEnabled = true;
        currentLevelInfoBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                currentLevelInfoWidth, infoBlocksHeight, false, levInfo, false));
        gameLevelFontSizeEnabled = false;

        gamePointsFontSizeEnabled = true;
        gamePointsBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                gamePointsWidth, infoBlocksHeight, false, pntInfo, false));
        gamePointsFontSizeEnabled = false;

        gameMenuFontSizeEnabled = true;
        // In parental mode the menu label uses the first shape colour as its text colour, which
        // marks the mode in the top strip.
        if (parentGameMode) {
            gameMenuBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                    Color.argb(COLOR_ALPHA, RGB_GAME_BLOCK_FIGURES_RED[0],
                            RGB_GAME_BLOCK_FIGURES_GREEN[0], RGB_GAME_BLOCK_FIGURES_BLUE[0]),
                    gameMenuWidth, infoBlocksHeight, false, menInfo, false));
        } else {
            gameMenuBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                    Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                    gameMenuWidth, infoBlocksHeight, false, menInfo, false));
        }
        gameMenuFontSizeEnabled = false;

        // recreate info-block with minimal font size
        minimalInfoBitmapFontSize = Math.min(gameLevelFontSize, gamePointsFontSize);
        minimalInfoBitmapFontSize = Math.min(minimalInfoBitmapFontSize, gameMenuFontSize);
        //recreate info blocks with same font size
        setInfoBitmapMinimalFont = true;
        // level
        if (minimalInfoBitmapFontSize == gameLevelFontSize) gameLevelFontSizeEnabled = true;
        // points
        if (minimalInfoBitmapFontSize == gamePointsFontSize) gamePointsFontSizeEnabled = true;
        // menu
        if (minimalInfoBitmapFontSize == gameMenuFontSize) gameMenuFontSizeEnabled = true;

        currentLevelInfoBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                currentLevelInfoWidth, infoBlocksHeight, false, levInfo, false));

        gamePointsBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                gamePointsWidth, infoBlocksHeight, false, pntInfo, false));

        if (parentGameMode) {
            gameMenuBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                    Color.argb(COLOR_ALPHA, RGB_GAME_BLOCK_FIGURES_RED[0],
                            RGB_GAME_BLOCK_FIGURES_GREEN[0], RGB_GAME_BLOCK_FIGURES_BLUE[0]),
                    gameMenuWidth, infoBlocksHeight, false, menInfo, false));
        } else {
            gameMenuBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                    Color.argb(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]),
                    gameMenuWidth, infoBlocksHeight, false, menInfo, false));
        }
        setInfoBitmapMinimalFont = false;
        gameLevelFontSizeEnabled = false;
        gamePointsFontSizeEnabled = false;
        gameMenuFontSizeEnabled = false;
    }

    /**
     * Draws the shapes of one code on a block background: each shape is filled in its colour and
     * then outlined, both at the given alpha, so the same code gives a normal or a faint bitmap.
     */
    public Bitmap fillFiguresToGameBlock(StringBuffer bufCode, int alpha) {

        // Empty text gives a plain block with a rounded border in the background colour, used as
        // the base layer.
        Bitmap bmpBrush = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.BLACK, gameBlockMaxWidth, currentLevelGameBlockHeight, true, "",
                false));

        Picture pTempFill = new Picture();
        Paint pGameFigure = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas srcFigure = pTempFill.beginRecording(gameBlockMaxWidth, currentLevelGameBlockHeight);
        char figuresCode, colorCode;
        int startFigureCode = 0;
        float figureRadius;
        srcFigure.drawBitmap(bmpBrush, 0, 0, null);
        // One pass per letter-digit pair; length / 2 is integer division before the round.
        for (int i = 0; i < Math.round(bufCode.length() / 2); i++) {
            figuresCode = bufCode.charAt(i * 2);
            colorCode = bufCode.charAt(i * 2 + 1);
            // T, R and C pick the triangle, rectangle and circle of pathFigure; any other letter
            // keeps the shape of the previous pair.
            switch (figuresCode) {
                case 'T':
                    startFigureCode = 0;
                    break;
                case 'R':
                    startFigureCode = 1;
                    break;
                case 'C':
                    startFigureCode = 2;
                    break;
            }
            // Left edge of figure i after i + 1 gaps and i figures: with 27 px gaps and 222 px
            // figures, figure 1 starts at 2 * 27 + 222 = 276.
            int xCanvas = (i + 1) * currentLevelFiguresSpaceWidth + currentLevelGameBlockFiguresHeight * i;
            int yCanvas = currentLevelFiguresSpaceHeight;
            // The digit is the index into the seven shape colours.
            pGameFigure.setARGB(alpha, RGB_GAME_BLOCK_FIGURES_RED[Character.getNumericValue(colorCode)],
                    RGB_GAME_BLOCK_FIGURES_GREEN[Character.getNumericValue(colorCode)],
                    RGB_GAME_BLOCK_FIGURES_BLUE[Character.getNumericValue(colorCode)]);
            pGameFigure.setStyle(Paint.Style.FILL);
            Path pPath = pathFigure(startFigureCode, currentLevelGameBlockFiguresHeight,
                    currentLevelGameBlockFiguresHeight);
            // Corners are rounded with a radius of a quarter of the figure size, for example 55.5
            // px for 222 px figures.
            figureRadius = Math.min(currentLevelGameBlockFiguresHeight,
                    currentLevelGameBlockFiguresHeight) * BLOCK_RELATIVE_RADIUS;
            PathEffect pPathEffect = new CornerPathEffect(figureRadius);
            pGameFigure.setPathEffect(pPathEffect);
            float borderWidth = calcBorderWidth(currentLevelGameBlockFiguresHeight,
                    currentLevelGameBlockFiguresHeight);
            // The path is built at the origin, so the canvas is moved to the figure slot and moved
            // back afterwards; without the reverse move the offsets would add up over the loop.
            srcFigure.translate(xCanvas + 0.0f, yCanvas + 0.0f);
            srcFigure.drawPath(pPath, pGameFigure);

            // Same alpha as the fill, so a faint block also gets a faint outline.
            pGameFigure.setARGB(alpha, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1],
                    RGB_BORDER_COLOR[2]);
            pGameFigure.setStyle(Paint.Style.STROKE);
            pGameFigure.setStrokeWidth(borderWidth);
            srcFigure.drawPath(pPath, pGameFigure);

            srcFigure.translate(-1.0f * xCanvas, -1.0f * yCanvas);

        }
        pTempFill.endRecording();
        return pictureDrawable2Bitmap(pTempFill);
    }

    /**
     * Builds arraySize codes of figuresCount figures each. The first half are distinct random
     * codes and the second half holds the same codes in random order. Used with two equal columns,
     * where the half size equals the column length, every pair has one block in each column.
     */
    public StringBuffer[] colorCodesArray(int figuresCount, int arraySize) {
        int figuresCountNum, figuresColorNum, startArraySize;
        StringBuffer[] colorCodesSCBuf = new StringBuffer[arraySize];
        // Integer division; createGameBlocks always passes an even size, so the halves are equal.
        startArraySize = Math.round(arraySize / 2);
        StringBuffer[] startColorCodesSCBuf = new StringBuffer[startArraySize];
        boolean sameCodeFound, indexTaken = true;
        // build start color codes
        for (int i = 0; i < startArraySize; i++) {
            startColorCodesSCBuf[i] = new StringBuffer(figuresCount * 2);
            StringBuffer tempColorCode;
            // Repeats until the new code differs from every code already chosen.
            do {
                tempColorCode = new StringBuffer(figuresCount * 2);
                StringBuffer prevTempFigureCode = new StringBuffer(""),
                        prevTempColorCode = new StringBuffer(""),
                        prevTempFigureColorCode = new StringBuffer("");
                // build single code
                figuresCountNum = 0;
                int figureType = 0;
                // Random shape and colour are drawn until a figure is accepted, so the loop can
                // spin several times for one figure.
                while (figuresCountNum < figuresCount) {
                    StringBuffer figureCode = new StringBuffer(1);
                    StringBuffer colorCode = new StringBuffer(1);
                    StringBuffer figureColorCode = new StringBuffer(2);
                    // Shapes 0 to 2 map to the letters pathFigure knows; colours 0 to 6 stay
                    // inside the seven shape colours.
                    figureType = (int) (Math.random() * 3);
                    switch (figureType) {
                        case 0:
                            figureCode.append("T");
                            break;
                        case 1:
                            figureCode.append("R");
                            break;
                        case 2:
                            figureCode.append("C");
                            break;
                    }
                    figuresColorNum = (int) (Math.random() * 7);
                    colorCode.append(figuresColorNum);
                    figureColorCode.append(figureCode);
                    figureColorCode.append(colorCode);
                    // neighbouring figures differ in shape and in color
                    if (!figureColorCode.toString().equals(prevTempFigureColorCode.toString()) &&
                            !figureCode.toString().equals(prevTempFigureCode.toString()) &&
                            !colorCode.toString().equals(prevTempColorCode.toString())) {
                        tempColorCode.append(figureColorCode);
                        prevTempFigureColorCode.setLength(0);
                        prevTempFigureColorCode.append(figureColorCode);
                        prevTempFigureCode.setLength(0);
                        prevTempFigureCode.append(figureCode);
                        prevTempColorCode.setLength(0);
                        prevTempColorCode.append(colorCode);
                        figuresCountNum++;
                    }
                }
                // Compares only with the codes at lower indexes, which is enough to keep the first
                // half distinct.
                sameCodeFound = false;
                for (int j = 0; j < i; j++)
                    if (tempColorCode.toString().equals(startColorCodesSCBuf[j].toString())) {
                        sameCodeFound = true;
                        break;
                    }
            } while (sameCodeFound);
            startColorCodesSCBuf[i].append(tempColorCode);
        }
        // Builds a random permutation of 0 to startArraySize - 1 by drawing indexes and throwing
        // away ones already taken.
        int rdmNum, tempC = 0;
        int[] rndIndexPos = new int[startArraySize];
        // creating random order array index
        while (tempC < startArraySize) {
            rdmNum = (int) (Math.random() * startArraySize);
            indexTaken = false;
            for (int k = 0; k < tempC; k++)
                if (rdmNum == rndIndexPos[k]) {
                    indexTaken = true;
                    break;
                }
            if (!indexTaken) {
                rndIndexPos[tempC] = rdmNum;
                tempC++;
            }
        }
        // making block codes
        for (int i = 0; i < startArraySize; i++) {
            colorCodesSCBuf[i] = new StringBuffer(figuresCount * 2);
            colorCodesSCBuf[i + startArraySize] = new StringBuffer(figuresCount * 2);
            colorCodesSCBuf[i].append(startColorCodesSCBuf[i]);
            colorCodesSCBuf[i + startArraySize].append(startColorCodesSCBuf[rndIndexPos[i]]);
        }
        return colorCodesSCBuf;
    }

    /**
     * Produces frame anmFrame of the header: the pixels inside the black "3" mask are copied from
     * the matching spiral frame into the running prevFrameBitmap, so the digit fills with more
     * shapes each frame. Runs on the background task, because it reads every pixel of a square the
     * size of the symbol.
     */
    public Bitmap makeAnimationBitmap(String anmText, int anmXSize, int anmYSize, int anmFrame) {

        Picture pAnimation = new Picture();

        // Frame 0 sets up the shared state for later frames: a mask with black text on white and a
        // blank bordered frame that the copying starts from.
        if (anmFrame < 1) {
            anmWhitePicture = twoColorsTextPicture(Color.WHITE, Color.BLACK, anmXSize, anmYSize, true,
                    anmText, false);
            anmBlankFramePicture = twoColorsTextPicture(rgbColor, Color.BLACK, anmXSize, anmYSize,
                    true, "", false);
            anmWhiteBitmap = pictureDrawable2Bitmap(anmWhitePicture);
            prevFrameBitmap = pictureDrawable2Bitmap(anmBlankFramePicture);
        }

        Canvas srcAnimation = pAnimation.beginRecording(anmXSize, anmYSize);

        int whitePicturePixelColor, figuresPicturePixelColor;

        srcAnimation.drawBitmap(prevFrameBitmap, 0, 0, null);

        for (int x = 0; x < anmXSize; x++) {
            for (int y = 0; y < anmYSize; y++) {
                whitePicturePixelColor = anmWhiteBitmap.getPixel(x, y);
                // While the activity is hidden, the mask is filled with yellow instead of reading
                // the spiral frame.
                if (appActive) {
                    figuresPicturePixelColor = figuresBackground[anmFrame].getPixel(x, y);
                } else {
                    figuresPicturePixelColor = Color.YELLOW;
                }
                // Only pure black counts as inside the digit; antialiased edge pixels are grey and
                // keep the blank frame's colour.
                if (whitePicturePixelColor == Color.BLACK) prevFrameBitmap.setPixel(x, y, figuresPicturePixelColor);
            }
        }
        srcAnimation.drawBitmap(prevFrameBitmap, 0, 0, null);
        pAnimation.endRecording();

        prevFrameBitmap = pictureDrawable2Bitmap(pAnimation);

        // Returns a copy because prevFrameBitmap is written again by the next frame.
        return Bitmap.createBitmap(prevFrameBitmap);
    }

    /**
     * Fills figuresBackground with ANIMATION_FRAMES bitmaps of shapes placed along an outward
     * spiral. Each frame starts from the previous one, so later frames hold more shapes, which
     * makeAnimationBitmap uses to grow the fill of the digit.
     */
    public void makeFiguresBackgroundFrames(int anmXSize, int anmYSize) {
        Paint anmFigurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix anmFigureMatrix = new Matrix();
        int anmFigureColorNum, anmFigureNum;
        float anmFigureDegree, figureRadius;
        // Shape size is the status strip height, for example 100 px.
        int anmFigureMinSize = topStatusPixelsHeight;
        double radiusSpiral;
        double fi = 0.0f;
        // Angle step is atan(50 / 405), about 0.123 rad for an 810 px square, which keeps shapes
        // roughly one size apart near the start.
        double deltafi = Math.atan(anmFigureMinSize * 0.5 / (anmXSize * 0.5));
        double centerX = anmXSize / 2;
        double centerY = anmYSize / 2;
        // Enough steps for about the number of turns needed to reach the edge plus five more:
        // round(2π * (405 / 50 + 5) / 0.123), about 670.
        int maxSpiralStep = (int) Math.round(Math.PI * 2 * (centerX / (anmFigureMinSize * 0.5) + 5) / deltafi);
        // Integer division before the round: 670 / 15 = 44 steps per frame.
        int spiralStepsPerFrame = Math.round(maxSpiralStep / ANIMATION_FRAMES);
        int spiralStepsCount = 0;
        int frameCount = 0;
        anmFiguresPicture = new Picture();
        anmFigureCanvas = new Canvas();
        figuresBackground = new Bitmap[ANIMATION_FRAMES];
        anmBlankFramePicture = twoColorsTextPicture(rgbColor, Color.BLACK, anmXSize, anmYSize, false, "", false);
        prevFrameBitmap = pictureDrawable2Bitmap(anmBlankFramePicture);
        for (int i = 0; i < maxSpiralStep; i++) {
            // Each frame's recording begins with the previous frame's bitmap, which is what makes
            // the shapes pile up.
            if (spiralStepsCount == 0) {
                anmFigureCanvas = anmFiguresPicture.beginRecording(anmXSize, anmYSize);
                anmFigureCanvas.drawBitmap(prevFrameBitmap, 0, 0, null);
            }
            anmFigureColorNum = (int) Math.round(Math.random() * (gameColors - 1));      // 0..gameColors-1
            // The radius grows by half a shape size with each full turn: 50 px on the first turn,
            // 100 px on the second.
            radiusSpiral = anmFigureMinSize * 0.5 * ((int) (fi / (Math.PI * 2)) + 1);
            int anmFigureXPos = (int) Math.round(Math.cos(fi) * radiusSpiral + centerX - anmFigureMinSize * 0.5);
            int anmFigureYPos = (int) Math.round(Math.sin(fi) * radiusSpiral + centerY - anmFigureMinSize * 0.5);
            // Rounding random * 2 gives 0, 1 or 2, with 1 about twice as likely as 0 or 2.
            anmFigureNum = (int) Math.round(Math.random() * 2);                           // 0, 1, 2
            anmFigureDegree = (float) Math.random() * 360;
            anmFigurePaint.setARGB(COLOR_ALPHA, rgbFiguresRed[anmFigureColorNum],
                    rgbFiguresGreen[anmFigureColorNum], rgbFiguresBlue[anmFigureColorNum]);
            anmFigurePaint.setStyle(Paint.Style.FILL);
            Path pPath = pathFigure(anmFigureNum, anmFigureMinSize, anmFigureMinSize);
            anmFigureMatrix.reset();
            // Rotates around the shape's own centre before the canvas is moved to the spiral
            // position.
            anmFigureMatrix.setRotate(anmFigureDegree, anmFigureMinSize / 2.0f, anmFigureMinSize / 2.0f);
            pPath.transform(anmFigureMatrix);
            figureRadius = Math.min(anmFigureMinSize, anmFigureMinSize) * BLOCK_RELATIVE_RADIUS;
            PathEffect pPathEffect = new CornerPathEffect(figureRadius);
            anmFigurePaint.setPathEffect(pPathEffect);
            float borderWidth = calcBorderWidth(anmFigureMinSize, anmFigureMinSize);
            anmFigureCanvas.translate(anmFigureXPos + 0.0f, anmFigureYPos + 0.0f);
            anmFigureCanvas.drawPath(pPath, anmFigurePaint);
            anmFigurePaint.setARGB(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1],
                    RGB_BORDER_COLOR[2]);
            anmFigurePaint.setStyle(Paint.Style.STROKE);
            anmFigurePaint.setStrokeWidth(borderWidth);
            anmFigureCanvas.drawPath(pPath, anmFigurePaint);
            anmFigureCanvas.translate(-1.0f * anmFigureXPos, -1.0f * anmFigureYPos);
            // On the last step of a frame the recording is closed and kept, and the angle is not
            // advanced, so the first shape of the next frame uses the same angle.
            if (spiralStepsCount == (spiralStepsPerFrame - 1)) {
                anmFiguresPicture.endRecording();
                prevFrameBitmap = pictureDrawable2Bitmap(anmFiguresPicture);
                // Steps after the last stored frame still draw, but their frames are not kept.
                if (frameCount < ANIMATION_FRAMES) {
                    figuresBackground[frameCount] = Bitmap.createBitmap(prevFrameBitmap);
                    figuresBackgroundMaxFramesRendered = frameCount;
                }
                spiralStepsCount = 0;
                frameCount++;
            } else {
                fi = fi + deltafi;
                spiralStepsCount++;
            }
        }
    }

    /**
     * Builds a picture of the given size filled with the background colour, with an optional
     * rounded border, and with the text centred in it at a size fitted to the space. Fitted sizes
     * are passed out through the font-size flags and fields. Empty text gives just the background
     * and border.
     */
    public Picture twoColorsTextPicture(int rgbBackgroundColor, int rgbTextColor, int pictureXSize,
                                        int pictureYSize, boolean blockBorderEnabled, String text, boolean textBorderEnabled) {

        float currentTextSize, desiredTextSize;
        Rect tctpBoundRect;
        PathEffect tctpBorderPathEffect;
        Path tctpBorderPath;

        int textBackgroundColor;
        Bitmap textBitmap, cutTextBitmap;
        int textXMax, textXMin, textYMin, textYMax;
        float cutXPos, cutYPos;

        Paint tctpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tctpPaint.setARGB(COLOR_ALPHA, Color.red(rgbBackgroundColor), Color.green(rgbBackgroundColor),
                Color.blue(rgbBackgroundColor));
        tctpPaint.setTextAlign(Paint.Align.CENTER);
        tctpPaint.setStyle(Paint.Style.FILL);

        // work with the Canvas
        Picture tctpWork = new Picture();
        Canvas tctpCanvas = tctpWork.beginRecording(pictureXSize, pictureYSize);
        float topLeftX = 0.0f;
        float topLeftY = 0.0f;
        float bottomRightX = pictureXSize + 0.0f;
        float bottomRightY = pictureYSize + 0.0f;

        tctpCanvas.drawRect(topLeftX, topLeftY, bottomRightX, bottomRightY, tctpPaint);
        // Room for the text: 90% of the width and 80% of the height, or the full height for the
        // header digit.
        float innerTextBlockXSize = pictureXSize * HORIZONTAL_INFO_BLOCK_TEXT_RELATIVE_WIDTH;
        float innerTextBlockYSize = 0;
        if (text.equals("3")) {
            innerTextBlockYSize = pictureYSize * 1.00f;
        } else {
            innerTextBlockYSize = pictureYSize * VERTICAL_INFO_BLOCK_TEXT_RELATIVE_WIDTH;
        }

        // Each border width takes eight widths off both text dimensions; the stroke rectangle is
        // inset by half a width so the whole stroke lies inside the picture.
        if (blockBorderEnabled) {
            float blockBorderWidth = calcBorderWidth(pictureXSize, pictureYSize);
            innerTextBlockXSize -= blockBorderWidth * 8;
            innerTextBlockYSize -= blockBorderWidth * 8;
            Paint borderPaint = new Paint();
            borderPaint.set(tctpPaint);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(blockBorderWidth);
            borderPaint.setARGB(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]);
            float blockRadius = Math.min(1.00f * pictureXSize, 1.00f * pictureYSize) * BLOCK_RELATIVE_RADIUS;
            tctpBorderPathEffect = new CornerPathEffect(blockRadius);
            borderPaint.setPathEffect(tctpBorderPathEffect);
            tctpBorderPath = new Path();
            tctpBorderPath.addRect(0.0f + 0.5f * blockBorderWidth, 0.0f + 0.5f * blockBorderWidth,
                    1.00f * pictureXSize - 0.5f * blockBorderWidth,
                    1.00f * pictureYSize - 0.5f * blockBorderWidth, Path.Direction.CW);
            tctpBorderPath.close();
            tctpCanvas.drawPath(tctpBorderPath, borderPaint);
        }

        if (text.length() > 0) {

            tctpPaint.setARGB(COLOR_ALPHA, Color.red(rgbTextColor), Color.green(rgbTextColor),
                    Color.blue(rgbTextColor));
            Typeface boldTypeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            tctpPaint.setTypeface(boldTypeface);

            // Starts from the smaller side of the text room and measures the text at that size.
            currentTextSize = Math.min(innerTextBlockXSize, innerTextBlockYSize);
            tctpPaint.setTextSize(currentTextSize);
            tctpBoundRect = new Rect();
            tctpPaint.getTextBounds(text, 0, text.length(), tctpBoundRect);

            // Scales up so that the measured glyph height fills the room: size 40 with glyphs 29
            // px tall gives 40 * 40 / 29 = 55.2. The other branch works out to the measured height
            // itself.
            if (currentTextSize > 1.00f * tctpBoundRect.height()) {
                desiredTextSize = (currentTextSize * currentTextSize) / (1.00f * tctpBoundRect.height());
            } else {
                desiredTextSize = (1.00f * tctpBoundRect.height() * currentTextSize) / currentTextSize;
            }
            // Width wins when the text measured at the start size is too wide: size 40, text 300
            // px wide and room 262.8 px give 0.9 * 40 * 262.8 / 300 = 31.5.
            if (tctpBoundRect.width() * 1.00f > innerTextBlockXSize) {
                desiredTextSize = (HORIZONTAL_INFO_BLOCK_TEXT_RELATIVE_WIDTH * currentTextSize) /
                        (1.00f * tctpBoundRect.width() / innerTextBlockXSize);
            }

            tctpPaint.setTextSize(desiredTextSize);

            // text rect
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setARGB(COLOR_ALPHA, Color.red(rgbBackgroundColor), Color.green(rgbBackgroundColor),
                    Color.blue(rgbBackgroundColor));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(Paint.Style.FILL);

            // work with the Canvas
            Picture textPicture = new Picture();
            // The text is drawn on a temporary picture twice the height with the baseline at
            // mid-height, which leaves room for ascenders and descenders before cropping.
            Canvas textCanvas = textPicture.beginRecording(pictureXSize, pictureYSize * 2);
            float topTextLeftX = 0.0f;
            float topTextLeftY = 0.0f;
            float bottomTextRightX = pictureXSize + 0.0f;
            float bottomTextRightY = pictureYSize * 2.0f;

            textCanvas.drawRect(topTextLeftX, topTextLeftY, bottomTextRightX, bottomTextRightY, textPaint);
            // set text paint with normal font size
            textPaint.setARGB(COLOR_ALPHA, Color.red(rgbTextColor), Color.green(rgbTextColor),
                    Color.blue(rgbTextColor));
            textPaint.setTypeface(boldTypeface);

            // set same play and simple heading font size
            if (savePlayButtonFontSize) playButtonFontSize = desiredTextSize;
            if (saveSimpleHeaderFontSize) simpleHeaderFontSize = desiredTextSize;
            if (sameFontSize > 0 && enableSameFontSize) {
                textPaint.setTextSize(sameFontSize);
            } else {
                textPaint.setTextSize(desiredTextSize);
            }

            if ((gameLevelFontSizeEnabled) && !setInfoBitmapMinimalFont) {
                gameLevelFontSize = desiredTextSize;
            }
            if ((gamePointsFontSizeEnabled) && !setInfoBitmapMinimalFont) {
                gamePointsFontSize = desiredTextSize;
            }
            if ((gameMenuFontSizeEnabled) && !setInfoBitmapMinimalFont) {
                gameMenuFontSize = desiredTextSize;
            }

            // set  minimal font for all info blocks
            if ((gameLevelFontSizeEnabled) && (setInfoBitmapMinimalFont)) {
                desiredTextSize = gameLevelFontSize;
                textPaint.setTextSize(desiredTextSize);
            }
            if ((gamePointsFontSizeEnabled) && (setInfoBitmapMinimalFont)) {
                desiredTextSize = gamePointsFontSize;
                textPaint.setTextSize(desiredTextSize);
            }
            if ((gameMenuFontSizeEnabled) && (setInfoBitmapMinimalFont)) {
                desiredTextSize = gameMenuFontSize;
                textPaint.setTextSize(desiredTextSize);
            }

            textCanvas.drawText(text, pictureXSize / 2.0f, pictureYSize, textPaint);

            if (textBorderEnabled) {

                textPaint.setARGB(COLOR_ALPHA, RGB_BORDER_COLOR[0], RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(TEXT_CONTOUR_WIDTH);
                textCanvas.drawText(text, pictureXSize / 2.0f, pictureYSize, textPaint);
            }

            textPicture.endRecording();

            // crop text bitmap
            textBitmap = pictureDrawable2Bitmap(textPicture);
            // Scans every pixel for anything that differs from the opaque background colour and
            // keeps the bounding box, antialiased edges included.
            textXMin = textBitmap.getWidth();
            textYMin = textBitmap.getHeight();
            textXMax = 0;
            textYMax = 0;
            textBackgroundColor = Color.argb(COLOR_ALPHA, Color.red(rgbBackgroundColor),
                    Color.green(rgbBackgroundColor), Color.blue(rgbBackgroundColor));

            for (int x = 0; x < textBitmap.getWidth(); x++) {
                for (int y = 0; y < textBitmap.getHeight(); y++) {
                    int textBitmapPixelColor = textBitmap.getPixel(x, y);
                    if (textBitmapPixelColor != textBackgroundColor) {
                        if (x < textXMin) textXMin = x;
                        if (y < textYMin) textYMin = y;
                        if (x > textXMax) textXMax = x;
                        if (y > textYMax) textYMax = y;
                    }
                }
            }

            // Crops to the box and centres it, so the text sits in the middle whatever its ascent
            // or descent.
            cutTextBitmap = Bitmap.createBitmap(textBitmap, textXMin, textYMin,
                    (textXMax - textXMin) + 1, (textYMax - textYMin) + 1);
            cutXPos = (pictureXSize - (textXMax - textXMin)) / 2.0f;
            cutYPos = (pictureYSize - (textYMax - textYMin)) / 2.0f;
            // draw cropped text bitmap
            tctpCanvas.drawBitmap(cutTextBitmap, cutXPos, cutYPos, null);
        }

        tctpWork.endRecording();

        return tctpWork;
    }

    /**
     * Draws a picture into a new ARGB_8888 bitmap of the picture's recorded size; the bitmap is
     * mutable, which makeAnimationBitmap needs for setPixel.
     */
    public Bitmap pictureDrawable2Bitmap(Picture picture) {
        PictureDrawable pd = new PictureDrawable(picture);
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pd.getPicture());

        return bitmap;
    }

    /**
     * Returns a shape inside a box of the given size: 0 is a triangle with its apex at the top
     * centre, 1 a rectangle over the whole box, 2 a circle fitting the smaller side; any other
     * number gives an empty path.
     */
    public Path pathFigure(int figureNum, int figureXSize, int figureYSize) {
        Path workPath = new Path();
        switch (figureNum) {
            case 0:
                workPath.moveTo(figureXSize / 2.0f, 0.0f);
                workPath.lineTo(figureXSize + 0.0f, figureYSize + 0.0f);
                workPath.lineTo(0.0f, figureYSize + 0.0f);
                workPath.close();
                break;
            case 1:
                workPath.moveTo(0.0f, 0.0f);
                workPath.lineTo(figureXSize + 0.0f, 0.0f);
                workPath.lineTo(figureXSize + 0.0f, figureYSize + 0.0f);
                workPath.lineTo(0.0f, figureYSize + 0.0f);
                workPath.close();
                break;
            case 2:
                workPath.addCircle(figureXSize / 2.0f, figureYSize / 2.0f,
                        (Math.min(figureXSize, figureYSize)) / 2.0f, Path.Direction.CW);
                break;
        }
        return workPath;
    }

    /**
     * Border is 2.5% of the smaller side but at least one pixel: 222 px gives 5.55, and 30 px
     * gives 0.75, raised to 1.
     */
    public float calcBorderWidth(int blockXSize, int blockYSize) {
        float workBorderWidth = Math.min(blockXSize, blockYSize) * figuresRelativeBorderWidth;
        if (workBorderWidth < 1.00f) {
            workBorderWidth = 1.00f;
        }
        return workBorderWidth;
    }

    public boolean changeFlag(boolean flag) {
        return !flag;
    }

    /**
     * Meant to run when exactly two blocks are selected: it takes the code of the first selected
     * active block and counts selected active blocks with that code, and a count of 2 means the
     * pair matches. It only sets sameGameBlocksFound; onDraw clears it when the pair is gone.
     */
    public void checkSameGameBlocks() {
        int countSameBlocks;
        StringBuffer workBuffer = new StringBuffer(currentLevelFiguresInBlock * 2);
        for (int i = 0; i < maxBlocksOnLevel; i++)
            if (gameBlockPressedFlag[i] && gameBlockActiveFlag[i]) {
                workBuffer.append(currentLevelGameBlockFiguresColorCode[i]);
                break;
            }
        countSameBlocks = 0;
        for (int i = 0; i < maxBlocksOnLevel; i++)
            if ((gameBlockPressedFlag[i]) && (gameBlockActiveFlag[i]))
                if (workBuffer.toString().equals(currentLevelGameBlockFiguresColorCode[i].toString())) {
                    countSameBlocks++;
                }

        if (countSameBlocks == 2) {
            sameGameBlocksFound = true;
        }
    }

    /**
     * Grows a background-coloured rectangle from the centre of the selected blocks: its size is
     * currentAnimationFrame / 15 of the block, for example 525 * 5 / 15 = 175 px wide at frame 5
     * in integer arithmetic, so at frame 15 it covers the whole block.
     */
    public void makeGameBlocksAnimation() {

        int fillWidth = Math.round((gameBlockMaxWidth * currentAnimationFrame / ANIMATION_FRAMES));
        int fillHeight = Math.round((currentLevelGameBlockHeight * currentAnimationFrame / ANIMATION_FRAMES));
        fillGameBlockAnimationBitmap = pictureDrawable2Bitmap(twoColorsTextPicture(rgbColor,
                Color.BLACK, fillWidth, fillHeight, false, "", false));
        float fillTopLeftX = (gameBlockMaxWidth - fillWidth) / 2.0f;
        float fillTopLeftY = (currentLevelGameBlockHeight - fillHeight) / 2.0f;
        if (fillTopLeftX < 0.0f) fillTopLeftX = 0.0f;
        if (fillTopLeftY < 0.0f) fillTopLeftY = 0.0f;

        Picture workPicture = new Picture();
        Canvas workCanvas = workPicture.beginRecording(gameBlockMaxWidth, currentLevelGameBlockHeight);

        boolean prevBitmapFound = false;

        for (int i = 0; i < maxBlocksOnLevel; i++) {
            if (gameBlockPressedFlag[i] && gameBlockActiveFlag[i]) {

                // The first selected block gets the composite of its current pressed bitmap and
                // the rectangle; the second gets a copy of that result, which looks right because
                // matched blocks share one code.
                if (prevBitmapFound) {
                    gameBlockPressedBitmap[i] = Bitmap.createBitmap(prevGameBlockBitmap);
                    break;
                }

                // Draws on top of the pressed bitmap left by the previous frame, so the fill
                // builds up frame by frame.
                workCanvas.drawBitmap(gameBlockPressedBitmap[i], 0.0f, 0.0f, null);
                workCanvas.drawBitmap(fillGameBlockAnimationBitmap, fillTopLeftX, fillTopLeftY, null);
                workPicture.endRecording();

                prevGameBlockBitmap = pictureDrawable2Bitmap(workPicture);
                gameBlockPressedBitmap[i] = Bitmap.createBitmap(prevGameBlockBitmap);
                prevBitmapFound = true;
            }
        }

    }

    /**
     * Recycles the header and block bitmaps only when the animated intro was chosen
     * (gameIntroSkipped false) and its build task has finished, so no frame is still missing or
     * in use.
     */
    public void clearMemory() {

        int maxFrames;

        if (!gameIntroSkipped && gameView.sThreeAnimTask.getStatus() == AsyncTask.Status.FINISHED) {

            // Bounds the loop by the stored frame index so it does not reach frames that were
            // never built.
            if (figuresBackgroundMaxFramesRendered < ANIMATION_FRAMES)
                maxFrames = figuresBackgroundMaxFramesRendered;
            else
                maxFrames = ANIMATION_FRAMES;

            // figures background bitmaps
            for (int i = 0; i < maxFrames; i++) {
                if (!figuresBackground[i].isRecycled())
                    figuresBackground[i].recycle();
                // The digit frames may not exist if the build task ended early, so they are
                // checked separately.
                if (symbolThreeAnimation != null) {
                    if (!symbolThreeAnimation[i].isRecycled())
                        symbolThreeAnimation[i].recycle();
                }
            }

            // Block bitmaps only exist once createGameBlocks has run, which happens when gameLevel
            // becomes positive.
            if (gameLevel > 0) {
                // game bitmaps
                for (int i = 0; i < maxBlocksOnLevel; i++) {
                    if (!gameBlockBitmap[i].isRecycled())
                        gameBlockBitmap[i].recycle();
                    if (!gameBlockPressedBitmap[i].isRecycled())
                        gameBlockPressedBitmap[i].recycle();
                }
            }
        }
    }

    /**
     * nextLevel true adds one to the level, which the restart handler uses after setting it to 0.
     * False resumes from the saved level and points, or starts at level 1 when nothing is saved.
     * Either way it re-rolls colours and rebuilds the blocks before redrawing.
     */
    public void startGameAfterHeader(boolean nextLevel) {
        if (nextLevel) {
            gameLevel++;
        } else {
            if (startLevel > 0) {
                gameLevel = startLevel;
                gamePoints = startPoints;
            } else gameLevel = 1;
        }
        // Clearing it before the rebuild sends the next touches to block selection instead of the
        // start screen.
        gameLevelFinished = false;
        initColorsArrays();
        createGameBlocks();
        // play bubble sound
        playMedia();
        gameView.invalidate();
    }

    /**
     * Called after parental mode changes, so the menu label is redrawn in its new colour.
     */
    public void updateInfoBitmaps() {
        makeInfoBitmaps();
        gameView.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        gameMenu = menu;
        // Stored for onPrepareOptionsMenu, which changes its title to match the sound setting.
        soundMenuItem = menu.findItem(R.id.sound);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // On screens larger than LARGE, the size is reported as LARGE while the menu opens and the
        // saved value is put back afterwards.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processMenuItemSelected;
        int menuId = item.getItemId();

        switch (menuId) {

            case R.id.menu_help:
                startActivity(new Intent(this, HelpActivity.class));
                processMenuItemSelected = true;
                break;

            case R.id.menu_parent:

                // In parental mode the item asks for the code: a match leaves the mode and cancels
                // the timer, while a wrong code or cancel keeps it. Otherwise it offers the time
                // limits and turns the mode on.
                if (parentGameMode) {
                    // parent mode
                    LayoutInflater parentLI = LayoutInflater.from(this);
                    View promptsView = parentLI.inflate(R.layout.parent, null);

                    AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
                    mDialogBuilder.setView(promptsView);

                    final TextView userMessage = promptsView.findViewById(R.id.parentMessage);
                    final EditText userInput = promptsView.findViewById(R.id.parentPassword);

                    userMessage.setText(parentDialogMessage);

                    // set dialog message
                    mDialogBuilder
                            .setTitle(parentDialogTitle)
                            .setCancelable(false)
                            .setPositiveButton(parentDialogYesID,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // input type
                                            if (userInput.getText().toString().equals(PARENT_GAME_MODE_PASS)) {
                                                parentGameMode = false;
                                                // cancel timer
                                                if (parentGameModeTimer != null) parentGameModeTimer.cancel();
                                                updateInfoBitmaps();
                                            } else {
                                                parentGameMode = true;
                                                updateInfoBitmaps();
                                            }
                                        }
                                    })
                            .setNegativeButton(parentDialogNoID,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            parentGameMode = true;
                                            updateInfoBitmaps();
                                        }
                                    });

                    // create and show the alert dialog
                    mDialogBuilder.create().show();
                } else {
                    // time limit parent mode
                    new AlertDialog.Builder(this)
                            .setTitle(parentDialogTimeLimitTitle)
                            .setSingleChoiceItems(parentDurationText, parentSelectedTimeLimitPos, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // Only records the choice; nothing starts until the
                                            // positive button.
                                            parentSelectedTimeLimitPos = item;
                                        }
                                    }
                            )
                            .setNegativeButton(parentDialogNoID, null)
                            .setPositiveButton(parentDialogYesID,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            parentGameMode = true;

                                            // Saved at once, so closing and reopening the app asks
                                            // for the code at start-up.
                                            savePreferences();

                                            // set parent timer in milliseconds
                                            parentGameModeTimer = new ParentalTimer(parentDuration[parentSelectedTimeLimitPos], 1000);
                                            parentGameModeTimer.start();
                                            updateInfoBitmaps();
                                        }
                                    }
                            )
                            .create().show();
                }
                processMenuItemSelected = true;
                break;

            case R.id.menu_exit:

                onBackPressed();
                processMenuItemSelected = true;
                break;

            case R.id.sound:
                // The menu title follows the new value the next time onPrepareOptionsMenu runs.
                soundEnabled = changeFlag(soundEnabled);
                processMenuItemSelected = true;
                break;

            case R.id.menu_restart:

                String dialogAppTitle = getString(R.string.app_name);
                String dialogRestartMessage = getString(R.string.restartgamemessage);
                int dialogNoID = R.string.dialog_no_ID;
                int dialogYesID = R.string.dialog_yes_ID;

                new AlertDialog.Builder(this)
                        .setTitle(dialogAppTitle)
                        .setMessage(dialogRestartMessage)
                        .setNegativeButton(dialogNoID, null)
                        .setPositiveButton(dialogYesID,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Flag first, then level 0 and points 0, so
                                        // startGameAfterHeader(true) moves the level to 1 and the
                                        // game restarts at level 1 with no points.
                                        gameLevelFinished = true;
                                        gameLevel = 0;
                                        gamePoints = 0;
                                        startGameAfterHeader(true);
                                    }
                                }
                        )
                        .create().show();
                processMenuItemSelected = true;
                break;

            default:
                processMenuItemSelected = super.onOptionsItemSelected(item);
        }
        return processMenuItemSelected;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The title offers the opposite of the current state.
        if (!soundEnabled) {
            soundMenuID = R.string.sound_on;
        } else {
            soundMenuID = R.string.sound_off;
        }
        soundMenuItem.setTitle(soundMenuID);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Exit needs confirmation; the yes button saves progress and then calls Activity.onBackPressed
     * through MainActivity.super, which skips this override and so does not show the dialog again.
     */
    @Override
    public void onBackPressed() {
        String dialogAppTitle = getString(R.string.app_name);
        String dialogAppMessage = getString(R.string.dialog_exit);
        int dialogNoID = R.string.dialog_no_ID;
        int dialogYesID = R.string.dialog_yes_ID;
        new AlertDialog.Builder(this).setTitle(dialogAppTitle).setMessage(dialogAppMessage)
                .setNegativeButton(dialogNoID, null).setPositiveButton(dialogYesID,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        savePreferences();
                        MainActivity.super.onBackPressed();
                    }
                }).create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        appActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        appActive = false;
    }

    /**
     * Copies the view's drawing cache, encodes it as PNG and writes it to the Pictures folder of
     * external storage, in a file named from the language, a timestamp and a running counter; a
     * failed write only prints the stack trace.
     */
    private void takeScreenshot() {

        // create bitmap screen capture
        screenShotNum++;

        gameView.setDrawingCacheEnabled(true);
        Bitmap bitmap = gameView.getDrawingCache();

        // copy bitmap in memory
        Bitmap bitmapCopy = bitmap.createBitmap(gameView.getDrawingCache());
        gameView.setDrawingCacheEnabled(false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapCopy.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        // get current date and time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateAndTime = sdf.format(new Date());


        // place to save filePath
        File f = new File(Environment.getExternalStorageDirectory() +
                File.separator + "Pictures/" + appSystemLanguage + "_" + currentDateAndTime + "_" + Integer.toString(screenShotNum) + ".png");

        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.screenshot) + ":" + appSystemLanguage, duration);
        toast.show();

        try {

            f.createNewFile();
            FileOutputStream fo;

            fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void toastMessage(String message, int duration) {

        Toast toast = Toast.makeText(getApplicationContext(), message, duration);
        toast.show();
    }

    /**
     * Counts down the chosen limit; when it ends while the activity is visible and parental mode
     * is still on, it saves progress, shows the mode text and closes the activity without the exit
     * dialog.
     */
    public class ParentalTimer extends CountDownTimer {

        public ParentalTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // time limit is over while still in parent mode
            if (appActive && parentGameMode) {
                savePreferences();
                toastMessage(parentGameModeText, Toast.LENGTH_LONG);
                MainActivity.super.onBackPressed();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * The only game surface: onDraw paints the start screen, the header animation or the level
     * from the shared fields, and onTouchEvent changes those fields. The two inner tasks either
     * sleep between frames or build the header frames away from the UI thread.
     */
    public class DrawStartView extends View {

        /**
         * Stays null until the player picks the animated intro, which is why clearMemory checks
         * gameIntroSkipped before reading its status.
         */
        symbolThreeAnimationTask sThreeAnimTask;
        animationTask aTask;
        float gridStrokeWidth = 1.0f;
        int gridCell = 20;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint pGrid;
        Picture gridPicture;
        Canvas gridCanvas;
        Path gridPath;
        int gridXSteps, gridYSteps;
        Paint symbolThreeAnimationProgressBarPaint;
        Paint symbolThreeAnimationProgressTextPaint;

        public DrawStartView(Context context) {
            super(context);
            p.setARGB(COLOR_ALPHA, Color.red(Color.BLUE), Color.green(Color.BLUE),
                    Color.blue(Color.BLUE));
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(50);

            // grid for developers
            pGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
            pGrid.setARGB(COLOR_ALPHA, Color.red(Color.DKGRAY), Color.green(Color.DKGRAY),
                    Color.blue(Color.DKGRAY));
            pGrid.setStrokeWidth(gridStrokeWidth);
            pGrid.setStyle(Paint.Style.STROKE);
            gridPicture = new Picture();
            // Records a grid of 20 px cells over the full screen with thin dark grey lines.
            gridCanvas = gridPicture.beginRecording(screenWidth, screenHeight);

            gridXSteps = Math.round(screenWidth / gridCell);
            gridYSteps = Math.round(screenHeight / gridCell);
            gridPath = new Path();
            for (int x = 0; x < gridXSteps; x++) {
                gridCanvas.drawLine(x * 1.0f * gridCell, 0.0f, x * 1.0f * gridCell, screenHeight *
                        1.0f, pGrid);
            }
            for (int y = 0; y < gridYSteps; y++) {
                gridCanvas.drawLine(0.0f, y * 1.0f * gridCell, screenWidth * 1.0f, y * 1.0f *
                        gridCell, pGrid);
            }
            gridPicture.endRecording();

            // progress bar symbol three animation
            symbolThreeAnimationProgressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            symbolThreeAnimationProgressBarPaint.setARGB(COLOR_ALPHA, RGB_GAME_BLOCK_FIGURES_RED[0],
                    RGB_GAME_BLOCK_FIGURES_GREEN[0], RGB_GAME_BLOCK_FIGURES_BLUE[0]);
            symbolThreeAnimationProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            symbolThreeAnimationProgressTextPaint.setARGB(COLOR_ALPHA, RGB_BORDER_COLOR[0],
                    RGB_BORDER_COLOR[1], RGB_BORDER_COLOR[2]);
            symbolThreeAnimationProgressTextPaint.setTextAlign(Paint.Align.CENTER);
            // Progress text is three quarters of the strip height and drawn on the same baseline,
            // so it fits inside the bar.
            symbolThreeAnimationProgressTextPaint.setTextSize(topStatusPixelsHeight * 0.75f);
        }

        public void prepareSymbolThreeAnimation() {
            sThreeAnimTask = new symbolThreeAnimationTask();
            sThreeAnimTask.execute();
        }

        private void startDelay() {
            aTask = new animationTask();
            aTask.execute();
        }

        /**
         * Every frame starts by filling the screen with the level's background colour, so nothing
         * from the previous frame is kept.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            canvas.drawARGB(COLOR_ALPHA, Color.red(rgbColor), Color.green(rgbColor),
                    Color.blue(rgbColor));

            if (gameLevel == 0) {

                // symbol three animation progress bar
                if (symbolThreeAnimationProgress) {
                    float progressRectXPos = screenWidth * (symbolThreeAnimationProgressFrame + 1) / ANIMATION_FRAMES;
                    canvas.drawRect(0.0f, 0.0f, progressRectXPos, topStatusPixelsHeight + 0.0f,
                            symbolThreeAnimationProgressBarPaint);
                    int progressPercent = (symbolThreeAnimationProgressFrame + 1) * 100 / ANIMATION_FRAMES;
                    canvas.drawText(Integer.toString(progressPercent) + "%", screenWidth / 2.0f,
                            topStatusPixelsHeight * 0.75f, symbolThreeAnimationProgressTextPaint);
                }

                // animation header 3
                if (gameStart) {
                    moveXCanvas = symbolThreeTopLeftX;
                    moveYCanvas = symbolThreeTopLeftY;
                    if (currentAnimationFrame < ANIMATION_FRAMES) {
                        canvas.translate(moveXCanvas, moveYCanvas);
                        canvas.drawBitmap(symbolThreeAnimation[currentAnimationFrame], 0f, 0f, null);
                        canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                        currentAnimationFrame++;
                        startDelay();
                    } else {
                        moveXCanvas = symbolThreeTopLeftX;
                        moveYCanvas = symbolThreeTopLeftY;
                        canvas.translate(moveXCanvas, moveYCanvas);
                        canvas.drawBitmap(symbolThreeAnimation[ANIMATION_FRAMES - 1], 0f, 0f, null);
                        canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);

                        playButtonTopLeftY = symbolThreeTopLeftY + symbolThreePixelsWidthHeight + gameScreenPixelsPadHeight;

                        // print play button on screen
                        moveXCanvas = symbolThreeTopLeftX;
                        moveYCanvas = playButtonTopLeftY;
                        canvas.translate(moveXCanvas, moveYCanvas);
                        canvas.drawBitmap(playButtonBitmap, 0f, 0f, null);
                        canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                        // Both flags let the next touch anywhere start the game.
                        gameLevelFinished = true;
                        gameIntroRendered = true;
                    }
                } else {
                    // Before a choice is made the start screen shows the header and the play
                    // button; after the animated intro is picked, only the background and progress
                    // bar appear until the frames are ready.
                    if (!gameIntroPlaced) {
                        // print simple header
                        moveXCanvas = simpleHeaderTopLeftX;
                        moveYCanvas = simpleHeaderTopLeftY;
                        canvas.translate(moveXCanvas, moveYCanvas);
                        canvas.drawBitmap(simpleHeaderBitmap, 0f, 0f, null);
                        canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                        // print play button on screen
                        moveXCanvas = symbolThreeTopLeftX;
                        moveYCanvas = playButtonTopLeftY;
                        canvas.translate(moveXCanvas, moveYCanvas);
                        canvas.drawBitmap(playButtonBitmap, 0f, 0f, null);
                        canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                        gameLevelFinished = true;
                    }
                }
            }

            // Draws every active block at its slot, in its pressed or normal form, and runs the
            // erase animation of a matched pair.
            if (gameLevel > 0) {
                // build game blocks

                int gameBlocksChangedFlag = 0;

                for (int i = 0; i < maxBlocksOnLevel; i++) {
                    moveXCanvas = gameBlockTopLeftX[i];
                    moveYCanvas = gameBlockTopLeftY[i];
                    canvas.translate(moveXCanvas, moveYCanvas);
                    if (gameBlockActiveFlag[i]) {
                        if (gameBlockPressedFlag[i]) {
                            if (gameBlocksAnimation) {
                                // Frames up to 15 show the shrinking pair and schedule another
                                // draw; this runs for each selected block, both with the same
                                // frame number because the counter advances after the loop.
                                if (currentAnimationFrame <= ANIMATION_FRAMES) {
                                    canvas.drawBitmap(gameBlockPressedBitmap[i], 0f, 0f, null);
                                    makeGameBlocksAnimation();
                                    startDelay();
                                } else {
                                    // Past the last frame, each block of the pair is switched off
                                    // and scores one point, so a pair is worth two; the pressed
                                    // flag stays set but is ignored once the block is inactive.
                                    gameBlockActiveFlag[i] = false;
                                    gamePoints++;
                                    makeInfoBitmaps();
                                    gameBlocksErased++;
                                    gameBlocksChangedFlag++;
                                }
                            } else {
                                canvas.drawBitmap(gameBlockPressedBitmap[i], 0f, 0f, null);
                            }
                        } else {
                            canvas.drawBitmap(gameBlockBitmap[i], 0f, 0f, null);
                        }
                    }
                    canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                }

                if (gameBlocksAnimation) {
                    currentAnimationFrame++;
                }

                // Two blocks removed in this draw means the pair is done, so selection opens
                // again.
                if (gameBlocksChangedFlag == 2) {
                    gameBlocksAnimation = false;
                    gameBlockPressed = 0;
                    sameGameBlocksFound = false;
                }

                // draw info blocks on top of canvas
                moveXCanvas = currentLevelInfoTopLeftX;
                moveYCanvas = infoBlocksTopLeftY;
                canvas.translate(moveXCanvas, moveYCanvas);
                canvas.drawBitmap(currentLevelInfoBitmap, 0f, 0f, null);
                canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                moveXCanvas = gamePointsTopLeftX;
                moveYCanvas = infoBlocksTopLeftY;
                canvas.translate(moveXCanvas, moveYCanvas);
                canvas.drawBitmap(gamePointsBitmap, 0f, 0f, null);
                canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);
                moveXCanvas = gameMenuTopLeftX;
                moveYCanvas = infoBlocksTopLeftY;
                canvas.translate(moveXCanvas, moveYCanvas);
                canvas.drawBitmap(gameMenuBitmap, 0f, 0f, null);
                canvas.translate(moveXCanvas * -1.0f, moveYCanvas * -1.0f);

                // next level
                if (gameBlocksErased == maxBlocksOnLevel) {
                    currentAnimationFrame++;
                    if (currentAnimationFrame < 30) {
                        startDelay();
                    } else {
                        gameLevelFinished = true;
                        gameLevel++;
                        initColorsArrays();
                        createGameBlocks();
                        gameLevelFinished = false;
                        // play bubble music
                        playMedia();
                        invalidate();
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            int action = event.getAction();
            boolean blockTouched;
            float x, y;
            // Only presses count; moves and releases fall through to return true.
            if (action == MotionEvent.ACTION_DOWN) {
                if (gameLevelFinished) {
                    if (!gameBlocksAnimation) {
                        // Once the animated intro is chosen, a touch anywhere starts the game, but
                        // only after the last frame has been shown.
                        if (gameIntroPlaced) {
                            if (gameIntroRendered) startGameAfterHeader(false);
                        } else {

                            float xSimple = event.getX();
                            float ySimple = event.getY();

                            // start game by pressed simple button
                            if (xSimple > simpleHeaderTopLeftX &&
                                    xSimple < (simpleHeaderTopLeftX + symbolThreePixelsWidthHeight) &&
                                    ySimple > simpleHeaderTopLeftY &&
                                    ySimple < (simpleHeaderTopLeftY + simpleHeaderHeight)) {
                                gameIntroPlaced = true;
                                gameIntroSkipped = false;
                                // The ad is taken away while the header frames are built; the
                                // task's onPostExecute adds it back.
                                advRLayout.removeView(mAdView);
                                invalidate();
                                prepareSymbolThreeAnimation();
                            }

                            // start game by pressed play button
                            if (xSimple > playButtonTopLeftX &&
                                    xSimple < (playButtonTopLeftX + symbolThreePixelsWidthHeight) &&
                                    ySimple > playButtonTopLeftY &&
                                    ySimple < (playButtonTopLeftY + playButtonPixelsHeight)) {
                                gameIntroPlaced = true;
                                gameIntroSkipped = true;
                                startGameAfterHeader(false);
                            }
                        }
                    }
                } else {
                    x = event.getX();
                    y = event.getY();
                    blockTouched = false;

                    if (gameLevel > 0) {
                        if (!gameBlocksAnimation) {
                            for (int i = 0; i < maxBlocksOnLevel; i++) {
                                if (x > gameBlockTopLeftX[i] &&
                                        x < (gameBlockTopLeftX[i] + gameBlockMaxWidth) &&
                                        y > gameBlockTopLeftY[i] &&
                                        y < (gameBlockTopLeftY[i] + currentLevelGameBlockHeight) &&
                                        gameBlockActiveFlag[i]) {
                                    // With fewer than two selected, a tap toggles the block. With
                                    // two selected, tapping one of them unselects it, and tapping
                                    // a third block toggles it on and straight back off, so
                                    // nothing changes.
                                    if (gameBlockPressed < 2) {
                                        gameBlockPressedFlag[i] = changeFlag(gameBlockPressedFlag[i]);
                                        blockTouched = true;
                                        if (gameBlockPressedFlag[i]) {
                                            gameBlockPressed++;
                                        } else {
                                            gameBlockPressed--;
                                        }
                                        break;
                                    } else {
                                        if (gameBlockPressed == 2) {
                                            gameBlockPressedFlag[i] = changeFlag(gameBlockPressedFlag[i]);
                                            if (!gameBlockPressedFlag[i]) {
                                                blockTouched = true;
                                                gameBlockPressed--;
                                                break;
                                            } else {
                                                gameBlockPressedFlag[i] = changeFlag(gameBlockPressedFlag[i]);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // game menu
                            if (x > gameMenuTopLeftX && y > infoBlocksTopLeftY &&
                                    x < (gameMenuTopLeftX + gameMenuWidth) &&
                                    y < (infoBlocksTopLeftY + infoBlocksHeight)) {
                                openOptionsMenu();
                            }

                            if (blockTouched) invalidate();

                            // Checked on every tap while two are selected, so a pair left
                            // unmatched stays selected until the player changes it.
                            if (gameBlockPressed == 2) checkSameGameBlocks();

                            // A match starts the erase animation at frame 1 with the 10 ms block
                            // delay and renders its first frame at once.
                            if (sameGameBlocksFound) {
                                gameBlocksAnimation = true;
                                currentAnimationFrame = 1;
                                currentDelay = animationGameBlockFramesDelay;
                                // play bubble music
                                playMedia();
                                makeGameBlocksAnimation();
                                invalidate();
                            }
                            return true;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Sleeps for currentDelay on a background thread and then asks for a redraw on the UI
         * thread, which spaces out the frames of every animation; if the activity is hidden, no
         * redraw is asked for.
         */
        public class animationTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    TimeUnit.MILLISECONDS.sleep(currentDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (appActive) invalidate();
            }
        }

        /**
         * Builds the spiral frames and then the digit frames in the background, reporting each
         * frame index so onDraw can show progress; when it finishes, gameStart lets onDraw play
         * the header.
         */
        public class symbolThreeAnimationTask extends AsyncTask<Void, Integer, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                makeFiguresBackgroundFrames(symbolThreePixelsWidthHeight, symbolThreePixelsWidthHeight);
                symbolThreeAnimation = new Bitmap[ANIMATION_FRAMES];
                symbolThreeAnimationProgress = true;
                for (int i = 0; i < ANIMATION_FRAMES; i++) {
                    // Progress is published before each frame is built, so the bar shows the frame
                    // being worked on.
                    publishProgress(i);
                    symbolThreeAnimation[i] = makeAnimationBitmap("3", symbolThreePixelsWidthHeight,
                            symbolThreePixelsWidthHeight, i);
                }
                symbolThreeAnimationProgress = false;
                // Header frames are spaced by the 100 ms header delay.
                currentDelay = animationHeaderFramesDelay;
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Progress updates are dropped while hidden, so the bar may skip frames.
                if (appActive) {
                    super.onProgressUpdate(values);
                    symbolThreeAnimationProgressFrame = values[0];
                    invalidate();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // If the activity was hidden when building finished, the animation starts with
                // the first draw after it comes back.
                gameStart = true;
                if (appActive) {
                    // play bubble music
                    playMedia();
                    invalidate();
                }
                advRLayout.addView(mAdView, adLayParams);
            }
        }
    }
}
