/*
 * Concrete binding for the plain game event list item. Its constructor resolves the view tree into
 * five slots and passes the typed ones to the parent. A single long of dirty flags tracks pending
 * work: flag 1 is set by invalidateAll and flag 0 by a BR._all notification from the included
 * header. With no variables in the layout, executeBindings only clears the flags and runs the
 * header's bindings. Flag reads and writes after construction are done under synchronized(this).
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

public class AdapterGameEventListItemBindingImpl extends AdapterGameEventListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots: card root 0, constraint layout 1, footer 2, included header 3 (registered
        // under parent slot 1) and info text 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header"},
            new int[] {3},
            new int[] {R.layout.container_game_event_header});
        // The id-to-slot map holds only the footer and the info text; the two container views and
        // the include are resolved without ids.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gameEventFooter, 2);
        sViewsWithIds.put(R.id.gameEventInfo, 4);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public AdapterGameEventListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size of 5 passed to mapBindings must match the slot layout declared in the static
        // tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AdapterGameEventListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves id 0 for the header; the slots follow the parent's
        // order of footer 2, header 3, info 4.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[2]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) bindings[3]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[4]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // Clears the tags of the two id-less containers; setRootTag then stores this binding on
        // the root for later bind lookups.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty at construction, so the first pending-bindings pass runs
        // executeBindings and reaches the header.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with flag 1 alone; the header's own state is reset by the
                // invalidateAll call that follows.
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
        // Pending work in the included header counts as pending here, so callers see one combined
        // answer.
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
                // Only local field id 0, the header, is watched; every other id returns false and
                // schedules nothing.
                return onChangeGameEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGameEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBinding GameEventHeader, int fieldId) {
        // A BR._all change from the header sets flag 0 and returns true, which asks the library
        // for a rebind.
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
            // Resetting the flags first means a notification that arrives while the header
            // executes leaves a flag set for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(gameEventHeader);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id without storing a value, because this layout has no variables.
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): gameEventHeader
        flag 1 (0x2L): null
    flag mapping end*/
}
