/*
 * Describes one image with its path, head and tail indexes, width, height, raw and formatted size,
 * type, suffix, a selection flag and a list position. It can be passed between Android components
 * as a Parcelable, through CREATOR and the Parcel constructor, or as Serializable. Every setter
 * except setPosition returns this, so values can be chained while one instance is built. compareTo
 * orders by type first and, within one type, by size from largest to smallest. equals and hashCode
 * use every field.
 */
package com.selvator.zhaopianhuifu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;

import java.io.Serializable;

/**
 * ImageInfo.java - 图片信息
 * <p>
 */
@SuppressWarnings({"CanBeFinal", "unused"})
public class ImageInfo implements Comparable<ImageInfo>, Parcelable, Serializable {

    // Rebuilds instances from a Parcel through the Parcel constructor; newArray only allocates an
    // empty array of the requested length.
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
    private String imgPath = "";
    // These longs, like select and position, default to zero or false until a setter runs, while
    // the strings start empty and the enums start at their unknown constants.
    private long headIndex,//文件头索引
            tailIndex,//文件尾索引
            imgWidth,//宽
            imgHeight,//高
            imgSize;//大小
    private String imgSizeStr = "";//格式化后的大小
    private ImageType imageType = ImageType.UNKNOW;//图片类型
    private ImageSuffix imageSuffix = ImageSuffix.UNKNOWN;//图片后缀
    private boolean select;//是否被选中
    private int position;//位置
    // Starts false; like select, it is written to the Parcel as a single byte.
    private boolean price = false;

    public ImageInfo() {
    }

    // Reads fields in exactly the order writeToParcel writes them; changing one side without the
    // other shifts every later value to the wrong field.
    protected ImageInfo(Parcel in) {
        imgPath = in.readString();
        headIndex = in.readLong();
        tailIndex = in.readLong();
        imgWidth = in.readLong();
        imgHeight = in.readLong();
        imgSize = in.readLong();
        imgSizeStr = in.readString();
        int tmpImageType = in.readInt();
        // -1 is the marker writeToParcel uses for a null enum, so it becomes null again; any other
        // value is used as an ordinal, so reordering ImageType constants changes what parcelled
        // data decodes to.
        imageType = tmpImageType == -1 ? null : ImageType.values()[tmpImageType];
        int tmpImageSuffix = in.readInt();
        imageSuffix = tmpImageSuffix == -1 ? null : ImageSuffix.values()[tmpImageSuffix];
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        select = in.readByte() != 0;
        position = in.readInt();
        price = in.readByte() != 0;
    }

    @Override
    public int compareTo(@NonNull ImageInfo another) {
        // Enum constants are compared by identity; when both types match, the size difference
        // decides, e.g. this at 200 and another at 500 gives 500 - 200 = 300, positive, so the
        // larger image sorts first.
        if (this.getImageType() == another.getImageType()) {
            return (int) (another.getImgSize() - this.getImgSize());
        }
        // Different types fall back to their declaration order in ImageType.
        return this.getImageType().compareTo(another.getImageType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        // select and position take part too, so toggling selection or moving an item makes it
        // unequal to an otherwise identical copy.
        if (headIndex != imageInfo.headIndex) return false;
        if (tailIndex != imageInfo.tailIndex) return false;
        if (imgWidth != imageInfo.imgWidth) return false;
        if (imgHeight != imageInfo.imgHeight) return false;
        if (imgSize != imageInfo.imgSize) return false;
        if (select != imageInfo.select) return false;
        if (position != imageInfo.position) return false;
        if (price != imageInfo.price) return false;
        // Null-aware comparison: two null paths count as equal, a null and a non-null path do not.
        if (imgPath != null ? !imgPath.equals(imageInfo.imgPath) : imageInfo.imgPath != null)
            return false;
        if (imgSizeStr != null ? !imgSizeStr.equals(imageInfo.imgSizeStr) : imageInfo.imgSizeStr != null)
            return false;
        if (imageType != imageInfo.imageType) return false;
        return imageSuffix == imageInfo.imageSuffix;
    }

    @Override
    public int hashCode() {
        int result = imgPath != null ? imgPath.hashCode() : 0;
        // Each long is folded into an int by XOR-ing its upper and lower 32 bits and then mixed in
        // with the multiply-by-31 step, e.g. headIndex 5 gives 5 ^ 0 = 5.
        result = 31 * result + (int) (headIndex ^ (headIndex >>> 32));
        result = 31 * result + (int) (tailIndex ^ (tailIndex >>> 32));
        result = 31 * result + (int) (imgWidth ^ (imgWidth >>> 32));
        result = 31 * result + (int) (imgHeight ^ (imgHeight >>> 32));
        result = 31 * result + (int) (imgSize ^ (imgSize >>> 32));
        result = 31 * result + (imgSizeStr != null ? imgSizeStr.hashCode() : 0);
        // Null enums contribute 0, matching equals, where two nulls are equal.
        result = 31 * result + (imageType != null ? imageType.hashCode() : 0);
        result = 31 * result + (imageSuffix != null ? imageSuffix.hashCode() : 0);
        result = 31 * result + (select ? 1 : 0);
        result = 31 * result + position;
        result = 31 * result + (price ? 1 : 0);
        return result;
    }

    public long getHeadIndex() {
        return headIndex;
    }

    /**
     * 后缀
     *
     * @return 后缀
     */
    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }

