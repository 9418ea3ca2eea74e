/*
 * Binds the views of the activity_change_phone layout to typed fields. inflate creates the layout
 * and hands its root to bind, which looks up eight child views by ID and throws as soon as one is
 * absent. The resulting object only holds references: callers reach the labels, the two inputs and
 * the submit button through its public fields, and getRoot returns the ConstraintLayout at the
 * top.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityChangePhoneBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView firstLabel;

  @NonNull
  public final AppCompatEditText firstInput;

  @NonNull
  public final AppCompatTextView secondLabel;

  @NonNull
  public final AppCompatTextView thirdLabel;

  @NonNull
  public final AppCompatEditText secondInput;

  @NonNull
  public final AppCompatTextView fourthLabel;

  @NonNull
  public final AppCompatTextView fifthLabel;

  @NonNull
  public final MaterialButton submitButton;

  /**
   * Stores the views without checking them; bind is the path that guarantees each argument was
   * found in the layout.
   */
  public ActivityChangePhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView firstLabel, @NonNull AppCompatEditText firstInput,
      @NonNull AppCompatTextView secondLabel, @NonNull AppCompatTextView thirdLabel,
      @NonNull AppCompatEditText secondInput, @NonNull AppCompatTextView fourthLabel,
      @NonNull AppCompatTextView fifthLabel, @NonNull MaterialButton submitButton) {
    this.rootView = rootView;
    this.firstLabel = firstLabel;
    this.firstInput = firstInput;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.secondInput = secondInput;
    this.fourthLabel = fourthLabel;
    this.fifthLabel = fifthLabel;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout attributes are not turned into
    // LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater still builds LayoutParams
    // suited to that parent, and attaching is done separately below. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_change_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePhoneBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // id is reassigned before each lookup so that, after a break, it names the view that failed.
    // Lookups run in the order below, so only the first missing view is reported.
    missingId: {
      id = R.id.first_label;
      AppCompatTextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.first_input;
      AppCompatEditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.second_label;
      AppCompatTextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.third_label;
      AppCompatTextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.second_input;
      AppCompatEditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = R.id.fourth_label;
      AppCompatTextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = R.id.fifth_label;
      AppCompatTextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      id = R.id.submit_button;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActivityChangePhoneBinding((ConstraintLayout) rootView, firstLabel, firstInput,
          secondLabel, thirdLabel, secondInput, fourthLabel, fifthLabel, submitButton);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
