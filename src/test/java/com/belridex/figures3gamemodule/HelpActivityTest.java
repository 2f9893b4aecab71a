/*
 * Opens the help item from the in-game options menu and follows the activity it starts. The help
 * activity is built from that intent, and its web view must have loaded exactly the html_body
 * string, which contains the parent-mode heading, under the title "Help".
 */
package com.belridex.figures3gamemodule;

import static com.belridex.figures3gamemodule.GameScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpItemShowsTheHelpPageInAWebView() {
        MainActivity game = launch().get();
        tapPlay(game);
        tapMenu(game);
        // The menu exists only after the menu area is tapped, so tapMenu comes first.
        game.gameMenu.performIdentifierAction(R.id.menu_help, 0);

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        WebView page = help.findViewById(R.id.helpWebViewID);
        // The WebView shadow keeps the data from the last loadData call.
        String shown = shadowOf(page).getLastLoadData().data;
        assertEquals(help.getString(R.string.html_body), shown);
        assertTrue(shown.contains("<h2>Parent mode</h2>"));
        assertEquals("Help", help.getTitle().toString());
    }
}
