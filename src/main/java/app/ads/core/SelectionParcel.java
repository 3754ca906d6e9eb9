/*
 * Holds track selection settings fixed in the constructor and writes them into a Parcel as six
 * tagged fields; CREATOR is the Parcelable.Creator the platform uses to rebuild instances.
 */
package app.ads.core;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectionParcel extends ParcelBase {
    public static final Parcelable.Creator<SelectionParcel> CREATOR = new ParcelCreator();

    public final TrackSettings settings;

    public final boolean enabled;

    public final boolean forced;

    /**
     * The tracks and indices arrays are stored and returned as given, not copied, so changes the
     * caller makes to them show through.
     */
    public final int[] tracks;

    public final int priority;

    public final int[] indices;

    public SelectionParcel(TrackSettings trackSettings, boolean enabled, boolean forced, int[] tracks, int priority, int[] indices) {
        this.settings = trackSettings;
        this.enabled = enabled;
        this.forced = forced;
        this.tracks = tracks;
        this.priority = priority;
        this.indices = indices;
    }

    public int getPriority() {
        return priority;
    }

    public int[] getTracks() {
        return tracks;
    }

    public int[] getIndices() {
        return indices;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isForced() {
        return forced;
    }

    public final TrackSettings getSettings() {
        return settings;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position from beginObjectHeader must be passed to finishObjectHeader after all
        // fields are written; ids 1 to 6 tag each value and must stay in step with the code that
        // reads the parcel.
        int header = ParcelWriter.beginObjectHeader(parcel);

        ParcelWriter.writeParcelable(parcel, 1, settings, i, false);

        ParcelWriter.writeBoolean(parcel, 2, isEnabled());

        ParcelWriter.writeBoolean(parcel, 3, isForced());

        ParcelWriter.writeIntArray(parcel, 4, getTracks(), false);

        ParcelWriter.writeInt(parcel, 5, getPriority());

        ParcelWriter.writeIntArray(parcel, 6, getIndices(), false);

        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
