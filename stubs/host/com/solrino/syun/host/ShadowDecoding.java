// The phone's image decoder under Robolectric: like Android's BitmapFactory it answers null for data
// it cannot decode (a file still being written, say), where Robolectric's throws.
package com.solrino.syun.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

@Implements(BitmapFactory.class)
public class ShadowDecoding extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream is) {
		return decodeStream(is, null, null);
	}

	@Implementation
	protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		try {
			return ShadowBitmapFactory.decodeStream(is, outPadding, opts);
		} catch (RuntimeException e) {
			// Any RuntimeException gives null; Android throws IllegalArgumentException when
			// inBitmap cannot be reused.
			return null;
		}
	}
}
