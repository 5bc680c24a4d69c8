/*
 * Runs with the contact picker's result. It reads the "userIds" array, turns it into Long ids and
 * passes them to doShareFileConfirm with mode 2.
 */
package com.zentevio.mobile.gcd2.components.file;

import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GcdFileListFrag$8$1$2$1 implements IGcontext.JsonFunc {
        final GcdFileListFrag$8$1$2 outer;

        GcdFileListFrag$8$1$2$1(GcdFileListFrag$8$1$2 outer) {
            this.outer = outer;
        }

        public void exe(JSONObject o) {
            JSONArray userIdsJ = o.optJSONArray("userIds");
            // The empty default means a result without "userIds" still confirms the share, with an
            // empty id list.
            List<Long> uids = new ArrayList<Long>();
            if(userIdsJ != null) {
                TypeToken<List<Long>> typetoken = new GcdFileListFrag$8$1$2$1$1(this);
                // Gson reads the array's JSON text with the token so that each element becomes a
                // Long.
                uids = (List<Long>) MobileJsonUtil.getGson().fromJson(userIdsJ.toString(), typetoken.getType());
            }
            this.outer.outer.outer.frag.doShareFileConfirm(uids, 2);
        }
    }
