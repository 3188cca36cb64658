package com.nearme.jumper.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nearme.jumper.appstore.packagecompat.PackageHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class MarketJumper implements Jumper {
    private static class CMD {
        private static final String MARKET_PROTOCOL_SCHEMA = "oaps";
        // 应用商店的域名
        private static final String AUTHORITY = "mk";
        private static final String PATH_DETAIL = "dt";
    }

    public MarketJumper() {
    }

    public boolean jump(Context context, String pkgName) {
        return startMarketActivity(context, pkgName, null);
    }

    /**
     * 根据参数构建Market URI
     */
    public static Uri buildMarketUri(HashMap<String, Object> params, String pkgName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(CMD.MARKET_PROTOCOL_SCHEMA);
        builder.authority(CMD.AUTHORITY);
        builder.path(CMD.PATH_DETAIL);
        builder.appendQueryParameter("pkg", pkgName);
        if (params != null) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                if (entry != null) {
                    final String k = (String) entry.getKey();
                    final String v = "" + entry.getValue();
                    builder.appendQueryParameter(k, v);
                }
            }
        }
        return Uri.parse(builder.toString());
    }

    /**
     * 指定数据，候跳转到详情页
     *
     * @return true 启动成功，false 启动失败
     */
    public static boolean startMarketActivity(Context context, String pkg, HashMap<String, Object> params) {
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(buildMarketUri(params, pkg));
            // When getMarketPackage returns null, setPackage(null) clears the package restriction
            // and any matching activity may handle the intent.
            it.setPackage(PackageHelper.getMarketPackage(context, "market"));
            // Needed when context is not an Activity; without it startActivity throws, which the
            // catch turns into false.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Throwable e) {
            // 拉起失败
            return false;
        }
        return true;
    }

}
