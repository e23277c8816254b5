/*
 * Runs one of two deferred jobs, chosen by type, and casts its three Object fields differently for
 * each. Type 0 refreshes a lyrics widget: it puts the current song's cover and a blurred copy of
 * it on the RemoteViews, picks one of two icons from the shared media controller's playback state,
 * and pushes the views to the widget ids through the provider's AppWidgetManager. Any other type
 * starts emoji font loading for the adapter's context. It gives the executor to the loader and
 * sends any failure to the EmojiSupport instance.
 */
package app.widget;

import com.taldalio.lyricsstub.R;

import app.util.AppContext;

import app.lyric.LyricProviderAdapter;

import app.lyrics.session.LyricsSessionSync;
import app.lyrics.session.SongInfo;

import app.util.EmojiSupport;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.HardwareRenderer;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.widget.RemoteViews;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.taldalio.lyricsstub.receiver.LyricsWidgetProvider;

import java.util.concurrent.ThreadPoolExecutor;

public final class WidgetUpdateTask implements Runnable {
    /**
     * Chooses the branch in run: 0 is the widget refresh and any other value is the emoji loading
     * job.
     */
    public final int type;

    /**
     * For type 0, target is a RemoteViews, owner a LyricsWidgetProvider and extra an int[] of
     * widget ids. Otherwise they are a LyricProviderAdapter, an EmojiSupport and a
     * ThreadPoolExecutor. A mismatch fails at the cast in run.
     */
    public final Object target;
    public final Object owner;
    public final Object extra;

    public WidgetUpdateTask(Object target, Object owner, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                int state = LyricsWidgetProvider.state;
                RemoteViews views = (RemoteViews) this.target;
                LyricsWidgetProvider provider = (LyricsWidgetProvider) this.owner;
                SongInfo song = AppContext.getCurrentSong();
                Bitmap blurred = null;
                // A null song gives a null cover, which is passed to toWidgetBitmap as is.
                views.setImageViewBitmap(R.id.widget_cover, AppContext.toWidgetBitmap(song != null ? song.album : null));
                SongInfo currentSong = AppContext.getCurrentSong();
                Bitmap cover;
                if (currentSong != null) {
                    cover = currentSong.album;
                } else {
                    cover = null;
                }
                // Without a cover, blurred stays null, so the second image view also gets
                // toWidgetBitmap(null).
                if (cover != null) {
                    // Draw the cover through a hardware renderer with a blur effect and read the result back
                    ImageReader reader = ImageReader.newInstance(cover.getWidth(), cover.getHeight(), 1, 1, 768L);
                    RenderNode node = new RenderNode("RenderEffect");
                    HardwareRenderer renderer = new HardwareRenderer();
                    renderer.setSurface(reader.getSurface());
                    renderer.setContentRoot(node);
                    // The node covers the whole surface. MIRROR tiling makes the 20-pixel blur
                    // sample reflected edge pixels, so the borders do not fade.
                    node.setPosition(0, 0, reader.getWidth(), reader.getHeight());
                    RenderEffect effect = RenderEffect.createBlurEffect(20.0F, 20.0F, Shader.TileMode.MIRROR);
                    node.setRenderEffect(effect);
                    Canvas canvas = node.beginRecording();
                    canvas.drawBitmap(cover, 0.0F, 0.0F, null);
                    node.endRecording();
                    // setWaitForPresent(true) makes syncAndDraw block until the frame reaches the
                    // reader's surface, so acquireNextImage can find it right after.
                    renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
                    Image image = reader.acquireNextImage();
                    // The frame is in the reader now, so the renderer and its node are released;
                    // the reader is closed on each way out below, which also closes the image.
                    renderer.destroy();
                    node.discardDisplayList();
                    // Each of these checks throws out of run before updateAppWidget, so a failed
                    // blur means this call never updates the widget.
                    if (image == null) {
                        reader.close();
                        throw new RuntimeException("No Image");
                    }
                    HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
                    if (hardwareBuffer == null) {
                        reader.close();
                        throw new RuntimeException("No HardwareBuffer");
                    }
                    // The bitmap wraps the GPU buffer with a null color space instead of copying
                    // pixels into memory.
                    blurred = Bitmap.wrapHardwareBuffer(hardwareBuffer, null);
                    if (blurred == null) {
                        hardwareBuffer.close();
                        reader.close();
                        throw new RuntimeException("Create Bitmap Failed");
                    }
                    hardwareBuffer.close();
                    image.close();
                    reader.close();
                }
                views.setImageViewBitmap(R.id.widget_cover_blurred, AppContext.toWidgetBitmap(blurred));
                MediaController controller = LyricsSessionSync.activeController;
                int icon;
                PlaybackState playbackState;
                // State 3 is PlaybackState.STATE_PLAYING. A missing controller, a missing state or
                // any other state selects the second icon.
                if (controller != null && (playbackState = controller.getPlaybackState()) != null && playbackState.getState() == 3) {
                    icon = R.drawable.playing;
                } else {
                    icon = R.drawable.not_playing;
                }
                views.setImageViewResource(R.id.widget_play_pause, icon);
                AppWidgetManager manager = provider.appWidgetManager;
                // The update is skipped while the provider has no manager.
                if (manager != null) {
                    manager.updateAppWidget((int[]) this.extra, views);
                }
                break;
            }
            default: {
                LyricProviderAdapter adapter = (LyricProviderAdapter) this.target;
                EmojiSupport emojiSupport = (EmojiSupport) this.owner;
                ThreadPoolExecutor threadPool = (ThreadPoolExecutor) this.extra;
                // getClass() only forces a null check on adapter before its target is cast to a
                // Context.
                adapter.getClass();
                try {
                    FontRequestEmojiCompatConfig config = EmojiSupport.findFontProvider((Context) adapter.target);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    // The config loads on the given pool.
                    config.setLoadingExecutor(threadPool);
                    break;
                } catch (Throwable t) {
                    emojiSupport.reportError(t);
                    threadPool.shutdown();
                    break;
                }
            }
        }
    }
}
