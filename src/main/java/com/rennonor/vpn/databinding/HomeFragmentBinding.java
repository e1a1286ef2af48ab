/*
 * Defines the abstract data binding for the home_fragment layout: one final reference per bound
 * view, plus two bindable variables, a HomeModel and a FragmentActivity. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.home_fragment, and every bind overload
 * ends in ViewDataBinding.bind. The data binding component therefore decides which concrete
 * subclass is built and which views it passes in. Subclasses implement setModel and setActivity,
 * and getModel and getActivity only read back the protected fields those setters write.
 */
package com.rennonor.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.rennonor.vpn.R;
import com.rennonor.vpn.ui.view.adview.MyLLAddViewOnLayoutView;
import com.rennonor.vpn.ui.view.adview.TemplateView;
import com.rennonor.vpn.ui.view.customview.UBFullScreenNavigationView;
import com.rennonor.vpn.viewmodel.model.HomeModel;

/**
 * Holds no view lookup logic of its own; every view reference arrives fully resolved through the
 * constructor and never changes afterwards.
 */
public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TemplateView adTemplate;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button btnMainConnect;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flSub;

  @NonNull
  public final ImageView ivCityIcon;

  @NonNull
  public final ImageView ivHomeTitle;

  @NonNull
  public final ImageView ivLeftBar;

  @NonNull
  public final ImageView ivLeftBottom;

  @NonNull
  public final ImageButton ivMainConnect;

  @NonNull
  public final ImageView ivMainDark;

  @NonNull
  public final ImageView ivMainFeedback;

  @NonNull
  public final ImageView ivMainLocal;

  @NonNull
  public final ImageView ivMainMenu;

  @NonNull
  public final ImageView ivMainVip;

  @NonNull
  public final ImageView ivRightBar;

  @NonNull
  public final ImageView ivRightTop;

  @NonNull
  public final ImageView ivVipBottom;

  @NonNull
  public final LinearLayout llAdview;

  @NonNull
  public final LinearLayout llAdviewGroup;

  @NonNull
  public final MyLLAddViewOnLayoutView llAdviewNative;

  @NonNull
  public final LinearLayout llChangeProxy;

  @NonNull
  public final LinearLayout llLayout;

  @NonNull
  public final UBFullScreenNavigationView navigationView;

  @NonNull
  public final RelativeLayout rlMainChoice;

  @NonNull
  public final FrameLayout rlMainConnect;

  @NonNull
  public final RelativeLayout rlUdp2;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvConnectMessage;

  @NonNull
  public final TextView tvConnectTime;

  @NonNull
  public final TextView tvIke;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSub;

  @NonNull
  public final TextView tvTcp;

  @NonNull
  public final TextView tvUdp1;

  @NonNull
  public final TextView tvUdp2;

  @NonNull
  public final TextView tvUdp2Tip;

  @NonNull
  public final TextView tvVip;

  /**
   * Written only by the subclass's setModel and read by getModel; it stays null until a model is
   * set.
   */
  @Bindable
  protected HomeModel mModel;

  /**
   * Written only by the subclass's setActivity and read by getActivity; it stays null until an
   * activity is set.
   */
  @Bindable
  protected FragmentActivity mActivity;

  /**
   * The views must arrive in exactly this parameter order, because subclasses pass them
   * positionally. _localFieldCount tells the base class how many observable fields to track.
   */
  protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TemplateView adTemplate, LottieAnimationView animationView, Button btnMainConnect,
      ConstraintLayout clRoot, ConstraintLayout clTopBar, DrawerLayout drawerLayout,
      FrameLayout flSub, ImageView ivCityIcon, ImageView ivHomeTitle, ImageView ivLeftBar,
      ImageView ivLeftBottom, ImageButton ivMainConnect, ImageView ivMainDark,
      ImageView ivMainFeedback, ImageView ivMainLocal, ImageView ivMainMenu, ImageView ivMainVip,
      ImageView ivRightBar, ImageView ivRightTop, ImageView ivVipBottom, LinearLayout llAdview,
      LinearLayout llAdviewGroup, MyLLAddViewOnLayoutView llAdviewNative,
      LinearLayout llChangeProxy, LinearLayout llLayout, UBFullScreenNavigationView navigationView,
      RelativeLayout rlMainChoice, FrameLayout rlMainConnect, RelativeLayout rlUdp2, TextView tvAuto,
      TextView tvCity, TextView tvConnectMessage, TextView tvConnectTime, TextView tvIke,
      TextView tvMessage, TextView tvSub, TextView tvTcp, TextView tvUdp1, TextView tvUdp2,
      TextView tvUdp2Tip, TextView tvVip) {
    // The base class is set up before any view field is assigned, since Java requires the super
    // call to come first.
    super(_bindingComponent, _root, _localFieldCount);
    this.adTemplate = adTemplate;
    this.animationView = animationView;
    this.btnMainConnect = btnMainConnect;
    this.clRoot = clRoot;
    this.clTopBar = clTopBar;
    this.drawerLayout = drawerLayout;
    this.flSub = flSub;
    this.ivCityIcon = ivCityIcon;
    this.ivHomeTitle = ivHomeTitle;
    this.ivLeftBar = ivLeftBar;
    this.ivLeftBottom = ivLeftBottom;
    this.ivMainConnect = ivMainConnect;
    this.ivMainDark = ivMainDark;
    this.ivMainFeedback = ivMainFeedback;
    this.ivMainLocal = ivMainLocal;
    this.ivMainMenu = ivMainMenu;
    this.ivMainVip = ivMainVip;
    this.ivRightBar = ivRightBar;
    this.ivRightTop = ivRightTop;
    this.ivVipBottom = ivVipBottom;
    this.llAdview = llAdview;
    this.llAdviewGroup = llAdviewGroup;
    this.llAdviewNative = llAdviewNative;
    this.llChangeProxy = llChangeProxy;
    this.llLayout = llLayout;
    this.navigationView = navigationView;
    this.rlMainChoice = rlMainChoice;
    this.rlMainConnect = rlMainConnect;
    this.rlUdp2 = rlUdp2;
    this.tvAuto = tvAuto;
    this.tvCity = tvCity;
    this.tvConnectMessage = tvConnectMessage;
    this.tvConnectTime = tvConnectTime;
    this.tvIke = tvIke;
    this.tvMessage = tvMessage;
    this.tvSub = tvSub;
    this.tvTcp = tvTcp;
    this.tvUdp1 = tvUdp1;
    this.tvUdp2 = tvUdp2;
    this.tvUdp2Tip = tvUdp2Tip;
    this.tvVip = tvVip;
  }

  /**
   * Abstract so the concrete binding decides what a new model does beyond storing it in mModel.
   */
  public abstract void setModel(@Nullable HomeModel model);

  @Nullable
  public HomeModel getModel() {
    // Returns the last value given to setModel, or null if it was never called.
    return mModel;
  }

  public abstract void setActivity(@Nullable FragmentActivity activity);

  @Nullable
  public FragmentActivity getActivity() {
    // Returns the last value given to setActivity, or null if it was never called.
    return mActivity;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates home_fragment under root, attached only when attachToRoot is true, and returns the
    // binding created for the inflated views. The type argument fixes the return type without a
    // cast.
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component to the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view comes back detached, and LayoutInflater
    // builds no parent-derived layout params for its top element.
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.home_fragment, null, false, component);
  }

  public static HomeFragmentBinding bind(@NonNull View view) {
    // Binds an already inflated home_fragment view using the default component, without inflating
    // anything.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks ViewDataBinding for the binding of an existing view under the home_fragment layout id,
    // then casts the result to this type.
    return (HomeFragmentBinding)bind(component, view, R.layout.home_fragment);
  }
}
