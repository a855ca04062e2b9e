/*
 * Binds a list item whose root view is a CardView and which nests the two-line event header layout
 * inside the view held in slot 1. The static tables tell mapBindings where each view sits in a
 * seven-slot array, and the private constructor casts those slots into the base class fields.
 * mDirtyFlags tracks pending work: bit 0x1 is set when the nested header reports a whole-object
 * change, and bit 0x2 is set by a full invalidation. Each bind pass here also flushes the header,
 * so the header settles in the same pass as this item.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pt.talvenor.bravon.kit.BR;

public class AdapterWallEventListItemWithImageBindingImpl extends AdapterWallEventListItemWithImageBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Seven slots: 0 is the root, 1 the ConstraintLayout hosting the include, 2 the included
        // header binding, and 3 to 6 the views found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        // The layout included under slot 1 is bound into slot 2 as its own binding, which
        // mapBindings builds while walking the tree.
        sIncludes.setIncludes(1,
            new String[]{"container_game_event_header_2_lines"},
            new int[]{2},
            new int[]{pt.talvenor.bravon.kit.R.layout.container_game_event_header_2_lines});
        // These views are located by resource id, and each int is the view's slot in the bindings
        // array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventImageLayout, 3);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.gameEventImage, 4);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.wallEventInfo, 5);
        sViewsWithIds.put(pt.talvenor.bravon.kit.R.id.wallEventLink, 6);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView rootCardView;
    /**
     * Starts with every bit set, but the constructor's invalidateAll narrows it to 0x2 before any
     * pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public AdapterWallEventListItemWithImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns the seven-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AdapterWallEventListItemWithImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: field 0 is the included header, whose
        // changes arrive through onFieldChange.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[5]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[6]
            );
        this.rootCardView = (androidx.cardview.widget.CardView) bindings[0];
        // Clearing the tags on the root and on wallBackground removes the markers that mapBindings
        // used to find them.
        this.rootCardView.setTag(null);
        this.wallBackground.setTag(null);
        // Registers this binding on root so that later lookups from the view return this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so any pending 0x1 is replaced by the
                // full-invalidation bit 0x2.
                mDirtyFlags = 0x2L;
        }
        // The included header keeps its own dirty flags, so it has to be invalidated separately.
        wallEventHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists if either this binding's flags or the nested header's are
            // non-zero, so checking only mDirtyFlags would miss changes that are only in the
            // header.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (wallEventHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed down so that the included header observes the same lifecycle as this item.
        wallEventHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the included header, is handled; any other id falls through and
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeWallEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWallEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding WallEventHeader, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1, while field-specific ids return false
        // and leave the flags untouched.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and answers true for every variableId and every value, null included.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the work runs, so a change arriving during
            // the pass sets a fresh bit instead of being wiped.
            mDirtyFlags = 0;
        }
        // Flushing the included header's pending bindings is the only binding work this pass
        // performs.
        executeBindingsOn(wallEventHeader);
    }

    /* flag mapping
        flag 0 (0x1L): wallEventHeader
        flag 1 (0x2L): null
        invalidateAll: 0x2L
    */
}
