/*
 * Plays the audio track for the item held in Text's static fields, as a started service with a
 * foreground notification. onCreate loads the current item's track, counts the database rows and
 * installs a completion listener that repeats or advances through items. It also requests audio
 * focus and, on API 26+, creates the silent notification channel. Commands arrive through
 * onStartCommand: "startforeground" builds the custom notification view, whose buttons send
 * "play", "prev", "next" and "stop" back to this service. Every step writes to the static
 * mediaPlayer and to Text's shared views, ids and repeat counters, so "startforeground" must be
 * handled before "play" touches notificationView.
 */
package soft.alvena.farokh;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Notify extends Service {

    /**
     * Opens Text when the notification body is tapped; it is built in setupNotificationViews and
     * attached on every showNotification call.
     */
    PendingIntent contentIntent;
    /**
     * Row count, read once in onCreate; next and auto-advance stop once Text.currentId reaches it,
     * so item ids are treated as running from 1 to this count.
     */
    private long itemCount;
    /**
     * Static so other classes can reach the current player; loadTrack releases and replaces it on
     * every track change, so a reference held elsewhere points to a released player.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Custom layout shared by every notification rebuild; an icon changed on it only appears after
     * showNotification posts it again.
     */
    public static RemoteViews notificationView;
    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManagerCompat notificationManager;
    /**
     * Guards the two focus flags written in onCreate.
     */
    final Object lock = new Object();
    /**
     * The channel with this id is created in onCreate on API 26+, before any notification uses it.
     */
    String channelId = "alvina";
    AudioFocusRequest focusRequest;
    boolean focusDelayed = false;
    boolean focusGranted = false;
    /**
     * Pauses on permanent or transient loss of focus; every other change, including regaining
     * focus, leaves the player as it is.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @SuppressLint("NewApi")
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                mediaPlayer.pause();
                Text.statusText.setText("pause");
            }
        }
    };

    /**
     * All four service PendingIntents use request code 0 but carry different actions, and
     * PendingIntents whose intents differ by action are kept apart, so each button keeps its own
     * command.
     */
    private void setupNotificationViews() {
        notificationView = new RemoteViews(getPackageName(), R.layout.notify);
        Intent intent_main = new Intent(this, Text.class);
        intent_main.setAction("main");
        intent_main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE exists from API 23; older versions fall back to FLAG_UPDATE_CURRENT.
        contentIntent = PendingIntent.getActivity(this, 0, intent_main, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent_play = new Intent(this, Notify.class);
        intent_play.setAction("play");
        PendingIntent pendingIntent_play = PendingIntent.getService(this, 0, intent_play, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.togglePlay, pendingIntent_play);

        Intent intent_prev = new Intent(this, Notify.class);
        intent_prev.setAction("prev");
        PendingIntent pendingIntent_prev = PendingIntent.getService(this, 0, intent_prev, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.prevPlay, pendingIntent_prev);

        Intent intent_next = new Intent(this, Notify.class);
        intent_next.setAction("next");
        PendingIntent pendingIntent_next = PendingIntent.getService(this, 0, intent_next, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.nextPlay, pendingIntent_next);

        Intent intent_stop = new Intent(this, Notify.class);
        intent_stop.setAction("stop");
        PendingIntent pendingIntent_stop = PendingIntent.getService(this, 0, intent_stop, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.exitPlay, pendingIntent_stop);
        // Posting at once is what moves the service into the foreground, because showNotification
        // calls startForeground.
        showNotification();
    }

    /**
     * Dispatches on the intent action. No intent or an intent with no action does nothing, and an
     * unknown action falls through the switch without effect.
     */
    @SuppressLint("NewApi")
    private void handleAction(Intent startIntent) {
        if (startIntent != null && startIntent.getAction() != null) {
            String action = startIntent.getAction();
            switch (action) {
                case "startforeground":
                    setupNotificationViews();
                    break;
                // Toggles playback and sets the matching icon both on the notification and on
                // Text's playIcon; the notification is reposted so the new icon shows.
                case "play":
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        notificationView.setImageViewResource(R.id.togglePlay, R.drawable.n_pause);
                        Text.playIcon.setImageResource(R.drawable.b_pause);
                        showNotification();
                        Text.statusText.setText("pause");
                    } else {
                        mediaPlayer.start();
                        notificationView.setImageViewResource(R.id.togglePlay, R.drawable.n_play);
                        Text.playIcon.setImageResource(R.drawable.b_play);
                        showNotification();
                        Text.statusText.setText("playing...");
                    }
                    break;
                // Steps forward only while currentId is below itemCount; with 10 rows and
                // currentId 10, a toast is shown instead. A playing track is stopped and reset
                // first, then loadTrack releases it and creates a player for the new item.
                case "next":
                    if (Text.currentId < itemCount) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        // The database is opened only for the lookup and closed after playback
                        // starts; getEntry takes the id as a string.
                        Text.database.openDatabase();
                        Text.currentId++;
                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                        Text.headerText.setText(Text.currentItem.get("name").toString());
                        Text.mainText.setText(Text.currentItem.get("matn").toString());
                        Text.statusText.setText("playing...");
                        // The fav column holds a drawable resource id stored as text, so it is
                        // parsed before use.
                        Text.favIcon.setImageResource(Integer.parseInt(Text.currentItem.get("fav").toString()));
                        loadTrack();
                        mediaPlayer.start();
                        Text.database.close();
                        // loadTrack created a new player, so a completion listener has to be
                        // attached to it here; the previous player's listener was released along
                        // with that player.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Repeats the current item until repeatIndex reaches repeatCount,
                                // then resets the counter and advances. With repeatCount 2,
                                // completions raise repeatIndex to 1 and then 2, each replaying
                                // the item, and the third completion resets it to 0 and loads
                                // currentId+1. The item therefore plays three times, and the last
                                // item still repeats because either side of the OR continues the
                                // chain.
                                if (Text.currentId < itemCount || Text.repeatIndex < Text.repeatCount) {
                                    if (Text.repeatIndex < Text.repeatCount) {
                                        Text.repeatIndex++;
                                        mediaPlayer.reset();
                                        Text.database.openDatabase();
                                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                                    } else {
                                        Text.repeatIndex = 0;
                                        mediaPlayer.reset();
                                        Text.database.openDatabase();
                                        Text.currentId++;
                                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                                    }
                                    Text.headerText.setText(Text.currentItem.get("name").toString());
                                    Text.mainText.setText(Text.currentItem.get("matn").toString());
                                    Text.favIcon.setImageResource(Integer.parseInt(Text.currentItem.get("fav").toString()));
                                    loadTrack();
                                    mediaPlayer.start();
                                    Text.database.close();
                                    // Reattaches this same listener to the fresh player that
                                    // loadTrack created, which carries the chain from track to
                                    // track.
                                    mediaPlayer.setOnCompletionListener(this);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "آهنگ آخر", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Mirrors next but steps back and stops at id 1. Its completion listener is the
                // same forward-advancing one, so after stepping back, playback continues forward
                // from there.
                case "prev":
                    if (Text.currentId > 1) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        Text.database.openDatabase();
                        Text.currentId--;
                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                        Text.headerText.setText(Text.currentItem.get("name").toString());
                        Text.mainText.setText(Text.currentItem.get("matn").toString());
                        Text.statusText.setText("playing...");
                        Text.favIcon.setImageResource(Integer.parseInt(Text.currentItem.get("fav").toString()));
                        loadTrack();
                        mediaPlayer.start();
                        Text.database.close();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (Text.currentId < itemCount || Text.repeatIndex < Text.repeatCount) {
                                    if (Text.repeatIndex < Text.repeatCount) {
                                        Text.repeatIndex++;
                                        mediaPlayer.reset();
                                        Text.database.openDatabase();
                                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                                    } else {
                                        Text.repeatIndex = 0;
                                        mediaPlayer.reset();
                                        Text.database.openDatabase();
                                        Text.currentId++;
                                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                                    }
                                    Text.headerText.setText(Text.currentItem.get("name").toString());
                                    Text.mainText.setText(Text.currentItem.get("matn").toString());
                                    Text.favIcon.setImageResource(Integer.parseInt(Text.currentItem.get("fav").toString()));
                                    loadTrack();
                                    mediaPlayer.start();
                                    Text.database.close();
                                    mediaPlayer.setOnCompletionListener(this);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "آهنگ اول", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // stopSelf followed by System.exit ends the whole process, activities included, so
                // nothing after these calls runs.
                case "stop":
                    stopSelf();
                    System.exit(0);
                    break;
            }
        }
    }

    public void loadTrack() {
        // The track is looked up by name among the raw resources using the save column of the
        // current item; the player it replaces is released, and a chosen speed carries over.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(Text.currentItem.get("save").toString(), "raw", getPackageName()));
        // The seek bar's range is set to the track length in milliseconds.
        Text.seekBar.setMax(mediaPlayer.getDuration());
        // setPlaybackParams exists from API 23; at speed 1.0 the call is skipped because that is
        // the default speed.
        if (Text.audioSpeed != 1.0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(Text.audioSpeed));
        }
    }

    /**
     * Builds a fresh notification from the current notificationView on each call, posts it under
     * id 1 and promotes the service under the same id, so later calls replace one notification.
     * setOngoing keeps the user from swiping it away.
     */
    public void showNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.icon).setContent(notificationView).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(true).setContentIntent(contentIntent);
        notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, notificationBuilder.build());
        startForeground(1, notificationBuilder.build());
    }

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs before the first onStartCommand, so the track, channel and focus request exist before
     * any command is handled. It relies on Text.currentItem and Text.database being set
     * beforehand, since loadTrack and the row count read them.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        loadTrack();
        // Playback starts at once only when Sett reports auto mode; otherwise the track waits for
        // a "play" command.
        if (Sett.isAutoEnabled(getApplicationContext())) {
            mediaPlayer.start();
        }
        Text.database.openDatabase();
        itemCount = Text.database.getRowCount();
        Text.database.close();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (Text.currentId < itemCount || Text.repeatIndex < Text.repeatCount) {
                    if (Text.repeatIndex < Text.repeatCount) {
                        Text.repeatIndex++;
                        mediaPlayer.reset();
                        Text.database.openDatabase();
                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                    } else {
                        Text.repeatIndex = 0;
                        mediaPlayer.reset();
                        Text.database.openDatabase();
                        Text.currentId++;
                        Text.currentItem = Text.database.getEntry(Text.currentId + "");
                    }
                    Text.headerText.setText(Text.currentItem.get("name").toString());
                    Text.mainText.setText(Text.currentItem.get("matn").toString());
                    Text.favIcon.setImageResource(Integer.parseInt(Text.currentItem.get("fav").toString()));
                    loadTrack();
                    mediaPlayer.start();
                    Text.database.close();
                }
                // Set after the if block, so it also runs when the chain ends; in that case the
                // player is unchanged and the same listener is simply set again.
                mediaPlayer.setOnCompletionListener(this);
            }
        });
        // API 26+ uses AudioFocusRequest, which can accept delayed gain; older versions use the
        // stream-based request with the same listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            int res = Text.audioManager.requestAudioFocus(focusRequest);
            // A delayed result means focus may arrive later, so focusGranted stays false and
            // focusDelayed is set; a failed result clears focusGranted.
            synchronized (lock) {
                if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    focusGranted = false;
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    focusGranted = true;
                } else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                    focusDelayed = true;
                    focusGranted = false;
                }
            }
            String name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            // Sound is cleared so that notifications on this channel, reposted on every toggle,
            // stay silent.
            mChannel.setSound(null, null);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        } else {
            Text.audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        // Focus is abandoned through the API that matches how it was requested.
        // notificationManager is set by showNotification, so the cancel call relies on a
        // notification having been posted.
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Text.audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            Text.audioManager.abandonAudioFocus(focusListener);
        }
        notificationManager.cancel(1);
        mediaPlayer.stop();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            mediaPlayer.start();
        }
        // Every start intent, including those sent by the notification buttons, is dispatched
        // through handleAction.
        handleAction(intent);
        // The item and the screen it drives live in Text's fields, which a killed process loses,
        // so the system is not asked to restart the service.
        return START_NOT_STICKY;
    }
}
