/*
 * Fills a MultiSelectListPreference with the installed non-system apps. invoke creates a fresh
 * loader for the given continuation and runs invokeSuspend at once; that method reads the package
 * manager, sorts package names by label, writes the labels and the package names as two parallel
 * arrays into the preference held by the owner's watchedAppsPreference, and posts a task for that
 * preference to the UI thread. Any failure, checked or not, is passed out through sneakyThrow.
 */
package app.lyrics.settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.MultiSelectListPreference;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tasks.DelayedRestartTask;
import app.util.EmojiSupport;

public final class AppListLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SettingsFragment owner;

    public AppListLoader(SettingsFragment settingsFragment, Continuation continuation) {
        super(2, continuation);
        this.owner = settingsFragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AppListLoader(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The call runs synchronously on the caller's thread and always returns
        // Unit.INSTANCE; the value invokeSuspend returns is not used.
        AppListLoader loader = (AppListLoader) create((CoroutineScope) scope, (Continuation) continuation);
        Unit result = Unit.INSTANCE;
        loader.invokeSuspend(result);
        return result;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        try {
            EmojiSupport.throwIfFailed(outcome);
            SettingsFragment settings = this.owner;
            MultiSelectListPreference preference = (MultiSelectListPreference) settings.watchedAppsPreference.getValue();
            // Without that preference nothing is loaded and the task just completes.
            if (preference != null) {
                ArrayList packages = new ArrayList();
                ArrayList labels = new ArrayList();
                PackageManager packageManager = settings.requireContext().getPackageManager();
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(65536);
                HashMap packageInfos = new HashMap();
                for (PackageInfo packageInfo : packageInfoList) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        // Apps flagged FLAG_SYSTEM are left out, as are packages with no
                        // applicationInfo.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            String packageName = packageInfo.packageName;
                            // getApplicationInfo can throw NameNotFoundException; the catch below
                            // rethrows it, and the preference is left unchanged because its arrays
                            // are written only after the loop.
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                            // Keyed by package name, so each package appears once even when labels
                            // repeat.
                            packageInfos.put(packageName, applicationLabel.toString());
                        }
                    }
                }
                Locale locale = Locale.getDefault();
                Collator collator = Collator.getInstance(locale);
                LabelComparator labelComparator = new LabelComparator(collator, packageInfos);
                TreeMap map = new TreeMap(labelComparator);
                // Iterating the TreeMap yields package names in label order: with label "Beta" for
                // a.b and "Alpha" for c.d, c.d comes first.
                map.putAll(packageInfos);
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    String packageName = (String) entry.getKey();
                    labels.add(packageInfos.get(packageName));
                    packages.add(packageName);
                }
                // Both lists are filled in the same loop, so index i of the labels matches index i
                // of the package names.
                Object[] emptyArray = new String[0];
                Object[] result = labels.toArray(emptyArray);
                // A String[] is stored in a CharSequence[] field, which Java array covariance
                // allows.
                preference.setEntries((CharSequence[]) result);
                emptyArray = new String[0];
                result = packages.toArray(emptyArray);
                preference.setEntryValues((CharSequence[]) result);
                Activity activity = settings.getActivity();
                if (activity != null) {
                    // The preference fields are written on this task's thread, and only the
                    // follow-up DelayedRestartTask with code 6 is posted to the UI thread.
                    activity.runOnUiThread(new DelayedRestartTask(6, preference));
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions such as NameNotFoundException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
