package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

public class AboutFragment extends BaseFragment
{

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.about, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// now set fields on view
		
		String appVersion = "unknown";
	    // Any failure in the package lookup is swallowed, so the version text falls back to
	    // "unknown".
	    try 
	    {
	    	   // Builds "versionName(versionCode)", for example name 1.4 with code 12 gives
	    	   // "1.4(12)"; the final line reads "<label>: 1.4(12) [<api>]", with empty brackets
	    	   // when no engine exists.
	    	   appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "(" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + ")";
	      } catch (Exception e) {
	    	  
	      }

	    // include API version
		String apiVersion = EvrizoApplication.getInstance().getAppServices().getEngine() != null ? EvrizoApplication.getInstance().getAppServices().getEngine().getVersion().GetApiVersion() : "";
	    
	    ((TextView)getView().findViewById(R.id.about_version)).setText(getResources().getString(R.string.about_version)  + ": " + appVersion + " [" +apiVersion + "]");
	    
	    // Linkify copyright
	    TextView textView = (TextView)getView().findViewById(R.id.about_copyright);
	    Linkify.addLinks(textView, Linkify.WEB_URLS);
	    
	    // check for legal information url
	    if(getView().findViewById(R.id.legal) != null)
	    {
	    	// A null or empty legal URL hides the row with GONE, so it takes no space; otherwise
	    	// the row is made visible again before its text is set.
	    	if (TextUtils.isEmpty(com.evrizo.mobile.android.UserConfigManager.getInstance().getLegalUrl())) {
                getView().findViewById(R.id.legal).setVisibility(View.GONE);
            } else
            {
                // The label is wrapped in an anchor and parsed with Html.fromHtml into a link
                // span; without LinkMovementMethod the span would show but taps would not open it.
                getView().findViewById(R.id.legal).setVisibility(View.VISIBLE);
                // set it
                String labelString = "<a href='" + com.evrizo.mobile.android.UserConfigManager.getInstance().getLegalUrl() + "'>"+ getString(R.string.legal_information)+"</a>";
                ((TextView)getView().findViewById(R.id.legal)).setText(Html.fromHtml(labelString));
                ((TextView)getView().findViewById(R.id.legal)).setMovementMethod(LinkMovementMethod.getInstance());
            }
	    }

        // check for privacy policy url
        if(getView().findViewById(R.id.privacy) != null)
        {
            // Same rule as the legal row: an empty or null privacy URL removes the row, and a set
            // one becomes a tappable anchor labelled with the privacy policy string.
            if (TextUtils.isEmpty(com.evrizo.mobile.android.UserConfigManager.getInstance().getPrivacyUrl())) {
                getView().findViewById(R.id.privacy).setVisibility(View.GONE);
            } else
            {
                getView().findViewById(R.id.privacy).setVisibility(View.VISIBLE);
                // set it
                String labelString = "<a href='" + com.evrizo.mobile.android.UserConfigManager.getInstance().getPrivacyUrl() + "'>"+ getString(R.string.privacy_policy)+"</a>";
                ((TextView)getView().findViewById(R.id.privacy)).setText(Html.fromHtml(labelString));
                ((TextView)getView().findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
	}
}
