/*
 * Concrete binding for the wall notification header layout. It maps the title, subtitle and date
 * text views by id into a four-slot array and hands them to the base class. No variables are kept,
 * and one dirty bit marks a pending pass, which executeBindings clears without writing to any
 * view. invalidateAll in the constructor requests the first pass.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContainerWallNotificationHeaderBindingImpl extends ContainerWallNotificationHeaderBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no nested layouts, so the include table is null.
        sIncludes = null;
        // Slot 0 is the root ConstraintLayout, and slots 1 to 3 are title, subtitle and date,
        // found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventTitle, 1);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventSubTitle, 2);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventDate, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts with every bit set until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ContainerWallNotificationHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContainerWallNotificationHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The arguments follow the base order (date 3, subtitle 2, title 1),
        // which is the reverse of the slot order.
        super(bindingComponent, root, 0
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag once mapping has used it.
        this.rootLayout.setTag(null);
        // Registers this binding on root so that later lookups from the view return this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag, so every invalidation is a full one.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from an invalidation until executeBindings clears the bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and answers true for every variableId and every value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is the whole pass, and no view is written here.
            mDirtyFlags = 0;
        }
    }

    /* flag mapping
        flag 0 (0x1L): null
        invalidateAll: 0x1L
    */
}
