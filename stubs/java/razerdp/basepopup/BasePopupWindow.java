// Stand-in for razerdp BasePopup 2.x (not served by Maven Central): only the members this app calls.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A popup that covers the whole activity window with a dim mask and shows the content view at
 * the popup gravity (or, with an anchor, next to the anchor on that side). The content view is
 * built by onCreateContentView() inside the constructor, so findViewById works right after
 * super(context). A tap on the mask outside the content dismisses the popup (setOutSideDismiss),
 * and the back key calls onBackPressed(), which dismisses unless setBackPressEnable(false).
 * The dismiss animation is played first; the window closes when its duration has passed.
 */
public abstract class BasePopupWindow {

    private static final int DEFAULT_BACKGROUND_COLOR = 0x8f000000;

    private final Context context;
    private final Activity activity;
    private final View contentView;
    private final Mask mask;
    private PopupWindow popupWindow;

    private int popupGravity = Gravity.CENTER;
    private View anchor;
    private boolean backPressEnable = true;
    private boolean outSideDismiss = true;
    private boolean outSideTouchable = false;
    private boolean dismissing;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public BasePopupWindow(Context context) {
        this.context = context;
        this.activity = findActivity(context);
        this.mask = new Mask(context);
        this.mask.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        this.contentView = onCreateContentView();
    }

    public abstract View onCreateContentView();

    /** Inflates the layout with FrameLayout parameters, so its layout_* attributes are kept. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public Activity getContext() {
        return activity;
    }

    // ---------------------------------------------------------------- settings

    public BasePopupWindow setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
        return this;
    }

    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
        return this;
    }

    /**
     * Stored only. The mask always takes the touches outside the content, which is what false
     * (the default, and the only value this app passes) means.
     */
    public BasePopupWindow setOutSideTouchable(boolean outSideTouchable) {
        this.outSideTouchable = outSideTouchable;
        return this;
    }

    /** Colour of the mask behind the content; the default is a translucent black. */
    public BasePopupWindow setBackgroundColor(int color) {
        mask.setBackgroundColor(color);
        return this;
    }

    // ---------------------------------------------------------------- animations

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Vertical move in pixels. */
    protected Animation getTranslateVerticalAnimation(int fromY, int toY, int durationMillis) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** Vertical move in fractions of the parent's height. */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    // ---------------------------------------------------------------- show and dismiss

    public void showPopupWindow() {
        show(null);
    }

    public void showPopupWindow(View anchorView) {
        show(anchorView);
    }

    private void show(final View anchorView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isShowing()) {
            if (dismissing) {
                // Shown again while the dismiss animation runs: keep the window open.
                handler.removeCallbacksAndMessages(null);
                dismissing = false;
                playShowAnimation();
            }
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            // The activity window is not attached yet (e.g. called from onCreate): show once it is.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    show(anchorView);
                }
            });
            return;
        }
        anchor = anchorView;
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (contentView != null && contentView.getParent() != mask) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) lp
                    : lp != null ? new FrameLayout.LayoutParams(lp)
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mask.addView(contentView, flp);
        }
        if (contentView != null) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            flp.gravity = anchor == null ? popupGravity : Gravity.TOP | Gravity.START;
            contentView.setLayoutParams(flp);
        }
        popupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        mask.requestFocus();
        playShowAnimation();
    }

    private void playShowAnimation() {
        if (contentView == null) {
            return;
        }
        contentView.clearAnimation();
        Animation showAnimation = onCreateShowAnimation();
        if (showAnimation != null) {
            contentView.startAnimation(showAnimation);
        }
    }

    public void dismiss() {
        if (!isShowing() || dismissing) {
            return;
        }
        Animation dismissAnimation = onCreateDismissAnimation();
        if (dismissAnimation == null || contentView == null) {
            popupWindow.dismiss();
            return;
        }
        dismissing = true;
        dismissAnimation.setFillAfter(true);
        contentView.startAnimation(dismissAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                contentView.clearAnimation();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, dismissAnimation.computeDurationHint());
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Called for the back key while showing; true means it was handled. */
    public boolean onBackPressed() {
        if (backPressEnable) {
            dismiss();
            return true;
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Full-window layer: draws the mask colour, places the content, takes back key and outside taps. */
    private class Mask extends FrameLayout {
        private boolean downOutside;

        Mask(Context context) {
            super(context);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (anchor == null || contentView == null || contentView.getParent() != this) {
                return;
            }
            // Places the content next to the anchor on the side named by the popup gravity,
            // kept inside this layer.
            int[] self = new int[2];
            int[] other = new int[2];
            getLocationOnScreen(self);
            anchor.getLocationOnScreen(other);
            int anchorLeft = other[0] - self[0];
            int anchorTop = other[1] - self[1];
            int w = contentView.getMeasuredWidth();
            int h = contentView.getMeasuredHeight();
            int horizontal = Gravity.getAbsoluteGravity(popupGravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = popupGravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x;
            if (horizontal == Gravity.LEFT) {
                x = anchorLeft - w;
            } else if (horizontal == Gravity.RIGHT) {
                x = anchorLeft + anchor.getWidth();
            } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
                x = anchorLeft + (anchor.getWidth() - w) / 2;
            } else {
                x = anchorLeft;
            }
            int y;
            if (vertical == Gravity.TOP) {
                y = anchorTop - h;
            } else if (vertical == Gravity.BOTTOM) {
                y = anchorTop + anchor.getHeight();
            } else if (vertical == Gravity.CENTER_VERTICAL) {
                y = anchorTop + (anchor.getHeight() - h) / 2;
            } else {
                y = anchorTop;
            }
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            contentView.layout(x, y, x + w, y + h);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    onBackPressed();
                }
                return true;
            }
            return super.dispatchKeyEventPreIme(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downOutside = isOutsideContent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (downOutside && outSideDismiss && isOutsideContent(event)) {
                    dismiss();
                }
                downOutside = false;
            }
            return true;
        }

        private boolean isOutsideContent(MotionEvent event) {
            if (contentView == null || contentView.getParent() != this) {
                return true;
            }
            Rect rect = new Rect();
            contentView.getHitRect(rect);
            return !rect.contains((int) event.getX(), (int) event.getY());
        }
    }
}
