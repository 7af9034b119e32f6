/*
 * Text-to-speech screen: text typed in the main field, or one of four fixed phrases, is spoken
 * aloud with a pitch and rate taken from two seek bars. The typed text can also be rendered to an
 * audio file and offered to other apps through a share chooser. The activity owns one TextToSpeech
 * engine, created in onCreate and released in onDestroy, and every speak path pushes the current
 * pitch and speed fields into it just before use. Three favorite slots are loaded from one private
 * preferences file, each under its own key. Sharing flows from shareAudio through
 * synthesizeAndShare to shareIntent, which the utterance listener calls once the file is written.
 */
package com.pridario.onellroman.speaktome;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Set to the id of the last options item chosen in onOptionsItemSelected.
     */
    private int selected = -1;
    /**
     * Created in onCreate with this activity as its init listener, so onInit reports whether the
     * engine came up.
     */
    private TextToSpeech tts;
    private Button btnSpeak;
    private Button btnShare;
    private Button savefavorite1btn;
    private Button savefavorite2btn;
    private Button savefavorite3btn;
    private Button btnYes;
    private Button btnNo;
    private Button btnPlease;
    private Button btnThankyou;
    private EditText txtText;
    private EditText favorite1;
    private EditText favorite2;
    private EditText favorite3;
    /**
     * All three preference fields open the same "notes" file, and the slots stay apart only
     * through their keys "tag", "tag2" and "tag3".
     */
    private SharedPreferences savedFavorite1;
    private SharedPreferences savedFavorite2;
    private SharedPreferences savedFavorite3;
    /**
     * Holds the last text handed to the engine; shareAudio must set it before synthesizeAndShare
     * reads it for both the text and the utterance id.
     */
    public String speakForMe;
    /**
     * Pitch and speed stay 0.0 until their seek bar first reports progress, and the speak methods
     * pass them on as they are.
     */
    public double pitch = 0.0;
    public double speed = 0.0;
    private SeekBar pitchSeekBar = null;
    private SeekBar speedSeekBar = null;
    /**
     * Resolved once when the activity is constructed: a "SpeakForMe" directory under external
     * storage, where the shared audio file is written.
     */
    File folder = new File(Environment.getExternalStorageDirectory()
            + File.separator + "SpeakForMe");
    /**
     * Overwritten with the result of mkdir when shareAudio has to create the folder.
     */
    boolean folderExists = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When a launcher MAIN intent lands on an activity that is not the task root, this copy
        // finishes and returns at once. The existing task is shown instead of a second stacked
        // instance, and tts is never created for this copy.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The engine initializes asynchronously and calls back onInit, so the buttons can be
        // tapped before it is ready.
        tts = new TextToSpeech(this, this);
        btnSpeak = findViewById(R.id.btnSpeak);
        txtText = findViewById(R.id.txtText);
        btnYes = findViewById(R.id.yes_button);
        btnNo = findViewById(R.id.no_button);
        btnPlease = findViewById(R.id.please_button);
        btnThankyou = findViewById(R.id.thank_you_button);

        // button on click event
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                speakOut();
            }

        });
        // Button on click event for pre-populated thank you button
        btnThankyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                speakOutThankYou();
            }

        });
        // Button on click event for pre-populated please button
        btnPlease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                speakOutPlease();
            }

        });
        // Button on click event for pre-populated no button
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                speakOutNo();
            }

        });
        // Button on click event for pre-populated yes button
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                speakOutYes();
            }

        });
        // button on click event for share button
        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareAudio();
            }

        });
        // set up the pitch and speech rate seek bars
        initControls();
        //begin method to make favorite chip 1
        savefavorite1btn = findViewById(R.id.favorite_btnShare);
        favorite1 = findViewById(R.id.favorite_Text);

        // The saved text is loaded with an empty-string default, so a slot that was never saved
        // starts blank.
        savedFavorite1 = getSharedPreferences(
                "notes", MODE_PRIVATE);

        favorite1.setText(savedFavorite1.getString(
                "tag", ""));

        savefavorite1btn.setOnClickListener(
                saveButtonListener1);
        //end method to make favorite chip 1

        //begin method to make favourite chip 2
        savefavorite2btn = findViewById(R.id.favorite_btnShare2);
        favorite2 = findViewById(R.id.favorite_Text2);

        savedFavorite2 = getSharedPreferences(
                "notes", MODE_PRIVATE);

        favorite2.setText(savedFavorite2.getString(
                "tag2", ""));

        savefavorite2btn.setOnClickListener(
                saveButtonListener2);
        //end method to make favourite chip 2
        //begin method to make favourite chip 3
        savefavorite3btn = findViewById(R.id.favorite_btnShare3);
        favorite3 = findViewById(R.id.favorite_Text3);

        savedFavorite3 = getSharedPreferences(
                "notes", MODE_PRIVATE);

        favorite3.setText(savedFavorite3.getString(
                "tag3", ""));

        savefavorite3btn.setOnClickListener(
                saveButtonListener3);
        //end method to make favourite chip 3
    }

    // demonstrates storing a keyvalue pair
    private void makeTag(String tag) {

        // Writes the slot-1 text under the fixed key "tag", replacing any earlier value; commit
        // writes synchronously before returning.
        savedFavorite1.getString(
                tag, null);
        SharedPreferences.Editor preferencesEditor =
                savedFavorite1.edit();
        preferencesEditor.putString("tag", tag);
        preferencesEditor.commit();
    }  // end method makeTag

    public View.OnClickListener
            saveButtonListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A save does three things in order: it stores the slot text, hides the soft keyboard
            // opened for the slot field, and copies the text into the main field so it can be
            // spoken or shared.
            makeTag(favorite1.getText().toString());

            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    favorite1.getWindowToken(), 0);
            txtText.setText(favorite1.
                    getText());
        }    // end method onClick
    };  // end method saveButtonListener


    /**
     * Same as makeTag, but for slot 2 under key "tag2".
     */
    private void makeTag2(String tag2) {

        savedFavorite2.getString(
                tag2, null);
        SharedPreferences.Editor preferencesEditor =
                savedFavorite2.edit();
        preferencesEditor.putString("tag2", tag2);
        preferencesEditor.commit();
    }

    public View.OnClickListener
            saveButtonListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Same steps as slot 1: save under "tag2", hide the keyboard, then copy the text to
            // the main field.
            makeTag2(favorite2.getText().toString());

            InputMethodManager inputManager1 = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputManager1.hideSoftInputFromWindow(
                    favorite2.getWindowToken(), 0);
            txtText.setText(favorite2.
                    getText());
        }    // end method onClick
    };  // end method saveButtonListener
    /**
     * Same as makeTag, but for slot 3 under key "tag3".
     */
    private void makeTag3(String tag3) {

        savedFavorite3.getString(
                tag3, null);
        SharedPreferences.Editor preferencesEditor =
                savedFavorite3.edit();
        preferencesEditor.putString("tag3", tag3);
        preferencesEditor.commit();
    }
    public View.OnClickListener
            saveButtonListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Same steps as slot 1: save under "tag3", hide the keyboard, then copy the text to
            // the main field.
            makeTag3(favorite3.getText().toString());

            InputMethodManager inputManager2 = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputManager2.hideSoftInputFromWindow(
                    favorite3.getWindowToken(), 0);
            txtText.setText(favorite3.
                    getText());
        }    // end method onClick
    };  // end method saveButtonListener

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each language item sets a language-plus-country locale on the engine and shows a toast
        // built from the shared prefix string and that language's label. Example: french_language
        // gives Locale("fr", "FR").
        int id = item.getItemId();
        // language select
        if (id == R.id.english_language) {
            tts.setLanguage(Locale.US);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.english_button),
                    Toast.LENGTH_SHORT).show();

        } else if (id == R.id.spanish_language) {
            Locale loc = new Locale("es", "US");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.spanish_button),
                    Toast.LENGTH_SHORT).show();

        } else if (id == R.id.french_language) {
            Locale loc = new Locale("fr", "FR");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.french_button),
                    Toast.LENGTH_SHORT).show();

        } else if (id == R.id.portuguese_language) {
            Locale loc = new Locale("pt", "PT");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.portuguese_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.italian_language) {
            Locale loc = new Locale("it", "IT");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.italian_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.german_language) {
            Locale loc = new Locale("de", "AT");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.german_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.english_gb_language) {
            Locale loc = new Locale("en", "GB");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.english_gb_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.spanish_es_language) {
            Locale loc = new Locale("es", "ES");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.spanish_es_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.chinese_language) {
            Locale loc = new Locale("zh", "CN");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.chinese_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.hindi_language) {
            Locale loc = new Locale("hi", "IN");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.hindi_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.russian_language) {
            Locale loc = new Locale("ru", "RU");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.russian_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.japanese_language) {
            Locale loc = new Locale("ja", "JP");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.japanese_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.philipino_language) {
            Locale loc = new Locale("tl", "PH");
            tts.setLanguage(loc);
            Toast.makeText(MainActivity.this, getString(R.string.language_change) + " " + getString(R.string.philipino_button),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.donate_button) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.speakforme");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }

        // This is a separate if, not part of the chain, so a stop item only halts current speech
        // and keeps the chosen language.
        if (id == R.id.stop_button) {
            tts.stop();
        }

        // Runs for every item, including stop and donate, appending the item's string form to the
        // app name.
        setTitle(getString(R.string.app_name) + " in " +
                item);
        selected = id;

        return super.onOptionsItemSelected(item);
    }

    /**
     * The seek bars only update the pitch and speed fields; nothing reaches the engine until a
     * speak or share call reads them.
     */
    private void initControls() {
        pitchSeekBar = findViewById(R.id.pitch_seekbar);
        speedSeekBar = findViewById(R.id.speech_rate_seekbar);

        // If either seek bar is missing from the layout, the listener call throws, the error is
        // printed, and the fields keep their last values.
        try {

            pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // map progress to pitch, never below 0.4
                    pitch = (double) (progress + 1) / 10;
                    if (pitch < 0.4)
                        pitch = 0.4;

                }
            });

            speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Same mapping as pitch but with no floor, so progress 0 gives a rate of 0.1.
                    speed = (double) (progress + 1) / 10;

                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        // A failed init is only logged; later speak calls still go to the same engine.
        if (status != TextToSpeech.SUCCESS) {
            Log.e("TTS", "Could not initialize TextToSpeech");

        }
    }

    /**
     * The pitch and rate are applied right before each utterance because the seek bars change only
     * the fields. QUEUE_FLUSH drops anything still playing or queued, so a new tap replaces the
     * current speech.
     */
    private void speakOut() {

        speakForMe = txtText.getText().toString();
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        tts.speak(speakForMe, TextToSpeech.QUEUE_FLUSH, null);

    }

    private void speakOutThankYou()
    {
        // The fixed phrases come from string resources, so they follow the app's resource locale
        // rather than the engine locale chosen in the menu.
        speakForMe = getString(R.string.thank_you_button_txt);
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        tts.speak(speakForMe, TextToSpeech.QUEUE_FLUSH, null);
    }
    private void speakOutPlease()
    {
        speakForMe = getString(R.string.please_button_txt);
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        tts.speak(speakForMe, TextToSpeech.QUEUE_FLUSH, null);
    }
    private void speakOutNo()
    {
        speakForMe = getString(R.string.no_button_txt);
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        tts.speak(speakForMe, TextToSpeech.QUEUE_FLUSH, null);
    }
    private void speakOutYes()
    {
        speakForMe = getString(R.string.yes_button_txt);
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        tts.speak(speakForMe, TextToSpeech.QUEUE_FLUSH, null);
    }
    /**
     * Clears the main text field; the View argument is not read.
     */
    public void eraseTxtText(View view)
    {
        txtText.setText("");
    }
    //begin share audio logic
    public void shareAudio() {
        // Creates the output folder on first use; mkdir makes only this last directory, not
        // missing parents.
        if (!folder.exists()) {
            folderExists = folder.mkdir();

        }
        tts.setPitch((float) pitch);
        tts.setSpeechRate((float) speed);
        // Must be set before synthesizeAndShare, which reads speakForMe for the text and the
        // utterance id.
        speakForMe = txtText.getText().toString();


        // From API 23, write access to external storage is a runtime permission. Below that it is
        // granted at install, so synthesis starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                synthesizeAndShare();
            } else {
                // The toast differs depending on whether the system advises showing a rationale.
                // Either way the permission is then requested with request code 1, and nothing is
                // synthesized on this call.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, R.string.permission_toast,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.permission_denied_toast,
                            Toast.LENGTH_LONG).show();
                }
                requestPermissions(new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }  // end if, build version at least 23
        else {
            synthesizeAndShare();
        }
    }  // end no parameter shareAudio()


    /**
     * Runs after synthesis finishes, from the utterance listener's onDone. It sends the file
     * written at the same path that synthesizeAndShare used, as an audio stream through a system
     * chooser.
     */
    public void shareIntent() {
        String sharePath = folder + "/speakforme.mp3/";
        Uri.parse(sharePath);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(sharePath)));
        startActivity(Intent.createChooser(share, "Share Sound File"));

    }  // end method shareIntent

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public class TtsUtteranceListener extends UtteranceProgressListener {

        @Override
        public void onStart(String utteranceId) {
            Log.d("TtsUtteranceListener", "utterance Start: " +
                    utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            shareIntent();
        }

        @Override
        public void onError(String utteranceId) {
            Log.d("TtsUtteranceListener", "utterance Error: " +
                    utteranceId);
        }

    }  // end class TtsUtteranceListener

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void synthesizeAndShare() {
        // The utterance id is the spoken text itself, so the listener callbacks log or react to
        // that text.
        HashMap<String, String> myHashRender = new HashMap<>();
        String destFileName = folder + "/speakforme.mp3/";
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                speakForMe);

        // The listener has to be attached before synthesizeToFile is called so that the completion
        // callback for this file triggers shareIntent.
        tts.setOnUtteranceProgressListener(new TtsUtteranceListener());
        tts.synthesizeToFile(speakForMe, myHashRender,
                destFileName);
        // The toast shows as soon as synthesis is queued, before the file exists, because
        // synthesizeToFile returns without waiting for it.
        Toast.makeText(this, R.string.sharing,
                Toast.LENGTH_LONG).show();

    }

}
