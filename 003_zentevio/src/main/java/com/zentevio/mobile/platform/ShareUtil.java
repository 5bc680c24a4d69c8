/*
 * Lists the apps that can receive an ACTION_SEND of a given MIME type and sends content to a
 * chosen one. getTargetShareApps resolves the matching activities and renders each app's icon to a
 * PNG under the app's private files directory. It returns label, package and icon path as ShareApp
 * objects, which serialize to JSON. share then builds an ACTION_SEND intent aimed at one package,
 * carrying a file, plain text or HTML text. Icons are cached by package name, so a file written
 * once is reused on later calls.
 */
package com.zentevio.mobile.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {
    /**
     * Subfolder of the app's files directory that holds the icon PNGs.
     */
    private static String                      ICON_FOLDER_NAME = "otherAppIcons" ;

    /**
     * Holds one share target; toJSONObject exposes the three fields under keys of the same names.
     */
    public static class ShareApp extends JSONObjectAble{
        private String label;
        private String packageName;
        private String iconFullPath;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getIconFullPath() {
            return iconFullPath;
        }

        public void setIconFullPath(String iconFullPath) {
            this.iconFullPath = iconFullPath;
        }

        public ShareApp(String label, String packageName, String iconFullPath) {
            super();
            this.label = label;
            this.packageName = packageName;
            this.iconFullPath = iconFullPath;
        }

        @Override
        public JSONObject toJSONObject() {
            JSONObject ret = new JSONObject();
            try {
                ret.put("label", label);
                ret.put("packageName", packageName);
                ret.put("iconFullPath", iconFullPath);
             } catch (JSONException e) {
                 ret = null;
             }
             return ret;
        }
    }

    private static List<ResolveInfo> getShareTargets(Context context, String mimetype) {
        List<ResolveInfo> ret = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(mimetype);
        PackageManager pm = context.getPackageManager();

        // Returns only activities that accept the default category, the ones an implicit send
        // would match.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static List<ShareApp> getTargetShareApps(Context context, String mimetype) {
        List<ResolveInfo> appList = getShareTargets(context, mimetype);
        List<ShareApp> ret = new ArrayList<ShareApp>();

        if (appList.size() > 0) {
            // There is one entry per resolved activity, so a package with two send activities
            // appears twice, both pointing at the same icon file.
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo tmp_ri = appList.get(i);
                ActivityInfo tmp_ai = tmp_ri.activityInfo;
                ApplicationInfo apinfo = tmp_ai.applicationInfo;
                String label = apinfo.loadLabel(context.getPackageManager()).toString();
                String packageName = tmp_ai.packageName;
                Drawable icon = apinfo.loadIcon(context.getPackageManager());
                Bitmap bitmap = drawableToBitmap(icon);

                // A failed save still lists the app, with an empty icon path.
                File bitmapFile = saveBitmap(context, bitmap, genBitmapName(packageName));

                if(bitmapFile!=null){
                    ret.add(new ShareApp(label, packageName, bitmapFile.getAbsolutePath()));
                }else{
                    ret.add(new ShareApp(label, packageName, ""));
                }

            }
        }

        return ret;
    }

    /**
     * 分享文件或者文字带有图文内容等等
     *
     * @param context
     * @param packageName
     * @param fileFullPath
     * @param subject
     * @param richText
     * @param text         纯文本信息的内容，比如短信之类的
     */
    public static void share(Context context, String packageName, String fileFullPath, String subject, String richText, String text) {
        //实例化Intent对象
        File file;
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (!StringUtils.isEmpty(fileFullPath)) {
            file = new File(fileFullPath);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            intent.setType(FileUtil.getMIMEType(file.getName(), "*/*"));
        } else if (!StringUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
        } else if (!StringUtils.isEmpty(richText)) {
            intent.putExtra(Intent.EXTRA_TEXT, richText);
            intent.setType("text/html");
        } else {
            Log.e("", "not share content");
        }
        // setPackage delivers the intent straight to the named app instead of letting the system
        // pick one. The subject is attached in every case, even when it is null.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    private static Bitmap drawableToBitmap(Drawable drawable){
        // The bitmap takes the drawable's intrinsic size, and the drawable is drawn across those
        // full bounds.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // opaque icons don't need an alpha channel
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static String genBitmapName(String packageName){
        // Dots become underscores, so "com.example.app" becomes "com_example_app.png", giving one
        // file per package.
        String ret = packageName.replaceAll("\\.","_");
        ret += ".png";
        return ret;
    }

    private static File saveBitmap(Context context,Bitmap bitmap, String bitmapName){
        File dir = context.getApplicationContext().getFilesDir();
        Log.w("app file dir", dir.getAbsolutePath());
        File iconDir = new File(dir, ICON_FOLDER_NAME);
        // mkdir creates only this one level; the files directory above it comes from the Context.
        iconDir.mkdir();
        FileOutputStream fOut = null;
        File file = new File(iconDir, bitmapName);
        try {
            // An existing file is returned untouched, so an icon is written only the first time
            // and is not refreshed if the app's icon later changes.
            if(!file.exists()){
                file.createNewFile();
                fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value 50 does not reduce the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
                fOut.flush();
                fOut.close();
            }
            return file;
        } catch (Exception e) {
            Log.e("", "", e);
            if (fOut != null) {
                try { fOut.close(); } catch (Exception ignored) { }
            }
            // The partly written file is removed so that a later call writes it afresh instead of
            // reusing it. Returning null then tells the caller that no icon exists.
            file.delete();
        }
        return null;
    }
}
