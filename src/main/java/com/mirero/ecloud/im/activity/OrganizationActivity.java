/*
 * Hosts a single OrganizationFragment, which onCreate adds into the fl_organization_view container
 * through the support fragment manager.
 */
package com.mirero.ecloud.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.fragment.OrganizationFragment;

public class OrganizationActivity extends FragmentActivity {
    private OrganizationFragment mOrgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.im_activity_conversation);
    	mOrgFragment = new OrganizationFragment();
    	getSupportFragmentManager()
    		.beginTransaction()
    			.add(R.id.fl_organization_view, mOrgFragment)
    				.commit();
    }
    
}
