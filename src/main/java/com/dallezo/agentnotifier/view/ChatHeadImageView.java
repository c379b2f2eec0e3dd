/*
 * Draws a circular avatar for a chat participant: it shows an image loaded from a URL, or a
 * generated drawable when there is no URL or loading fails. Each call to setUrlAndName first
 * builds the fallback drawable, then either sets it directly or hands it to Glide as placeholder,
 * error image and failure result. The fallback is an initials tile (NameDrawable) when a user name
 * is given, otherwise a stock picture chosen by role. The initials count is stored in a field
 * before the fallback is built, so that field must be set first.
 */
package com.dallezo.agentnotifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.UtilFunctions;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatHeadImageView extends CircleImageView {

    /**
     * How many initials the generated tile shows, 1 or 2; it is read by getPlaceHolderDrawable, so
     * it is assigned before that call.
     */
    private int numChars = 1;

    /**
     * Palette for non-agent tile backgrounds, loaded once from resources; it is indexed by a hash
     * in NameDrawable.getBackgroundColor.
     */
    private int[] bgColorArr;

    public ChatHeadImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.bgColorArr = getResources().getIntArray(R.array.bg_circular_image_text);
    }

    public void setUrlAndName(final String url, final String userName, final String role) {
        setUrlAndName(url, userName, 1, role);
    }

    /**
     * Rejects any count other than 1 or 2 before changing state, so a bad call leaves the previous
     * count in place.
     */
    public void setUrlAndName(final String url, final String userName, final int noOfCharacters, final String role) {
        if (noOfCharacters < 1 || noOfCharacters > 2) {
            throw new IllegalArgumentException("ChatheadImageView number of Characters must be 1 or 2");
        }

        this.numChars = noOfCharacters;

        // The fallback is built before the URL check because it serves as the direct image,
        // Glide's placeholder and its error image.
        final Drawable placeHolderDrawable = getPlaceHolderDrawable(userName, role);
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(placeHolderDrawable);
        } else {
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own error drawable and the placeholder is set here instead.
                        @Override
                        public boolean onException(final Exception e, final String model,
                                                   final Target<GlideDrawable> glideDrawableTarget,
                                                   final boolean isFirstResource) {
                            setImageDrawable(placeHolderDrawable);
                            return true;
                        }

                        // Returning false lets Glide put the loaded image into the view, with the
                        // fade-in animation.
                        @Override
                        public boolean onResourceReady(final GlideDrawable glideDrawable, final String model,
                                                       final Target<GlideDrawable> glideDrawableTarget,
                                                       final boolean isFromMemoryCache, final boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(placeHolderDrawable)
                    .error(placeHolderDrawable)
                    .animate(android.R.anim.fade_in)
                    .into(this);
        }
    }

    private Drawable getPlaceHolderDrawable(final String userName, final String role) {
        Drawable placeHolderDrawable;
        if (!TextUtils.isEmpty(userName)) {
            // Initials: first letters of the first two words, or the first two letters of a single word
            String text = userName.trim();
            // The second initial is whatever character follows the first space, e.g. "anna maria
            // lopez" gives "am".
            int index = text.indexOf(" ");
            if (index != -1) {
                text = String.valueOf(text.charAt(0)) + text.charAt(index + 1);
            } else {
                // A single word keeps at most two letters, e.g. "bob" becomes "bo"; a one-letter
                // name stays as it is.
                if (text.length() > 2) {
                    text = text.substring(0, 2);
                }
            }
            if (numChars == 2) {
                text = text.toUpperCase();
            } else {
                if (text.length() > 0) {
                    text = text.substring(0, 1).toUpperCase();
                } else {
                    text = text.toUpperCase();
                }
            }
            // The initials are passed as both the displayed text and the user name, so the
            // background colour is hashed from the initials, not the full name.
            placeHolderDrawable = new NameDrawable(text, text, role);
        } else {
            if ("agent".equals(role)) {
                placeHolderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.agent_default_pic);
            } else {
                placeHolderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.traveler_avatar);
            }
        }
        return placeHolderDrawable;
    }

    /**
     * Square tile of the view's context that fills its bounds with a role-based colour and centres
     * the initials in white 20dp text.
     */
    class NameDrawable extends Drawable {

        private Paint mPaint;
        private String name;
        private String userName;
        private String role;


        public NameDrawable(String name, String userName, String role) {
            this.name = name;
            this.userName = userName;
            this.role = role;
            mPaint = new Paint();
            mPaint.setTextSize(UtilFunctions.convertDipToPx(getContext(), 20));
            mPaint.setColor(getTextColor());
            mPaint.setAntiAlias(true);
        }

        @Override
        public int getIntrinsicHeight() {
            return UtilFunctions.convertDipToPx(getContext(), 45);
        }

        @Override
        public int getIntrinsicWidth() {
            return UtilFunctions.convertDipToPx(getContext(), 45);
        }


        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            float textWidth = mPaint.measureText(name);
            canvas.drawColor(getBackgroundColor());
            int width = r.width();
            int xPos = (int) ((width - textWidth) / 2);
            // The baseline sits below the centre by half of (ascent + descent), which is negative;
            // e.g. height 90, ascent -20, descent 5 gives 45 + 7.5, so 52.
            int yPos = (int) (r.height() / 2 - ((mPaint.descent() + mPaint.ascent()) / 2));
            canvas.drawText(name, xPos, yPos, mPaint);
        }


        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }


        /**
         * Agents always get the primary colour; everyone else gets a palette entry picked by hash,
         * so the same text always maps to the same colour.
         */
        private int getBackgroundColor() {
            int color;
            if ("agent".equals(role)) {
                color = ContextCompat.getColor(getContext(), R.color.primary);
            } else {
                int index = userName == null ? 0 : Math.abs(userName.hashCode());
                color = bgColorArr[index % bgColorArr.length];
            }
            return color;
        }

        private int getTextColor() {
            return Color.WHITE;
        }
    }
}
