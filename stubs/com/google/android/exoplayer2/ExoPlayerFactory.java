/*
 * Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer before 2.12): hands on
 * to the served SimpleExoPlayer.Builder.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import androidx.annotation.Nullable;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(@Nullable Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
