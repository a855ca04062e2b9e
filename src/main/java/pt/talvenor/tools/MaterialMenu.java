/*
 * Declares what a menu-icon control exposes over a MaterialMenuDrawable: animation duration,
 * interpolator and nineoldandroids listener, right-to-left and visibility switches, color,
 * transformation offset, and reading, setting or animating the IconState. Only signatures are
 * given here, and each implementation defines how these behave.
 */
package pt.talvenor.tools;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

public interface MaterialMenu {

    void setTransformationDuration(int duration);

    void setInterpolator(Interpolator interpolator);

    void setAnimationListener(Animator.AnimatorListener animatorListener);

    void setRTLEnabled(boolean rtlEnabled);

    MaterialMenuDrawable getDrawable();

    void setVisible(boolean visible);

    void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float value);

    void setColor(int color);

    void setState(MaterialMenuDrawable.IconState state);

    MaterialMenuDrawable.IconState getState();

    void animateState(MaterialMenuDrawable.IconState state);

    /**
     * Animate transformation to another state.
     *
     * @param state state to set
     */
    @Deprecated
    void animatePressedState(MaterialMenuDrawable.IconState state);

}
