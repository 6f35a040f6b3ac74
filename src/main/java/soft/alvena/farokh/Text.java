/*
 * Shows one database item's text while playing its raw audio resource through the player held in
 * Notify.mediaPlayer, with controls for play and pause, seeking, previous and next items, repeat
 * counts, speed, volume, favorites, sharing, and setting the audio as ringtone, alarm or
 * notification sound. onCreate reads the item id from the launching intent, loads that entry from
 * ItemDatabase, starts the Notify service, builds the player through initMediaPlayer and then
 * wires the controls. The navigation and completion handlers change the static currentId and
 * currentItem, reload the entry, rebuild the player and start it, so the shown text follows the
 * audio. The ringtone and share paths copy the raw resource to a file in the app's external files
 * directory, and the MediaStore helpers read that file's size or path. A 100 ms handler loop keeps
 * the seek bar and time labels in step with the player until onDestroy removes it.
 */
package soft.alvena.farokh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Most view and state fields are static, so they outlive a single instance and refer to the views
 * of the most recent onCreate; currentId, currentItem, repeatCount, repeatIndex and audioSpeed
 * carry the playback state that the click and completion handlers below read and change.
 */
public class Text extends Activity implements OnClickListener {

    /**
     * statusText is looked up late in onCreate, after the next and prev listeners are attached;
     * those listeners only read it when clicked, by which time onCreate has returned.
     */
    static TextView statusText ,headerText ,mainText;
    public static SeekBar seekBar;
    static ImageView favIcon;
    static ImageView playIcon;
    /**
     * onCreate makes a new ItemDatabase each time; every use in this file wraps its reads or
     * writes in openDatabase() and close().
     */
    public static ItemDatabase database;
    /**
     * Keys read in this file are "id", "name" (header), "matn" (body text), "save" (raw resource
     * name and shared file name) and "fav" (a drawable resource id parsed as an int and shown
     * directly).
     */
    public static HashMap<String , Object> currentItem ;
    public static AudioManager audioManager;
    /**
     * 1-based position of the current item; it is passed to getEntry as a string, prev stops at 1
     * and next stops once it reaches the row count from getRowCount.
     */
    static int currentId;
    /**
     * repeatCount is the number of extra plays after the first, so a radio choice of N stores N -
     * 1; repeatIndex counts the extra plays already made and is set back to 0 on advancing or on
     * picking a new count. Example: repeatCount 2 gives completions 0 to 1 (replay), 1 to 2
     * (replay), then 2 is not below 2 so the item advances, for three plays in all.
     */
    public static int repeatCount=0 , repeatIndex=0;
    /**
     * Filled from the "Settin" preferences in onCreate, so the inline zero for textColor is
     * replaced before use.
     */
    public int textSize , textSpace, bgColor , textColor=0;
    /**
     * Holds one permission; index 0 is what gets checked and requested, and it also serves as the
     * boolean key in the "perCondition" preferences.
     */
    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private TextView start,end ;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, which is
     * the main thread, so UpdateSongTime may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Skip sizes in milliseconds for the forward and backward buttons: 5000 ms is five seconds.
     */
    private int forwardTime=5000 , backwardTime=5000 ;
    /**
     * Milliseconds from the player, kept as double and cast to long before formatting in
     * UpdateSongTime.
     */
    private  double startTime=0,finalTime=0;

    /**
     * Toggled by the fullscreen button; true means the play and tool panels are hidden.
     */
    private boolean fullscreen=false;

