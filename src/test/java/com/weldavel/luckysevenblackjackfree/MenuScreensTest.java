/*
 * Drives the menu screens from MainMenu as a player would, using Robolectric to build each
 * activity and run the main looper after every click. next() checks that the last started intent
 * targets the expected class before building that activity. Dialog helpers act on the latest
 * dialog shown: nameField() reads its name box, while okName() confirms with the create button and
 * enterName() confirms with an editor action. Profiles are made through the application's
 * ProfileManager, whose balances are kept in cents.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.weldavel.luckysevenblackjackfree.TestSupport.app;
import static com.weldavel.luckysevenblackjackfree.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu screens, each run from MainMenu as a player taps through it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static MainMenu menu() {
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    private static ListView list(Activity menu) {
        return (ListView) menu.findViewById(R.id.profilesList);
    }

    private static String row(MainMenu menu, int position) {
        return ((TextView) list(menu).getChildAt(position)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * idle() runs queued main-looper work, so dialogs and started activities exist before the next
     * step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The activity that the given one started last, created and resumed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the click started a different screen than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ProfileHome pick(MainMenu menu, int position) {
        shadowOf(list(menu)).performItemClick(position);
        idle();
        return next(menu, ProfileHome.class);
    }

    /** Long-presses a row and picks "Rename Profile" (0) or "Delete Profile" (1). */
    private static void longPress(MainMenu menu, int row, int choice) {
        // Uses the row view, so only rows laid out in the list can be long-pressed.
        list(menu).getChildAt(row).performLongClick();
        idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The dialog's item order is fixed: index 0 renames and index 1 deletes.
        assertEquals(choice == 0 ? "Rename Profile" : "Delete Profile",
                items.getAdapter().getItem(choice).toString());
        shadowOf(items).performItemClick(choice);
        idle();
    }

    private static EditText nameField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.plyName);
    }

    private static void okName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        nameField().setText(name);
        dialog.findViewById(R.id.createProfileBtn).performClick();
        idle();
    }

    private static void enterName(String name) {
        nameField().setText(name);
        // IME_NULL stands for the Enter key, the keyboard path to confirming.
        nameField().onEditorAction(EditorInfo.IME_NULL);
        idle();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void startListsProfilesWithBoldNameAndBalanceOrTheIntro() {
        MainMenu empty = menu();
        // With no profiles, the intro text shows in place of the choose-a-profile prompt.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.beginInstructLbl).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.selectProfilePromptLbl).getVisibility());

        app().session.profiles.addProfile("Ann");
        MainMenu menu = menu();
        assertEquals(View.GONE, menu.findViewById(R.id.beginInstructLbl).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.selectProfilePromptLbl).getVisibility());
        Spanned row = (Spanned) ((TextView) list(menu).getChildAt(0)).getText();
        assertEquals("Ann\n$5000", row.toString());
        StyleSpan[] bold = row.getSpans(0, row.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // Span 0 to 3 covers only "Ann", so the balance line stays plain.
        assertEquals(0, row.getSpanStart(bold[0]));
        assertEquals(3, row.getSpanEnd(bold[0]));
    }

    @Test
    public void newProfileByButtonOrEnterOpensProfileHome() {
        MainMenu menu = menu();
        click(menu, R.id.newProfileBtn);
        // An empty name still makes a profile, named "Player", with a $5000 balance.
        okName("");
        ProfileHome home = next(menu, ProfileHome.class);
        assertEquals("Player", text(home, R.id.profileTitle));
        assertEquals("$5000", text(home, R.id.profileBalanceLbl));

        click(menu, R.id.newProfileBtn);
        // The name box opens empty again for the second profile.
        assertEquals("", nameField().getText().toString());
        enterName("Ann");
        assertEquals("Ann", text(next(menu, ProfileHome.class), R.id.profileTitle));
        assertEquals(2, app().session.profiles.getProfileCount());
    }

    @Test
    public void pickedProfileShowsItsNameAndBalance() {
        ProfileManager profiles = app().session.profiles;
        profiles.addProfile("Ann");
        // 500000 - 1234 = 498766 cents, shown as $4987.66.
        profiles.addMoney(-1234);
        profiles.addProfile("Bo");
        // Row 0 shows the first profile added, not the current one.
        ProfileHome home = pick(menu(), 0);
        assertEquals("Ann", text(home, R.id.profileTitle));
        assertEquals("$4987.66", text(home, R.id.profileBalanceLbl));
    }

    @Test
    public void renameFromLongPressAndProfileHomeIgnoresAnEmptyName() {
        ProfileManager profiles = app().session.profiles;
        profiles.addProfile("Ann");
        profiles.addProfile("Bo");
        MainMenu menu = menu();
        longPress(menu, 0, 0);
        assertEquals("Ann", nameField().getText().toString());
        // The whole old name is selected, 0 to 3, so typing replaces it.
        assertEquals(0, nameField().getSelectionStart());
        assertEquals(3, nameField().getSelectionEnd());
        okName("Cy");
        longPress(menu, 0, 0);
        // An empty name entered with Enter is ignored, so the row still reads Cy.
        enterName("");
        assertEquals("Cy\n$5000", row(menu, 0));

        ProfileHome home = pick(menu, 1);
        click(home, R.id.profileOptionsBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.renameProfileBtn).performClick();
        idle();
        assertEquals("Bo", nameField().getText().toString());
        // Selection end 2 is the length of "Bo".
        assertEquals(2, nameField().getSelectionEnd());
        enterName("Di");
        assertEquals("Di", text(home, R.id.profileTitle));
        click(home, R.id.profileOptionsBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.renameProfileBtn).performClick();
        idle();
        // An empty name from the OK button is ignored too.
        okName("");
        assertEquals("Di", text(home, R.id.profileTitle));
    }

    @Test
    public void deleteAfterYesOnlyFromProfileHomeAndLongPress() {
        ProfileManager profiles = app().session.profiles;
        profiles.addProfile("Ann");
        profiles.addProfile("Bo");
        MainMenu menu = menu();
        ProfileHome home = pick(menu, 1);
        click(home, R.id.profileOptionsBtn);
        Dialog options = ShadowDialog.getLatestDialog();
        // No comes first: the profile count and the open screen must survive it, and only Yes
        // deletes the profile and finishes ProfileHome.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(home.isFinishing());
            assertEquals(2, profiles.getProfileCount());
            options.findViewById(R.id.delProfileBtn).performClick();
            idle();
            answer(button);
        }
        assertTrue(home.isFinishing());
        // Only Ann is left after the delete, at index 0.
        profiles.setCurrentIndex(0);
        assertEquals("Ann", profiles.getProfileName());

        // The same No-then-Yes order through the long-press menu.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(1, profiles.getProfileCount());
            longPress(menu, 0, 1);
            answer(button);
        }
        assertEquals(0, profiles.getProfileCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.beginInstructLbl).getVisibility());
        assertEquals(0, list(menu).getChildCount());
        // After the last profile is deleted, the only file left in app storage is the one named
        // "profiles".
        assertArrayEquals(new String[] {"profiles"}, app().fileList());
    }

    @Test
    public void resetBalanceAfterYesOnly() {
        app().session.profiles.addProfile("Ann");
        app().session.profiles.addMoney(-1234);
        ProfileHome home = pick(menu(), 0);
        assertEquals("$4987.66", text(home, R.id.profileBalanceLbl));
        click(home, R.id.resetBalanceBtn);
        // No leaves the balance as it was; only Yes restores it to 500000 cents.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("$4987.66", text(home, R.id.profileBalanceLbl));
        click(home, R.id.resetBalanceBtn);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("$5000", text(home, R.id.profileBalanceLbl));
        assertEquals(500000, app().session.profiles.getMoney());
    }

    @Test
    public void aboutScreenOpensTheSiteAndStorePages() {
        MainMenu menu = menu();
        click(menu, R.id.aboutBtn);
        AboutScreen about = next(menu, AboutScreen.class);
        // Button ids and expected page addresses are parallel arrays, matched by index.
        int[] buttons = {R.id.btnWebsite, R.id.btnMarket, R.id.tryVideoPokerBtn, R.id.tryPokerSquareBtn};
        String[] pages = {"http://www.gamestudio.example",
                "market://details?id=com.weldavel.luckysevenblackjackfree",
                "market://details?id=com.example.jumbovideopokerfree",
                "market://details?id=com.example.pokersolitairefree"};
        for (int i = 0; i < buttons.length; i++) {
            click(about, buttons[i]);
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void promoBannerOpensThePageOfTheGameItShows() {
        app().session.profiles.addProfile("Ann");
        ProfileHome home = pick(menu(), 0);
        // The banner index is whatever ProfileHome picked, read from its private field, so the
        // test must handle every index.
        int index = TestSupport.<Integer>field(home, "adImageIndex");
        ImageButton banner = (ImageButton) home.findViewById(R.id.btnResultsAd);
        assertEquals(PromoBanners.getBannerResource(index),
                shadowOf(banner.getDrawable()).getCreatedFromResId());
        banner.performClick();
        idle();
        // The pages are indexed by that banner index. Index 1 is null because that banner opens
        // the studio website rather than a store page.
        String[] pages = {"jumbovideopokerfree", null, "upgradepokerfree", "reddogfree",
                "pokersolitairefree", "pickapairvideopokerfree", "videodoubledownstudpokerfree",
                "videopokerclassicfree"};
        String page = index == 1 ? "http://www.gamestudio.example"
                : "market://details?id=com.example." + pages[index];
        assertEquals(page, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void instructionsOpenFromProfileHome() {
        app().session.profiles.addProfile("Ann");
        ProfileHome home = pick(menu(), 0);
        click(home, R.id.instructionsBtn);
        next(home, InstructionsScreen.class);
    }

    @Test
    public void profileHomeWithoutAProfileFinishes() {
        // Built with no profile selected, ProfileHome finishes at once.
        assertTrue(Robolectric.buildActivity(ProfileHome.class).setup().get().isFinishing());
    }
}
