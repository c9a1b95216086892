package res;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/** Reads colour resources as colour state lists. */
public class ColorResolver {

    public static ColorStateList getColorStateList(Context ctx, int colorId) {
        return ContextCompat.getColorStateList(ctx, colorId);
    }
}
