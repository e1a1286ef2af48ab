/*
 * Provides the concrete binding for home_fragment. A static table maps view ids to slots in a
 * 41-entry array; the constructor lets mapBindings fill that array from the view tree, then passes
 * the slots to the parent constructor in its parameter order. A dirty-flag word, guarded by the
 * instance lock, records pending work: invalidateAll sets it and requests a rebind, and
 * executeBindings clears it. The model and activity setters only store their values, and
 * executeBindings writes nothing to any view.
 */
package com.rennonor.vpn.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rennonor.vpn.network.tec.R;

public class HomeFragmentBindingImpl extends HomeFragmentBinding {

    /**
     * Null because this layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array. It covers slots 2 through 40, and
     * mapBindings fills slots 0 and 1 from the layout's tagged views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, the view with id fh lands in slot 2, which the constructor passes as
        // drawerLayout.
        sViewsWithIds.put(R.id.fh, 2);
        sViewsWithIds.put(com.rennonor.vpn.R.id.cl_top_bar, 3);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_home_title, 4);
        sViewsWithIds.put(R.id.iv_main_menu, 5);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_main_feedback, 6);
        sViewsWithIds.put(R.id.iv_main_local, 7);
        sViewsWithIds.put(R.id.iv_main_vip, 8);
        sViewsWithIds.put(R.id.iv_main_dark, 9);
        sViewsWithIds.put(com.rennonor.vpn.R.id.cl_root, 10);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_left_bar, 11);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_left_bottom, 12);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_right_top, 13);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_right_bar, 14);
        sViewsWithIds.put(R.id.fl_sub, 15);
        sViewsWithIds.put(com.rennonor.vpn.R.id.iv_vip_bottom, 16);
        sViewsWithIds.put(com.rennonor.vpn.R.id.tv_sub, 17);
        sViewsWithIds.put(com.rennonor.vpn.R.id.tv_vip, 18);
        sViewsWithIds.put(com.rennonor.vpn.R.id.rl_main_connect, 19);
        sViewsWithIds.put(R.id.i9, 20);
        sViewsWithIds.put(R.id.bj, 21);
        sViewsWithIds.put(com.rennonor.vpn.R.id.tv_connect_message, 22);
        sViewsWithIds.put(R.id.qu, 23);
        sViewsWithIds.put(R.id.cq, 24);
        sViewsWithIds.put(R.id.mw, 25);
        sViewsWithIds.put(R.id.ho, 26);
        sViewsWithIds.put(R.id.qo, 27);
        sViewsWithIds.put(com.rennonor.vpn.R.id.tv_message, 28);
        sViewsWithIds.put(com.rennonor.vpn.R.id.ll_change_proxy, 29);
        sViewsWithIds.put(R.id.qi, 30);
        sViewsWithIds.put(R.id.s2, 31);
        sViewsWithIds.put(com.rennonor.vpn.R.id.rl_udp_2, 32);
        sViewsWithIds.put(R.id.s3, 33);
        sViewsWithIds.put(R.id.s4, 34);
        sViewsWithIds.put(R.id.ro, 35);
        sViewsWithIds.put(R.id.r7, 36);
        sViewsWithIds.put(R.id.j7, 37);
        sViewsWithIds.put(R.id.j6, 38);
        sViewsWithIds.put(R.id.j8, 39);
        sViewsWithIds.put(R.id.b8, 40);
    }

    /**
     * Starts as all bits set, so a rebind counts as pending even before invalidateAll narrows it
     * to 0x4.
     */
    private long mDirtyFlags = -1L;

    public HomeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 41 is the array size, one slot for each index from 0 through 40.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }

    private HomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observables are tracked. Each cast must line up with
        // the parent's parameters: bindings[40] becomes adTemplate and bindings[21] becomes
        // animationView. A wrong index would throw ClassCastException or store the wrong view.
        super(bindingComponent, root, 0
                , (com.rennonor.vpn.ui.view.adview.TemplateView) bindings[40]
                , (com.airbnb.lottie.LottieAnimationView) bindings[21]
                , (android.widget.Button) bindings[24]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (androidx.drawerlayout.widget.DrawerLayout) bindings[2]
                , (android.widget.FrameLayout) bindings[15]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageButton) bindings[20]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.LinearLayout) bindings[38]
                , (android.widget.LinearLayout) bindings[37]
                , (com.rennonor.vpn.ui.view.adview.MyLLAddViewOnLayoutView) bindings[39]
                , (android.widget.LinearLayout) bindings[29]
                , (android.widget.LinearLayout) bindings[0]
                , (com.rennonor.vpn.ui.view.customview.UBFullScreenNavigationView) bindings[1]
                , (android.widget.RelativeLayout) bindings[25]
                , (android.widget.FrameLayout) bindings[19]
                , (android.widget.RelativeLayout) bindings[32]
                , (android.widget.TextView) bindings[30]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[36]
                , (android.widget.TextView) bindings[28]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[35]
                , (android.widget.TextView) bindings[31]
                , (android.widget.TextView) bindings[33]
                , (android.widget.TextView) bindings[34]
                , (android.widget.TextView) bindings[18]
        );
        // Clears the tags that mapBindings matched for slots 0 and 1, freeing those views' tags
        // for other uses.
        this.llLayout.setTag(null);
        this.navigationView.setTag(null);
        // Records this binding on the root view so a later bind on that view can find it.
        setRootTag(root);
        // Schedules the first binding pass as soon as the binding is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // After construction, 0x4 is the only nonzero value the flags ever take.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from invalidateAll until executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 2 goes to setModel and id 1 to setActivity. A value of the wrong type throws
        // ClassCastException.
        if (2 == variableId) {
            setModel((com.rennonor.vpn.viewmodel.model.HomeModel) variable);
        } else if (1 == variableId) {
            setActivity((androidx.fragment.app.FragmentActivity) variable);
        } else {
            // Any other id returns false, so the caller knows this layout has no such variable.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setModel(@Nullable com.rennonor.vpn.viewmodel.model.HomeModel Model) {
        // Only stores the model; no dirty bit is set and no rebind is requested.
        this.mModel = Model;
    }

    @Override
    public void setActivity(@Nullable androidx.fragment.app.FragmentActivity Activity) {
        // Only stores the activity; no dirty bit is set and no rebind is requested.
        this.mActivity = Activity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, since no observable fields are registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags under the lock marks the pass done, so hasPendingBindings returns
            // false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
