/*
 * Builds the URL-check request address from string resources, using either the general or the IM
 * URL, each formatted with the wrs_locale string. It returns null when no context is stored under
 * appContextKey.
 */
package com.pelsavio.tmmssuite.ext.wtp;

import android.content.Context;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.wtp.urlcheck.RequestBuilder;

public class WrsUrlProvider implements RequestBuilder {

    @Override
    public String build(boolean useGeneralUrl) {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        if(context != null){
            return context.getString(useGeneralUrl ? R.string.wrs_url : R.string.wrs_im_url, context.getString(R.string.wrs_locale));
        }
        return null;
    }
}
