/*
 * Concrete binding for the game-win list item. The constructor maps the view tree into seven
 * slots, passes the typed ones to the parent, and then schedules a first rebind. Dirty state is
 * one long: invalidateAll writes flag 1, and a BR._all change from the two-line header ORs in flag
 * 0. executeBindings clears the flags and only runs the header's bindings, because the layout has
 * no variables of its own. Flag reads and writes after construction happen under
 * synchronized(this).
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

public class AdapterGameEventListItemGameWinBindingImpl extends AdapterGameEventListItemGameWinBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: 0 card, 1 constraint layout, 2 footer, 3 included two-line header
        // (registered under parent slot 1), 4 info text, 5 image layout, 6 image.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, 
            new String[] {"container_game_event_header_2_lines"},
            new int[] {3},
            new int[] {R.layout.container_game_event_header_2_lines});
        // The image layout is in slot 5 and the image in slot 6, which is why the constructor
        // passes bindings[6] before bindings[5].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gameEventFooter, 2);
        sViewsWithIds.put(R.id.gameEventInfo, 4);
        sViewsWithIds.put(R.id.gameEventImageLayout, 5);
        sViewsWithIds.put(R.id.gameEventImage, 6);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public AdapterGameEventListItemGameWinBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 7 must match the slots used in the static tables, or a slot would be
        // out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AdapterGameEventListItemGameWinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent expects footer, header, image, image layout, info in that order, so the slots
        // passed are 2, 3, 6, 5, 4; id 0 of the one local field is the header.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[2]
            , (pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (pt.talvenor.bravon.kit.ui.components.AppTextView) bindings[4]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        // Clears the tags of the two containers that have no id; setRootTag records this binding
        // on the root for later bind calls.
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Starts dirty, so the first pending-bindings pass runs executeBindings and reaches the
        // header.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets flag 1 by assignment, which drops any earlier flag 0; the header is then
                // invalidated separately.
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
        // Also returns true when only the included header has pending work.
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
                // The cast is to the two-line header type, since local field 0 is that include.
                return onChangeGameEventHeader((pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGameEventHeader(pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBinding GameEventHeader, int fieldId) {
        // Only BR._all from the header sets flag 0; any other field id returns false and requests
        // no rebind.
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
            // Cleared before the header runs, so a change that arrives during execution sets a new
            // flag and triggers another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(gameEventHeader);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and ignores its value, because this layout declares no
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
