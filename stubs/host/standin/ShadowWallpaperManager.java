package standin;

import android.app.WallpaperManager;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Host stand-in: Robolectric's own WallpaperManager shadow names a class of a later SDK
 * (android.app.wallpaper.WallpaperDescription) that the SDK 35 jar lacks, so the class cannot load.
 * This host has the default wallpaper, whose desired size is the screen's.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

	@Implementation
	protected int getDesiredMinimumHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
