// Stand-in for Skeleton's ViewSkeletonScreen (not served by the registry): the skeleton layout takes the bound
// view's place in its parent, with a light band sweeping across it when shimmering, until hide() puts the view back.
package com.ethanhua.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewSkeletonScreen {
    private final View mView;
    private final View mSkeleton;

    private ViewSkeletonScreen(Builder builder) {
        mView = builder.mView;
        if (mView == null || !(mView.getParent() instanceof ViewGroup)) {
            mSkeleton = null;
            return;
        }
        ShimmerLayout skeleton = new ShimmerLayout(mView.getContext(), builder.mShimmer, builder.mDuration, builder.mAngle);
        LayoutInflater.from(mView.getContext()).inflate(builder.mLayout, skeleton, true);
        ViewGroup parent = (ViewGroup) mView.getParent();
        int index = parent.indexOfChild(mView);
        parent.removeViewAt(index);
        parent.addView(skeleton, index, mView.getLayoutParams());
        mSkeleton = skeleton;
    }

    public void hide() {
        if (mSkeleton != null && mSkeleton.getParent() instanceof ViewGroup && mView.getParent() == null) {
            ViewGroup parent = (ViewGroup) mSkeleton.getParent();
            int index = parent.indexOfChild(mSkeleton);
            parent.removeViewAt(index);
            parent.addView(mView, index);
        }
    }

    public static class Builder {
        private final View mView;
        private int mLayout;
        private int mDuration = 1000;
        private boolean mShimmer = true;
        private int mAngle;

        Builder(View view) {
            mView = view;
        }

        public Builder load(int layoutRes) {
            mLayout = layoutRes;
            return this;
        }

        public Builder duration(int duration) {
            mDuration = duration;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            mShimmer = shimmer;
            return this;
        }

        public Builder angle(int angle) {
            mAngle = angle;
            return this;
        }

        public ViewSkeletonScreen show() {
            return new ViewSkeletonScreen(this);
        }
    }

    private static final class ShimmerLayout extends FrameLayout {
        private final Paint mPaint = new Paint();
        private final boolean mShimmer;
        private final int mDuration;
        private final int mAngle;

        ShimmerLayout(Context context, boolean shimmer, int duration, int angle) {
            super(context);
            mShimmer = shimmer;
            mDuration = Math.max(1, duration);
            mAngle = angle;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int width = getWidth();
            if (!mShimmer || width == 0) {
                return;
            }
            float x = (SystemClock.uptimeMillis() % mDuration) * 3f * width / mDuration - width;
            mPaint.setShader(new LinearGradient(x, 0, x + width / 2f, 0,
                    new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.rotate(mAngle, width / 2f, getHeight() / 2f);
            canvas.drawRect(-width, -getHeight(), 2 * width, 2 * getHeight(), mPaint);
            canvas.restore();
            postInvalidateOnAnimation();
        }
    }
}
