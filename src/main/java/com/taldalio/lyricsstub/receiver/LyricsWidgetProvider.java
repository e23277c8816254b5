/*
 * Drives a home-screen widget from broadcasts. Lyric text, play-status and title/artist updates
 * each build a RemoteViews from the same resource id and push it to every instance of this
 * provider. Event broadcasts sent by the widget's own buttons become transport commands on the
 * media controller that LyricsSessionSync currently holds. The title/artist branch also wires the
 * three buttons to those event broadcasts, reads album art from the controller's metadata, and
 * posts a WidgetUpdateTask one second later. The AppWidgetManager is fetched lazily and kept in a
 * field that all update branches share.
 */
package com.taldalio.lyricsstub.receiver;

import com.taldalio.lyricsstub.R;

import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SongInfo;

import app.util.AppContext;

import app.widget.WidgetUpdateTask;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.widget.RemoteViews;

public final class LyricsWidgetProvider extends AppWidgetProvider {
    /**
     * Set on first use by any update branch and reused afterwards; the event branch never reads
     * it.
     */
    public AppWidgetManager appWidgetManager;

    /**
     * The widget's state as WidgetUpdateTask reads it.
     */
    public static int state;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts first, and it does nothing for the
        // custom actions below, so all of their handling lives in this switch.
        super.onReceive(context, intent);

