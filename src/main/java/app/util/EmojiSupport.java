/*
 * Static helpers: a font metadata parser, scrollbar math for list layouts, coroutine context and
 * continuation utilities, view tag and lookup helpers, a system emoji font provider lookup, and
 * reflection wrappers. Checked exceptions are rethrown unchanged through sneakyThrow, so callers
 * get the original exception type without declaring it.
 */
package app.util;


import androidx.core.provider.FontRequest;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.State;

import androidx.lifecycle.ViewModelStoreOwner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Trace;
import android.util.Log;
import android.util.NoSuchPropertyException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

import com.taldalio.lyricsstub.MainApplication;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import androidx.appcompat.content.res.AppCompatResources;

import kotlin.reflect.KClass;



import androidx.emoji2.text.flatbuffer.MetadataList;

import kotlin.Result;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import android.os.Build;
import platform.reflect.SuppressedHolder;

/**
 * Subclasses supply dispatch, view lookup, activity launching and reportError. WidgetUpdateTask
 * calls reportError when emoji loading fails.
 */
public abstract class EmojiSupport {

    /**
     * Parses a font header in big-endian order. It skips 4 bytes, reads the record count (more
     * than 100 is rejected), skips 6 more, then reads 16-byte records (tag, 4 skipped, unsigned
     * offset, 4 skipped) until one tag matches. At that offset it skips 12 bytes and reads a count
     * of 12-byte entries, taking the first entry with either of two tags. It then switches to
     * little-endian to locate the table.
     */
    public static MetadataList readMetadata(MappedByteBuffer buffer) {
        try {
            // The duplicate has its own position and byte order, so the caller's buffer is left as
            // it was.
            ByteBuffer duplicated = buffer.duplicate();
            duplicated.order(ByteOrder.BIG_ENDIAN);
            duplicated.position(duplicated.position() + 4);

            long recordOffset = -1;
            // & 65535 reads the short as unsigned: bytes FF FF give 65535, not -1.
            int recordCount = duplicated.getShort() & 65535;
            if (recordCount > 100) {
                throw new IOException("Cannot read metadata.");
            }

            duplicated.position(duplicated.position() + 6);
            for (int i = 0; i < recordCount; i++) {
                int tag = duplicated.getInt();
                duplicated.position(duplicated.position() + 4);
                // The mask makes the offset unsigned: an int of -1 becomes 4294967295.
                long offset = duplicated.getInt() & 4294967295L;
                duplicated.position(duplicated.position() + 4);
                if (1835365473 == tag) {
                    recordOffset = offset;
                    break;
                }
            }

            if (recordOffset != -1) {
                // The net effect is position(recordOffset), written as a move relative to the
                // current position.
                duplicated.position(duplicated.position() + ((int) (recordOffset - duplicated.position())));
                duplicated.position(duplicated.position() + 12);
                long tableCount = duplicated.getInt() & 4294967295L;

                for(int i = 0; i < tableCount; i++) {
                    int tag = duplicated.getInt();
                    long offset = duplicated.getInt() & 4294967295L;
                    duplicated.getInt();
                    if (1164798569 == tag || 1701669481 == tag) {
                        // Entry offsets are relative to the start of the matched record, hence
                        // offset + recordOffset.
                        duplicated.position((int) (offset + recordOffset));
                        MetadataList table = new MetadataList();
                        duplicated.order(ByteOrder.LITTLE_ENDIAN);

                        // The int at the current position is a relative offset. At position 100
                        // holding 12, the root is at 112.
                        int rootOffset = duplicated.getInt(duplicated.position()) + duplicated.position();
                        // The int stored at the root is subtracted. A root at 112 holding 8 puts
                        // the vtable at 104, and its size is the short read there.
                        table.__init(rootOffset, duplicated);
                        return table;
                    }
                }
            }

            // Reached when no record or no entry matches, or when the record count is zero.
            throw new IOException("Cannot read metadata.");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns 0 when there are no children, no items or no bound views. Without smooth scrollbars
     * the result is the item count. With them, the pixel span of the visible run is divided by the
     * positions it covers and scaled to all items. For example, 500 px over positions 10 to 14 is
     * 100 px per item, and with 100 items that gives 10000.
     */
    public static int computeScrollRange(State state, OrientationHelper helper, View child1, View child2, LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || child1 == null || child2 == null) {
            return 0;
        } else if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        } else {
            return (int) ((((float) (helper.getDecoratedEnd(child2) - helper.getDecoratedStart(child1))) / ((float) (Math.abs(layoutManager.getPosition(child1) - layoutManager.getPosition(child2)) + 1))) * ((float) state.getItemCount()));
        }
    }

