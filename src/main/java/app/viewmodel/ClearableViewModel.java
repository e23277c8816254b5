/*
 * A ViewModel with an EntryMap that shares a LyricProviderAdapter as FACTORY. onCleared sets the
 * map's size to zero when it is empty and throws ClassCastException when it has entries.
 */
package app.viewmodel;

import app.lyric.LyricProviderAdapter;

import androidx.lifecycle.ViewModel;

import collection.EntryMap;

public class ClearableViewModel extends ViewModel {
    public static final LyricProviderAdapter FACTORY = new LyricProviderAdapter(11);

    public final EntryMap entries = new EntryMap();

    @Override // androidx.lifecycle.ViewModel
    public final void onCleared() {
        EntryMap entries = this.entries;
        int size = entries.size;
        if (size > 0) {
            entries.values[0].getClass();
            throw new ClassCastException();
        } else {
            Object[] values = entries.values;
            for (int ix = 0; ix < size; ix++) {
                values[ix] = null;
            }
            entries.size = 0;
        }
    }
}
