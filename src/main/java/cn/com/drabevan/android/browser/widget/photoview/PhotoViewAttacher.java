/*
 * Handles zoom and pan for an ImageView by composing two matrices. baseMatrix fits the drawable
 * into the view according to the chosen scale type, and suppMatrix holds the user's zoom and
 * translation on top of it. Touch events go to a ScaleGestureDetector for pinch and a
 * GestureDetector for drag, tap and double tap. Each change edits suppMatrix, then
 * checkAndDisplayMatrix pulls the image back into bounds and applies base followed by supp to the
 * view. update rebuilds the base and clears the user matrix, and it runs on image, scale type or
 * view size changes.
 */
package cn.com.drabevan.android.browser.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * PhotoView 的手势与矩阵处理：双指缩放、拖动、双击放大/还原，单击回调 OnViewTapListener
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Zoom limits are relative to the fitted image, because getScale reads suppMatrix only; 1.0
     * means the base fit.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for base followed by supp, reused so no matrix is allocated on each gesture.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * The scale type the caller asked for; the constructor switches the view itself to MATRIX.
     */
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // A view already on MATRIX keeps the FIT_CENTER default, since MATRIX has no fit of its
        // own to reproduce.
        if (imageView.getScaleType() != ScaleType.MATRIX) {
            scaleType = imageView.getScaleType();
        }
        imageView.setScaleType(ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Zooming happens only if the scale is not already at a limit in the
                        // requested direction: at MAX only shrinking passes, and at MIN only
                        // growing passes.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // The step is clamped so the result stays in range. For example, scale
                            // 2.5 and factor 1.5 would give 3.75, so factor becomes 3.0/2.5 = 1.2.
                            factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so finger movement does not disturb the
                // focus-point scaling.
                if (scaleGestureDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so negating them
                // moves the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 图片已到左右边缘时，把横向滑动交还给外层（如 ViewPager）
                RectF rect = getDisplayRect();
                // distanceX < 0 means the finger moves right. With the left edge already inside
                // the view, there is nothing more to reveal on that side.
                boolean atLeft = rect.left >= 0 && distanceX < 0;
                boolean atRight = rect.right <= PhotoViewAttacher.this.imageView.getWidth() && distanceX > 0;
                // At base zoom every drag is offered back to the parent, undoing the block set on
                // touch down.
                if (getScale() <= MIN_SCALE || atLeft || atRight) {
                    requestParentDisallowIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                } else {
                    // Without a tap listener, the tap falls back to the view's normal click
                    // handling.
                    PhotoViewAttacher.this.imageView.performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A double tap goes to MID from below MID, to MAX from below MAX, and otherwise
                // back to MIN. For example, 1.0 goes to 1.75, 2.0 to 3.0, and 3.0 to 1.0.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                // A relative factor is used because postScale multiplies the current zoom. For
                // example, going from 1.75 to 3.0 uses about 1.714.
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // MATRIX is refused because the view must stay on MATRIX for the attacher's matrix to
        // show. An unchanged type skips the rebuild.
        if (scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * 图片或尺寸变化后重新计算初始矩阵并还原缩放
     */
    public void update() {
        updateBaseMatrix();
        suppMatrix.reset();
        // This runs after the base rebuild because the bounds check maps the image through the new
        // base.
        checkAndDisplayMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the horizontal scale is read; every scaling here uses equal factors on both axes,
        // so it stands for the zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no image the event is not consumed, so the view behaves as if untouched.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Blocks the parent, such as a ViewPager, from taking over the gesture at its start;
            // onScroll hands it back when the image is at an edge.
            requestParentDisallowIntercept(true);
        }
        // Both detectors see every event. The scale detector goes first so isInProgress is current
        // when onScroll checks it.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits the image; a pure move leaves the zoom alone.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        // Starts from the drawable's own bounds and maps them through base then supp, giving where
        // the image sits in view pixels. The returned rect is shared and overwritten by the next
        // call.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        // The fit area excludes padding.
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // baseMatrix stays identity while there is nothing to fit, such as before the first
        // layout.
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        switch (scaleType) {
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case CENTER:
                // CENTER keeps the natural size. For example, a 200-wide image in a 1000-wide area
                // is shifted right by 400.
                baseMatrix.postTranslate((viewWidth - src.width()) / 2, (viewHeight - src.height()) / 2);
                break;
            case CENTER_CROP: {
                // The larger ratio fills the area and crops the overflow. For example, 400x200
                // into 1000x1000 gives scale 5 and width 2000, shifted left by 500.
                float scale = Math.max(viewWidth / src.width(), viewHeight / src.height());
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - src.width() * scale) / 2, (viewHeight - src.height() * scale) / 2);
                break;
            }
            case CENTER_INSIDE: {
                // Like FIT_CENTER, but the scale is capped at 1.0 so the image is never enlarged.
                float scale = Math.min(1.0f, Math.min(viewWidth / src.width(), viewHeight / src.height()));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - src.width() * scale) / 2, (viewHeight - src.height() * scale) / 2);
                break;
            }
            default:
                // FIT_CENTER and any type not listed fit the whole image, centred, with its aspect
                // ratio kept.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    /**
     * 保证图片不被拖出视图：小于视图时居中，大于视图时边缘不离开视图边界
     */
    private void checkAndDisplayMatrix() {
        if (imageView.getDrawable() == null) {
            return;
        }
        RectF rect = getDisplayRect();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        // Vertically, a shorter image is centred and a taller one has any gap at top or bottom
        // closed. For example, view 800 and image 1200 with top at 50 move the image up 50.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The same rule applied horizontally.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        // The correction goes into supp so the next gesture starts from the corrected position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
