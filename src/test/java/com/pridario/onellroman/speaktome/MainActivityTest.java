/*
 * Drives MainActivity under Robolectric as a launcher start would, and checks what it does through
 * the shadow speech engine, shadow toasts, started intents and shared preferences. Before each
 * test, start() builds and sets up a fresh activity and captures the engine that the activity
 * created. The helpers then type into fields, click views, move seek bars and pick menu items by
 * id. engineParam reads the pitch and rate last sent to the engine. The kept controller lets a
 * test finish the activity's lifecycle or restart it.
 */
package com.pridario.onellroman.speaktome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that a test can drive the later lifecycle steps (pause, stop, destroy) of the
     * activity built in start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The engine the activity made during setup, which every engine() check reads.
     */
    private TextToSpeech tts;

    /**
     * Only builds the controller, without running any lifecycle step, so a caller can alter the
     * activity before create(), as launcherStartOverARunningTaskFinishesAtOnce does.
     */
    private static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher);
    }

    @Before
    public void start() {
        // setup() runs create, start and resume, so views, listeners and the engine all exist
        // before a test body runs.
        controller = launch().setup();
        activity = controller.get();
        // The shadow remembers the last engine made in the process, so reading it straight after
        // setup ties it to this activity.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private ShadowTextToSpeech engine() {
        return shadowOf(tts);
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private String text(int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    private void click(int button) {
        activity.findViewById(button).performClick();
    }

    /**
     * setProgress fires the bar's change listener, which is how the activity's pitch and speed
     * fields change in barsMapProgressToTenthsWithAPitchFloor.
     */
    private void moveBar(int bar, int progress) {
        ((SeekBar) activity.findViewById(bar)).setProgress(progress);
    }

    /** The pitch and rate the engine holds, as hundredths, as the engine is sent them. */
    private int engineParam(String key) {
        // The engine keeps its parameters in a private bundle, so reflection is the only way to
        // read them.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // Bundle.getInt returns 0 for a missing key, so a value never sent reads as 0.
        return params.getInt(key);
    }

    private void select(int item) {
        // A real menu lets onCreateOptionsMenu inflate the items, so findItem gets the same item a
        // tap would hand to onOptionsItemSelected.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
    }

    @Test
    public void launcherStartSetsUpScreenEngineAndAd() {
        assertFalse(activity.isFinishing());
        assertNotNull(tts);
        // The activity registers itself as the engine's init listener.
        assertEquals(activity, engine().getOnInitListener());
        // The ad view in use turns grey only in loadAd, so a background shows that an ad request
        // was loaded.
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
        assertNotNull(activity.findViewById(R.id.btnSpeak));
        assertNotNull(activity.findViewById(R.id.speech_rate_seekbar));
        assertNotNull(activity.findViewById(R.id.favorite_btnShare3));
    }

    @Test
    public void launcherStartOverARunningTaskFinishesAtOnce() {
        // Clears the remembered engine, so the null check at the end proves that the finishing
        // activity made none.
        ShadowTextToSpeech.reset();
        ActivityController<MainActivity> second = launch();
        // Set before create() so the activity already sees itself as not the task root while it is
        // being created.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speakSaysTypedTextWithBarValuesFlushingTheQueue() {
        type(R.id.txtText, "Good morning");
        moveBar(R.id.pitch_seekbar, 9);
        moveBar(R.id.speech_rate_seekbar, 14);
        click(R.id.btnSpeak);
        assertEquals("Good morning", engine().getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
        // Bar 9 gives pitch (9 + 1) / 10 = 1.0, sent as 100 hundredths; bar 14 gives rate 1.5,
        // sent as 150.
        assertEquals(100, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(150, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void presetButtonsSpeakTheirOwnPhrases() {
        int[][] presets = {
                {R.id.yes_button, R.string.yes_button_txt},
                {R.id.no_button, R.string.no_button_txt},
                {R.id.please_button, R.string.please_button_txt},
                {R.id.thank_you_button, R.string.thank_you_button_txt}};
        // Each row pairs a button id with the string resource that it should speak.
        for (int[] preset : presets) {
            click(preset[0]);
            assertEquals(activity.getString(preset[1]), engine().getLastSpokenText());
        }
    }

    @Test
    public void barsMapProgressToTenthsWithAPitchFloor() {
        // Before any bar moves, both fields are 0 rather than the mapped value of the bars' first
        // progress.
        assertEquals(0.0, activity.pitch, 0.0);
        assertEquals(0.0, activity.speed, 0.0);
        moveBar(R.id.pitch_seekbar, 5);
        moveBar(R.id.speech_rate_seekbar, 5);
        assertEquals(0.6, activity.pitch, 1e-9);
        assertEquals(0.6, activity.speed, 1e-9);
        // By the tenths rule, pitch bar 2 would give 0.3, but the floor holds it at 0.4; rate bar
        // 0 still gives 0.1.
        moveBar(R.id.pitch_seekbar, 2);
        moveBar(R.id.speech_rate_seekbar, 0);
        assertEquals(0.4, activity.pitch, 1e-9);
        assertEquals(0.1, activity.speed, 1e-9);
    }

    @Test
    public void favoritesAreSavedCopiedToTheMainFieldAndShownOnTheNextStart() {
        int[][] favorites = {
                {R.id.favorite_Text, R.id.favorite_btnShare},
                {R.id.favorite_Text2, R.id.favorite_btnShare2},
                {R.id.favorite_Text3, R.id.favorite_btnShare3}};
        // Preference keys in the "notes" file, in the same order as the rows above.
        String[] keys = {"tag", "tag2", "tag3"};
        InputMethodManager keyboard =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (int i = 0; i < 3; i++) {
            String phrase = "Favorite number " + (i + 1);
            type(favorites[i][0], phrase);
            // The keyboard is shown first, so the check below proves that the save button hides
            // it.
            keyboard.showSoftInput(activity.findViewById(favorites[i][0]), 0);
            click(favorites[i][1]);
            assertEquals(phrase, activity.getSharedPreferences("notes", Context.MODE_PRIVATE)
                    .getString(keys[i], null));
            assertFalse(shadowOf(keyboard).isSoftInputVisible());
            assertEquals(phrase, text(R.id.txtText));
            click(R.id.btnSpeak);
            assertEquals(phrase, engine().getLastSpokenText());
        }
        // Ends this activity fully, so the next launch can only show the favorites by reading them
        // back from the saved preferences.
        controller.pause().stop().destroy();
        // The controller and engine fields still point at the old activity; only activity is
        // swapped, since the checks below read views alone.
        activity = launch().setup().get();
        for (int i = 0; i < 3; i++) {
            assertEquals("Favorite number " + (i + 1), text(favorites[i][0]));
        }
    }

    @Test
    public void eraseButtonEmptiesTheMainField() {
        type(R.id.txtText, "Some words");
        click(R.id.erase_button);
        assertEquals("", text(R.id.txtText));
    }

    @Test
    public void languageItemsSetTheLocaleToastAndTitle() {
        // Each row holds a menu item id, the locale the engine should get, and the resource for
        // the name shown in the toast and title.
        Object[][] languages = {
                {R.id.english_language, Locale.US, R.string.english_button},
                {R.id.spanish_language, new Locale("es", "US"), R.string.spanish_button},
                {R.id.french_language, new Locale("fr", "FR"), R.string.french_button},
                {R.id.portuguese_language, new Locale("pt", "PT"), R.string.portuguese_button},
                {R.id.italian_language, new Locale("it", "IT"), R.string.italian_button},
                {R.id.german_language, new Locale("de", "AT"), R.string.german_button},
                {R.id.english_gb_language, new Locale("en", "GB"), R.string.english_gb_button},
                {R.id.spanish_es_language, new Locale("es", "ES"), R.string.spanish_es_button},
                {R.id.chinese_language, new Locale("zh", "CN"), R.string.chinese_button},
                {R.id.hindi_language, new Locale("hi", "IN"), R.string.hindi_button},
                {R.id.russian_language, new Locale("ru", "RU"), R.string.russian_button},
                {R.id.japanese_language, new Locale("ja", "JP"), R.string.japanese_button},
                {R.id.philipino_language, new Locale("tl", "PH"), R.string.philipino_button}};
        for (Object[] language : languages) {
            select((Integer) language[0]);
            String name = activity.getString((Integer) language[2]);
            assertEquals(language[1], engine().getCurrentLanguage());
            // Toast reads language_change, a space and the name; the title reads app_name, " in "
            // and the name.
            assertEquals(activity.getString(R.string.language_change) + " " + name,
                    ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.app_name) + " in " + name,
                    activity.getTitle().toString());
        }
    }

    @Test
    public void stopItemStopsTheEngineAndRetitles() {
        // Speaking first means the engine is not yet stopped, so the later stopped state comes
        // from the menu item.
        click(R.id.yes_button);
        assertFalse(engine().isStopped());
        select(R.id.stop_button);
        assertTrue(engine().isStopped());
        assertEquals(activity.getString(R.string.app_name) + " in "
                + activity.getString(R.string.stop), activity.getTitle().toString());
    }

    @Test
    public void donateItemOpensTheStorePage() {
        select(R.id.donate_button);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.speakforme"),
                opened.getData());
    }

    @Test
    public void shareWithoutTheStorageGrantExplainsAndAsksWritingNothing() {
        type(R.id.txtText, "Not yet");
        click(R.id.btnShare);
        assertEquals(activity.getString(R.string.permission_denied_toast),
                ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Makes the activity's rationale check return true, which switches the toast to
        // permission_toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(R.id.btnShare);
        assertEquals(activity.getString(R.string.permission_toast),
                ShadowToast.getTextOfLatestToast());
        assertNull(engine().getLastSynthesizeToFile());
    }

    @Test
    public void shareWithTheGrantWritesTheSpeechFileThenOpensTheChooser() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(R.id.txtText, "Listen to this");
        // Pitch bar 4 gives 0.5, sent as 50; rate bar 9 gives 1.0, sent as 100.
        moveBar(R.id.pitch_seekbar, 4);
        moveBar(R.id.speech_rate_seekbar, 9);
        // A failed synthesis must start no chooser, as the null check after this click shows.
        engine().simulateSynthesizeToFileResult(TextToSpeech.ERROR_OUTPUT);
        click(R.id.btnShare);
        // getNextStartedActivity also removes the intent it returns, so a later call sees only
        // intents started after this one.
        assertNull(shadowOf(activity).getNextStartedActivity());

        engine().simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        click(R.id.btnShare);

        File file = new File(Environment.getExternalStorageDirectory(), "SpeakForMe/speakforme.mp3");
        assertEquals(file, engine().getLastSynthesizeToFile());
        // The shadow creates the output file on a successful synthesis.
        assertTrue(file.isFile());
        assertEquals("Listen to this", engine().getLastSynthesizeToFileText());
        assertEquals(50, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(100, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(activity.getString(R.string.sharing), ShadowToast.getTextOfLatestToast());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Sound File", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent in its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void closingStopsAndShutsDownTheEngine() {
        // Speaking first means stop and shutdown act on an engine that has been used.
        click(R.id.yes_button);
        controller.pause().stop().destroy();
        assertTrue(engine().isStopped());
        assertTrue(engine().isShutdown());
    }
}
