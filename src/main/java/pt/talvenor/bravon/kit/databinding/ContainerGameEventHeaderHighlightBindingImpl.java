/*
 * Concrete binding for the highlighted event header layout. It finds the icon, title and date
 * views by id, fills a four-slot array with them, and passes them to the base class. No variables
 * are kept, and a single dirty bit records whether a pass is pending; executeBindings only clears
 * it. The constructor schedules the first pass through invalidateAll.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContainerGameEventHeaderHighlightBindingImpl extends ContainerGameEventHeaderHighlightBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so the include table is null.
        sIncludes = null;
        // Slot 0 is the root ConstraintLayout, and slots 1 to 3 are the views below, found by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventIcon, 1);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventTitle, 2);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventDate, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Starts with every bit set until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ContainerGameEventHeaderHighlightBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContainerGameEventHeaderHighlightBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields, so onFieldChange has nothing to do. The arguments follow the base
        // order (date 3, icon 1, title 2), not the slot order.
        super(bindingComponent, root, 0
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            , (pt.talvenor.tools.views.CircleImageView) bindings[1]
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
                // 0x1 is the single flag, so each invalidation is a full one.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from an invalidation until the next executeBindings.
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
        // Nothing is observed, so a change can never dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the bit is the entire pass, and the views keep the values other code gave
            // them.
            mDirtyFlags = 0;
        }
    }

    /* flag mapping
        flag 0 (0x1L): null
        invalidateAll: 0x1L
    */
}