        // Every branch needs the context for the manager, the package name or the PendingIntents,
        // so a null context ends the call.
        if (context == null) {
            return;
        }

        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "android.appwidget.action.APPWIDGET_UPDATE_LYRIC": {
                    if (this.appWidgetManager == null) {
                        this.appWidgetManager = AppWidgetManager.getInstance(context);
                    }
                    AppWidgetManager manager = this.appWidgetManager;
                    // Ids are looked up on each broadcast, so widgets added or removed since the
                    // last update are covered; if no manager could be obtained this stays null and
                    // the update below is skipped.
                    int[] widgetIds = manager != null ? manager.getAppWidgetIds(new ComponentName(context, LyricsWidgetProvider.class)) : null;
                    // Each broadcast starts from a fresh RemoteViews, so only the fields set in
                    // this branch are sent with this update.
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    // A missing extra yields null, which is passed on unchanged as the text.
                    String lyric =
                            intent.getStringExtra("widget_lyric_text");
                    AppWidgetManager currentManager = this.appWidgetManager;
                    if (currentManager != null) {
                        views.setTextViewText(R.id.widget_lyric, lyric);
                        currentManager.partiallyUpdateAppWidget(widgetIds, views);
                    }
                    break;
                }
                case "android.appwidget.action.APPWIDGET_UPDATE_PLAY_STATUS": {
                    if (this.appWidgetManager == null) {
                        this.appWidgetManager = AppWidgetManager.getInstance(context);
                    }

                    // Defaults to false when the extra is absent, so the not-playing image is
                    // chosen.
                    boolean isPlaying = intent.getBooleanExtra("widget_is_playing", false);
                    AppWidgetManager manager = this.appWidgetManager;
                    int[] widgetIds = manager != null ? manager.getAppWidgetIds(new ComponentName(context, LyricsWidgetProvider.class)) : null;
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    AppWidgetManager currentManager = this.appWidgetManager;
                    if (currentManager != null) {
                        // The button image follows the broadcast flag: true selects the first
                        // drawable id, false the second.
                        views.setImageViewResource(R.id.widget_play_pause, isPlaying ? R.drawable.playing : R.drawable.not_playing);
                        currentManager.partiallyUpdateAppWidget(widgetIds, views);
                    }
                    break;
                }
                case "android.appwidget.action.APPWIDGET_EVENT": {
                    // The -39 default matches no case, so an event broadcast without the extra
                    // does nothing.
                    MediaController controller;

                    // 0 = play/pause, 1 = previous, 2 = next
                    switch (intent.getIntExtra("widget_event", -39)) {
                        case 0:
                            // Play/pause toggles on the live state. Only STATE_PLAYING pauses and
                            // breaks out; a null controller, a null state or any other state (for
                            // example paused, 2) falls through to the play call below.
                            controller = LyricsSessionSync.activeController;
                            if (controller != null) {
                                PlaybackState playbackState = controller.getPlaybackState();
                                if (playbackState != null) {
                                    // 3 is PlaybackState.STATE_PLAYING
                                    boolean isPlaying = playbackState.getState() == 3;
                                    if (isPlaying) {
                                        // The shared controller is read again rather than reused,
                                        // so if the session changed between the two reads the
                                        // pause goes to the newer controller.
                                        controller =
                                                LyricsSessionSync.activeController;
                                        if (controller != null) {
                                            MediaController.TransportControls controls = controller.getTransportControls();
                                            if (controls != null) {
                                                controls.pause();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            // Reached when not playing or when no state was available; with no
                            // active controller nothing is sent.
                            controller = LyricsSessionSync.activeController;
                            if (controller != null) {
                                MediaController.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.play();
                                }
                            }
                            break;
                        case 1:
                            // Previous and next only forward to the current controller's transport
                            // controls and are dropped silently when there is no active session.
                            controller = LyricsSessionSync.activeController;
                            if (controller != null) {
                                MediaController.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.skipToPrevious();
                                }
                            }
                            break;
                        case 2:
                            controller = LyricsSessionSync.activeController;
                            if (controller != null) {
                                MediaController.TransportControls controls = controller.getTransportControls();
                                if (controls != null) {
                                    controls.skipToNext();
                                }
                            }
                            break;
                    }
                    break;
                }
                case "android.appwidget.action.APPWIDGET_UPDATE": {
                    if (this.appWidgetManager == null) {
                        this.appWidgetManager = AppWidgetManager.getInstance(context);
                    }

                    AppWidgetManager manager = this.appWidgetManager;
                    int[] widgetIds = manager != null ? manager.getAppWidgetIds(new ComponentName(context, LyricsWidgetProvider.class)) : null;
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    String title = intent.getStringExtra("widget_title_text");
                    String artist = intent.getStringExtra("widget_artist_text");
                    // The system's own update carries no song, so the current one is shown again.
                    SongInfo current = AppContext.getCurrentSong();
                    if (current != null && !intent.hasExtra("widget_title_text")) {
                        title = current.title;
                        artist = current.artist;
                    }
                    AppWidgetManager currentManager = this.appWidgetManager;
                    if (currentManager != null) {
                        views.setTextViewText(R.id.widget_title, title);
                        views.setTextViewText(R.id.widget_artist, artist);
                        // Each button gets an explicit broadcast back to this provider, carrying
                        // the event code that the APPWIDGET_EVENT branch reads.
                        Intent playPauseIntent = new Intent(context, LyricsWidgetProvider.class);

                        playPauseIntent.setAction("android.appwidget.action.APPWIDGET_EVENT");
                        playPauseIntent.putExtra("widget_event", 0);
                        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 39, playPauseIntent, 201326592);
                        Intent nextIntent = new Intent(context, LyricsWidgetProvider.class);

                        nextIntent.setAction("android.appwidget.action.APPWIDGET_EVENT");
                        nextIntent.putExtra("widget_event", 2);
                        // The three intents differ only in their extra, which PendingIntent
                        // matching ignores. The distinct request codes 39, 3900 and 390000
                        // therefore keep them apart; with one shared code, FLAG_UPDATE_CURRENT
                        // would overwrite the extra and every button would send the last event.
                        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 3900, nextIntent, 201326592);
                        Intent prevIntent = new Intent(context, LyricsWidgetProvider.class);

                        prevIntent.setAction("android.appwidget.action.APPWIDGET_EVENT");
                        prevIntent.putExtra("widget_event", 1);
                        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 390000, prevIntent, 201326592);
                        // The play/pause view id bound here is the same one whose image the
                        // play-status branch swaps.
                        views.setOnClickPendingIntent(R.id.widget_play_pause, playPausePendingIntent);
                        views.setOnClickPendingIntent(R.id.widget_next, nextPendingIntent);
                        views.setOnClickPendingIntent(R.id.widget_previous, prevPendingIntent);
                        // Album art comes from the active controller's metadata, not from the
                        // broadcast; without a controller or metadata, songInfo stays null and
                        // toWidgetBitmap receives null.
                        MediaController controller = LyricsSessionSync.activeController;
                        MediaMetadata metadata = controller != null ? controller.getMetadata() : null;
                        SongInfo songInfo;
                        if (metadata != null) {
                            String songTitle = metadata.getString("android.media.metadata.TITLE");
                            String songArtist = metadata.getString("android.media.metadata.ARTIST");
                            Bitmap art = metadata.getBitmap("android.media.metadata.ALBUM_ART");
                            long duration = metadata.getLong("android.media.metadata.DURATION");
                            songInfo = new SongInfo(songTitle, songArtist, art, duration);
                        } else {
                            songInfo = null;
                        }
                        views.setImageViewBitmap(R.id.widget_cover,
                                AppContext.toWidgetBitmap(songInfo != null ? songInfo.album : null));
                        currentManager.updateAppWidget(widgetIds, views);
                    }

                    // new Handler() binds to the looper of the thread running onReceive, which for
                    // a broadcast receiver is normally the main thread.
                    Handler handler = new Handler();
                    // This is posted even when no manager was obtained, in which case the task
                    // gets views with nothing set and null widget ids; it fires 1000 ms after this
                    // broadcast.
                    handler.postDelayed(new WidgetUpdateTask(views, this, widgetIds, 0), 1000L);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
