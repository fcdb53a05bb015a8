/*
 * Carries a view's parent saved state plus a map of named Bundles through a Parcel. After the
 * parent state, the parcel holds a count N, then N keys as a string array, then N Bundles as a
 * typed array, with key i paired to Bundle i; writeToParcel and the Parcel constructor must keep
 * that order exactly. CREATOR rebuilds instances from a parcel, passing on a class loader when one
 * is given.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        public ExtendableSavedState createFromParcel(
                Parcel in) {
            // With no loader, null is handed to AbsSavedState for reading the parent state.
            return new ExtendableSavedState(in, null);
        }

        public ExtendableSavedState createFromParcel(
                Parcel in, ClassLoader classLoader) {
            return new ExtendableSavedState(in, classLoader);
        }

        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    /**
     * Holds each name at most once, since SimpleArrayMap's put replaces an existing key.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);

        // N sizes both arrays, so each array's length matches the count written before it.
        // Example: two entries arrive as 2, then two keys, then two Bundles.
        final int N = in.readInt();
        final String[] keys = new String[N];
        in.readStringArray(keys);
        final Bundle[] savedStates = new Bundle[N];
        in.readTypedArray(savedStates, Bundle.CREATOR);

        // Sized to N up front so the puts below do not need to grow the map.
        states = new SimpleArrayMap<>(N);
        for (int i = 0; i < N; i++) {
            states.put(keys[i], savedStates[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent state must be written first because the Parcel constructor reads it first
        // through AbsSavedState.
        super.writeToParcel(out, flags);

        final int N = states.size();
        out.writeInt(N);
        final String[] keys = new String[N];
        final Bundle[] savedStates = new Bundle[N];
        // keyAt and valueAt use the same index, keeping key i paired with Bundle i; an empty map
        // writes 0 and two empty arrays.
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            savedStates[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(savedStates, 0);
    }

    @Override
    public String toString() {
        // Labels the instance by its identity hash in hex, independent of equals and hashCode.
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }
}
