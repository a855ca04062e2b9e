/*
 * Stand-in for q.rorbin.badgeview.Badge (BadgeView): the members the kit calls on a count badge
 * bound to a view.
 */
package q.rorbin.badgeview;

import android.graphics.drawable.Drawable;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeBackground(Drawable drawable);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    Badge setBadgeGravity(int gravity);

    Badge setGravityOffset(float offset, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    void hide(boolean animate);
}
