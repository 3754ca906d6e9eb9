/*
 * Builds a frame holding a centered close ImageButton whose icon, padding and size come from flags
 * and a CloseButtonConfig. A click on the frame or on the button calls the CloseListener's
 * onClose, if one was given. When the fade-in flag holds a positive duration, the button starts
 * transparent and fades to opaque over that many milliseconds. A fade listener is attached only
 * when a second flag is true. setCloseVisible hides or shows the button and stops that fade when
 * hiding.
 */
package app.ads.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class CloseButtonLayout extends FrameLayout
        implements android.view.View.OnClickListener
{

    public final CloseListener listener;
    public final ImageButton closeButton;

    public CloseButtonLayout(Context c, CloseButtonConfig config, CloseListener listener)
    {
        super(c);
        this.listener = listener;
        // The frame and the button both send clicks to onClick, so a tap anywhere in the frame
        // also closes.
        setOnClickListener(this);
        this.closeButton = new ImageButton(c);
        // applyCloseImage sets the icon on closeButton, so it can only run after the button is
        // created on the previous line.
        applyCloseImage();
        // Color 0 is fully transparent, so only the icon is drawn.
        this.closeButton.setBackgroundColor(0);
        this.closeButton.setOnClickListener(this);
        ImageButton button = this.closeButton;
        int leftDp = config.paddingLeft;
        AdClient.getDisplayUtil();
        int leftPx = DisplayUtil.dpToPx(c, leftDp);
        AdClient.getDisplayUtil();
        // Top padding is fixed at zero. Only left, right and bottom come from the config.
        int topPx = DisplayUtil.dpToPx(c, 0);
        int rightDp = config.paddingRight;
        AdClient.getDisplayUtil();
        int rightPx = DisplayUtil.dpToPx(c, rightDp);
        int bottomDp = config.paddingBottom;
        AdClient.getDisplayUtil();
        int bottomPx = DisplayUtil.dpToPx(c, bottomDp);
        button.setPadding(leftPx, topPx, rightPx, bottomPx);
        this.closeButton.setContentDescription("Interstitial close button");
        AdClient.getDisplayUtil();
        int widthSize = config.size;
        int widthLeft = config.paddingLeft;
        int widthRight = config.paddingRight;
        // The width spans left padding, icon size and right padding. For example, size 32 with
        // paddings 6 and 6 gives 44 dp before conversion to pixels.
        int width = DisplayUtil.dpToPx(c, widthLeft + (widthSize + widthRight));
        AdClient.getDisplayUtil();
        int heightSize = config.size;
        int heightBottom = config.paddingBottom;
        // The height has no top term, which matches the zero top padding. For example, size 32
        // with bottom padding 6 gives 38 dp.
        int height = DisplayUtil.dpToPx(c, heightSize + heightBottom);
        android.view.ViewGroup.LayoutParams baseParams = new android.view.ViewGroup.LayoutParams(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(baseParams);
        // Gravity 17 is center both horizontally and vertically.
        params.gravity = 17;
        ImageButton addedButton = this.closeButton;
        addView(addedButton, params);
        Flag deviceIdStr = FlagDefinitions.CLOSE_BUTTON_FADE_IN_MILLIS;
        long longdeviceId = (long)FlagService.get().getValue(deviceIdStr);
        // A zero or negative duration disables the fade and leaves the button fully opaque.
        if (longdeviceId <= 0L)
        {
            return;
        } else
        {
            Flag deviceIdStr3 = FlagDefinitions.CLOSE_BUTTON_FADE_LISTENER;
            Boolean aBoolean = (Boolean)FlagService.get().getValue(deviceIdStr3);
            // The listener stays null unless the flag is true, so the animation then runs without
            // callbacks.
            CloseButtonFadeListener fadeListener = null;
            if (aBoolean)
                fadeListener = new CloseButtonFadeListener(this);

            closeButton.setAlpha(0.0f);
            closeButton.animate().alpha(1.0f).setDuration(longdeviceId).setListener(fadeListener);
            return;
        }
    }

    public static ImageButton getCloseButton(CloseButtonLayout layout)
    {
        return layout.closeButton;
    }

    @Override
    public void onClick(View view)
    {
        CloseListener closeListener = this.listener;
        if (closeListener != null)
        {
            closeListener.onClose();
        }
    }

    /**
     * true hides the button with GONE, so it takes no layout space. false makes it visible again.
     */
    public final void setCloseVisible(boolean hide)
    {
        if (hide)
        {
            this.closeButton.setVisibility(View.GONE);

            Flag deviceIdStr = FlagDefinitions.CLOSE_BUTTON_FADE_IN_MILLIS;
            Long fadeDuration = (Long) FlagService.get().getValue(deviceIdStr);
            long longValue = fadeDuration.longValue();
            // The running fade is cancelled only when a fade is configured, so a hidden button is
            // not left mid-animation.
            if (longValue > 0L) {
                closeButton.animate().cancel();
                closeButton.clearAnimation();
            }
        } else {
            // 0 is View.VISIBLE.
            closeButton.setVisibility(0);
        }
    }

    // Uses the configured white or black close icon, else the platform dialog button.
    public final void applyCloseImage()
    {
        Flag imageFlag = FlagDefinitions.CLOSE_BUTTON_IMAGE;
        String imageName = (String)FlagService.get().getValue(imageFlag);
        // The custom icon is tried only when the API check passes and the flag names something
        // other than empty or "default". Every other path ends with the platform btn_dialog icon.
        if (ApiLevel.isSupported() && !TextUtils.isEmpty(imageName) && !"default".equals(imageName))
        {
            Resources resources = AdRuntime.getResourceLoader().getResources();
            if (resources != null)
            {
                Drawable drawable = null;
                try
                {
                    // A name other than "white" or "black" leaves drawable null and falls through
                    // to the platform icon.
                    if ("white".equals(imageName))
                    {
                        drawable = resources.getDrawable(AdDrawables.whiteCloseIcon);
                    }
                    else if ("black".equals(imageName))
                    {
                        drawable = resources.getDrawable(AdDrawables.blackCloseIcon);
                    }
                }
                catch (Resources.NotFoundException e)
                {
                    // A missing resource is logged, and drawable stays null, so the platform icon
                    // is used.
                    AdLog.warn("Close button resource not found, falling back to default.");
                }
                if (drawable == null)
                {
                    closeButton.setImageResource(android.R.drawable.btn_dialog);
                    return;
                }
                closeButton.setImageDrawable(drawable);
                // CENTER draws the custom icon at its own size in the middle, without scaling.
                closeButton.setScaleType(ImageView.ScaleType.CENTER);
                return;
            } else
            {
                closeButton.setImageResource(android.R.drawable.btn_dialog);
                return;
            }
        }
        closeButton.setImageResource(android.R.drawable.btn_dialog);
    }
}
