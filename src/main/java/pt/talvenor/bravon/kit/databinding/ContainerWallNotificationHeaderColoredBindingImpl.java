/*
 * Concrete binding for the colored header layout. The public constructor walks the view tree with
 * mapBindings into four slots: slot 0 is the root ConstraintLayout, and slots 1 to 3 are the
 * title, subtitle and date looked up by id through sViewsWithIds. It hands those slots to the base
 * class reordered as date, subtitle, title. The layout declares no variables or observed fields,
 * so a rebind only clears mDirtyFlags, which is nonzero while a rebind is pending.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;

public class ContainerWallNotificationHeaderColoredBindingImpl extends ContainerWallNotificationHeaderColoredBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the bindings array; the root is not listed and always
     * takes slot 0.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gameEventTitle, 1);
        sViewsWithIds.put(R.id.gameEventSubTitle, 2);
        sViewsWithIds.put(R.id.gameEventDate, 3);
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
     * invalidateAll lowers it to 1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ContainerWallNotificationHeaderColoredBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array size: the root plus the three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContainerWallNotificationHeaderColoredBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields; slots 3, 2 and 1 go in as date, subtitle and title to match the base
        // constructor's order.
        super(bindingComponent, root, 0
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag, then setRootTag stores this binding on the root so later bind
        // calls on that view find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough with no variables; hasPendingBindings only checks for nonzero.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for any id and discards the value, since nothing in this layout reads a
        // variable.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag; the text views keep whatever text callers set on them
            // directly.
            mDirtyFlags = 0;
        }
    }
}
