/*
 * Concrete binding for the rating item: it maps the inflated tree into a six-slot array, hands the
 * views to the base class and uses mDirtyFlags to record whether it or the nested header needs a
 * rebind. invalidateAll sets the full-rebind bit and forwards to the header, onFieldChange sets
 * the header bit when the header reports a change, and executeBindings clears the bits and runs
 * the header's bindings. The rating bar and text views receive no values here. Reads and writes of
 * the flags happen inside synchronized blocks.
 */
package pt.talvenor.bravon.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.BR;
import pt.talvenor.bravon.kit.R;

public class AdapterWallEventListItemRatingBindingImpl extends AdapterWallEventListItemRatingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 root card, 1 inner layout, 2 included header binding, 3 info text, 4 rating
        // bar, 5 content text.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The include sits inside the view in slot 1; its binding lands in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header"},
            new int[] {2},
            new int[] {R.layout.container_game_event_header});
        // These ids let mapBindings place views that carry no binding tag into slots 3, 4 and 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.wallEventInfo, 3);
        sViewsWithIds.put(R.id.ratingBar, 4);
        sViewsWithIds.put(R.id.wallEventContent, 5);
    }
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public AdapterWallEventListItemRatingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Here the array is filled in one walk of root before the private constructor casts each
        // entry by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AdapterWallEventListItemRatingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field is reserved; local id 0 is the header, as onFieldChange expects.
        super(bindingComponent, root, 1
            , (android.widget.RatingBar) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[5]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) bindings[2]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[3]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the tags used for mapping now that the views are held in fields.
        this.wallBackground.setTag(null);
        setRootTag(root);
        // Queues the initial bind after the root has been tagged with this binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 replaces every other bit with the full-rebind bit from the flag
                // mapping below.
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
        // Checks the header after releasing the lock, so a pending header counts even when this
        // binding is clean.
        if (wallEventHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and keeps nothing, because no variables are declared for this
        // layout.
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
                    // A BR._all notice from the header sets bit 0x1 and returns true; narrower ids
                    // are ignored.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are reset first, so a change arriving while the header binds leaves a bit set
            // for the next pass.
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
