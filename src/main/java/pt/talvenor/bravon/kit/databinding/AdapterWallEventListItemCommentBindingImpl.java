/*
 * Binds the comment row's view tree: the root CardView, the background layout holding an included
 * event header, and the info text. The constructor maps the inflated tree into four slots and
 * calls invalidateAll to schedule the first pass. After that, a whole-object change reported by
 * the header sets a dirty bit. executeBindings clears the bits and runs the header's own pending
 * bindings. The dirty bits are read and written under the instance lock, since changes may be
 * reported from another thread.
 */
package pt.talvenor.bravon.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.BR;
import pt.talvenor.bravon.kit.R;

/**
 * Stand-in for the generated binding of the comment item. It declares no variables, so every rebind
 * only forwards to the included header.
 */
public class AdapterWallEventListItemCommentBindingImpl extends AdapterWallEventListItemCommentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are four slots: 0 is the root card, 1 the background, 2 the header binding and 3
        // the info text. Slot 1 holds the include, so mapBindings builds the header binding from
        // container_game_event_header into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header"},
            new int[] {2},
            new int[] {R.layout.container_game_event_header});
        sViewsWithIds = new SparseIntArray();
        // The info text is found by its view id, which places it in slot 3.
        sViewsWithIds.put(R.id.wallEventInfo, 3);
    }
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public AdapterWallEventListItemCommentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterWallEventListItemCommentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field is declared, with id 0, which onFieldChange maps to the included header.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // The tags used to find these views are cleared once they are mapped.
        this.mboundView0.setTag(null);
        this.wallBackground.setTag(null);
        // Links the root view to this binding, so a later lookup on the same view returns this
        // object.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) marks a full rebind. Assigning it drops bit 0, which the full pass
                // covers anyway.
                mDirtyFlags = 0x2L;
        }
        wallEventHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The binding is pending if this binding or its header has dirty bits; with flags at 0
            // and a dirty header it still returns true.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        wallEventHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Only local field 0 is registered, so any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeWallEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeWallEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding WallEventHeader, int fieldId) {
        // Only a whole-object change of the header marks bit 0 and returns true, which asks for a
        // rebind; a change to a single property is left to the header itself.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the header runs, so a change that arrives during the pass
            // sets a bit again and is not lost.
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings inside this pass, so the header is updated whenever
        // this row is.
        executeBindingsOn(wallEventHeader);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): wallEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
