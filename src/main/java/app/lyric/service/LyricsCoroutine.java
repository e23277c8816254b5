/*
 * Sends one lyric line from RemoteLyricService to the AudioForward app as a broadcast.
 */
package app.lyric.service;

import android.content.Intent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.util.EmojiSupport;

public final class LyricsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LyricService lyricService;
    public final String text;

    /**
     * The arity 2 given to SuspendLambda matches Function2, since the coroutine receives its scope
     * and its continuation.
     */
    public LyricsCoroutine(LyricService lyricService, String text, Continuation continuation) {
        super(2, continuation);
        this.lyricService = lyricService;
        this.text = text;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets a fresh copy that holds the same service and text. The scope value is
        // not kept, because the body never uses it.
        return new LyricsCoroutine(this.lyricService, this.text, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the new copy at once with Unit as the resumed value. The body has no suspension
        // point, so it runs to its end within this call.
        return ((LyricsCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        EmojiSupport.throwIfFailed(outcome);
        Intent intent = new Intent("com.taldalio.lyricsstub.action.LYRIC");
        intent.setPackage("com.taldalio.audioforward");
        intent.putExtra("widget_lyric_text", this.text);
        this.lyricService.service.sendBroadcast(intent);
        return Unit.INSTANCE;
    }
}
