/*
 * Concrete binding for the trophy item: it maps the inflated views into a four-slot array, passes
 * them up to the base class and tracks with mDirtyFlags whether it or its two-line header needs
 * rebinding. invalidateAll and onFieldChange set bits, hasPendingBindings also asks the header,
 * and executeBindings clears the bits and runs the header's bindings, which is all the binding
 * this layout does. The flag word is only read or changed inside synchronized blocks.
 */
package pt.talvenor.bravon.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.BR;
import pt.talvenor.bravon.kit.R;

public class AdapterWallEventListItemTrophyBindingImpl extends AdapterWallEventListItemTrophyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 root card, 1 inner layout, 2 the two-line header's binding, 3 the info
        // text found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // Slot 1 contains the include of the two-line header layout, whose binding goes into slot
        // 2.
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header_2_lines"},
            new int[] {2},
            new int[] {R.layout.container_game_event_header_2_lines});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wallEventInfo, 3);
    }
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public AdapterWallEventListItemTrophyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once, filling slots from sIncludes and sViewsWithIds; the private
        // constructor casts each slot by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterWallEventListItemTrophyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 gives one observed field, local id 0, the header.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the mapping tags once the views are stored in fields.
        this.wallBackground.setTag(null);
        // Tags the root with this binding for later lookup, then queues the first bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit in the mapping below; the header is invalidated as
                // well so it rebinds too.
                mDirtyFlags = 0x2L;
        }
        wallEventHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even if this binding's flags are zero, a header with pending work keeps this binding
        // pending.
        if (wallEventHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and stores nothing; this binding has no variables.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        wallEventHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeWallEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWallEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding WallEventHeader, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Only a BR._all notice marks bit 0x1 and reports a change; other field ids
                    // return false.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the header runs, so a change raised during the run is kept
            // for the next pass.
            mDirtyFlags = 0;
        }
        // Binding the header is the only work left, since this layout sets no values of its own.
        executeBindingsOn(wallEventHeader);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): wallEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
