package com.zenvinor.myControl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.zenvinor.common.rcp.group.GroupElement;

/**
 * Base fragment for the value controls of a screen. onAttach takes the host context as
 * ControlsInterface, so the host must implement it. onCreateView calls inflateView then
 * createView, and waits for the first layout pass before onLayout asks the host for data and fades
 * the view in. setMinMax reads bounds from the group element that subclasses use.
 */
public abstract class ControlsFragment extends Fragment {
	public static final String FIELD_KEY = "field_key";
	
	protected boolean canModify;
	/**
	 * Bounds stay 0..0 until setMinMax finds non-zero bounds on the group element.
	 */
	protected float minValue = 0;
	protected float maxValue = 0;
	
	protected boolean hasMinMax;
	GroupElement geControl;
	
	protected ControlsInterface activity;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (ControlsInterface) context;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        
        createView(view);

        //we need to wait that LayoutParams are filled/calculated for correct textSize
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fragment view may already be gone when the layout pass fires.
                if(ControlsFragment.this.getView() == null) {
                    return;
                }

                // The listener removes itself, so onLayout runs once for each created view.
                ControlsFragment.this.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayout();
            }
        });
        
        return view;
    }

    protected void onLayout() {
    	// Without arguments a null key is passed on to the host.
    	final String fieldKey = getArguments() == null ? null : getArguments().getString(FIELD_KEY);
        activity.getData(fieldKey);
                
        //load a fade in animation
        Animation animation = AnimationUtils.loadAnimation(
        		ControlsFragment.this.getContext(), R.anim.fadein);
        // The fixed 500 ms replaces whatever duration the animation resource sets.
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(null != ControlsFragment.this.getView()) {
					// The view is made visible only when the fade ends and only if it still
					// exists.
					ControlsFragment.this.getView().setVisibility(View.VISIBLE);
				}
			}
		});
        
        //apply fade in animation
        if(null != this.getView()) {
            this.getView().startAnimation(animation);
		}
	}

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);
    protected abstract void createView(View view);
    protected abstract void setDisplayValues();
    
    void setMinMax(){
		// Outside an active group view, or without a group element, all three fields keep their
		// earlier values.
		if(activity.IsActiveGroupView() && geControl != null) {
			// Both bounds at zero mean the element has no range, so hasMinMax is cleared and min
			// and max are not read.
			if(0 == geControl.GetMinValue() && 0 == geControl.GetMaxValue()) {
				hasMinMax = false;
			} else {
				hasMinMax = true;
				minValue = (float) geControl.GetMinValue();
				maxValue = (float) geControl.GetMaxValue();
			}
		}
	}
    
    public void noPermissions()
    {
    	activity.noPermissions();
    }
}
