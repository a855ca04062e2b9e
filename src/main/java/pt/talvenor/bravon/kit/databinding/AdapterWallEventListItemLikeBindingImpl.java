/*
 * Concrete binding for the like item: it collects the layout's views into an index array, passes
 * them to the base class and keeps a bit word, mDirtyFlags, recording whether a rebind is due.
 * invalidateAll and onFieldChange set bits, hasPendingBindings reads them together with the
 * header's state, and executeBindings clears them and runs the nested header's bindings, the only
 * binding work this layout has. Every access to the flags happens under the instance lock.
 */
package pt.talvenor.bravon.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.BR;
import pt.talvenor.bravon.kit.R;

public class AdapterWallEventListItemLikeBindingImpl extends AdapterWallEventListItemLikeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root card, 1 the inner layout, 2 the included header's binding and
        // 3 the info text view found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The view in slot 1 holds the include, and the binding of that included layout is stored
        // in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header"},
            new int[] {2},
            new int[] {R.layout.container_game_event_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wallEventInfo, 3);
    }
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public AdapterWallEventListItemLikeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and fills a four-entry array according to sIncludes and
        // sViewsWithIds, which the private constructor then casts by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterWallEventListItemLikeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 reserves one observed field, local id 0, which onFieldChange maps to the
        // header.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // The mapping tags on these views have served their purpose once the views sit in fields,
        // so they are cleared.
        this.mboundView0.setTag(null);
        this.wallBackground.setTag(null);
        // Tags the root with this binding so it can be found from the view later; invalidateAll
        // then queues the first bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the bit for a full rebind in the mapping at the end; invalidating the
                // header as well makes both levels rebind.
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
        // Pending work in the header counts too, even when this binding's own flags are all clear.
        if (wallEventHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing, since this binding declares no variables.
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
                return onChangeWallEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWallEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding WallEventHeader, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Only BR._all raises bit 0x1 and reports the change; any other field id
                    // returns false and asks for no rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing before the header runs means a change raised during that run sets a bit
            // again rather than being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(wallEventHeader);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): wallEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
