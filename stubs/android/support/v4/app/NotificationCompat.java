// Stand-in for android.support.v4.app.NotificationCompat (support-compat): builds a framework
// android.app.Notification through Notification.Builder, with its actions and styles.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    @SuppressWarnings("deprecation")
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;

    public static class Builder extends Notification.Builder {

        public Builder(Context context, String channelId) {
            // Needs API 26 here, as it calls the framework channel constructor; the real compat
            // builder accepts a channel id on every API level.
            super(context, channelId);
        }

        public Builder setStyle(Style style) {
            // A null style throws here, while the real builder takes null to clear the style.
            setStyle(style.mStyle);
            return this;
        }
    }

    public static class Action extends Notification.Action {

        @SuppressWarnings("deprecation")
        public Action(int icon, CharSequence title, PendingIntent intent) {
            super(icon, title, intent);
        }
    }

    public abstract static class Style {
        final Notification.Style mStyle;

        Style(Notification.Style style) {
            mStyle = style;
        }
    }

    public static class BigTextStyle extends Style {

        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) mStyle).bigText(text);
            return this;
        }
    }

    public static class InboxStyle extends Style {

        public InboxStyle() {
            super(new Notification.InboxStyle());
        }

        public InboxStyle addLine(CharSequence line) {
            ((Notification.InboxStyle) mStyle).addLine(line);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {

        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) mStyle).bigPicture(picture);
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            ((Notification.BigPictureStyle) mStyle).setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            ((Notification.BigPictureStyle) mStyle).setSummaryText(summary);
            return this;
        }
    }
}
