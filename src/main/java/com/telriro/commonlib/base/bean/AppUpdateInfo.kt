/*
 * Holds an app update record (version, type, description content, path and md5) and passes it
 * through Android Parcels. Two instances are equal when all five fields match.
 */
package com.telriro.commonlib.base.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * @param content 更新的描述内容
 */
class AppUpdateInfo(
    var version: Int,
    var type: Int,
    var content: String?,
    var path: String?,
    var md5: String?
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * name when it recreates the object.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppUpdateInfo> {
            override fun createFromParcel(source: Parcel): AppUpdateInfo = AppUpdateInfo(source)
            override fun newArray(size: Int): Array<AppUpdateInfo?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeInt(type)
        dest.writeString(content)
        dest.writeString(path)
        dest.writeString(md5)
    }

    /**
     * Reads in the same order that writeToParcel writes: two ints, then three nullable strings.
     * Reading is purely positional, so reordering either side corrupts the fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString()
    )


    override fun describeContents() = 0
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppUpdateInfo) return false

        if (version != other.version) return false
        if (type != other.type) return false
        if (content != other.content) return false
        if (path != other.path) return false
        if (md5 != other.md5) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, using the 31 multiplier, with null strings
     * counting as 0, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = version
        result = 31 * result + type
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + (path?.hashCode() ?: 0)
        result = 31 * result + (md5?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppUpdateInfo(version=$version, type=$type, content=$content, path=$path, md5=$md5)"
    }

}
