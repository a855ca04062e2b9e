/*
 * Concrete binding for the cross-selling list item. It collects the inflated view tree into an
 * array of slots, passes the typed slots to the abstract parent, and keeps a dirty-flag word that
 * records whether a rebind is pending. The layout declares no variables, so executeBindings only
 * clears the flags and forwards execution to the included header binding. A change reported by the
 * header sets flag 0, and invalidateAll sets flag 1 and also invalidates the header. Every read
 * and write of mDirtyFlags after construction happens inside synchronized(this).
 */
package pt.talvenor.bravon.kit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.BR;
import pt.talvenor.bravon.kit.R;

public class AdapterCrossellingGameEventListItemBindingImpl extends AdapterCrossellingGameEventListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slot count of 8 covers indices 0 to 7: the card root (0), the constraint layout (1),
        // the views with ids (2 and 4 to 7), and the included header (3). The include is
        // registered under parent slot 1, so the header layout is expected inside the constraint
        // layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header"},
            new int[] {3},
            new int[] {R.layout.container_game_event_header});
        // Maps each view id to its slot. username is in slot 6 and userPosition in slot 7, so the
        // constructor passes bindings[7] before bindings[6] to follow the parent's parameter
        // order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gameEventFooter, 2);
        sViewsWithIds.put(R.id.gameEventInfo, 4);
        sViewsWithIds.put(R.id.userImage, 5);
        sViewsWithIds.put(R.id.username, 6);
        sViewsWithIds.put(R.id.userPosition, 7);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public AdapterCrossellingGameEventListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an 8-element array from sIncludes and
        // sViewsWithIds, so this size must match those tables.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AdapterCrossellingGameEventListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves local field id 0 for the included header, which
        // onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[2]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[4]
            , (pt.talvenor.tools.views.CircleImageView) bindings[5]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[7]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[6]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // Clears the tag of this view, which has no id; setRootTag then stores this binding on the
        // root so a later bind call can find it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Starts with a rebind pending, so the first executePendingBindings or scheduled pass runs
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with flag 1 (0x2) alone instead of OR-ing into them; flag 0
                // stays reserved for header notifications.
                mDirtyFlags = 0x2L;
        }
            // The header is invalidated too, so a full rebind reaches the included layout.
            gameEventHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work if the header has some of its own, even when this binding's flags
        // are clear.
        if (gameEventHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner owner) {
        super.setLifecycleOwner(owner);
        gameEventHeader.setLifecycleOwner(owner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 is the included header. Any other id falls through and returns false,
        // which requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeGameEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGameEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding GameEventHeader, int fieldId) {
        // Only a BR._all notification marks flag 0; other field ids coming from the header are not
        // tracked here.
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
            // The flags are cleared before the header executes, so a change that arrives during
            // execution sets a fresh flag for another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(gameEventHeader);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and value but stores nothing, because this layout declares no
        // variables.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gameEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
