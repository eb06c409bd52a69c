/*
 * Writes values into an Android Parcel as keyed fields and reads them back by key. Each writeKey
 * reserves a size int and the key, and the following value writes go straight to the parcel. The
 * next writeKey, or a direct patchSize call, goes back and fills in the previous field's size.
 * Reading walks the fields from start to end with seekToKey, which uses the stored sizes to skip
 * whole fields. copy makes a nested stream over the same parcel that passes on the same three
 * caches and indents the prefix.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/** Parcel을 key-value 형태로 기록하고 다시 읽는 내부 스트림 구현입니다. */
public final class ParcelStream extends ParcelCache {

    public final Parcel parcel;
    public final int start;
    public final int end;
    /**
     * Parcel offset of the next field header seekToKey will read; it starts at start and only
     * grows.
     */
    public int position;
    public final String prefix;
    /**
     * Maps each written key to the parcel offset of its size slot, which patchSize writes back
     * into.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * Key whose size slot is still open for patching; -1 means none.
     */
    public int currentKey = -1;
    /**
     * Key of the last header seekToKey read; -1 before any read.
     */
    public int pendingKey = -1;

    /**
     * Covers the parcel from its current position to dataSize, with an empty prefix and fresh
     * caches.
     */
    public ParcelStream(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(),
                "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public ParcelStream(
            Parcel parcel,
            int start,
            int end,
            String prefix,
            ArrayMap<String, Method> readCache,
            ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> classCache) {
        super(readCache, writeCache, classCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelStream copy() {
        // The nested stream starts at the parcel's current position. Its end is the outer end if
        // nothing has been sought yet (position == start); otherwise it is the outer position,
        // which after a successful seekToKey already points past the found field, so the copy
        // stops at that field's end.
        return new ParcelStream(
                parcel,
                parcel.dataPosition(),
                position == start ? end : position,
                prefix + "  ",
                readCache,
                writeCache,
                classCache);
    }

    @Override
    public final void writeKey(int key) {
        // Closes the previous field first. The size counts from its own slot, header included: a
        // header at 100 with one int value gives the next writeKey a position of 112, so 12 is
        // stored, and seekToKey then steps from 100 to 112.
        patchSize();
        currentKey = key;
        offsets.put(key, parcel.dataPosition());
        // Placeholder size, overwritten by patchSize.
        writeInt(0);
        writeInt(key);
    }

    @Override
    public final boolean seekToKey(int key) {
        while (position < end) {
            if (pendingKey == key) {
                return true;
            }

            // Stops early once the header key sorts after the wanted key as text, so fields must
            // be written in that order to be found. Seeking 10 after reading 9 stops, because "9"
            // sorts after "10"; seeking 2 after reading 10 keeps scanning.
            if (String.valueOf(pendingKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            // Reads the header at position and moves position by its size, which leaves the parcel
            // just after the header, ready for the value.
            parcel.setDataPosition(position);
            final int size = parcel.readInt();
            pendingKey = parcel.readInt();
            position += size;
        }
        // With the range used up, this is true only when the last header read has the wanted key.
        return pendingKey == key;
    }

    @Override
    public final void writeBoolean(boolean value) {
        // A boolean takes a full int, 1 or 0; readBoolean treats any non-zero value as true.
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public final boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public final void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public final int readInt() {
        return parcel.readInt();
    }

    @Override
    public final void writeString(String value) {
        parcel.writeString(value);
    }

    @Override
    public final String readString() {
        return parcel.readString();
    }

    @Override
    public final void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        // Uses this stream class's class loader to create the Parcelable.
        return parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public final void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public final CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public final void writeByteArray(byte[] value) {
        // The leading length lets readByteArray size the array before Parcel.readByteArray fills
        // it; -1 stands for null.
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public final byte[] readByteArray() {
        final int length = parcel.readInt();
        if (length < 0) {
            return null;
        }

        final byte[] data = new byte[length];
        parcel.readByteArray(data);
        return data;
    }

    /**
     * Writes the open field's size into its slot and returns to the write position. Only the next
     * writeKey calls it otherwise, so the last field's size stays 0 until it is called once more.
     */
    public final void patchSize() {
        if (currentKey >= 0) {
            final int offset = offsets.get(currentKey);
            final int current = parcel.dataPosition();
            parcel.setDataPosition(offset);
            parcel.writeInt(current - offset);
            parcel.setDataPosition(current);
        }
    }
}
