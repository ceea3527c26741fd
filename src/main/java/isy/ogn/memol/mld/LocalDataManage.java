/*
 * Saves a bitmap as a PNG file in the app's private storage and reads it back. Saving writes a
 * mutable copy and recycles that copy afterward, so the caller's bitmap is never changed or
 * recycled. Both methods close their stream in a finally block and swallow any error from closing.
 */
package isy.ogn.memol.mld;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalDataManage {
	public static final boolean savePngLocalStorage(String filename,
			final Bitmap bitmap, Context context) throws IOException {
		OutputStream out = null;
		Bitmap copybitmap = null;
		final boolean result;
		try {
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			copybitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			// Quality 100 has no effect on the PNG output, since the format is lossless; the
			// boolean result is returned to the caller as it is.
			result = copybitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (copybitmap != null) {
				copybitmap.recycle();
			}
			try {
				// If openFileOutput threw, out is still null; the error from close is swallowed,
				// and the original exception carries on.
				out.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static final Bitmap loadBitmapLocalStorage(String filename,
			Context context) throws IOException, FileNotFoundException {
		InputStream is = null;
		try {
			is = context.openFileInput(filename);
			// decodeStream returns null rather than throwing when the data cannot be decoded.
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
