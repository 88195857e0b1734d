/*
 * TextView that shows a string resource as an HTML anchor pointing at a given URL. The
 * LinkMovementMethod set in the constructor makes the anchor open on tap. setSupportURL uses the
 * privacyscan_more_info text.
 */
package com.pelsavio.tmmssuite.ikb;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

public class SupportDetailLink extends TextView{

	private Context context = null; 
	
	public SupportDetailLink(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setMovementMethod(LinkMovementMethod.getInstance());
		this.context = context;
	}

	
	public  void setLinkText(int resID, String url){
		// The URL and text are inserted as given, unescaped, and Html.fromHtml turns the markup
		// into a clickable span.
		String htmlText = "<a href='" + url + "'>" + context.getString(resID) + "</a>"; 
		this.setText(Html.fromHtml(htmlText));
	}
	
	public void setHide(boolean isHide){
		// GONE rather than INVISIBLE, so a hidden link takes no layout space.
		this.setVisibility(isHide?View.GONE:View.VISIBLE);
	}
	
	public void setSupportURL(String url){
		this.setLinkText(R.string.privacyscan_more_info, url);
	}
}