    /**
     * 类型
     *
     * @return 类型
     */
    public ImageType getImageType() {
        return imageType;
    }

    public long getImgHeight() {
        return imgHeight;
    }

    public String getImgPath() {
        return imgPath;
    }

    public long getImgSize() {
        return imgSize;
    }

    public String getImgSizeStr() {
        return imgSizeStr;
    }

    public long getImgWidth() {
        return imgWidth;
    }

    public int getPosition() {
        return position;
    }

    public long getTailIndex() {
        return tailIndex;
    }

    public boolean isPrice() {
        return price;
    }

    public boolean isSelect() {
        return select;
    }

    public ImageInfo setHeadIndex(long headIndex) {
        this.headIndex = headIndex;
        return this;
    }

    public ImageInfo setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
        return this;
    }

    public ImageInfo setImageType(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageInfo setImgHeight(long imgHeight) {
        this.imgHeight = imgHeight;
        return this;
    }

    public ImageInfo setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public ImageInfo setImgSize(long imgSize) {
        this.imgSize = imgSize;
        return this;
    }

    public ImageInfo setImgSizeStr(String imgSizeStr) {
        this.imgSizeStr = imgSizeStr;
        return this;
    }

    public ImageInfo setImgWidth(long imgWidth) {
        this.imgWidth = imgWidth;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ImageInfo setPrice(boolean price) {
        this.price = price;
        return this;
    }

    public ImageInfo setSelect(boolean select) {
        this.select = select;
        return this;
    }

    public ImageInfo setTailIndex(long tailIndex) {
        this.tailIndex = tailIndex;
        return this;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "imgPath='" + imgPath + '\'' +
                ", headIndex=" + headIndex +
                ", tailIndex=" + tailIndex +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", imgSize=" + imgSize +
                ", imgSizeStr='" + imgSizeStr + '\'' +
                ", imageType=" + imageType +
                ", imageSuffix=" + imageSuffix +
                ", select=" + select +
                ", position=" + position +
                ", price=" + price +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgPath);
        dest.writeLong(headIndex);
        dest.writeLong(tailIndex);
        dest.writeLong(imgWidth);
        dest.writeLong(imgHeight);
        dest.writeLong(imgSize);
        dest.writeString(imgSizeStr);
        // Enums are written as their ordinal, or -1 when null, which the Parcel constructor turns
        // back into null.
        dest.writeInt(imageType == null ? -1 : imageType.ordinal());
        dest.writeInt(imageSuffix == null ? -1 : imageSuffix.ordinal());
        // Booleans go out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeInt(position);
        dest.writeByte((byte) (price ? 1 : 0));
    }
}
