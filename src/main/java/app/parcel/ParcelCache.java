/*
 * Abstract base for a stream of keyed fields. A subclass writes a key followed by its value, and
 * reads by seeking to a key, then reading with the matching typed method. The three reflection
 * caches are held by reference: the constructor stores the maps it is given, so any object built
 * with the same maps shares their contents.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/** ParcelStream의 기반: 키별 필드 기록/읽기 연산과 공유 캐시 */
public abstract class ParcelCache {
    public final ArrayMap<String, Method> readCache;
    public final ArrayMap<String, Method> writeCache;
    public final ArrayMap<String, Class> classCache;

    public ParcelCache(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract ParcelCache copy();

    public abstract void writeKey(int key);

    public abstract boolean seekToKey(int key);

    public abstract void writeBoolean(boolean value);

    public abstract boolean readBoolean();

    public abstract void writeInt(int value);

    public abstract int readInt();

    public abstract void writeString(String value);

    public abstract String readString();

    public abstract void writeParcelable(Parcelable value);

    public abstract <T extends Parcelable> T readParcelable();

    public abstract void writeCharSequence(CharSequence value);

    public abstract CharSequence readCharSequence();

    public abstract void writeByteArray(byte[] value);

    public abstract byte[] readByteArray();
}
