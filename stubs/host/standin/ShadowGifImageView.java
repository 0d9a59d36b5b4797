package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import pl.droidsonroids.gif.GifImageView;

/*
 * Host stand-in: the GIF decoder of android-gif-drawable is native code that this host lacks: GifImageView shows
 * the file as a plain ImageView, as it does for a file it cannot decode.
 */
@Implements(value = GifImageView.class, isInAndroidSdk = false)
public class ShadowGifImageView extends ShadowView {

	@RealObject
	private GifImageView real;

	@Implementation
	protected void setImageURI(Uri uri) {
		reflector(ImageViewReflector.class, real).setImageURI(uri);
	}

	@ForType(ImageView.class)
	interface ImageViewReflector {
		@Direct
		void setImageURI(Uri uri);
	}
}
