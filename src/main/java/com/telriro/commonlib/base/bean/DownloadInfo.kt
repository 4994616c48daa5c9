/*
 * Carries six string fields describing a file across Android parcels: writeToParcel writes them in
 * constructor order, and DownloadInfoCreator reads them back in that same order to rebuild the
 * object.
 */
package com.telriro.commonlib.base.bean

import android.os.Parcel
import android.os.Parcelable

data class DownloadInfo(
        var fileType: String = "", var fileId: String = "", var fileName: String = "", var fileSuffix: String = "", var filePath: String = "", var fileMd5: String = ""
) : Parcelable {

        /**
         * The write order must match the read order in createFromParcel, or fields are silently
         * swapped on the receiving side.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(fileType)
                parcel.writeString(fileId)
                parcel.writeString(fileName)
                parcel.writeString(fileSuffix)
                parcel.writeString(filePath)
                parcel.writeString(fileMd5)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<DownloadInfo> = DownloadInfoCreator()
        }

        class DownloadInfoCreator : Parcelable.Creator<DownloadInfo> {
            override fun createFromParcel(parcel: Parcel): DownloadInfo {
                // The non-null assertions throw if any string read back is null.
                return DownloadInfo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DownloadInfo?> {
                return arrayOfNulls(size)
            }
        }
}
