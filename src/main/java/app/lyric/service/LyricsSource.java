/*
 * What a media session's callbacks update: the shared registry, and the context that sends the
 * widget its broadcasts.
 */
package app.lyric.service;

import android.content.Context;

public final class LyricsSource {
    public final ListenerRegistry registry;
    public final Context widgetContext;

    public LyricsSource(ListenerRegistry registry, Context widgetContext) {
        this.registry = registry;
        this.widgetContext = widgetContext;
    }
}