    /**
     * Playback rate factor; 1.0 is normal, and it is applied to players only on Android 6.0 (API
     * 23) and later.
     */
    static float audioSpeed=1.0f;



    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text);
        // From Lollipop on, the status and navigation bars are made transparent and the window
        // background is drawn from the toolbar drawable, so that drawable shows behind both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(R.drawable.toolbar_bg);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

        database = new ItemDatabase(getBaseContext());
        // The intent must carry "id" as a numeric string: with no extras the getString call throws
        // NullPointerException, and a missing or non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        final Bundle extras = getIntent().getExtras();
        // "perCondition" records, under the permission name, whether the storage permission has
        // been requested before; the bell handler reads it to choose between asking again and
        // sending the user to app settings.
        final SharedPreferences condition = getSharedPreferences("perCondition",MODE_PRIVATE);
        database.openDatabase();
        currentItem = database.getEntry(extras.getString("id"));
        currentId = Integer.parseInt(extras.getString("id"));
        // audioSpeed is static, so it is set back to normal here so that a new screen starts at
        // 1.0 whatever an earlier screen chose.
        audioSpeed = 1.0f;
        headerText = (TextView) findViewById(R.id.txtHeader);
        start  = (TextView) findViewById(R.id.txtStart);
        end = (TextView) findViewById(R.id.txtEnd);
        headerText.setText(currentItem.get("name").toString());
        mainText = (TextView) findViewById(R.id.txtMain);
        mainText.setText(currentItem.get("matn").toString());
        // The service is started before the player exists; Notify.mediaPlayer is then filled by
        // initMediaPlayer on the next line.
        startNotifyService();
        initMediaPlayer();
        // Read while the database is still open; the value is captured as final by the next and
        // prev handlers, so rows added later do not change the last index for this screen.
        final long itemCount = database.getRowCount();
        database.close();
        // While this activity is in front, the hardware volume keys change the music stream, the
        // same stream the volume dialog controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setupSeekBar();
        ImageView next = (ImageView) findViewById(R.id.imgNext);
        ImageView prev = (ImageView) findViewById(R.id.imgPrev);
        ImageView share = (ImageView) findViewById(R.id.imgShare);
        final ImageView repeat  = (ImageView) findViewById(R.id.imgLoop);
        final ImageView back = (ImageView) findViewById(R.id.back);
        ImageView volume = (ImageView) findViewById(R.id.imgSound);

        // Opens the repeat dialog; choosing a radio button sets repeatCount, resets repeatIndex
        // and switches the loop icon, which the completion listeners then honour.
        repeat.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(Text.this,R.style.custom_window);
                dialog.setContentView(R.layout.repeat);
                dialog.setTitle("تنظیم تکرار");
                dialog.show();
                RadioGroup choices = (RadioGroup) dialog.findViewById(R.id.rdRepeat);
                choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each label N maps to repeatCount N - 1. Example: rb5 stores 4, giving
                        // one play plus four repeats; rb1 stores 0 and returns early so it shows
                        // loop_off instead of reaching the loop_on code below.
                        switch (checkedId) {
                            case R.id.rb1:
                                Toast.makeText(getApplicationContext(),"1 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=0;
                                repeat.setImageResource(R.drawable.loop_off);
                                dialog.dismiss();
                                return;

                            case R.id.rb2:
                                Toast.makeText(getApplicationContext(),"2 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=1;
                                break;

                            case R.id.rb3:
                                Toast.makeText(getApplicationContext(),"3 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=2;
                                break;

                            case R.id.rb4:
                                Toast.makeText(getApplicationContext(),"4 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=3;
                                break;
                            case R.id.rb5:
                                Toast.makeText(getApplicationContext(),"5 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=4;
                                break;
                            case R.id.rb6:
                                Toast.makeText(getApplicationContext(),"6 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=5;
                                break;

                            case R.id.rb7:
                                Toast.makeText(getApplicationContext(),"7 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=6;
                                break;

                            case R.id.rb8:
                                Toast.makeText(getApplicationContext(),"8 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=7;
                                break;

                            case R.id.rb9:
                                Toast.makeText(getApplicationContext(),"9 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=8;
                                break;

                            case R.id.rb10:
                                Toast.makeText(getApplicationContext(),"10 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=9;
                                break;
                            case R.id.rb15:
                                Toast.makeText(getApplicationContext(),"15 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=14;
                                break;
                            case R.id.rb20:
                                Toast.makeText(getApplicationContext(),"20 بار تکرار تنظیم شد",Toast.LENGTH_LONG).show();
                                repeatCount=19;
                                break;

                            // An unknown id returns without touching repeatIndex or the icon and
                            // leaves the dialog open.
                            default:
                                return;
                        }
                        // Reached for every choice from rb2 to rb20; restarting the counter makes
                        // the new count apply from the current play onward.
                        repeatIndex=0;
                        repeat.setImageResource(R.drawable.loop_on);
                        dialog.dismiss();
                    }
                });
            }
        });

        favIcon = (ImageView) findViewById(R.id.imgHeart);
        // The "fav" column stores a drawable id directly, so no lookup is needed to pick the heart
        // image.
        favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
        favIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current flag is read from the database rather than from the icon, so a tap
                // always flips the stored value and the icon is set to match it; the id comes from
                // the entry's "id" column, not from currentId.
                database.openDatabase();
                int id = Integer.parseInt(currentItem.get("id").toString());
                if (database.getFavorite(id) == 1) {
                    database.setFavorite(id, 0);
                    favIcon.setImageResource(R.drawable.d_favnot);
                    Toast.makeText(getApplicationContext(), "از لیست علاقه ها حذف شد", Toast.LENGTH_SHORT).show();
                } else {
                    database.setFavorite(id, 1);
                    favIcon.setImageResource(R.drawable.d_favone);
                    Toast.makeText(getApplicationContext(), "به لیست علاقه ها اضافه شد", Toast.LENGTH_SHORT).show();
                }
                database.close();
            }
        });
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw resource named by "save" is copied to <save>.mp3 in the app's external
                // files directory so that FileProvider can hand another app a content URI for it.
                int resID = getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName());
                File file = new File(getExternalFilesDir(null) ,currentItem.get("save").toString()+".mp3");
                try {
                    InputStream ins = getResources().openRawResource(resID);

                    FileOutputStream fos = new FileOutputStream(file) ;
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Copies in 1024-byte chunks until read reports no more data. Example: a
                    // 2500-byte resource is written as 1024, 1024 and 452 bytes, then read returns
                    // -1 and the loop ends.
                    while ((length = ins.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    ins.close();
                    fos.close();

                } catch (IOException e) {e.printStackTrace();
                }
                // The authority is the package name plus ".fileprovider";
                // FileProvider.getUriForFile throws IllegalArgumentException when no provider with
                // that authority covers the file's directory.
                Uri uri = FileProvider.getUriForFile(Text.this
                        , Text.this.getPackageName() + ".fileprovider", file);
                Intent share;
                share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM,Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.parse( "file://" + file ) : uri);
                startActivity(Intent.createChooser(share,"اشتراک گذاری صدا"));
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are treated as running from 1 to itemCount; at the last one a toast is shown
                // and nothing else changes.
                if (currentId >= itemCount) {
                    Toast.makeText(getApplicationContext(), "آهنگ آخر", Toast.LENGTH_SHORT).show();
                } else {
                    // Stopping first only matters while playing, because initMediaPlayer releases
                    // the old player in any case.
                    if (Notify.mediaPlayer.isPlaying()) {
                        Notify.mediaPlayer.stop();
                        Notify.mediaPlayer.reset();
                    }
                    database.openDatabase();
                    // currentId must be advanced before getEntry and initMediaPlayer, since both
                    // read the new item; the header, body, status and heart are refreshed before
                    // the new player starts.
                    currentId = currentId + 1;
                    currentItem = database.getEntry(currentId + "");
                    headerText.setText(currentItem.get("name").toString());
                    mainText.setText(currentItem.get("matn").toString());
                    statusText.setText("playing...");
                    favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                    initMediaPlayer();
                    Notify.mediaPlayer.start();
                    database.close();
                    // initMediaPlayer creates a new MediaPlayer, so the listener has to be
                    // attached to the new instance here, and both branches below re-attach it with
                    // this after rebuilding the player.
                    Notify.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
				// Repeats go on at any id; advancing stops once currentId reaches itemCount, so at
				// the last id, completion does nothing after its repeats.
				if (currentId < itemCount || repeatIndex < repeatCount) {
                    // Repeat branch: reloads the same currentId entry and replays it, incrementing
                    // repeatIndex. Example: repeatCount 1 runs this branch once, then the next
                    // completion takes the advance branch.
                    if (repeatIndex < repeatCount) {
                        repeatIndex++;
                        Notify.mediaPlayer.reset();
                        database.openDatabase();
                        currentItem = database.getEntry("" + currentId);
                        headerText.setText(currentItem.get("name").toString());
                        mainText.setText(currentItem.get("matn").toString());
                        favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                        initMediaPlayer();
                        Notify.mediaPlayer.start();
                        database.close();
                        Notify.mediaPlayer.setOnCompletionListener(this);
                    } else {
                        // Advance branch: the counter restarts at 0 so the next item gets its own
                        // full set of repeats, then currentId moves forward and the player is
                        // rebuilt for it.
                        repeatIndex = 0;
                        Notify.mediaPlayer.reset();
                        database.openDatabase();
                        currentId = currentId + 1;
                        currentItem = database.getEntry(currentId + "");
                        headerText.setText(currentItem.get("name").toString());
                        mainText.setText(currentItem.get("matn").toString());
                        favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                        initMediaPlayer();
                        Notify.mediaPlayer.start();
                        database.close();
                        Notify.mediaPlayer.setOnCompletionListener(this);
                    }
				}
                        }
                    });
                }
            }
        });


        // Moves one item back with the same rebuild steps as next; its completion listener, like
        // next's, advances forward after repeats.
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first id is 1, so at 1 only the toast is shown.
                if (currentId > 1) {
                    if (Notify.mediaPlayer.isPlaying()) {
                        Notify.mediaPlayer.stop();
                        Notify.mediaPlayer.reset();
                    }
                    database.openDatabase();
                    currentId = currentId - 1;
                    currentItem = database.getEntry(currentId + "");
                    headerText.setText(currentItem.get("name").toString());
                    mainText.setText(currentItem.get("matn").toString());
                    statusText.setText("playing...");
                    favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                    initMediaPlayer();
                    Notify.mediaPlayer.start();
                    database.close();
                    Notify.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
				// Same rule as next's listener: while repeats remain it replays, otherwise it
				// advances until currentId reaches itemCount.
				if (currentId < itemCount || repeatIndex < repeatCount) {
                    if (repeatIndex < repeatCount) {
                        repeatIndex++;
                        Notify.mediaPlayer.reset();
                        database.openDatabase();
                        currentItem = database.getEntry("" + currentId);
                        headerText.setText(currentItem.get("name").toString());
                        mainText.setText(currentItem.get("matn").toString());
                        favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                        initMediaPlayer();
                        Notify.mediaPlayer.start();
                        database.close();
                        Notify.mediaPlayer.setOnCompletionListener(this);
                    } else {
                        repeatIndex = 0;
                        Notify.mediaPlayer.reset();
                        database.openDatabase();
                        currentId = currentId + 1;
                        currentItem = database.getEntry(currentId + "");
                        headerText.setText(currentItem.get("name").toString());
                        mainText.setText(currentItem.get("matn").toString());
                        favIcon.setImageResource(Integer.parseInt(currentItem.get("fav").toString()));
                        initMediaPlayer();
                        Notify.mediaPlayer.start();
                        database.close();
                        Notify.mediaPlayer.setOnCompletionListener(this);
                    }
				}
			}
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "آهنگ اول", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sett.isAutoEnabled decides only which indicator is set here: the status text when
        // enabled, otherwise the pause image on playIcon, which initMediaPlayer has already
        // assigned.
        statusText = (TextView) findViewById(R.id.txtStatus);
        if (Sett.isAutoEnabled(getApplicationContext())) {
            statusText.setText("playing...");
        } else {
            playIcon.setImageResource(R.drawable.b_pause);
        }
        // Display settings come from "Settin" with defaults: font asset "farsi.ttf", size 17,
        // spacing 1, a light background colour and black text.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("Settin", MODE_PRIVATE);
        String typeName = sp.getString("typeFont?", "farsi");
        Typeface typeFace = Typeface.createFromAsset(getAssets(), typeName + ".ttf");
        textSize = sp.getInt("textSize", 17);
        textSpace = sp.getInt("textSpace", 1);
        bgColor = sp.getInt("colBg", Color.parseColor("#eef7fe"));
        textColor = sp.getInt("colorText", Color.BLACK);
        mainText.setTextSize(textSize);
        // setLineSpacing(add, mult) adds textSpace pixels and multiplies the line height by 1.2.
        // Example: with the default textSpace 1 each line is 1.2 times its normal height plus one
        // pixel.
        mainText.setLineSpacing(textSpace, 1.2f);
        mainText.setTypeface(typeFace);
        mainText.setTextColor(textColor);
        mainText.setBackgroundColor(bgColor);
        // "silent?" defaults to true, so unless it was turned off the screen stays on while this
        // activity is visible.
        if (sp.getBoolean("silent?", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Stores currentId under "lasthezb" in "lastpos" before closing, the same as
        // onBackPressed; commit writes synchronously, so the value is saved before finish.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences lastPos=getSharedPreferences("lastpos",MODE_PRIVATE);
                SharedPreferences.Editor editor = lastPos.edit();
                editor.putString("lasthezb",currentId+"");
                editor.commit();
                finish();

            }
        });
        volume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showVolumeDialog();
            }
        });
        // From Android 10 on, the bell opens the ringtone dialog directly; before 10 it first goes
        // through the WRITE_EXTERNAL_STORAGE permission flow below.
        ImageView bell = (ImageView) findViewById(R.id.imgBell);
        bell.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                    final Dialog dialog1 = new Dialog(Text.this,R.style.custom_window);
                    dialog1.setTitle("تنظیم به عنوان");
                    dialog1.setContentView(R.layout.bell);
                    dialog1.show();
                    Context context = getApplicationContext();
                    // Always true inside the Android 10 branch; if the app may not write system
                    // settings, the system screen for that grant is opened on top of the dialog,
                    // and the setAs methods return false until it is given.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(context)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    TextView ring = (TextView) dialog1.findViewById(R.id.txtRing);
                    TextView alarm = (TextView) dialog1.findViewById(R.id.txtAlarm);
                    TextView notification = (TextView) dialog1.findViewById(R.id.txtNotify);
                    ring.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (setAsRingtone()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ زنگ تنظیم شد", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    alarm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (setAsAlarm()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ هشدار تنظیم شد", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    notification.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (setAsNotification()) {
                                Toast.makeText(getApplicationContext(), "به عنوان آهنگ اعلان ها تنظیم شد", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                // Pre-Android 10 flow with three cases: a rationale dialog that asks again, a
                // first-time request, or, when asked before and no rationale is due, a dialog that
                // leads to the app's details page.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(Text.this, permissions[0])
                            != PackageManager.PERMISSION_GRANTED){
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Text.this,
                                permissions[0])){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Text.this);
                            alertDialog.setTitle("مجوز برنامه");
                            alertDialog.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                            alertDialog.setPositiveButton("موافقت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(Text.this,permissions,100);
                                }
                            });

                            alertDialog.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();

                        }else{
                            // A false flag means the permission was never requested, so the system
                            // prompt is used; a true flag with no rationale due is handled by
                            // sending the user to app settings, where the system prompt is no
                            // longer shown.
                            if (!condition.getBoolean(permissions[0],false)){
                                ActivityCompat.requestPermissions(Text.this,permissions,100);
                            }else{
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Text.this);
                                alertDialog.setTitle("مجوز های برنامه");
                                alertDialog.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                                alertDialog.setPositiveButton("قبول", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        dialog.cancel();
                                        // Set before leaving for settings so that onActivityResult
                                        // or onPostResume can show the ringtone dialog once the
                                        // user comes back with the permission.
                                        returnedFromSettings=true;
                                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", Text.this.getPackageName(), null);
                                        i.setData(uri);
                                        startActivityForResult(i,101);
                                    }
                                });
                                alertDialog.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                        // Written after any branch that ran without the grant, so the next tap
                        // knows a request has already been made.
                        SharedPreferences.Editor editor= condition.edit();
                        editor.putBoolean(permissions[0],true);
                        editor.commit();
                    }else{
                        // With the permission already held, the dialog opens straight away.
                        showRingtoneDialog();
                    }

                }
            }
        });
        // Jumps back backwardTime ms, clamped at 0. Example: at 3200 ms, 3200 - 5000 is negative
        // so it seeks to 0; at 12000 ms it seeks to 7000.
        ImageView backward = (ImageView) findViewById(R.id.imgBackward);
        backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Notify.mediaPlayer.getCurrentPosition();
                if ((temp - backwardTime) >= 0) {
                    Notify.mediaPlayer.seekTo((temp - backwardTime));
                } else {
                    Notify.mediaPlayer.seekTo(0);
                }

            }
        });
        // Jumps ahead forwardTime ms, clamped at the duration. Example: with a 60000 ms track at
        // 57000 ms, 62000 is past the end so it seeks to 60000.
        ImageView forward = (ImageView) findViewById(R.id.imgForward);
        forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int temp = Notify.mediaPlayer.getCurrentPosition();
                if ((temp + forwardTime) <= Notify.mediaPlayer.getDuration()) {
                    Notify.mediaPlayer.seekTo((temp + forwardTime));
                } else {
                    Notify.mediaPlayer.seekTo(Notify.mediaPlayer.getDuration());
                }

            }
        });

        // These two panels are what fullscreen mode hides and restores.
        final LinearLayout playing = (LinearLayout) findViewById(R.id.rtlPlay);
        final LinearLayout tools = (LinearLayout) findViewById(R.id.rtlTool);

        final ImageView fullscreenButton = (ImageView) findViewById(R.id.sizefull);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips the fullscreen flag, the panels' visibility and the button image
                // together, so they stay in agreement.
                if (fullscreen){
                    fullscreen=false;
                    Toast.makeText(getApplicationContext(),"از تمام صفحه خارج شد",Toast.LENGTH_SHORT).show();
                    tools.setVisibility(View.VISIBLE);
                    playing.setVisibility(View.VISIBLE);
                    fullscreenButton.setImageResource(R.drawable.fullscreen);
                }else{
                    fullscreen=true;
                    Toast.makeText(getApplicationContext(),"تمام صفحه شد",Toast.LENGTH_SHORT).show();
                    tools.setVisibility(View.GONE);
                    playing.setVisibility(View.GONE);
                    fullscreenButton.setImageResource(R.drawable.fullscreen_exit);
                }

            }
        });


            // The speed dialog is shown only on Android 6.0 and later; below that a toast is shown
            // and the dialog stays hidden, since setPlaybackParams needs API 23.
            ImageView speed = (ImageView) findViewById(R.id.imgSpeed);
                    speed.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(Text.this, R.style.custom_window);
                            dialog.setContentView(R.layout.speed);
                            dialog.setTitle("تنظیم سرعت");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                dialog.show();
                            }else{
                                Toast.makeText(getApplicationContext(),"ویژگی تنظیم سرعت در اندروید 6 به پایین پشتیبانی نمی شود",Toast.LENGTH_LONG).show();
                            }

                            RadioGroup choices = (RadioGroup) dialog.findViewById(R.id.rdSpeed);
                            choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    // Choices map to rates rd1 0.49, rd2 0.69, rd3 0.85, rd4 1.00,
                                    // rd5 1.15, rd6 1.32 and rd7 1.55; an unknown id returns
                                    // without changing anything.
                                    switch (checkedId) {
                                        case R.id.rd1:
                                            Toast.makeText(getApplicationContext(),"سرعت فوق العاده آرام تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed = 0.49f;
                                            }
                                            break;

                                        case R.id.rd2:
                                            Toast.makeText(getApplicationContext(),"سرعت خیلی آرام تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed = 0.69f;
                                            }
                                            break;

                                        case R.id.rd3:
                                            Toast.makeText(getApplicationContext(),"سرعت آرام تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed=0.85f;
                                            }
                                            break;

                                        case R.id.rd4:
                                            Toast.makeText(getApplicationContext(),"سرعت معمولی تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed=1.00f;
                                            }
                                            break;

                                        case R.id.rd5:
                                            Toast.makeText(getApplicationContext(),"سرعت سریع تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed=1.15f;
                                            }
                                            break;

                                        case R.id.rd6:
                                            Toast.makeText(getApplicationContext(),"سرعت خیلی سریع تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed=1.32f;
                                            }
                                            break;
                                        case R.id.rd7:
                                            Toast.makeText(getApplicationContext(),"سرعت فوق العاده سریع تنظیم شد",Toast.LENGTH_LONG).show();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioSpeed=1.55f;
                                            }
                                            break;
                                        default:
                                            return;
                                    }
                                    // The chosen speed is applied to the current player here, and
                                    // initMediaPlayer and Notify.loadTrack give it to each new one.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        Notify.mediaPlayer.setPlaybackParams(Notify.mediaPlayer.getPlaybackParams().setSpeed(audioSpeed));
                                    }
                                }
                            });
                        }
                    });
            }

    /**
     * True only between leaving for the app details page and the return from it; see
     * onActivityResult and onPostResume.
     */
    private boolean returnedFromSettings=false;
    /**
     * Handles request code 100 only: a grant opens the ringtone dialog, a denial with rationale
     * due explains and asks again, and any other denial shows a toast.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (checkPermissionResult(grantResults)) {
                    showRingtoneDialog();
                } else {
                    // Text.this.permissions is written out because the parameter named permissions
                    // hides the field inside this method.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Text.this.permissions[0])) {
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle("مجوز های برنامه");
                            alertDialog.setMessage("این برنامه برای تنظیم زنگ نیاز به مجوز شما دارد");
                            alertDialog.setPositiveButton("موافقت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.cancel();
                                    ActivityCompat.requestPermissions(Text.this,Text.this.permissions,100);
                                }
                            });

                            alertDialog.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                        }
                    }else{
                        Toast.makeText(getBaseContext(), "نمی تواند مجوز را دریافت کند" , Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // returnedFromSettings is cleared by the settings result, so this shows the ringtone dialog
        // only when that result did not come first.
        if (returnedFromSettings){
            // The permission is checked again because the user may come back from settings without
            // granting it.
            if (ContextCompat.checkSelfPermission(Text.this, permissions[0])
                    == PackageManager.PERMISSION_GRANTED){
                showRingtoneDialog();
            }
        }
    }

    /**
     * Request 101 is the app details page started from the bell flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 101:
                // The flag is cleared first; as this result is delivered before onResume,
                // onPostResume then finds it false and the dialog opens once.
                returnedFromSettings = false;
                if (ContextCompat.checkSelfPermission(Text.this, permissions[0])
                        == PackageManager.PERMISSION_GRANTED){
                    showRingtoneDialog();
                }
                break;
        }
    }

    /**
     * Opens the set-as dialog, asks for the write-settings grant if missing, and copies the
     * current raw audio to <save>.mp3 in the external files directory before wiring the three
     * options, which read that file's size and, before Android 10, its path.
     */
    @SuppressLint("NewApi")
    private void showRingtoneDialog(){
        final Dialog dialog1 = new Dialog(Text.this,R.style.custom_window);
        dialog1.setTitle("تنظیم به عنوان");
        dialog1.setContentView(R.layout.bell);
        dialog1.show();
        Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        TextView ring = (TextView) dialog1.findViewById(R.id.txtRing);
        TextView alarm = (TextView) dialog1.findViewById(R.id.txtAlarm);
        TextView notification = (TextView) dialog1.findViewById(R.id.txtNotify);
        int resID = getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName());
        final File file = new File(getExternalFilesDir(null) ,currentItem.get("save").toString()+".mp3");
        try {
            InputStream ins = getResources().openRawResource(resID);
            FileOutputStream fos = new FileOutputStream(file) ;

            byte[] buffer = new byte[1024];
            int length = -1;
            // Same chunked copy as share: 1024 bytes at a time until the stream reports no more
            // data.
            while ((length = ins.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            ins.close();
            fos.close();
        } catch (IOException e) {e.printStackTrace();
        }

        ring.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setAsRingtone()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ زنگ تنظیم شد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setAsAlarm()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ هشدار تنظیم شد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        notification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setAsNotification()) {
                    Toast.makeText(getApplicationContext(), "به عنوان آهنگ اعلان ها تنظیم شد", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // An empty result array counts as not granted
    @SuppressLint("NewApi")
    private boolean checkPermissionResult(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // Every entry must be granted; a single denial returns false. Example: {GRANTED, DENIED}
        // gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the current audio to MediaStore flagged only as a ringtone and makes it the default
     * ringtone; returns false without the write-settings grant or when the Q and later write
     * fails.
     */
    @SuppressLint("NewApi")
    public boolean setAsRingtone()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return false;
        }
        // The file is used here for its length and, before Android 10, for its path; it is the
        // copy made by showRingtoneDialog or share.
        File file = new File(getExternalFilesDir(null) ,currentItem.get("save").toString()+".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, currentItem.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DURATION, 590);
        // Of the four type flags only IS_RINGTONE is true, so the new MediaStore entry is listed
        // as a ringtone.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri newUri;
        // From Android 10 a new row is inserted with no file path, and the audio bytes are written
        // through the row's output stream straight from the raw resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                final OutputStream os  = getContentResolver().openOutputStream(uri);
                try {
                    int resID = getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName());
                    InputStream inputStream = getResources().openRawResource(resID);
                    // The whole resource is read into one buffer sized by available() and written
                    // in one call.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    os.write(buffer);
                    inputStream.close();
                    os.close();
                } catch (IOException e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable t) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // The new row's URI becomes the system default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            return true;
        }else {
            // Before Android 10 the row points at the file through DATA; a row with the same path
            // is deleted first so that setting the same item again does not leave an older entry
            // behind.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            newUri = getContentResolver().insert(audioUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            return true;
        }}

    @SuppressLint("NewApi")
    private boolean setAsAlarm()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return false;
        }
        File file = new File(getExternalFilesDir(null) ,currentItem.get("save").toString()+".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, currentItem.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DURATION, 590);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri newUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later: inserts a row, writes the raw bytes through its output stream,
            // and returns false if that write throws.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                final OutputStream os= getContentResolver().openOutputStream(uri);
                try {
                    int resID = getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName());
                    InputStream inputStream = getResources().openRawResource(resID);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    os.write(buffer);
                    inputStream.close();
                    os.close();
                } catch (IOException e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable t) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
            return true;
        }else {
            // Before Android 10: any row with this file's path is removed, a new one is inserted
            // with DATA set, and it becomes the default alarm.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            newUri = getContentResolver().insert(audioUri, values);

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            return true;
        }
    }

    @SuppressLint("NewApi")
    private boolean setAsNotification()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return false;
        }
        File file = new File(getExternalFilesDir(null) ,currentItem.get("save").toString()+".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, currentItem.get("save").toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.DURATION, 590);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri newUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later: a new row receives the raw bytes before it becomes the default
            // notification sound.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                final OutputStream os = getContentResolver().openOutputStream(uri);
                try {
                    int resID = getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName());
                    InputStream inputStream = getResources().openRawResource(resID);
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    os.write(buffer);
                    inputStream.close();
                    os.close();
                } catch (IOException e) {
                    return false;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Throwable t) {
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
            return true;
        } else {
            // Before Android 10: the old row for this path is removed and a new one inserted with
            // DATA set before becoming the default.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            getContentResolver().delete(audioUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            newUri = getContentResolver().insert(audioUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            return true;
        }
    }

    public void startNotifyService(){
        // Sends Notify an intent with action "startforeground"; startService delivers it even when
        // the service is already running.
        Intent intent = new Intent(Text.this,Notify.class);
        intent.setAction("startforeground");
        startService(intent);
    }
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgPlay:
                if (Notify.mediaPlayer.isPlaying()) {
                    Notify.mediaPlayer.pause();
                    playIcon.setImageResource(R.drawable.b_pause);
                    Notify.notificationView.setImageViewResource(R.id.togglePlay, R.drawable.n_pause);
                    Notify.notificationManager.notify(1, Notify.notificationBuilder.build());
                    statusText.setText("pause");
                } else {
                    Notify.mediaPlayer.start();
                    playIcon.setImageResource(R.drawable.b_play);
                    Notify.notificationView.setImageViewResource(R.id.togglePlay, R.drawable.n_play);
                    Notify.notificationManager.notify(1, Notify.notificationBuilder.build());
                    statusText.setText("playing...");
                }
        }
    }

    @Override
    public void onBackPressed() {
        SharedPreferences lastPos=getSharedPreferences("lastpos",MODE_PRIVATE);
        SharedPreferences.Editor editor = lastPos.edit();
        editor.putString("lasthezb",currentId+"");
        editor.commit();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending refresh so the 100 ms loop stops with the activity;
        // Notify.mediaPlayer is left as it is.
        handler.removeCallbacks(UpdateSongTime);
        super.onDestroy();
    }

    public void setupSeekBar() {
        // Progress is in milliseconds because initMediaPlayer sets the bar's max to the player's
        // duration.
        seekBar.setProgress(Notify.mediaPlayer.getCurrentPosition());
        // This is the only place UpdateSongTime is posted, and UpdateSongTime calls back into this
        // method, so the pair forms a repeating 100 ms refresh that onDestroy removes.
        handler.postDelayed(UpdateSongTime, 100);
        // The listener is set again on every refresh tick, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // fromUser filters out the loop's own setProgress calls, so only a drag by the
                // user seeks the player.
                if (fromUser) {
                    Notify.mediaPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void showVolumeDialog() {
        // Opens the volume dialog, whose bar ranges from 0 to the music stream's maximum and
        // starts at its current level.
        final Dialog dialog = new Dialog(Text.this,R.style.custom_window);
        dialog.setContentView(R.layout.audio);
        dialog.setTitle("تنظیم صدا");
        dialog.show();
        try {
            SeekBar voice = (SeekBar) dialog.findViewById(R.id.voiceSeek);
            voice.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            voice.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flags 0 changes the music volume without showing the system volume panel;
                    // every step of the drag is applied at once.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the bar is printed, and the dialog stays open.
            e.printStackTrace();
        }
    }
    /**
     * Creates a new player for the current item and stores it in Notify.mediaPlayer, releasing
     * whatever instance was there; a chosen speed other than normal is given to the new player.
     */
    public void initMediaPlayer() {
        // seekBar is looked up here because setupSeekBar and the refresh loop rely on it having
        // been assigned.
        seekBar = (SeekBar) findViewById(R.id.seekVoice);
        // The previous player is released before being replaced, so only the new one holds the
        // audio resources.
        if (Notify.mediaPlayer != null) {
            Notify.mediaPlayer.release();
        }
        // MediaPlayer.create returns a player already prepared for the raw resource named by
        // "save", so it can be started directly.
        Notify.mediaPlayer = MediaPlayer.create(Text.this, getResources().getIdentifier(currentItem.get("save").toString(), "raw", getPackageName()));
        if (audioSpeed != 1.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notify.mediaPlayer.setPlaybackParams(Notify.mediaPlayer.getPlaybackParams().setSpeed(audioSpeed));
        }
        // playIcon is assigned and bound to this activity's onClick here, which is why it is
        // usable after the first initMediaPlayer call in onCreate.
        playIcon = (ImageView) findViewById(R.id.imgPlay);
            // The max is the track length in milliseconds, so a bar position is a playback
            // position.
            seekBar.setMax(Notify.mediaPlayer.getDuration());
        playIcon.setOnClickListener(this);
    }

    // Updates the time labels; setupSeekBar() posts this runnable again every 100 ms
    Runnable UpdateSongTime = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            // Calling setupSeekBar moves the bar to the current position and posts this runnable
            // again, which keeps the loop going.
            setupSeekBar();
            finalTime = Notify.mediaPlayer.getDuration();
            startTime = Notify.mediaPlayer.getCurrentPosition();
            // Minutes, then leftover seconds, without zero padding. Example: 125300 ms gives 2
            // minutes and 125 - 120 = 5 seconds, shown as "2 : 5 ".
            end.setText(String.format("%d : %d ", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            // The same formatting for the current position, so both labels update on each 100 ms
            // tick.
            start.setText(String.format("%d : %d ", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

        }
    };
}
