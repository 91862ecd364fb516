package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import b.d.f_2;

public final class zak extends f_2<Object, Drawable> {
    /**
     * Every instance passes the same fixed value, 10, to the superclass constructor.
     */
    public zak() {
        super(10);
    }
}
