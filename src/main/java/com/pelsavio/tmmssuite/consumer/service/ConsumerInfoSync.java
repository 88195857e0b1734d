/*
 * Exchanges credential data between packages through NetworkCommunicationService. A static
 * initializer installs an instance as the service's info-sync helper when the class is loaded.
 * infoSyncFactory packs package name, hashed password, super key and account into an
 * InfoSyncMessage, and handleInfoSync consumes one on the receiving side. Messages from this same
 * package, or from a different hashed account, are ignored. Otherwise the non-null password and
 * super key values are copied into PreferenceHelper.
 */
package com.pelsavio.tmmssuite.consumer.service;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.InfoSyncHelper;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.util.LogTags;

import java.io.Serializable;

/**
 * {@link InfoSyncHelper} implementation for Consumer.
 *
 */
public class ConsumerInfoSync implements InfoSyncHelper {
	
	private static final String logTag = LogTags.makeTag(ConsumerInfoSync.class);
	
	static {
	    // The helper is only set once something causes this class to be initialized; until then
	    // the service's field keeps whatever it held before.
	    NetworkCommunicationService.infoSyncHelper = new ConsumerInfoSync();
	}


    /**
     * @see com.pelsavio.tmmssuite.service.InfoSyncHelper#handleInfoSync(java.io.Serializable, android.content.Context)
     */
    @Override
    public void handleInfoSync(Serializable msg, Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        // The message must be an InfoSyncMessage, otherwise this cast throws ClassCastException.
        InfoSyncMessage syncMsg = (InfoSyncMessage) msg;
        
        // omit the message sent from the package itself.
        if (syncMsg.getPackageName().equals(context.getPackageName())) {
            Logger.debug(logTag, "Omit the sync sent from the current package");
        } else if (!syncMsg.getHashedAccount().
                equals(helper.hashedAccount())) {
            // The account is only compared here, never set
            Logger.warn(logTag, "Omit the sync sent from another account");
        } else {
            Logger.warn(logTag, "Store the information from other package!");
            // Do NOT overwrite passwords by null password.
            if (syncMsg.getHashedPassword() != null) {
                helper.setHashedPassword(syncMsg.getHashedPassword());
            }
            // Do NOT overwrite superkey by null superkey.
            if (syncMsg.getSuperKey() != null) {
                helper.setSuperKey(syncMsg.getSuperKey());
            }
        }
    }


    /**
     * @see com.pelsavio.tmmssuite.service.InfoSyncHelper#infoSyncFactory(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Serializable infoSyncFactory(String packageName, String hashedPassword
    		,String superkey,String account) {

        // Arguments are stored in the same order that handleInfoSync later reads back through the
        // getters.
        return new InfoSyncMessage(packageName, hashedPassword,superkey,account
        		);
    }

}
