/*
 * Wraps any object in a Parcelable by writing a private Binder subclass that holds it; reading
 * casts the strong binder back and unwraps the same reference. The cast holds only when the parcel
 * is read in the writing process, where readStrongBinder returns the local Binder itself.
 */
package com.cyratro.sdk.core.data;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

/* Carries an object within this process as a binder, so the receiver gets the very same object */
public final class ObjectParcelable implements Parcelable {
    public static final Parcelable.Creator<ObjectParcelable> CREATOR = new Parcelable.Creator<ObjectParcelable>() {
        @Override
        public ObjectParcelable createFromParcel(Parcel parcel) {
            return new ObjectParcelable(((ObjectBinder) parcel.readStrongBinder()).obj);
        }

        @Override
        public ObjectParcelable[] newArray(int size) {
            return new ObjectParcelable[size];
        }
    };

    public final Object obj;

    public ObjectParcelable(Object obj) {
        this.obj = obj;
    }

    private static final class ObjectBinder extends Binder {
        final Object obj;

        ObjectBinder(Object obj) {
            this.obj = obj;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStrongBinder(new ObjectBinder(obj));
    }
}