    /**
     * Returns how far the list is scrolled. The base is the lowest visible position, or with
     * reverseLayout the number of items after the highest one: 100 items with max 14 gives 85.
     * With smooth scrollbars the base is turned into pixels and the first view's offset from the
     * start padding is added. Positions 10 to 14 spanning 500 px, with the first view 20 px above
     * the padding, give 10 × 100 + 20 = 1020.
     */
    public static int computeScrollExtent(State state, OrientationHelper helper, View child1, View child2, LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || child1 == null || child2 == null) {
            return 0;
        } else {
            int min = Math.min(layoutManager.getPosition(child1), layoutManager.getPosition(child2));
            int max = Math.max(layoutManager.getPosition(child1), layoutManager.getPosition(child2));
            int i = reverseLayout ? Math.max(0, (state.getItemCount() - max) - 1) : Math.max(0, min);
            if (!smoothScrollbarEnabled) {
                return i;
            } else {
                return Math.round((((float) i) * (((float) Math.abs(helper.getDecoratedEnd(child2) - helper.getDecoratedStart(child1))) / ((float) (Math.abs(layoutManager.getPosition(child1) - layoutManager.getPosition(child2)) + 1)))) + ((float) (helper.getStartAfterPadding() - helper.getDecoratedStart(child1))));
            }
        }
    }

    /**
     * Without smooth scrollbars this is the inclusive count of visible positions, so 10 to 14
     * gives 5. With them it is the pixel span from the first view's start to the last view's end,
     * capped at the total space.
     */
    public static int computeScrollOffset(State state, OrientationHelper helper, View child1, View child2, LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || child1 == null || child2 == null) {
            return 0;
        } else if (!smoothScrollbarEnabled) {
            return Math.abs(layoutManager.getPosition(child1) - layoutManager.getPosition(child2)) + 1;
        } else {
            return Math.min(helper.getTotalSpace(), helper.getDecoratedEnd(child2) - helper.getDecoratedStart(child1));
        }
    }

    public static void walkParents(InputConnection connection, EditorInfo editInfo, TextView target) {
        if (connection != null && editInfo.hintText == null) {
            for (ViewParent parent = target.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * Trace.beginSection rejects names longer than 127 characters, so longer names are cut to that
     * length first.
     */
    public static void beginTrace(String name) {
        if (name.length() > 127) {
            name = name.substring(0, 127);
        }
        Trace.beginSection(name);
    }

    /**
     * Stores owner on the view as a tag under a fixed key, replacing any earlier value.
     */
    public static void setOnBackPressedOwner(View view, OnBackPressedDispatcherOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(2131296736, owner);
    }

    public static void setViewModelStoreOwner(View view, ViewModelStoreOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(2131296737, owner);
    }

    /**
     * Searches only the children, not view itself. The first child subtree that matches wins, and
     * a view that is not a ViewGroup always gives null.
     */
    public static View findViewByIdDeep(View view, int id) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            View result = null;
            for (int i = 0; i < childCount; i++) {
                result = viewGroup.getChildAt(i).findViewById(id);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Continuations that are not ContinuationImpl are returned as is. For an impl, the result is
     * worked out once and cached in intercepted: either a DispatchedContinuation around it from
     * the context's interceptor, or the impl itself when there is no interceptor.
     */
    public static Continuation check(Continuation continuation) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        ContinuationImpl impl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (impl == null) {
            return continuation;
        } else {
            return impl.intercepted();
        }
    }

    /**
     * Folds the elements of result into base. An empty result returns
     * base untouched.
     */
    public static CoroutineContext interceptContext(CoroutineContext base, CoroutineContext result) {
        Intrinsics.checkNotNullParameter(result, "context");
        return base.plus(result);
    }

    /**
     * Throwable.addSuppressed rejects self-suppression, so that case is skipped. Below SDK 19 the
     * reflected method is used when present and nothing happens otherwise. A null sdkInt takes the
     * direct call.
     */
    public static void addSuppressedException(Throwable target, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(target, "<this>");
            Intrinsics.checkNotNullParameter(exception, "exception");
            if (target != exception) {
                Integer sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt != null && sdkInt.intValue() < 19) {
                    Method method = SuppressedHolder.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(target, exception);
                    }
                } else {
                    target.addSuppressed(exception);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads one attribute from the platform Animation_Activity style and gives -1 if the style
     * does not define it. The array is recycled before returning.
     */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int result = array.getResourceId(0, -1);
        array.recycle();
        return result;
    }

    public static Drawable loadDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Returns null when no matching provider is found or its package cannot be looked up.
     * WidgetUpdateTask treats that null as "not available". Otherwise the request carries the
     * provider's authority and package, a fixed query name, and one list holding the bytes of
     * every signature.
     */
    public static FontRequestEmojiCompatConfig findFontProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        AppContext.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");

        // Only a provider that belongs to a system app is accepted
        ProviderInfo providerInfo = null;
        for (ResolveInfo resolveInfo : packageManager.queryIntentContentProviders(intent, 0)) {
            ProviderInfo candidate = resolveInfo.providerInfo;
            if (candidate == null) {
                continue;
            }
            ApplicationInfo applicationInfo = candidate.applicationInfo;
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                providerInfo = candidate;
                break;
            }
        }

        FontRequest request = null;
        if (providerInfo != null) {
            try {
                String authority = providerInfo.authority;
                String packageName = providerInfo.packageName;
                // Flag 64 is GET_SIGNATURES, which fills the signatures array read in the loop.
                Signature[] signatures = packageManager.getPackageInfo(packageName, 64).signatures;
                ArrayList certificates = new ArrayList();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                List certificateSets = Collections.singletonList(certificates);
                request = new FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                request = null;
            }
        }
        return request != null ? new FontRequestEmojiCompatConfig(context, request) : null;
    }

    /**
     * Calls a platform method by reflection. A missing class or method, any thrown error, a null
     * result or any element that is not an int[] all give an empty set instead of an exception.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object result = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet", (Class<?>[]) null)
                    .invoke(null, (Object[]) null);
            if (result == null) {
                return Collections.emptySet();
            }
            Set set = (Set) result;
            for (Object item : set) {
                if (!(item instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * Maps a primitive class to its wrapper, for example int to Integer. Non-primitive classes are
     * returned unchanged.
     */
    public static Class boxedType(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class result = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!result.isPrimitive()) {
            return result;
        } else {
            switch (result.getName()) {
                case "byte":
                    return Byte.class;
                case "short":
                    return Short.class;
                case "char":
                    return Character.class;
                case "void":
                    return Void.class;
                case "long":
                    return Long.class;
                case "boolean":
                    return Boolean.class;
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "float":
                    return Float.class;
                default:
                    return result;
            }
        }
    }

    /**
     * Returns an immutable one-element list, and o may be null.
     */
    public static List singletonListOf(Object o) {
        List<Object> list = Collections.singletonList(o);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(...)");
        return list;
    }

    /**
     * A single element acts as a one-entry context: it returns itself when its key equals key,
     * otherwise null.
     */
    public static CoroutineContext.Element getElement(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return !Intrinsics.areEqual(element.getKey(), key) ? null : element;
    }

    /**
     * Removing the element's own key leaves EmptyCoroutineContext; any other key leaves the element
     * unchanged.
     */
    public static CoroutineContext removeKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    /**
     * A Result.Failure has its stored exception rethrown unchanged. Any other value returns
     * normally.
     */
    public static void throwIfFailed(Object result) {
        try {
            if (result instanceof Result.Failure) {
                Result.Failure failure = (Result.Failure) result;
                throw failure.exception;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static Result.Failure toFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Same as interceptContext, with the element used as the base.
     */
    public static CoroutineContext mergeContext(CoroutineContext.Element context, CoroutineContext result) {
        Intrinsics.checkNotNullParameter(result, "context");
        return interceptContext(context, result);
    }

    /**
     * Loads SystemProperties through the app's class loader and calls its static get with the
     * name. The value is logged before it is returned. Any reflection failure becomes a
     * NoSuchPropertyException carrying the property name.
     */
    public static String getSystemProperty(String propName) {
        try {
            Class<?> systemProperties = null;
            MainApplication application = MainApplication.instance;
            ClassLoader classLoader = AppContext.getContext().getClassLoader();
            systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            String value = (String)getMethod.invoke(systemProperties, propName);
            Log.e("SystemCheckUtil", propName + " : " + value);
            return value;
        } catch (Exception e) {
            throw new NoSuchPropertyException(propName);
        }
    }

    public abstract void dispatch(MetadataRepo repo);

    public abstract View onFindViewById(int id);

    public abstract boolean isActive();

    public abstract Object launchActivity(Intent intent, int requestCode);

    public abstract void reportError(Throwable t);

    /**
     * The cast to T is erased at runtime, so t is thrown as it is. The RuntimeException return
     * type lets callers write throw sneakyThrow(t) without declaring checked exceptions; the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
