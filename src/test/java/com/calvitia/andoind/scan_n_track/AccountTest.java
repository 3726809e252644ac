/*
 * Drives MainActivity's account flows end to end under Robolectric: logging in and out, the
 * sign-up steps inside RegistrationFragment, editing and adding codes from the Edit tab, a pet
 * code with its image download, and replies that land after the screen is gone. Each test starts
 * from the phone AppHarness prepares, moves between tabs through the bottom navigation, fills and
 * clicks views by id, then checks the screens, UserPreferences and what the Backend stored. Login,
 * logout and the end of sign-up recreate the activity, so the helpers fetch the new one from the
 * controller before going on. Replies arrive asynchronously, so most checks wait through waitFor.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.LoginFragment;
import com.calvitia.andoind.scan_n_track.ui.QrListFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.ui.TrackFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.CodeCreationFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.CreateAccountFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.MessagePreferenceFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.RegistrationCompletionFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.UserAcknowledgementFragment;
import com.calvitia.andoind.scan_n_track.ui.fragment.WelcomeFragment;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;
import com.squareup.picasso.PicassoProvider;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    @Before
    public void createPicassoProvider() {
        // A phone's system creates the manifest's provider before the app runs.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /**
     * Selects the tab as a tap would, then idles the main looper so the fragment change it starts
     * has run before the caller looks for the screen.
     */
    private void navigate(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        idle();
    }

    /** After recreate() the controller holds the new activity. */
    private void recreated() {
        // The recreate is posted, so the controller's activity changes only after the looper runs;
        // waiting on a different instance catches it whenever it lands.
        waitFor("the activity recreated", () -> controller.get() != activity);
        // Later helpers such as menu and navigate read this field, so it must point at the new
        // instance, not the destroyed one.
        activity = controller.get();
        idle();
    }

    /** The registration step shown in RegistrationFragment's container. */
    private <T extends Fragment> View step(Class<T> type) {
        // The steps live in RegistrationFragment's child fragment manager, not the activity's, so
        // the outer screen is found first.
        RegistrationFragment registration = waitForScreen(RegistrationFragment.class);
        waitFor(type.getSimpleName(), () -> {
            Fragment step = registration.getChildFragmentManager().findFragmentById(R.id.reg_container);
            // Both checks are needed: a step can already be in the container before its view is
            // made, and getView is null until then.
            return type.isInstance(step) && step.getView() != null;
        });
        // Read again rather than kept from the lambda; once the wait returns, the container holds
        // the awaited type.
        return registration.getChildFragmentManager().findFragmentById(R.id.reg_container).getView();
    }

    /**
     * Uses the credentials the Backend accepts (the login test expects account key 1 after them),
     * and returns only after the recreate, so the caller sees the logged-in activity.
     */
    private void logIn() {
        navigate(R.id.navigation_login);
        View login = waitForScreen(LoginFragment.class).getView();
        type(login, R.id.input_mail, "owner@bakery.example");
        type(login, R.id.input_password, "bread123");
        click(login, R.id.btn_login);
        recreated();
    }

    private String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        // The error as a plain string, or null when the field has none, so tests can compare with
        // assertEquals.
        return error == null ? null : error.toString();
    }

    @Test
    public void logInChecksTheFieldsThenTheAccount() {
        startMain();
        navigate(R.id.navigation_login);
        View login = waitForScreen(LoginFragment.class).getView();
        // With both fields empty, each field gets its own error, checked right after the click's
        // idle without waiting.
        click(login, R.id.btn_login);
        assertEquals("Invalid or Empty Email", error(login, R.id.input_mail));
        assertEquals("Password cannot be empty", error(login, R.id.input_password));

        type(login, R.id.input_mail, "owner@bakery.example");
        type(login, R.id.input_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password is refused in an alert dialog once the reply arrives, and the account
        // key stays 0, so nothing was stored.
        waitFor("the login error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid User ID / Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, UserPreferences.getAccountPk(app));

        type(login, R.id.input_password, "bread123");
        click(login, R.id.btn_login);
        // The right password recreates the activity; then the account key is 1 and the menu swaps
        // Login and Sign up for Edit and Logout.
        recreated();
        assertEquals(1, UserPreferences.getAccountPk(app));
        assertTrue(UserPreferences.isLoggedIn(app));
        assertEquals("Track, Edit, Logout", menu());
        waitForScreen(TrackFragment.class);
    }

    @Test
    public void logOutClearsTheLoginAndKeepsTheNumber() {
        startMain();
        logIn();
        navigate(R.id.navigation_logout);
        // Logout recreates the activity as well.
        recreated();
        assertEquals(false, UserPreferences.isLoggedIn(app));
        // Clearing the login zeroes the account key but keeps the mobile number the harness
        // stored.
        assertEquals(0, UserPreferences.getAccountPk(app));
        assertEquals("5550199", UserPreferences.getMobileNumber(app));
        assertEquals("Track, Login, Sign up", menu());
    }

    @Test
    public void signUpCreatesTheAccountAndItsCode() throws Exception {
        startMain();
        navigate(R.id.navigation_signup);
        View welcome = step(WelcomeFragment.class);
        assertTrue(text(welcome, R.id.welcome_text).startsWith("Welcome to Scan n Track for business"));
        // Cancel on the first step goes back to TrackFragment, so the test opens sign-up again for
        // the real run.
        click(welcome, R.id.btn_cancel);
        waitForScreen(TrackFragment.class);

        navigate(R.id.navigation_signup);
        click(step(WelcomeFragment.class), R.id.btn_next);
        View account = step(CreateAccountFragment.class);
        assertEquals("Create your account", text(account, R.id.label));
        // The mobile number field comes prefilled from UserPreferences.
        assertEquals("5550199", text(account, R.id.input_mobile_number));
        type(account, R.id.input_business_name, "Green Grocer");
        type(account, R.id.input_name, "Gus Green");
        type(account, R.id.input_email, "owner@bakery.example");
        type(account, R.id.input_pwd, "veg456");
        // With the Backend stopped the request fails; finishRequests waits for it, so the generic
        // error toast is checked without polling.
        Backend.stop();
        click(account, R.id.btn_done);
        finishRequests();
        assertEquals("Something went wrong, please try again later", ShadowToast.getTextOfLatestToast());
        // Once restarted, the same email is refused as already registered, and the very same
        // CreateAccountFragment view stays shown.
        Backend.start();
        click(account, R.id.btn_done);
        waitFor("the refusal", () -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(account, step(CreateAccountFragment.class));

        // A new email creates the account; the key kept in UserPreferences must be the Backend's
        // PK_ACCOUNT for that email.
        type(account, R.id.input_email, "gus@grocer.example");
        click(account, R.id.btn_done);
        View settings = step(CodeCreationFragment.class);
        JSONObject created = backend.account("gus@grocer.example");
        assertEquals(created.getInt("PK_ACCOUNT"), UserPreferences.getAccountPk(app));
        assertEquals("Choose a tracking code for your QR code", text(settings, R.id.label));
        assertEquals("Fields your customers fill in when they scan it", text(settings, R.id.label_two));
        // Two clicks add two label fields, children 0 and 1 of custom_input_layout.
        click(settings, R.id.add_input);
        click(settings, R.id.add_input);
        ViewGroup labels = settings.findViewById(R.id.custom_input_layout);
        ((EditText) labels.getChildAt(0)).setText("Name");
        ((EditText) labels.getChildAt(1)).setText("Order");
        // BAKERY-DOOR is already held in the Backend; the refusal is shown as the code field's
        // error, not as a toast.
        type(settings, R.id.input_code, "BAKERY-DOOR");
        click(settings, R.id.btn_done);
        waitFor("the taken code refused", () -> "This tracking code is already taken".equals(error(settings, R.id.input_code)));

        // The lower-case code is accepted; the completion screen shows it as GROCER-1.
        type(settings, R.id.input_code, "grocer-1");
        click(settings, R.id.btn_done);
        View ack = step(UserAcknowledgementFragment.class);
        assertEquals("The acknowledgement your customers see after scanning", text(ack, R.id.label));
        type(ack, R.id.input_ack, "Thanks from Green Grocer");
        click(ack, R.id.btn_next);
        View message = step(MessagePreferenceFragment.class);
        assertEquals("The message shown above the form", text(message, R.id.label));
        type(message, R.id.input_text_msg, "Your order, please");
        click(message, R.id.btn_done);

        View done = step(RegistrationCompletionFragment.class);
        // Whitespace is collapsed and trimmed, as the label's text is compared as one sentence.
        assertEquals("Your QR code is ready. Its tracking code is GROCER-1 Print it and put it where your customers see it.",
                text(done, R.id.label).replaceAll("\\s+", " ").trim());
        // The QR image loads asynchronously; once it is set the progress view is gone.
        waitFor("the QR image", () -> ((ImageView) done.findViewById(R.id.qr_image)).getDrawable() != null);
        assertEquals(View.GONE, done.findViewById(R.id.homeprogress).getVisibility());
        // The stored code belongs to the new account and carries the acknowledgement, the message
        // and the second field's label.
        JSONObject code = backend.code("grocer-1");
        assertEquals(created.getInt("PK_ACCOUNT"), code.getInt("PK_ACCOUNT"));
        assertEquals("Thanks from Green Grocer", code.getString("ACK_MSG"));
        assertEquals("Your order, please", code.getString("TEXT_MSG"));
        assertEquals("Order", code.getJSONArray("INPUT_FIELDS").getJSONObject(1).getString("LABEL"));

        // Finishing recreates the activity in the logged-in state.
        click(done, R.id.btn_done);
        recreated();
        assertTrue(UserPreferences.isLoggedIn(app));
        assertEquals("Track, Edit, Logout", menu());
        waitForScreen(TrackFragment.class);
    }

    private void loggedIn() {
        // Writes the login preferences directly, before startMain, so MainActivity starts already
        // logged in as account 1 without the login screen.
        UserPreferences.putInt(app, "user.login.status", 1);
        UserPreferences.putInt(app, "user.account.pk", 1);
        UserPreferences.putInt(app, "user.pk", 1);
        startMain();
        navigate(R.id.navigation_edit);
    }

    /** The Edit tab's grid: the account's codes, then "Add New". */
    private void choose(String name) {
        // Each item is made afresh through the adapter's getView and clicked; this relies on
        // getView attaching the click handling to the view it returns.
        GridView grid = step(QrListFragment.class).findViewById(R.id.gridView);
        waitFor("the account's codes", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (text(item, R.id.qr_code).equals(name)) {
                item.performClick();
                idle();
                return;
            }
        }
        // Reached only when no item's qr_code text matches the name.
        throw new AssertionError(name + " is not in the grid");
    }

    @Test
    public void editShowsAndSavesTheChosenCode() throws Exception {
        loggedIn();
        choose("BAKERY-ORDER");
        View settings = step(CodeCreationFragment.class);
        assertEquals("BAKERY-ORDER", text(settings, R.id.input_code));
        ViewGroup labels = settings.findViewById(R.id.custom_input_layout);
        // The existing code already has a field labelled Cake at index 1, so the added field
        // becomes index 2.
        assertEquals("Cake", ((EditText) labels.getChildAt(1)).getText().toString());
        click(settings, R.id.add_input);
        ((EditText) labels.getChildAt(2)).setText("Pie");
        click(settings, R.id.btn_done);
        View ack = step(UserAcknowledgementFragment.class);
        // The acknowledgement and, on the next step, the message come prefilled from the chosen
        // code.
        assertEquals("Your order is in the oven.", text(ack, R.id.input_ack));
        type(ack, R.id.input_ack, "Your order is baking.");
        click(ack, R.id.btn_next);
        View message = step(MessagePreferenceFragment.class);
        assertEquals("What would you like?", text(message, R.id.input_text_msg));
        click(message, R.id.btn_done);
        step(RegistrationCompletionFragment.class);
        JSONObject code = backend.code("BAKERY-ORDER");
        // The saved code keeps the key 6 it was read with, so the existing code was updated, not
        // created again.
        assertEquals(6, code.getInt("PK_QR_MASTER"));
        assertEquals("Your order is baking.", code.getString("ACK_MSG"));
        assertEquals("Pie", code.getJSONArray("INPUT_FIELDS").getJSONObject(2).getString("LABEL"));
    }

    @Test
    public void addNewStartsEmptyAndCreatesACode() throws Exception {
        loggedIn();
        choose("Add New");
        View settings = step(CodeCreationFragment.class);
        // Add New opens the form empty.
        assertEquals("", text(settings, R.id.input_code));
        assertEquals("Fields your customers fill in when they scan it", text(settings, R.id.label_two));
        type(settings, R.id.input_code, "BAKERY-CAKE");
        click(settings, R.id.btn_done);
        View ack = step(UserAcknowledgementFragment.class);
        assertEquals("", text(ack, R.id.input_ack));
        type(ack, R.id.input_ack, "Cake ordered");
        click(ack, R.id.btn_next);
        click(step(MessagePreferenceFragment.class), R.id.btn_done);
        step(RegistrationCompletionFragment.class);
        JSONObject code = backend.code("BAKERY-CAKE");
        // The new code belongs to account 1, the one loggedIn stored.
        assertEquals(1, code.getInt("PK_ACCOUNT"));
        assertEquals("Cake ordered", code.getString("ACK_MSG"));

        // Back to the message and saved again: the new code is edited, not made twice.
        activity.onBackPressed();
        View message = step(MessagePreferenceFragment.class);
        type(message, R.id.input_text_msg, "Which cake?");
        click(message, R.id.btn_done);
        step(RegistrationCompletionFragment.class);
        // The second save changed the message of the same code.
        assertEquals("Which cake?", backend.code("BAKERY-CAKE").getString("TEXT_MSG"));
    }

    @Test
    public void petCodeEditsItsTagAndItsImageDownloads() throws Exception {
        loggedIn();
        choose("SHOP-CAT");
        View settings = step(CodeCreationFragment.class);
        assertEquals("Choose a tracking code for your pet's tag", text(settings, R.id.label));
        // A pet code hides the custom field header and shows pet type and name fields instead.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_custom_input_header).getVisibility());
        assertEquals("cat", text(settings, R.id.input_pet_type));
        assertEquals("Biscuit", text(settings, R.id.input_pet_name));
        type(settings, R.id.input_pet_name, "Mochi");
        click(settings, R.id.btn_done);
        View ack = step(UserAcknowledgementFragment.class);
        // The acknowledgement is prefilled from pet type and name: cat and Mochi give the sentence
        // checked here.
        assertEquals("Thank you for finding my cat, Mochi. I am on my way", text(ack, R.id.input_ack));
        // Leaving the app and coming back keeps what was typed.
        type(ack, R.id.input_ack, "Mochi is coming home");
        // Pause, stop, start and resume without recreating the activity; the typed text must
        // survive.
        controller.pause().stop().start().resume();
        idle();
        assertEquals("Mochi is coming home", text(ack, R.id.input_ack));
        click(ack, R.id.btn_next);
        View done = step(RegistrationCompletionFragment.class);
        assertTrue(text(done, R.id.label).startsWith("Your pet tag is ready"));
        JSONObject code = backend.code("SHOP-CAT");
        // The pet name is stored as the label of the first input field.
        assertEquals("Mochi", code.getJSONArray("INPUT_FIELDS").getJSONObject(0).getString("LABEL"));
        assertEquals("Mochi is coming home", code.getString("ACK_MSG"));

        // The first download waits for the storage grant.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reset so the zero toast count proves nothing was shown before the grant.
        ShadowToast.reset();
        click(done, R.id.qr_image_download);
        // The click asked for the storage permission instead of saving.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, as the system would after the user's answer.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        System.gc(); // as a phone may do while the image loads
        // The toast gives the saved path after a fixed prefix; the file name starts with the code
        // and an underscore.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Image is saved in path - "));
        File saved = new File(toast.substring("Image is saved in path - ".length()));
        assertTrue(saved.getPath().contains("/SHOP-CAT_"));
        // Writing may end after the toast, so the test waits for a non-empty file.
        waitFor("the image saved", () -> saved.length() > 0);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) {
            // Reads the first two bytes of the saved file to check its header.
            in.read(head);
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void repliesForAClosedScreenAreDropped() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected instead of run, so the sign-up's first request is held back.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        startMain();
        navigate(R.id.navigation_signup);
        // Opening sign-up started at least one task.
        assertFalse(held.isEmpty());
        controller.pause().stop().destroy();
        // The held task runs after the activity is destroyed; the test passes if handling its
        // reply throws nothing.
        held.remove(0).run(); // the texts arrive
        idle();
    }

    @Test
    public void backReturnsToThePreviousRegistrationStep() {
        startMain();
        navigate(R.id.navigation_signup);
        click(step(WelcomeFragment.class), R.id.btn_next);
        step(CreateAccountFragment.class);
        // Back pops the current step from the registration container and shows the welcome step
        // again.
        activity.onBackPressed();
        idle();
        step(WelcomeFragment.class);
    }
}
