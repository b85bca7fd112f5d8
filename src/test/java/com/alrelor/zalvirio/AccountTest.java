/*
 * Exercises the account screens against a local portal server: splash routing, sign-in, the login
 * screen without a network, forgotten password, profile display and update, picture upload and
 * password change. The tests drive real activities through Robolectric by typing into fields and
 * clicking buttons. They then check toasts, the "ZALVIRIO" preferences, the next started intent
 * and the rows the server holds. Each request that carries credentials or profile data is also
 * checked to have used https.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class AccountTest extends PortalTest {

    /**
     * A fresh install routes the splash to login, and after sign-in it routes to home. The two
     * splash launches leave the rater's launch count at 2. Pressing back on a third splash and
     * waiting past its delay must start nothing.
     */
    @Test
    public void splashOpensLoginOnNewInstallAndHomeOnceSignedIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
        signIn();
        assertEquals(HomeActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals(2, app().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        // 3.5 s is longer than the splash delay, so a screen would have started by now if back had
        // not cancelled it.
        Thread.sleep(3500);
        assertNull("Back during the delay leaves the app closed", nextStarted());
    }

    /**
     * Sign-in must store the user id, the email and the name parts, and keep a non-empty password
     * value that does not contain the typed password.
     */
    @Test
    public void signInStoresTheProfileAndOpensHome() {
        login("grace@fellowship.example", "secret1");
        assertEquals("https", schemeOf("/apps/webApi/portal/index.php/login"));
        SharedPreferences p = prefs();
        assertEquals("42", p.getString("USERID", ""));
        assertEquals("grace@fellowship.example", p.getString("USERNAME", ""));
        assertFalse(p.getString("PASSWORD", "").isEmpty() || p.getString("PASSWORD", "").contains("secret1"));
        // The display name is the title, first name and last name joined by single spaces.
        assertEquals("Sis Grace Adeyemi", p.getString("title", "") + " " + p.getString("firstname", "")
                + " " + p.getString("lastname", ""));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Each refusal is shown as a toast; none of them starts another screen or writes USERNAME.
     */
    @Test
    public void signInRefusesEmptyFieldsAndWrongCredentials() {
        login("", "secret1");
        assertEquals("EMAIL cannot be empty", ShadowToast.getTextOfLatestToast());
        login("grace@fellowship.example", "");
        assertEquals("PASSWORD cannot be empty", ShadowToast.getTextOfLatestToast());
        login("grace@fellowship.example", "wrong");
        assertEquals("INVALID EMAIL & PASSWORD", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals("", prefs().getString("USERNAME", ""));
    }

    @Test
    public void withoutNetworkTheLoginButtonsAreDisabled() {
        // Removing the active network makes the connectivity check fail before the screen is
        // created.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.btn_login).isEnabled());
        assertFalse(a.findViewById(R.id.btn_forgetpassword).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.EnableNetwork).getVisibility());
    }

    @Test
    public void forgotPasswordShowsTheAnswerAndCloses() {
        Activity a = forgot("grace@fellowship.example");
        assertEquals("Your password has been sent to grace@fellowship.example", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The row is given as form-encoded text, where %2B is a plus sign and %40 an at sign; the
        // lookup matches only if the request keeps the '+' instead of letting it decode as a
        // space.
        PortalServer.add("users", "id=51&email=efua%2Bchoir%40harbour.example");
        forgot("efua+choir@harbour.example");
        assertEquals("Your password has been sent to efua+choir@harbour.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordKeepsTheScreenForEmptyAndUnknownEmails() {
        forgot("");
        assertEquals("Email Address cannot be empty", ShadowToast.getTextOfLatestToast());
        Activity a = forgot("nobody@fellowship.example");
        assertEquals("Your Email is incorrect please check and try again", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void profileShowsTheFieldsAndOpensUpdateAndChangePassword() {
        signIn();
        Activity a = Robolectric.buildActivity(Profile_Activity.class).setup().get();
        assertEquals("Sis Grace Adeyemi", text(a, R.id.Name));
        assertEquals("Female", text(a, R.id.Gender));
        assertEquals("Married", text(a, R.id.Marital));
        assertEquals("1990-04-21", text(a, R.id.Birthday));
        assertEquals("LW-0042", text(a, R.id.Carddetails));
        click(a, R.id.updateprofile);
        Intent update = nextStarted();
        assertEquals(Update_profile.class.getName(), update.getComponent().getClassName());
        assertEquals("grace@fellowship.example", update.getStringExtra("EmailID"));
        assertEquals("grace.png", update.getStringExtra("pictureid"));
        click(a, R.id.changepassword);
        assertEquals(ChangePassword.class.getName(), nextStarted().getComponent().getClassName());

        // Pointing USERID at an id with no profile must leave the gender field empty.
        prefs().edit().putString("USERID", "99").commit();
        a = Robolectric.buildActivity(Profile_Activity.class).setup().get();
        assertEquals("an unknown user's profile shows no gender", "", text(a, R.id.Gender));
    }

    @Test
    public void updateProfileSavesTheChoicesAndUploadsAPickedPicture() throws Exception {
        signIn();
        click(Robolectric.buildActivity(Profile_Activity.class).setup().get(), R.id.updateprofile);
        Activity a = Robolectric.buildActivity(Update_profile.class, nextStarted()).setup().get();
        assertEquals("grace.adeyemi", text(a, R.id.user_yookosid));
        ((Spinner) a.findViewById(R.id.spin)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spinr)).setSelection(1);
        // Spinner position 1 is expected to be saved as gender "m" and marital status "s".
        idle();
        click(a, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 is February and the saved date is
        // "1979-02-03".
        picker.updateDate(1979, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.btn_update_profile);
        assertEquals("Your update was successfull", ShadowToast.getTextOfLatestToast());
        assertEquals("https", schemeOf("/apps/webApi/portal/index.php/login/proupdate"));
        Map<String, String> grace = PortalServer.rows("users").get(0);
        assertEquals("m", grace.get("gender"));
        assertEquals("s", grace.get("marital_status"));
        assertEquals("1979-02-03", grace.get("dob"));

        // Picking twice checks that only the latest pick is uploaded.
        pick(a, png(40, 30));
        pick(a, png(20, 10));
        click(a, R.id.UpdatePicture);
        assertEquals("https", schemeOf("/V2/apps/profile/index.php"));
        // The upload arrives as MIME Base64, which tolerates line breaks. Bytes 1 to 3 of a PNG
        // read "PNG", and the width sits at offset 16: eight signature bytes, then the 4-byte
        // length and 4-byte type of the IHDR chunk.
        byte[] png = Base64.getMimeDecoder().decode(PortalServer.rows("pictures").get(0).get("data"));
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertEquals("the second picture alone", 20, ByteBuffer.wrap(png, 16, 4).getInt());
        assertEquals("grace.png", PortalServer.rows("pictures").get(0).get("picture_id"));
    }

    @Test
    public void updateProfileSendsBackTheChoicesLeftAlone() {
        signIn();
        // User 15 is the third stored row; leaving its spinners untouched must send back its
        // stored country, gender and marital status.
        prefs().edit().putString("USERID", "15").commit();
        click(Robolectric.buildActivity(Profile_Activity.class).setup().get(), R.id.updateprofile);
        Activity a = Robolectric.buildActivity(Update_profile.class, nextStarted()).setup().get();
        idle();
        click(a, R.id.btn_update_profile);
        Map<String, String> ruth = PortalServer.rows("users").get(2);
        assertEquals("Ghana f m", ruth.get("country") + " " + ruth.get("gender") + " " + ruth.get("marital_status"));
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        signIn();
        changePassword("secret1", "newpass9", "newpass9");
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
        assertEquals("https", schemeOf("/apps/webApi/portal/index.php/login/changepw"));
        // Clearing the preferences signs the user out, so both passwords go through a fresh login.
        prefs().edit().clear().commit();
        login("grace@fellowship.example", "secret1");
        assertEquals("INVALID EMAIL & PASSWORD", ShadowToast.getTextOfLatestToast());
        login("grace@fellowship.example", "newpass9");
        assertFalse(prefs().getString("PASSWORD", "").isEmpty() || prefs().getString("PASSWORD", "").contains("newpass9"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesADifferentRetypeAndAWrongOldPassword() {
        signIn();
        // A retype mismatch is caught before any request; a wrong old password is refused by the
        // server, and the stored password stays unchanged.
        changePassword("secret1", "newpass9", "newpass8");
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        changePassword("wrong", "newpass9", "newpass9");
        assertEquals("Your old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", PortalServer.rows("users").get(0).get("password"));
    }

    /** Launches the splash screen and waits for its 3 s thread to start the next screen. */
    private static Intent splash() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls every 100 ms for at most 50 tries, about 5 s, and returns null if nothing started.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = nextStarted();
        }
        return next;
    }

    private static void login(String email, String password) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username, email);
        type(a, R.id.password, password);
        click(a, R.id.btn_login);
    }

    private static Activity forgot(String email) {
        Activity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(a, R.id.email_Address, email);
        click(a, R.id.btn_sendpassword);
        return a;
    }

    private static void changePassword(String old, String fresh, String retyped) {
        Activity a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(a, R.id.oldpwd, old);
        type(a, R.id.newpwd, fresh);
        type(a, R.id.retypepwd, retyped);
        click(a, R.id.btn_changepassword);
    }

    /**
     * Writes a blank ARGB bitmap of the given size to a temporary file as a real PNG and returns
     * its path.
     */
    private static String png(int width, int height) throws Exception {
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        return picked.getPath();
    }

    /** Picks the file at path in the gallery that Change Picture opens. */
    private static void pick(Activity a, String path) {
        // A one-row cursor with the path in the DATA column is what the content resolver returns
        // for the uri.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{path}});
        // Hashing the path gives each picked file its own uri, so the second pick does not reuse
        // the first cursor.
        Uri uri = Uri.parse("content://picker/images/" + path.hashCode());
        shadowOf(a.getContentResolver()).setCursor(uri, cursor);
        click(a, R.id.ChangePicture);
        // Answers the intent that ChangePicture started with RESULT_OK and the uri, as a gallery
        // would.
        shadowOf(a).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The same preferences file the app keeps USERID in.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);
    }
}
