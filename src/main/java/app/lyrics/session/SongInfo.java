/*
 * Immutable song description built from media session metadata and kept as the registry's current
 * song. Equality looks only at title and artist, with nulls allowed, so callers compare songs by
 * those two fields alone; toString prints all four fields.
 */
package app.lyrics.session;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class SongInfo
{
    public final String   title;
    public final String   artist;
    public final Bitmap   album;
    public final long     duration;

    public SongInfo(String title
            , String artist
            , Bitmap album
            , long duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two songs are equal when both title and artist match; Intrinsics.areEqual treats two
        // nulls as equal, so two untitled songs by no artist are equal.
        boolean equal = false;
        if (obj instanceof SongInfo) {
            SongInfo info = (SongInfo) obj;
            if (Intrinsics.areEqual(this.title, info.title)) {
                if (Intrinsics.areEqual(this.artist, info.artist)) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        String title = this.title;
        // Title and artist are folded with multiplier 31, as equals compares only those two, and a
        // null field counts as 0.
        int titleHash = (
                title == null ? 0 : title.hashCode()) * 31;
        String artist = this.artist;
        int artistHash = (titleHash + (artist == null ? 0 : artist.hashCode())) * 31;


        return artistHash;
    }

    @Override
    public final String toString() {
        return "Song(title=" + this.title + ", artist=" + this.artist + ", album=" + this.album + ", duration=" + this.duration + ")";
    }
}
