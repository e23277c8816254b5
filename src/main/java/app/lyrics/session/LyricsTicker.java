/*
 * Periodic TimerTask that follows the active controller's playback position and turns it into
 * lyric progress. Each run does nothing unless the position changed. It sends onProgressChanged to
 * every listener and finds or advances the current line by comparing the position with timestamps,
 * which the search expects in ascending order. When the current line differs from the last one
 * shown, it sends that line to listeners and the widget. It shares currentIndex, nextIndex,
 * updatePending, seeking and shownIndex with SessionCallback, which resets them on song and seek
 * changes.
 */
package app.lyrics.session;

import com.taldalio.lyricsstub.R;

import app.lyric.service.ListenerRegistry;
import app.lyric.service.LyricsListener;
import app.lyric.service.LyricsSource;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.taldalio.lyricsstub.receiver.LyricsWidgetProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public final class LyricsTicker extends TimerTask
{
    public final LyricsSessionSync   session;

    public LyricsTicker(LyricsSessionSync session) {
        super();
        this.session = session;
    }

    @Override
    public final void run() {
        MediaController controller = LyricsSessionSync.activeController;
        long position;
        if (controller != null) {
            PlaybackState state = controller.getPlaybackState();

            if (state != null) {
                // Work happens only when the position differs from the stored one, so a paused
                // player whose position stays fixed produces no calls.
                if (this.session.playbackPosition != state.getPosition()) {
                    position = state.getPosition();
                    this.session.playbackPosition = position;

                    LyricsSource lyricsSource = this.session.lyricsSource;
                    if (lyricsSource != null) {
                        ListenerRegistry registry = lyricsSource.registry;
                        // A suspended registry stops all output, progress included, but the new
                        // position has already been stored.
                        if (registry.suspended) return;

                        SongInfo songInfo = registry.songData;
                        if (songInfo != null) {
                            HashMap listeners = registry.listeners;
                            for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
                                ((LyricsListener) entry.getValue()).onProgressChanged(
                                        position,
                                        songInfo.duration);
                            }

                            ArrayList timestamps = registry.timestamps;
                            if (timestamps != null && !timestamps.isEmpty()) {
                                // Locate the line for the current position after a seek or song change.
                                if (registry.updatePending && !registry.seeking) {
                                    registry.seeking = true;

                                    for (int i = timestamps.size() - 1; -1 < i;
                                         --i) {
                                        Object timestamp = timestamps.get(i);
                                        Intrinsics.checkNotNull(timestamp);
                                        if (position > ((Number) timestamp).longValue()) {
                                            registry.currentIndex = i;

                                            if (registry.nextIndex < timestamps.size() - 1) {
                                                registry.nextIndex = registry.currentIndex + 1;
                                            } else {
                                                registry.nextIndex = registry.currentIndex;
                                            }

                                            registry.updatePending = false;
                                            break;
                                        } else if (i == 0) {
                                            timestamp = timestamps.get(i);
                                            Intrinsics.checkNotNull(timestamp);
                                            if (position
                                                < ((Number) timestamp).longValue()) {
                                                registry.currentIndex = 0;
                                                registry.nextIndex = 1;
                                                registry.updatePending = false;
                                                break;
                                            }
                                        }
                                    }
                                    registry.seeking = false;
                                }

                                // This returns only when seeking was already set on entry and the
                                // search was therefore skipped.
                                if (registry.updatePending) {
                                    if (registry.seeking) return;
                                }

                                // Normal advance moves at most one line per tick, once the
                                // position passes the timestamp at nextIndex; nextIndex stops at
                                // the last index. Example: with [0, 5000, 12000], current 1, next
                                // 2 and position 12500, current becomes 2 and next stays 2.
                                if (registry.nextIndex < timestamps.size()) {
                                    Object timestamp = timestamps.get(registry.nextIndex);
                                    Intrinsics.checkNotNull(timestamp);
                                    if (position > ((Number) timestamp).longValue()) {
                                        registry.currentIndex = registry.nextIndex;
                                        if (registry.currentIndex < timestamps.size()
                                                - 1) {
                                            registry.nextIndex++;
                                        }
                                    }
                                }
                            }
                            ArrayList lyricLines = registry.lyricLines;
                            Integer lineCount;

                            if (lyricLines != null) {
                                lineCount = lyricLines.size();
                            } else {
                                lineCount = null;
                            }
                            // lyricLines must be non-null whenever a song is set; a null list
                            // makes this check throw.
                            Intrinsics.checkNotNull(lineCount);
                            int size = lineCount;
                            int index = registry.currentIndex;

                            // shownIndex makes each line go out only once. The index is bounded by
                            // the lyricLines size, which need not match the timestamps size.
                            if (size > index &&
                                    registry.shownIndex != index) {
                                registry.shownIndex = index;
                                if (lyricLines != null) {
                                    String s = (String) lyricLines.get(
                                            index);

                                    if (s != null) {
                                        Context context = lyricsSource.widgetContext;
                                        Intent intent = new Intent(
                                                context, LyricsWidgetProvider.class);
                                        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE_LYRIC");
                                        // A blank line is replaced by text from a string resource,
                                        // so listeners and the widget show that text instead of an
                                        // empty line.
                                        if (StringsKt.isBlank(s)) {
                                            String blankText = context.getString(R.string.blank_lyric);

                                            Intrinsics.checkNotNullExpressionValue(blankText,
                                                    "getString(...)");
                                            for (Map.Entry entry
                                                    : (Set<Map.Entry>) listeners.entrySet()) {
                                                ((LyricsListener) entry.getValue()).onMessage(
                                                        blankText);
                                            }
                                            intent.putExtra("widget_lyric_text", blankText);
                                            context.sendBroadcast(intent);
                                        } else {
                                            for (Map.Entry entry
                                                    : (Set<Map.Entry>) listeners.entrySet()) {
                                                ((LyricsListener) entry.getValue()).onMessage(
                                                        s);
                                            }
                                            intent.putExtra("widget_lyric_text", s);
                                            context.sendBroadcast(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
