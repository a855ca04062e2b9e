/*
 * Concrete binding for the dark header layout. Its public constructor gathers the view tree with
 * mapBindings into four slots: slot 0 for the root ConstraintLayout, and slots 1 to 3 for the
 * title, subtitle and date found by id through sViewsWithIds. It passes them to the base class as
 * date, subtitle, title. There are no variables or observed fields, so a rebind only clears
 * mDirtyFlags, which stays nonzero while a rebind is pending.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;

public class ContainerWallNotificationHeaderDarkBindingImpl extends ContainerWallNotificationHeaderDarkBinding {

    /**
     * Null since this layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its bindings slot; the root is absent and always occupies slot 0.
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
     * All bits set at first, so hasPendingBindings is true until the constructor's invalidateAll
     * sets the value to 1.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ContainerWallNotificationHeaderDarkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 4 covers the root plus three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContainerWallNotificationHeaderDarkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields; slots 3, 2 and 1 become date, subtitle and title, following the base
        // constructor's parameters.
        super(bindingComponent, root, 0
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the root's tag, then setRootTag stores this binding on the root so bind on the
        // same view finds it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough without variables; hasPendingBindings tests only for
                // nonzero.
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
        // Accepts every id and drops the value, since the layout reads no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never schedule a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag; the text views keep the text callers set on them.
            mDirtyFlags = 0;
        }
    }
}
