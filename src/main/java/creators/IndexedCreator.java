/*
 * Rebuilds objects and arrays of the class that its index picks, passing the whole parcel to that
 * class's Parcel constructor so it can read its own fields.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import picture.Picture;

/**
 * A {@link Parcelable.Creator} whose index picks the class it creates: 5 is {@link Picture}.
 */
@SuppressWarnings("rawtypes")
public final class IndexedCreator implements Parcelable.Creator {
  public final int index;

  public IndexedCreator(int index) {
    this.index = index;
  }

  @Override
  public Object createFromParcel(Parcel in) {
    switch (index) {
      case 5:
        return new Picture(in);
      // Any other index yields null, both here and from newArray.
      default:
        return null;
    }
  }

  @Override
  public Object[] newArray(int size) {
    switch (index) {
      case 5:
        return new Picture[size];
      default:
        return null;
    }
  }
}
