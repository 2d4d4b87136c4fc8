/*
 * Parcelable wrapper around one immutable boolean, with shared TRUE and FALSE instances and a
 * String constructor that applies parseBoolean. In a Parcel it travels as a single byte, 1 or 0.
 */
package com.selbenex.seemore.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Boo implements Parcelable {

    private final boolean value;
    public static final Boo TRUE = new Boo( true );
    public static final Boo FALSE = new Boo( false );

    public Boo( boolean value ) {
        this.value = value;
    }

    public Boo( String value ) {
        this( parseBoolean( value ) );
    }

    protected Boo( Parcel in ) {
        value = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeByte( (byte) (value ? 1 : 0) );
    }

    public static final Creator<Boo> CREATOR = new Creator<Boo>() {
        @Override
        public Boo createFromParcel( Parcel in ) {
            return new Boo( in );
        }

        @Override
        public Boo[] newArray( int size ) {
            return new Boo[size];
        }
    };

    /**
     * Only "true" in any letter case gives true, e.g. "TRUE" gives true, while "yes", "1" or null
     * give false.
     */
    public static boolean parseBoolean( String value ) {
        return value != null && value.equalsIgnoreCase( "true" );
    }

    public boolean booleanValue() {
        return value;
    }
}
