/*
 * Holds the account reply: response pairs a User with a Profile, and diagnostic sits beside it.
 * Response writes user and then profile through their own writeToParcel; User writes three strings
 * and Profile five. Each Parcel constructor reads back in that same order, and since every field
 * is a string, a mismatch would move values between fields without any error.
 */
package com.ixbetro.myanandahospital.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The user's account and profile. response travels to the edit screen and the general tab as a
 * parcelable, so it and its parts are parceled by hand; reads follow the write order exactly.
 */
class DataProfile {
    /**
     * Not part of any Parcel: only response is written, so diagnostic stays behind when the
     * profile is passed to another screen.
     */
    var diagnostic: Diagnostic? = null
    var response: Response? = null

    data class Response(
        val user: User? = null,
        val profile: Profile? = null
    ) : Parcelable {
        /**
         * Reads user before profile, as written, each with its own class's loader; a part written
         * as null comes back null.
         */
        constructor(source: Parcel) : this(
            source.readParcelable(User::class.java.classLoader),
            source.readParcelable(Profile::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Flags 0; each part's CREATOR rebuilds it on the other side.
            dest.writeParcelable(user, 0)
            dest.writeParcelable(profile, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class User(
        val username: String? = "",
        val email: String? = "",
        val nomor_tlp: String? = ""
    ) : Parcelable {
        /**
         * Order is username, email, nomor_tlp, matching writeToParcel.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(username)
            dest.writeString(email)
            dest.writeString(nomor_tlp)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
                override fun createFromParcel(source: Parcel): User {
                    return User(source)
                }

                override fun newArray(size: Int): Array<User?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * tgl_lahir is yyyy-MM-dd, jns_kelamin is "L" or "P", foto is the picture's address.
     */
    data class Profile(
        val nama_lengkap: String? = "",
        val tgl_lahir: String? = "",
        val jns_kelamin: String? = "",
        val alamat: String? = "",
        val foto: String? = ""
    ) : Parcelable {
        /**
         * Order is nama_lengkap, tgl_lahir, jns_kelamin, alamat, foto, matching writeToParcel;
         * swapping two writes would put, for example, the birth date into the full name.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(nama_lengkap)
            dest.writeString(tgl_lahir)
            dest.writeString(jns_kelamin)
            dest.writeString(alamat)
            dest.writeString(foto)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField exposes CREATOR as the static field Android reads when unparceling a
             * Profile.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Profile> = object : Parcelable.Creator<Profile> {
                override fun createFromParcel(source: Parcel): Profile {
                    return Profile(source)
                }

                override fun newArray(size: Int): Array<Profile?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
