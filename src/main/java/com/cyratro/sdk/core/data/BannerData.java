/*
 * A Parcelable holder for one banner ad's fields, all public and mutable. The no-arg constructor
 * leaves both enum fields null and the three URL lists empty. writeToParcel flattens every field
 * in a fixed sequence, and the private Parcel constructor, reached through CREATOR, reads them
 * back in exactly that sequence. Enums travel as their name() strings and are restored with
 * valueOf.
 */
package com.cyratro.sdk.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratro.sdk.core.types.BannerType;
import com.cyratro.sdk.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerData implements Parcelable
{
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BannerData> CREATOR;
    public String adId;
    public String bannerUrl;
    public BannerType bannerType;
    public String vastUrl;
    public List<String> closeUrls;
    public String ctaText;
    public int duration;
    public int height;
    public List<String> trackingPixelsUrls;
    public String content;
    public AppHelper.Status status;
    public String iconUrl;
    public int ttl;
    public int width;
    public String linkUrl;
    public String text;
    public List<String> clickUrls;
    public String imageUrl;
    public boolean clickable;
    public String title;
    public int priority;
    public int rank;
    public String clickThroughUrl;
    public int viewCount;
    public String trackingUrl;
    
    static {
        CREATOR = new Parcelable.Creator<BannerData>() {
            @Override
            public final BannerData createFromParcel(final Parcel parcel) {
                return new BannerData(parcel);
            }
            
            @Override
            public final BannerData[] newArray(final int size) {
                return new BannerData[size];
            }
        };
    }
    
    /**
     * The lists start empty rather than null, so elements can be added without a null check.
     */
    public BannerData() {
        this.bannerType = null;
        this.status = null;
        this.clickable = false;
        this.clickUrls = new ArrayList<String>();
        this.trackingPixelsUrls = new ArrayList<String>();
        this.closeUrls = new ArrayList<String>();
    }
    
    /**
     * This repeats the defaults, then reads fields in the same order that writeToParcel writes
     * them. Adding or moving a field in only one of the two methods shifts every later read; for
     * example, swapping title and duration here would read an int slot as a string.
     */
    private BannerData(final Parcel parcel) {
        this.bannerType = null;
        this.status = null;
        this.clickable = false;
        this.clickUrls = new ArrayList<String>();
        this.trackingPixelsUrls = new ArrayList<String>();
        this.closeUrls = new ArrayList<String>();
        // valueOf throws IllegalArgumentException for a name that the enum lacks and
        // NullPointerException for a null string.
        this.bannerType = BannerType.valueOf(parcel.readString());
        this.status = AppHelper.Status.valueOf(parcel.readString());
        this.priority = parcel.readInt();
        this.title = parcel.readString();
        this.duration = parcel.readInt();
        this.text = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.imageUrl = parcel.readString();
        this.trackingUrl = parcel.readString();
        this.linkUrl = parcel.readString();
        this.iconUrl = parcel.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        this.clickable = (parcel.readByte() != 0);
        // readList appends to the list already present, so each freshly created empty list ends up
        // with exactly the written elements. They are Strings, which Parcel reads without needing
        // the class loader.
        parcel.readList(this.clickUrls, List.class.getClassLoader());
        this.rank = parcel.readInt();
        this.ttl = parcel.readInt();
        this.bannerUrl = parcel.readString();
        this.content = parcel.readString();
        this.clickThroughUrl = parcel.readString();
        this.ctaText = parcel.readString();
        this.vastUrl = parcel.readString();
        parcel.readList(this.trackingPixelsUrls, List.class.getClassLoader());
        parcel.readList(this.closeUrls, List.class.getClassLoader());
        this.viewCount = parcel.readInt();
        this.adId = parcel.readString();
    }
    
    @Override
    public int describeContents() {
        // 0 means the flattened form contains no special objects such as file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // name() on a null bannerType or status throws NullPointerException, so both must be set
        // before writing; a freshly constructed instance fails here.
        parcel.writeString(this.bannerType.name());
        parcel.writeString(this.status.name());
        parcel.writeInt(this.priority);
        parcel.writeString(this.title);
        parcel.writeInt(this.duration);
        parcel.writeString(this.text);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.trackingUrl);
        parcel.writeString(this.linkUrl);
        parcel.writeString(this.iconUrl);
        parcel.writeByte((byte)(this.clickable ? 1 : 0));
        // Each list is written as its size followed by its elements, which is the form readList
        // expects in the parcel constructor.
        parcel.writeList(this.clickUrls);
        parcel.writeInt(this.rank);
        parcel.writeInt(this.ttl);
        parcel.writeString(this.bannerUrl);
        parcel.writeString(this.content);
        parcel.writeString(this.clickThroughUrl);
        parcel.writeString(this.ctaText);
        parcel.writeString(this.vastUrl);
        parcel.writeList(this.trackingPixelsUrls);
        parcel.writeList(this.closeUrls);
        parcel.writeInt(this.viewCount);
        parcel.writeString(this.adId);
    }
}
