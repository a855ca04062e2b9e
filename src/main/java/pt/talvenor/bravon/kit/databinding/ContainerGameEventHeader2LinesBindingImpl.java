/*
 * Concrete binding for the two-line event header. It finds the icon, title, subtitle and date
 * views by id and stores them in the base class fields. It stores no variables, and its single
 * dirty bit only records that a pass is pending; executeBindings just clears that bit. A parent
 * that includes this layout drives it through invalidateAll, hasPendingBindings and
 * executeBindingsOn.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContainerGameEventHeader2LinesBindingImpl extends ContainerGameEventHeader2LinesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no nested layouts, so mapBindings receives a null include table.
        sIncludes = null;
        // Slot 0 is the root ConstraintLayout, and slots 1 to 4 hold the views below, found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventIcon, 1);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventTitle, 2);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventSubTitle, 3);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventDate, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, and the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ContainerGameEventHeader2LinesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ContainerGameEventHeader2LinesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange returns false. The arguments
        // follow the base constructor order (date 4, icon 1, subtitle 3, title 2), not the slot
        // order.
        super(bindingComponent, root, 0
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[4]
            , (pt.talvenor.tools.views.CircleImageView) bindings[1]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[2]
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
            // True from an invalidation until the next executeBindings clears the bit.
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
        // Nothing is observed, so no field change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is the whole pass, and the views keep whatever values other code
            // gave them.
            mDirtyFlags = 0;
        }
    }

    /* flag mapping
        flag 0 (0x1L): null
        invalidateAll: 0x1L
    */
}
