/*
 * Connects the trophy item's views to its parent binding and keeps the two-line header in step
 * with it. The static tables let mapBindings fill a 5-slot view array. The constructor passes
 * three of those slots to the parent and keeps the two container layouts itself. Dirty state is
 * one long with a bit for header changes and a bit for full invalidation. executeBindings clears
 * it and refreshes the header, and lifecycle owner and pending checks are passed on to that header
 * too.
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

/**
 * Stand-in for the generated binding of the game trophy list item. It declares no variables, so
 * every rebind only forwards to the included header.
 */
public class AdapterGameEventListItemTrophyBindingImpl extends AdapterGameEventListItemTrophyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // 5 slots: 0 is the card root, 1 the inner layout, 2 the footer, 3 the included header's
        // binding and 4 the info text.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header_2_lines"},
            new int[] {3},
            new int[] {R.layout.container_game_event_header_2_lines});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gameEventFooter, 2);
        sViewsWithIds.put(R.id.gameEventInfo, 4);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public AdapterGameEventListItemTrophyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AdapterGameEventListItemTrophyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 covers the header, which onFieldChange observes as field 0.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[2]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[4]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the full-invalidation bit; the header is
                // invalidated on its own next.
                mDirtyFlags = 0x2L;
        }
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
        // Also reports pending work when only the header has unbound changes.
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
        switch (localFieldId) {
            case 0 :
                return onChangeGameEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGameEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding GameEventHeader, int fieldId) {
        // Only whole-header changes (BR._all) set flag 0 and ask for a rebind; other changes are
        // ignored and return false.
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
            // Cleared under the lock before the header binds, so a change raised during that bind
            // sets a new flag rather than being wiped.
            mDirtyFlags = 0;
        }
        executeBindingsOn(gameEventHeader);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gameEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
