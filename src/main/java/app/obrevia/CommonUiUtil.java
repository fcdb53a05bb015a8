/*
 * Static UI helpers: converting dp to pixels, mapping a few plugin package names to bundled
 * drawables, building the overlay-permission settings intent, reading another app's string
 * resource, showing toasts, and loading images into ImageViews with Glide. The three Glide loaders
 * differ in source and caching. A resource id gets a custom cover-scale transformation with DATA
 * disk caching. A Drawable is masked to the app-icon shape with no disk cache. A URL is masked the
 * same way with automatic caching. Both masked loaders show getDefaultIconRes as placeholder.
 * showShortToast routes through showToastWithDuration, which swallows creation failures.
 */
package app.obrevia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestOptions;
import com.samsung.android.game.obrevia.R;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.MaskTransformation;

public final class CommonUiUtil {
    private static final String TAG = "ObreVia-CommonUiUtil";

    public static int dpToPx(Context context, double dp) {
        if (context == null || context.getResources() == null || context.getResources().getDisplayMetrics() == null)
            return 0;
        // The sign is split off and the magnitude rounded, so rounding is symmetric: with density
        // 2.75, -1.5 dp gives round(4.125) = 4, then -4.
        boolean negative = dp < 0;
        dp = Math.abs(dp);
        float density = context.getResources().getDisplayMetrics().density;
        dp = Math.round(dp * density);
        return (int) (negative ? dp * -1 : dp);
    }

    public static int getPackageIconRes(String pkgName) {
        int iconRes;
        // Switching on a null String throws NullPointerException, so pkgName must be non-null;
        // unknown names fall back to the default loader icon.
        switch (pkgName) {
            case "com.samsung.android.plugin.dailylimits":
                iconRes = R.drawable.daily_limits;
                break;
            case "com.samsung.android.perf_z":
                iconRes = R.drawable.perfz;
                break;
            case "com.samsung.android.game.networkboost":
                iconRes = R.drawable.network_boost;
                break;
            default:
                iconRes = getDefaultIconRes();
                break;
        }

        return iconRes;
    }

    public static Intent createOverlayPermissionIntent(String pkgName) {
        // The package: URI narrows the settings screen to pkgName, and EXCLUDE_FROM_RECENTS keeps
        // the started screen out of the recents list.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkgName)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void showShortToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static String getStringResourceForApplication(PackageManager packageManager, String pkgName, int resId) {
        // Returns null without a lookup when packageManager is null or resId is 0; any exception,
        // such as an unknown package or resource id, is logged and also yields null.
        try {
            return packageManager != null && resId != 0
                    ? packageManager.getResourcesForApplication(pkgName).getString(resId) :
                    null;
        } catch (Exception e) {
            String str = "getStringResourceForApplication " + pkgName + ", resId=" + resId + ", " + e;
            Log.e(TAG, str);
        }

        return null;
    }

    public static void loadResourceIntoImageView(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).transform(new BitmapTransformation() {
            // Scales the bitmap to cover the target size; the overflow is cropped from the left or top.
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                // When the sizes already match, the input bitmap is returned as is and nothing is
                // drawn.
                if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
                    return toTransform;
                } else {
                    Matrix matrix = new Matrix();
                    float dx = 0.0F;
                    float scale;
                    float dy;
                    // Cross-multiplied aspect test, true when the source is relatively wider than
                    // the target, so the height is matched and the width overflows: for 200x100
                    // into 100x100, 20000 > 10000, scale = 1.0 and dx = 100 - 200 = -100.
                    if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
                        scale = (float) outHeight / toTransform.getHeight();
                        dx = outWidth - toTransform.getWidth() * scale;
                        dy = 0.0F;
                    } else {
                        // Otherwise the width is matched: for 100x300 into 100x100, scale = 1.0
                        // and dy = 100 - 300 = -200.
                        scale = (float) outWidth / toTransform.getWidth();
                        dy = outHeight - toTransform.getHeight() * scale;
                    }

                    matrix.setScale(scale, scale);
                    // The offsets are cast to int, truncating toward zero, so the translation
                    // lands on whole pixels.
                    matrix.postTranslate((int) dx, (int) dy);
                    // The output comes from Glide's bitmap pool, reusing a recycled bitmap of that
                    // size when one is available; a source with no config is drawn into ARGB_8888.
                    Bitmap outputBitmap = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
                    // Copies the source's alpha setting onto the output so transparency survives
                    // the redraw.
                    TransformationUtils.setAlpha(toTransform, outputBitmap);
                    Canvas canvas = new Canvas(outputBitmap);
                    // Filtering and dithering give smoother scaling.
                    canvas.drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
                    canvas.setBitmap(null);
                    return outputBitmap;
                }
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {

            }
        })).into(imageView);

    }

    public static void loadIconIntoImageView(Context context, Drawable drawable, ImageView imageView) {
        // Drawables are not disk cached; the mask crops the icon to the appicon_mask shape, and
        // the default loader icon shows until loading completes.
        Glide.with(context).load(drawable).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.bitmapTransform(new MaskTransformation(R.drawable.appicon_mask))).placeholder(getDefaultIconRes()).into(imageView);
    }

    public static void loadUrlIntoImageView(Context context, String url, ImageView imageView) {
        // Same mask and placeholder as loadIconIntoImageView, but AUTOMATIC lets Glide choose how
        // to disk-cache the remote image.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.bitmapTransform(new MaskTransformation(R.drawable.appicon_mask))).placeholder(getDefaultIconRes()).into(imageView);
    }

    public static int getDefaultIconRes() {
        return R.drawable.game_plugins_loader;
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        Toast toast = null;

        // Toast creation can throw, for example on a thread without a Looper; the error is then
        // logged and nothing is shown.
        try {
            toast = Toast.makeText(context, text, duration);
        } catch (Exception e) {
            Log.e(TAG, "showToast: unable to show: " + text, e);
        }

        if (toast != null)
            toast.show();
    }
}
